// Stand-in for the home screen's widget host: Robolectric's AppWidgetManager shadow leaves
// updateAppWidget(ComponentName, RemoteViews) to the missing system service; this shadow hands the
// views to each of the provider's widgets. Tests install it with @Config(shadows = ...).
package hoststubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
