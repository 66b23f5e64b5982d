/*
 * Holds shared static helpers for the call blocker. Init stores the application context, prebuilt
 * screen intents, the app name and an inflater, then starts the phone listener; most other methods
 * read that stored context, so Init must run first. Numbers are reduced to plain digits or regular
 * expressions, calendar providers are searched for an event in progress, and dialogs and market,
 * web and mail intents are launched. Most helpers catch their own failures and pass them to
 * LogException, which writes a stack-trace file instead of rethrowing. The keyguard lock taken by
 * unlockPhone stays in a static field until lockPhone releases it, and AppNamespaces resolves and
 * caches the running edition so preventMultipleInstances can end the process.
 */
package calveVia.Libraries;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CallLog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import calveVia.CallBlocker.ProIn.BlockedList;
import calveVia.CallBlocker.ProIn.CallLogList;
import calveVia.CallBlocker.ProIn.Contacts;
import calveVia.CallBlocker.ProIn.DaysBlocked;
import calveVia.CallBlocker.ProIn.NeverBlocked;
import calveVia.CallBlocker.ProIn.OutgoingBlocked;
import calveVia.CallBlocker.ProIn.PreferencesActivity;
import calveVia.CallBlocker.ProIn.R;

import com.nullwire.trace.G;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;

public class Utils {
	public static final int ACTIVITY_CONTACTS = 40;
	public static final int ACTIVITY_DAYS_BLOCKED = 10;
	public static final int ACTIVITY_EXCEPTION_LIST = 30;
	public static final int ACTIVITY_NUMBERS_BLOCKED = 20;
	public static final int ACTIVITY_NUMBERS_CALLS_LOG = 40;
	public static final int ACTIVITY_PREFERENCES = 50;

	/**
	 * Set by the static initializer to whichever thread first loads this class, which need not be
	 * the thread that later calls Init.
	 */
	public static Thread uiThread;

	/**
	 * Assigned only in Init; appResources, the dialogs, the intent launchers and the calendar
	 * queries dereference it, so calling them earlier throws NullPointerException.
	 */
	public static Context context;
	/**
	 * The no-argument Handler binds to the Looper of the thread that calls Init, so work posted to
	 * it runs on that thread.
	 */
	public static Handler mHandler;
	public static Intent daysBlockedIntent, numbersBlockedIntent, outgoingBlockedIntent, exceptionListIntent, callLogIntent, contactsIntent;
	public static Intent preferencesIntent;
	public static LayoutInflater inflater;
	public static String appName;
	private static AudioManager audioMgr;
	/**
	 * Non-null only between a successful unlockPhone and the next lockPhone.
	 */
	private static KeyguardManager.KeyguardLock kgLock;
	
	static {
		uiThread = Thread.currentThread();
	}
	
	public static Resources appResources(){
		return context.getResources();
	}
	
	public static void LogException(Exception ex){
		saveUncaughtException(Thread.currentThread(), ex);
	}
	/**
	 * Prints the stack trace into a string, then writes it to a new file under G.FILES_PATH named
	 * G.APP_VERSION, a dash and a random number from 0 to 99998, with a .stacktrace suffix. The
	 * file starts with G.ANDROID_VERSION and G.PHONE_MODEL on their own lines. A write failure is
	 * only printed, so logging never throws back to the caller.
	 */
	private static void saveUncaughtException(Thread thread, Throwable e) {
	    final Writer result = new StringWriter();
	    final PrintWriter printWriter = new PrintWriter(result);
	    e.printStackTrace(printWriter);	    
	    
        Random generator = new Random();
        int random = generator.nextInt(99999);
        String filename = G.APP_VERSION + "-" + Integer.toString(random);

        try {
            BufferedWriter bos = new BufferedWriter(new FileWriter(G.FILES_PATH + "/" + filename + ".stacktrace"));
            bos.write(G.ANDROID_VERSION + "\n");
            bos.write(G.PHONE_MODEL + "\n");
            bos.write(result.toString());
            bos.flush();
            bos.close();
        } catch (Exception ebos) {
            ebos.printStackTrace();
        }
	}

	/**
	 * Any exception is logged rather than thrown, so a failure partway leaves the later fields
	 * unset.
	 */
	public static void Init(Context appContext){
		try{
			Utils.context = appContext;		
			mHandler = new Handler();
	    	
			daysBlockedIntent = new Intent(Utils.context, DaysBlocked.class);
			numbersBlockedIntent = new Intent(Utils.context, BlockedList.class);
			outgoingBlockedIntent = new Intent(Utils.context, OutgoingBlocked.class);
			exceptionListIntent = new Intent(Utils.context, NeverBlocked.class);
			// The exclusions setting is stored as text at Init time, so later changes to it do not
			// reach this intent's extra.
			exceptionListIntent.putExtra("SETTINGS", Data.Settings.exclusions.toString());
			callLogIntent = new Intent(Utils.context, CallLogList.class);
			contactsIntent = new Intent(Utils.context, Contacts.class);
			preferencesIntent = new Intent(Utils.context, PreferencesActivity.class);
			
			appName = (String) appResources().getText(R.string.app_name);
			inflater = (LayoutInflater)Utils.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Runs after every field above is assigned, so both listener setups can rely on the
			// context, handler and intents.
			broadcastReceiver.initiatePhoneListener();
			broadcastReceiver.initMuteFirstRing();
		}
		catch(Exception ex){
			LogException(ex);
		}
	}
	
	/**
	 * Looks up the audio service once and reuses it; context must already be set by Init.
	 */
	public static AudioManager GetAudioManager(){
		if (audioMgr == null) {
			audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		return audioMgr;
	}

	public static void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	static String GetCleanNumber(String number){
		return GetCleanNumber(number, false);
	}

	/**
	 * Keeps only digits, plus '*' and '?' when convertToRegularExpression is true. For example, "
	 * +1 (555) 010-2000 " gives "15550102000". In regex mode, "12**3?" keeps "12**3?", collapses
	 * to "12*3?" and ends as "12.*3.", where '.' matches one character and '.*' any run.
	 */
	static String GetCleanNumber(String number, boolean convertToRegularExpression) {
		if (number == null) {
			return "";
		}

		number = number.trim();
		String cleanNumber = "";

		try {
			for (int i = 0; i < number.length(); i++) {
				char c = number.charAt(i);
				if (Character.isDigit(c) 
						|| (convertToRegularExpression && (c == '*' || c == '?'))) {
					cleanNumber += c;
				}
			}

			// Falls back to the trimmed input when nothing was kept, so a word such as "Private"
			// comes back as "Private" rather than an empty string.
			if (cleanNumber.contentEquals("")) {
				cleanNumber = number;
			}
			
			if (convertToRegularExpression == true) // Convert to a regular expression
			{
				// Repeated until none remain, because one pass of replace turns "***" into "**".
				while (cleanNumber.contains("**"))
					cleanNumber = cleanNumber.replace("**", "*");
				// quoteReplacement puts a backslash before each backslash and dollar sign; digits,
				// '*' and '?' pass through unchanged before the wildcard substitution.
				cleanNumber = java.util.regex.Matcher.quoteReplacement(cleanNumber);
				cleanNumber = cleanNumber.replace('?', '.').replace("*", ".*");
			}
		} catch(Exception ex){
			LogException(ex);
		}

		return cleanNumber;
	}
	
	/**
	 * Maps 0 to hang up, 1 to silence, 2 to voicemail and 3 to never block through the
	 * SettingsKeys texts; any other value gives an empty string. The Integer is unboxed for each
	 * comparison, so it must not be null.
	 */
	public static String getTextFromActionId(Integer action) {
		String actionText = "";
		if (action == 0) {
			actionText = Data.SettingsKeys.ActionTextHungUpCall.toString();
		} else if (action == 1) {
			actionText = Data.SettingsKeys.ActionTextSilencePhone.toString();
		} else if (action == 2) { 
			actionText = Data.SettingsKeys.ActionTextSendToVoicemail.toString();
		} else if (action == 3) {
			actionText = Data.SettingsKeys.ActionTextNeverBlock.toString();
		}
		return actionText;		
	}


	/**
	 * Asks the provider under the calendar authority first and the one under calendarEx second,
	 * returning true as soon as either reports an event in progress; an exception is logged and
	 * gives false.
	 */
	public static boolean IsCalendarBusy() {
		try{
			Uri uri = Uri.parse("content://calendar/calendars");
			Uri uriInstances =  Uri.parse("content://calendar/instances/when");
			boolean isGoogleCalendarBusy = isCalendarBusy(uri, uriInstances);
			if (isGoogleCalendarBusy == true)
				return true;
			
			Uri uriEx = Uri.parse("content://calendarEx/calendars");
			Uri uriInstancesEx =  Uri.parse("content://calendarEx/instances/when");
			boolean isCorpCalendarBusy = isCalendarBusy(uriEx, uriInstancesEx);
			if (isCorpCalendarBusy == true)
				return true;
		}
		catch(Exception e){
			LogException(e);
		}
		return false;
	}
	/**
	 * Picks a calendar from the calendars table, queries its instances from one day before now to
	 * one day after, and reports busy when a timed event has begun at or before now and ends at or
	 * after now. A null calendars cursor, no calendar id or any exception in the queries gives
	 * false, and the finally block closes both cursors on every return path.
	 */
	private static boolean isCalendarBusy(Uri uri, Uri uriInstances) {
		try{
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = null, eventsCursor = null;
			try {
				cursor = resolver.query(uri, new String[] { "_id",
						"displayName", "selected" }, null, null, null);

				if (cursor == null)
					return false;

				String calendarId = null;

				// Stops at the first row whose selected column is not "0"; that row's _id becomes
				// the calendar filter for the instances query.
				while (cursor != null && cursor.moveToNext()) {
					calendarId = cursor.getString(0);
					Boolean selected = !cursor.getString(2).equals("0");
					if (selected == true && calendarId != null) {
						break;
					}
				}
				if (calendarId == null)
					return false;

				// Construct the query with the desired date range. 
				Uri.Builder builder = uriInstances.buildUpon();
				long now = new Date().getTime();
		        // 86,400,000 ms; with now at 1,000,000,000,000 the window runs from
		        // 999,913,600,000 to 1,000,086,400,000.
		        final int DayInMillisec=1000 * 60 * 60 * 24;
				ContentUris.appendId(builder, now - DayInMillisec);
		        ContentUris.appendId(builder, now + DayInMillisec);

		        // Submit the query
				eventsCursor = resolver.query(builder.build(), 
		                new String[] { "title", "description", "begin", "end", "allDay"},
		                "Calendars._id=" + calendarId, 
		                null, 
		                "startDay ASC, startMinute ASC");
				
				while(eventsCursor != null && eventsCursor.moveToNext()){
				 	String title = eventsCursor.getString(0).toLowerCase();
				 	String description = eventsCursor.getString(1);
				 	if (description != null)
				 		description = description.toLowerCase();
				 	else
				 		description = "";

				 	// Events come in start order. An event that hits the exclusion, misses a
				 	// non-empty filter or is all-day is skipped, and the scan goes on.
				 	String exclusionContent = Data.GetCalendarExclude();
				 	if (isTextFoundInCalendar(title, description, exclusionContent) == true){
						continue;
					}
					// An empty filter accepts every event; otherwise at least one of its
					// comma-separated terms must appear.
					String filterContent = Data.GetCalendarFilter();
					if (filterContent.contentEquals("") == false && isTextFoundInCalendar(title, description, filterContent) == false){
						continue;
					}

					long DTSTART = eventsCursor.getLong(2);
					long DTEND = eventsCursor.getLong(3);
					// Read as text; any value other than "0" counts as all-day.
					Boolean allDay = !eventsCursor.getString(4).equals("0");
					if (allDay == true)	{
						continue;
					}
					// Both bounds are inclusive, so an event ending exactly at now still counts as
					// busy.
					if ((DTSTART <= now) && (DTEND >= now)) {
						return true;
					}
				}
				return false;
			} catch(Exception e){
				return false;
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (eventsCursor != null && !eventsCursor.isClosed()) {
					eventsCursor.close();
				}
			}
		} catch(Exception ex){
			LogException(ex);
		}
		return false;
	}

	/**
	 * Splits the list on commas, trims each term and skips empty ones; true when any term is a
	 * substring of the description or title. For "meeting, ,call" the terms tried are "meeting"
	 * and "call". An empty list gives false.
	 */
	private static boolean isTextFoundInCalendar(String title, String description, String exclusionContent) {
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
		if (exclusionContent.contentEquals("") == false) {
			splitter.setString(exclusionContent);
			while (splitter.hasNext()) {
				String substring = splitter.next().trim();
				if (!substring.contentEquals("") && (description.contains(substring) || title.contains(substring)))
					return true;
			}
		}
		return false;
	}

	/**
	 * Title, message and button text come from the application resources, but the dialog is built
	 * on the passed context, which must be able to show windows. The OK button has no action of
	 * its own, so pressing it only closes the dialog.
	 */
	public static void ShowAlertDialog(Context context, Integer dialogTitleId, Integer contentId){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog alert;

		alert = builder.create();
		alert.setTitle(appResources().getString(dialogTitleId));
		alert.setMessage(appResources().getString(contentId));
		alert.setButton(appResources().getString(R.string.buttonOk), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// nothing to do ...
			}
		});
		alert.show();
	}

	/**
	 * The OK view only closes the dialog; the upgrade view opens the market search first, then
	 * closes it. Any failure, such as a missing view in the layout, is logged.
	 */
	public static void ShowRegisterDialog(final Context context, String strHelpHTML) {
		try {
			final Dialog dialog = new Dialog(context);
			dialog.setTitle(appResources().getString(R.string.app_name));
			dialog.setContentView(R.layout.register_dialog);
			
			TextView textView;
			textView = (TextView) dialog.findViewById(R.id.TextViewRegisterMsg);
			textView.setText(Html.fromHtml(strHelpHTML));

			textView = (TextView) dialog.findViewById(R.id.buttonRegisterOk);
			textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vw) {
					dialog.dismiss();
				}
			});

			textView = (TextView) dialog.findViewById(R.id.buttonRegisterUpgrade);
			textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vw) {
					openAppInAndroidMarket(AppNamespaces.PRO);
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception ex) {
			LogException(ex);
		}
	}

	public static void openAppInAndroidMarket(AppNamespaces name) {
		Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
		marketLaunch.setData(Uri.parse("market://search?q=pub:%22Black%20%26%20White%22"));
		// Needed because the stored context may not be an Activity, and starting an activity from
		// a non-Activity context requires a new task.
		marketLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(marketLaunch);
	}

	public static void openWebPage(String webUrl) {
		Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
		marketLaunch.setData(Uri.parse(webUrl));
		context.startActivity(marketLaunch);
	}

	/**
	 * Failures such as no app handling the mailto intent are logged, not thrown.
	 */
	public static void openEmailToDeveloper(String emailTo, String subject, String body) {
		try{
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailTo, null));
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			
			context.startActivity(emailIntent);
		}
		catch(Exception ex){
			LogException(ex);
		}
	}
	
	/**
	 * Returns true only when the keyguard was showing and was disabled; the lock is kept in kgLock
	 * so lockPhone can re-enable it. Any exception is logged and gives false.
	 */
	public static boolean unlockPhone(Context context){
		boolean bLocked = false;
		try{
		    KeyguardManager kgMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		    if (kgMgr.inKeyguardRestrictedInputMode()){
				kgLock = kgMgr.newKeyguardLock(Context.KEYGUARD_SERVICE);
				kgLock.disableKeyguard();
				bLocked = true;
		    }
		}catch(Exception ex){
			LogException(ex);
			bLocked = false;
		}
	    return bLocked;
	}
	
	/**
	 * Clears kgLock in finally, so a second call, or one after a failed re-enable, does nothing.
	 */
	public static void lockPhone(Context context){
		try{
		    if (kgLock != null){
		    	kgLock.reenableKeyguard();
		    }
		}catch(Exception ex){
			LogException(ex);
		}finally{
			kgLock = null;
		}
	}
	
	/**
	 * Builds a plain-text report of package info, build properties, every setting and the recent
	 * call history. Failures in the first two sections are logged and the report goes on; the
	 * settings and call-log parts have no surrounding catch.
	 */
	public static String GetDiagnosticData(){
		StringBuffer buf = new StringBuffer();
		try {
			PackageManager manager = context.getPackageManager();
		    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			buf.append("\n\n------------------\nAPP INFO\n------------------");
		    buf.append("\nPackageName {" + info.packageName + "}");
		    buf.append("\nVersionCode {" + info.versionCode + "}");
		    buf.append("\nVersionName {" + info.versionName + "}");
		} catch(Exception ex){
			LogException(ex);
		}

		try{
			buf.append("\n\n------------------\nSYSTEM INFO\n------------------");
			buf.append("\nVERSION.RELEASE {"+Build.VERSION.RELEASE+"}");
		    buf.append("\nVERSION.INCREMENTAL {"+Build.VERSION.INCREMENTAL+"}");
		    buf.append("\nVERSION.SDK {"+Build.VERSION.SDK+"}");
		    buf.append("\nBOARD {"+Build.BOARD+"}");
		    buf.append("\nBRAND {"+Build.BRAND+"}");
		    buf.append("\nDEVICE {"+Build.DEVICE+"}");
		    buf.append("\nFINGERPRINT {"+Build.FINGERPRINT+"}");
		    buf.append("\nHOST {"+Build.HOST+"}");
		    buf.append("\nMODEL {"+Build.MODEL+"}");
		    buf.append("\nDISPLAY {"+Build.DISPLAY+"}");
		    buf.append("\nPRODUCT {"+Build.PRODUCT+"}");
		    buf.append("\nID {"+Build.ID+"}");
		}catch(Exception ex){
			LogException(ex);
		}
		
		for (Data.Settings setting : Data.Settings.values()){
			buf.append("\n\n------------------\n"+setting.name()+"\n------------------");
			// Each value is tried as int, then boolean, then string, moving on when the typed read
			// throws ClassCastException; a value matching none is left out. The key "password" is
			// never read and appears as [HIDDEN].
			for (String key : setting.GetKeys()){
				if (key.contentEquals("password")){
					buf.append("\n"+key+": [HIDDEN]");
				} else {
					try {
						buf.append("\n"+key+": "+setting.getInt(key, -1));
					} catch (ClassCastException e){
						try {
							buf.append("\n"+key+": "+setting.getBoolean(key, false));
						} catch (ClassCastException e2){
							try {
								buf.append("\n"+key+": "+setting.getString(key, ""));
							} catch (ClassCastException e3){
							}
						}
					}
				}
			}
		}

		ContentResolver cr = context.getContentResolver();
		Cursor cur;
		// DEFAULT_SORT_ORDER lists the newest calls first, so the entries written below are the
		// most recent ones.
		cur = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		buf.append("\n\n------------------\nCALL HIST\n------------------");
		int callCount = 20;
		// callCount is checked before it is decremented, so rows 1 to 20 are written and the 21st
		// ends the loop.
		while (cur != null && cur.moveToNext()) {
			// At most 20 calls are listed.
			if (callCount == 0) break; callCount--;
			CallInfo callLogInfo = new CallInfo(cur);
			String callLogText = "";
			// Calls of two seconds or less are run again through the blocking rules: outgoing
			// numbers through ShouldBlockOutgoingCall, others through ShouldBlockCall at the
			// call's own date and time. A non-negative Action adds the blocked marker and the
			// reason is appended either way, giving lines like type: number-date-marker-reason.
			if (callLogInfo.Duration <= 2){
				Phone.BlockAction blockInfo;
				if (callLogInfo.CallTypeCode == CallLog.Calls.OUTGOING_TYPE){
					blockInfo = Phone.ShouldBlockOutgoingCall(callLogInfo.Number);
				}
				else{
					blockInfo = Phone.ShouldBlockCall(Data.Settings.numbersToBlock, Data.Settings.exclusions, Data.Settings.daysBlocked, Data.Settings.preferences, callLogInfo.NumberFormatted, null, callLogInfo.DateAndTime);
				}
				if (blockInfo.Action >= 0)
					callLogText = "-"+Data.SettingsKeys.CallTypeBlocked.toString();
				callLogText += "-"+blockInfo.Reason;
			}
			buf.append("\n"+callLogInfo.CallType+": "+callLogInfo.Number+"-"+callLogInfo.DateAndTime+callLogText);
		}			
		if (cur != null)
			cur.close();
	
		return buf.toString();		
	}
	
	/**
	 * Only LITE and PRO look for other editions: LITE stops if ELITE, ELITE_OLD or PRO is
	 * installed, PRO stops if ELITE or ELITE_OLD is. exitApp ends the process, so no check after
	 * the first match runs.
	 */
	public static void preventMultipleInstances(){
		try {
			PackageManager pm = context.getPackageManager();
			if (AppNamespaces.GetCurrent() == AppNamespaces.LITE){
				
				if (isPackageInstalled(pm, AppNamespaces.ELITE) == true || isPackageInstalled(pm, AppNamespaces.ELITE_OLD) == true){
		    		Utils.showToast("Please uninstall Call Blocker Lite since you have Elite");
		    		broadcastReceiver.stopPhoneListener();
		    		exitApp();
				}
				
				if (isPackageInstalled(pm, AppNamespaces.PRO) == true){
		    		Utils.showToast("Please uninstall Call Blocker Lite since you have Pro");
		    		broadcastReceiver.stopPhoneListener();
		    		exitApp();
				}
			}			
			if (AppNamespaces.GetCurrent() == AppNamespaces.PRO){
				if (isPackageInstalled(pm, AppNamespaces.ELITE) == true || isPackageInstalled(pm, AppNamespaces.ELITE_OLD) == true){
		    		Utils.showToast("Please uninstall Call Blocker Pro since you have Elite");
		    		broadcastReceiver.stopPhoneListener();
		    		exitApp();
				}				
			}
		}
		catch(Exception ex){
			LogException(ex);
		}		
	}
	
	private static void exitApp(){
		// Ends the whole process at once; callers stop the phone listener beforehand.
		System.exit(0);
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
	 * read as false; other exceptions pass to the caller.
	 */
	private static boolean isPackageInstalled(PackageManager pm, AppNamespaces version){
		boolean retval = false;
		try{
    		pm.getPackageInfo(version.toString(), 0);
    		retval = true;
    	}
    	catch(android.content.pm.PackageManager.NameNotFoundException exc){
    		retval = false;
    	}
		return retval;
	}
	
	/**
	 * Maps each edition to its package name, which toString returns and isPackageInstalled looks
	 * up.
	 */
	public static enum AppNamespaces{
    	LITE("calveVia.CallBlocker.Lite"),
    	PRO("calveVia.CallBlocker.ProIn"),
    	ELITE_OLD("boteros.CallBlocker"),
    	ELITE("calveVia.CallBlocker.Pro");
    	private String value;
    	private static AppNamespaces current;
    	AppNamespaces(String p){
    		value = p;
    	}
    	public String toString(){
    		return value;
    	}
    	/**
    	 * Resolves the running edition once by matching this app's package name against the
    	 * constants, then caches it. The result defaults to LITE when the lookup fails or no name
    	 * matches, and that default is cached too. context must already be set by Init.
    	 */
    	public static AppNamespaces GetCurrent(){
    		if (current == null){
    			current = LITE;
    			String packageName = "";
    			try{
    				PackageManager manager = context.getPackageManager();
    			    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
    			    packageName = info.packageName;
    			}catch(PackageManager.NameNotFoundException  ex){
    				return current;
    			}
    			for (AppNamespaces appPackage : AppNamespaces.values()){
    				if (packageName.contentEquals(appPackage.toString())){
    					current = appPackage;
    					break;
    				}
    			}
    			return current;
    		}
    		return current;
    	}
    }
}
