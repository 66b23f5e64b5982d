/*
 * Checks that the home-screen widget and the main screen's toggle keep the blocking state and the
 * widget's pictures in step. ShadowWidgetHost is installed so that updates sent for the whole
 * provider reach the widget made by createWidget. Each check reads views again through getViewFor
 * to see the latest update.
 */
package calveVia.Tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;

import calveVia.CallBlocker.ProIn.R;
import calveVia.CallBlocker.ProIn.main;
import calveVia.Libraries.Data;
import calveVia.Libraries.WidgetProvider;

import hoststubs.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class WidgetTest {
	@Before
	public void setUp() throws Exception {
		TestHost.reset();
	}

	@Test
	public void tapSwitchesBlockingAndPicture() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// Creating the widget runs the provider's update, so its views already reflect the
		// settings.
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		View widget = widgets.getViewFor(id);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.ImageWidgetButtonOn).getVisibility());
		// With fresh settings blocking is on: the On picture shows and the Off picture is gone.
		assertEquals(View.GONE, widget.findViewById(R.id.ImageWidgetButtonOff).getVisibility());

		widget.findViewById(R.id.ImageWidgetButtonOn).performClick();
		// The tap goes out as a broadcast, which runs only when the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Data.IsBlockingEnabled(RuntimeEnvironment.getApplication()));
		// An update replaces the widget's views, so the old reference would still show the earlier
		// state.
		widget = widgets.getViewFor(id);
		assertEquals(View.GONE, widget.findViewById(R.id.ImageWidgetButtonOn).getVisibility());

		widget.findViewById(R.id.ImageWidgetButtonOff).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the Off picture turns blocking back on and shows the On picture again.
		assertTrue(Data.IsBlockingEnabled(RuntimeEnvironment.getApplication()));
		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.ImageWidgetButtonOn).getVisibility());
	}

	@Test
	public void mainScreenToggleUpdatesTheWidget() {
		Data.Settings.preferences.putBoolean("eulaAccepted", true);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		main home = Robolectric.buildActivity(main.class).setup().get();
		home.findViewById(R.id.ToggleButtonOnOffBlocking).performClick();
		// Turning blocking off from the main screen alone switches the widget to its Off picture.
		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.ImageWidgetButtonOff).getVisibility());
	}
}
