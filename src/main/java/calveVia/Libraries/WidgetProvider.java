/*
 * Home-screen widget that shows whether call blocking is on and toggles it when tapped. Each tap
 * sends a broadcast back to this same provider, and onReceive switches the setting through
 * Data.SetBlocking. Any other or missing action, and every onUpdate, rebuilds the widget through
 * UpdateWidget. buildUpdate chooses which of the two button images is visible from
 * Data.IsBlockingEnabled, and wires each image to the broadcast that flips the state.
 */
package calveVia.Libraries;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import calveVia.CallBlocker.ProIn.R;

import com.nullwire.trace.ExceptionHandler;

public class WidgetProvider extends AppWidgetProvider
{
	@Override
	public void onReceive(Context ctxt, Intent intent)
	{
		super.onReceive(ctxt, intent);

		ExceptionHandler.register(ctxt);
		// Stores the context in the shared Utils.context, which buildUpdate uses to read the
		// blocking state.
		Utils.context = ctxt;
		try
		{
			// A null intent, a null action or an unknown action is treated as a refresh request
			// rather than ignored; this includes widget broadcasts that super.onReceive has
			// already dispatched.
			if( intent == null ) UpdateWidget(ctxt);
			else
			{
				String action = intent.getAction();
				if( action == null ) UpdateWidget(ctxt);
				else if( action.contentEquals("calveVia.CallBlocker.Enable" )) Data.SetBlocking(ctxt, true);
				else if( action.contentEquals("calveVia.CallBlocker.Disable")) Data.SetBlocking(ctxt, false);
				else UpdateWidget(ctxt);
			}
		}
		catch(Exception ex) { Utils.LogException(ex); }
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		UpdateWidget(context);
	}

	public static void UpdateWidget(Context ctxt)
	{
		if( ctxt == null ) return;
		try
		{
			AppWidgetManager mgr = AppWidgetManager.getInstance(ctxt);
			if( mgr != null)
			{
				// Targets every placed instance of this provider's widget at once, so all copies
				// show the same state.
				ComponentName me = new ComponentName(ctxt, WidgetProvider.class);
				RemoteViews updateViews = buildUpdate(ctxt);
				mgr.updateAppWidget(me, updateViews);
			}
		}
		catch(Exception ex) { Utils.LogException(ex); }
	}

	private static RemoteViews buildUpdate(Context context)
	{
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		try
		{
			// Reads the state through Utils.context rather than through the context parameter.
			if (Data.IsBlockingEnabled(Utils.context) )
			{
				// Blocking is ON
				updateViews.setViewVisibility(R.id.ImageWidgetButtonOn, View.VISIBLE);
				updateViews.setViewVisibility(R.id.ImageWidgetButtonOff, View.GONE);
			}
			else
			{
				// Blocking is OFF
				updateViews.setViewVisibility(R.id.ImageWidgetButtonOn, View.GONE);
				updateViews.setViewVisibility(R.id.ImageWidgetButtonOff, View.VISIBLE);
			}
			
			// The Off image is visible while blocking is off, so tapping it sends Enable; the On
			// image likewise sends Disable.
			Intent iOff = new Intent(context, WidgetProvider.class);
			iOff.setAction("calveVia.CallBlocker.Enable");
			
			// Both PendingIntents use request code 0 but differ in action, so Android keeps them
			// as two separate intents; FLAG_UPDATE_CURRENT refreshes an existing match instead of
			// creating a new one.
			PendingIntent piOff = PendingIntent.getBroadcast(context, 0, iOff, PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.ImageWidgetButtonOff, piOff);
			
			Intent iOn = new Intent(context, WidgetProvider.class);
			iOn.setAction("calveVia.CallBlocker.Disable");

			PendingIntent piOn = PendingIntent.getBroadcast(context, 0, iOn, PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.ImageWidgetButtonOn, piOn);
		}
		catch(Exception ex) { Utils.LogException(ex); }

		// If an exception occurs, the partly configured views are still returned and pushed to the
		// widget.
		return(updateViews);
	}
}
