/*
 * Drives the main screen as a user would: first-start dialogs, the three tabs, the blocking
 * toggle, the rate prompt, the About menu and refusing the licence. Each test resets static state,
 * seeds preferences or call log rows, and then launches the activity through start(). It then
 * reads results back from Data.Settings.preferences, started intents and Robolectric's record of
 * shown dialogs. shownDialog picks a showing dialog by its title, so tests can tell the licence
 * dialog from the updates dialog when both are open.
 */
package calveVia.Tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.ToggleButton;

import calveVia.CallBlocker.ProIn.BlockedList;
import calveVia.CallBlocker.ProIn.NeverBlocked;
import calveVia.CallBlocker.ProIn.OutgoingBlocked;
import calveVia.CallBlocker.ProIn.R;
import calveVia.CallBlocker.ProIn.main;
import calveVia.Libraries.Data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Before
	public void setUp() throws Exception {
		// Run before every launch, because the activity's settings sit in static caches that would
		// otherwise keep the previous test's values.
		TestHost.reset();
	}

	private main start() {
		// The package's launch intent starts the activity the way the home screen would.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		main activity = Robolectric.buildActivity(main.class, launcher).setup().get();
		// Dialogs shown from posted work only exist after the main looper has run its queue.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static AlertDialog shownDialog(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also keeps dismissed dialogs, so only those still showing count;
			// String.valueOf turns a missing title into "null", which never equals a real title.
			if (dialog.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
				return (AlertDialog) dialog;
		}
		return null;
	}

	@Test
	public void firstStartShowsLicenceAndUpdatesOnceThenTabsAndToggle() {
		main activity = start();
		AlertDialog eula = shownDialog(activity.getString(R.string.eula_title));
		assertNotNull(eula);
		// On first start the licence and updates dialogs are open at the same time.
		assertNotNull(shownDialog(activity.getString(R.string.UpdatesTitle)));
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		ShadowTabHost tabs = shadowOf(activity.getTabHost());
		assertEquals(BlockedList.class.getName(), shadowOf(tabs.getSpecByTag("blocked")).getContentAsIntent().getComponent().getClassName());
		assertEquals(OutgoingBlocked.class.getName(), shadowOf(tabs.getSpecByTag("blockedOut")).getContentAsIntent().getComponent().getClassName());
		assertEquals(NeverBlocked.class.getName(), shadowOf(tabs.getSpecByTag("neverblock")).getContentAsIntent().getComponent().getClassName());

		ToggleButton toggle = activity.findViewById(R.id.ToggleButtonOnOffBlocking);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		// The default of true means this passes only if the click actually wrote false under
		// Enabled.
		assertFalse(Data.Settings.preferences.getBoolean("Enabled", true));

		// Clearing the recorded dialogs lets the second launch show that neither dialog appears
		// again once the licence is accepted.
		ShadowDialog.reset();
		start();
		assertEquals(0, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void rateDialogOnceThirtyBlockedAndThirtyAllowed() {
		// With the licence accepted, the latest dialog after start is the rate prompt rather than
		// the licence.
		Data.Settings.preferences.putBoolean("eulaAccepted", true);
		Data.Settings.preferences.putInt("totalBlocked", 30);
		Data.Settings.preferences.putInt("totalNotBlocked", 30);
		start();
		RatingBar rating = ShadowDialog.getLatestDialog().findViewById(R.id.RatingBar01);
		rating.setRating(4);
		shadowOf(Looper.getMainLooper()).idle();
		// The float rating 4 is stored as its string form, "4.0".
		assertEquals("4.0", Data.Settings.preferences.getString("rated", ""));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rateProductInMarket),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aboutMenuOpensGroupMailAndMarketAndShowsUpdates() {
		Data.Settings.preferences.putBoolean("eulaAccepted", true);
		// Loop values i = 10 through 30 insert 21 incoming calls, numbers 5550110 to 5550130.
		for (int i = 10; i < 31; i++)
			TestHost.insert("content://call_log/calls", "number", "55501" + i, "date", 1000 * i, "duration", 60, "type", CallLog.Calls.INCOMING_TYPE);
		main activity = start();
		// The popup menu only supplies an empty Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.ToggleButtonOnOffBlocking)).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertFalse(menu.findItem(R.id.menuAboutUpgradeToPro).isVisible());
		assertTrue(menu.findItem(R.id.menuAboutCheckUpdates).isVisible());

		shadowOf(activity).clickMenuItem(R.id.itemDiscussionGroup);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http", web.getData().getScheme());

		shadowOf(activity).clickMenuItem(R.id.menuAboutEmail);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.contains("CALL HIST"));
		// Splitting on ": 55501" and subtracting one counts the listed calls: 20 of the 21
		// inserted rows are expected in the mail body.
		assertEquals(20, body.split(": 55501").length - 1);

		shadowOf(activity).clickMenuItem(R.id.menuAboutCheckUpdates);
		assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

		// After the reset, any dialog found must come from the Latest menu item.
		ShadowDialog.reset();
		shadowOf(activity).clickMenuItem(R.id.menuAboutLatest);
		assertNotNull(shownDialog(activity.getString(R.string.UpdatesTitle)));
	}

	@Test
	public void refusingTheLicenceFinishes() {
		main activity = start();
		// No licence flag is set, so the licence dialog is showing and its negative button is
		// pressed.
		shownDialog(activity.getString(R.string.eula_title)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
