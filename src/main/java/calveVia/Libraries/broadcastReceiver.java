/*
 * Receives telephony and audio broadcasts and hands them to Phone. Each broadcast first refreshes
 * Utils.context and Utils.mHandler and makes sure the one shared call-state listener is
 * registered. Outgoing calls are then checked at once, and each incoming SMS PDU is handled on a
 * new thread. Ringer-mode changes start a 60-second timer that reapplies the mute-first-ring
 * setting.
 */
package calveVia.Libraries;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.nullwire.trace.ExceptionHandler;

import java.util.Timer;
import java.util.TimerTask;

public class broadcastReceiver extends BroadcastReceiver
{
	private static Timer timer;
	private static boolean updatingAudioState;
	private static Phone.MyPhoneStateListener phoneListener;
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		ExceptionHandler.register(context);
		
		try
		{
			Utils.context = context;
			// The Handler binds to the looper of the thread running onReceive, normally the main
			// thread.
			Utils.mHandler = new Handler();
			
			initiatePhoneListener();
			String action = null; if( intent != null ) action = intent.getAction();
			if( action == null ) {}
			else
			{
				if( action.compareToIgnoreCase("android.intent.action.NEW_OUTGOING_CALL") == 0 )
				{
					// Outgoing call: read the phone # and allow/block it
					String number = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
					Phone.processOutgoingCall(number);
				}
				else if( action.compareToIgnoreCase("android.provider.Telephony.SMS_RECEIVED") == 0 )
				{
					// Incoming SMS_RECEIVED
					processSms(intent);
				}
				else if( action.compareToIgnoreCase("android.media.RINGER_MODE_CHANGED") == 0)
				{
					// Only react while blocking is enabled and no audio update is in progress
					if (!updatingAudioState && Data.IsBlockingEnabled(Utils.context))
					{
						// Delay re-checking by 60 seconds
						if(timer!=null) timer.cancel();
						timer = new Timer();
						timer.schedule(new UpdateTimeTask(), 60000);
					}
				}
			}
		}
		catch(Exception ex) { Utils.LogException(ex); }
	}
	
	private void processSms(final Intent intent)
	{
		// Runs off the receiver thread, so SMS handling does not hold up onReceive.
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Utils.preventMultipleInstances();
					Bundle bundle = intent.getExtras();
					if( bundle != null )
					{
						Object[] pdusObj = (Object[])bundle.get("pdus");
						if( pdusObj != null )
						{
							// One SMS may arrive as several PDUs; each is parsed and processed
							// separately, in order.
							for(int i = 0; i < pdusObj.length; i++)
							{
								Object message = Phone.GetSmsMessage((byte[])pdusObj[i]);
								Phone.processIncomingSms(message);
							}
						}
					}
				}
				catch(Exception ex) { Utils.LogException(ex); }
			}
		}).start();
	}
	
	public static void initiatePhoneListener()
	{
		try
		{
			// The listener is created once and reused, so repeated broadcasts register the same
			// instance again instead of adding new ones.
			if( phoneListener == null ) phoneListener = new Phone.MyPhoneStateListener();
			TelephonyManager telephonyManager = (TelephonyManager)Utils.context.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		catch (Exception e) { Utils.LogException(e); }
	}
	
	public static void stopPhoneListener()
	{
		try
		{
			if (phoneListener != null)
			{
				TelephonyManager telephonyManager = (TelephonyManager)Utils.context.getSystemService(Context.TELEPHONY_SERVICE);
				// LISTEN_NONE unregisters the listener; the instance is kept so that
				// initiatePhoneListener reuses it.
				telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			}
		}
		catch (Exception e) { Utils.LogException(e); }
	}
	
	public static void initMuteFirstRing()
	{
		// Defaults to false when the preference is absent; this call has no try block, so any
		// failure reaches the caller.
		boolean muteFirstRing = Data.Settings.preferences.getBoolean("muteFirstRing", false);
		Phone.SetMuteRing(muteFirstRing);
	}

	public class UpdateTimeTask extends TimerTask
	{
		/**
		 * Runs on the Timer's own background thread, not on the main thread.
		 */
		public void run()
		{
			initMuteFirstRing();
		}
	}
}
