/*
 * Decides whether an incoming call, outgoing call or SMS is blocked, and carries out that decision
 * through the telecom, audio, notification and SMS services. ShouldBlockCall tries a fixed order
 * of rules over the lists it is given: exclusions, block everyone, number types, number patterns,
 * names, unknown names, days and meetings. The first match is returned as a BlockAction carrying
 * its reason text. The process methods pass the shared Data.Settings lists into these checks, act
 * on the result and keep counters in the preferences. Ring muting keeps its state in static fields
 * that SetMuteRing and processIncomingCall share.
 */
package calveVia.Libraries;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;

import calveVia.CallBlocker.ProIn.CallLogList;
import calveVia.CallBlocker.ProIn.R;
import calveVia.CallBlocker.ProIn.main;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * The block rules, and what happens to incoming calls, outgoing calls and SMS. Action codes are
 * EditEntryDialog's: 0 hang up, 1 silence, 2 voicemail, 3 never block, 5 block outgoing; an
 * Action below 0 means the call is allowed.
 */
public class Phone {
	public static final ReentrantLock lock = new ReentrantLock();
	public static boolean isPhoneOffhook = false;

	/**
	 * Set by SetMuteRing. processIncomingCall reads and clears it to undo the silencing when a
	 * later call is allowed.
	 */
	private static boolean isRingMuted = false;
	/**
	 * Last ring volume above zero seen when muting. -1 means none was saved, and restoring then
	 * falls back to the stream maximum.
	 */
	private static int savedRingVolume = -1;
	/**
	 * Ringer mode saved before switching to vibrate. -1 means there is nothing to restore;
	 * SetMuteRing restores it and resets it to -1.
	 */
	private static int savedRingerMode = -1;

	/** Reasons for the days, in Data.SettingsDays order. */
	private static final int[] dayReasons = { R.string.blockedReasonBlockAllDays, R.string.blockedReasonBlockWeekends,
			R.string.blockedReasonBlockMonFri, R.string.blockedReasonBlockMondays, R.string.blockedReasonBlockTuesdays,
			R.string.blockedReasonBlockWednesdays, R.string.blockedReasonBlockThursdays, R.string.blockedReasonBlockFridays,
			R.string.blockedReasonBlockSaturdays, R.string.blockedReasonBlockSundays };

	public static class BlockAction {
		public int Action;
		public String Reason;

		/**
		 * The reason resource is turned into text at once, so a BlockAction holds the string and
		 * no resource id.
		 */
		BlockAction(int action, int reasonId) {
			this.Action = action;
			this.Reason = Utils.appResources().getString(reasonId);
		}
	}

	/**
	 * The first matching rule wins. Every allowed result has Action -1 and a reason naming the
	 * rule that allowed it. A null number or name counts as empty, and a null dateTime means the
	 * current time.
	 */
	public static BlockAction ShouldBlockCall(Data.ISettings numbersToBlock, Data.ISettings exclusions, Data.ISettings daysBlocked,
			Data.ISettings preferences, String number, String name, Date dateTime) {
		number = number == null ? "" : number.trim();
		name = name == null ? "" : name.trim();

		Data.SettingsPreferenceKeys numberType = getNumberType(number);
		// Only a real number is looked up, so "-1" is not taken for a contact whose number ends in 1.
		ContactInfo contact = numberType == null ? ContactInfo.FindContact(null, number) : null;
		// A name passed in is kept. Only an empty name is filled from the contact, and this feeds
		// the name and unknown-name rules below.
		if (name.contentEquals("") && contact != null)
			name = contact.Name;

		// Exclusions come first, so a never-block entry beats block everyone. Only the presence of
		// the exclude-contacts key counts; its stored value is ignored.
		if (exclusions.contains(Data.SettingsPreferenceKeys.PreferenceExcludeContacts.key()) && contact != null)
			return new BlockAction(-1, R.string.blockedReasonExcludeContacts);
		if (findNumber(exclusions, number) != null)
			return new BlockAction(-1, R.string.blockedReasonMatchesNumberException);
		if (findName(exclusions, name) != null)
			return new BlockAction(-1, R.string.blockedReasonMatchesNameExceptionList);

		String key = Data.SettingsPreferenceKeys.PreferenceBlockEveryone.key();
		if (numbersToBlock.contains(key))
			return new BlockAction(numbersToBlock.getInt(key, 0), R.string.blockedReasonBlockEveryoneEnabled);

		// Unknown, private and pay phone calls share one reason text. For example, "-2" maps to
		// CallTypePrivate and takes that key's action.
		if (numberType != null && numbersToBlock.contains(numberType.key()))
			return new BlockAction(numbersToBlock.getInt(numberType.key(), 0), R.string.blockedReasonUnknownNumber);

		key = findNumber(numbersToBlock, number);
		if (key != null)
			return new BlockAction(numbersToBlock.getInt(key, 0), R.string.blockedReasonMatchedNumberBlocked);
		key = findName(numbersToBlock, name);
		if (key != null)
			return new BlockAction(numbersToBlock.getInt(key, 0), R.string.blockedReasonMatchedName);

		// Uses the name as it may have been filled from contacts, so a caller found in contacts
		// never counts as having an unknown name.
		key = Data.SettingsPreferenceKeys.CallTypeUnknownName.key();
		if (numbersToBlock.contains(key) && name.contentEquals(""))
			return new BlockAction(numbersToBlock.getInt(key, 0), R.string.blockedReasonBlockUnknownName);

		Calendar time = Calendar.getInstance();
		if (dateTime != null)
			time.setTime(dateTime);
		// Days are tried in SettingsDays order, and the first set day whose day and hours fit
		// decides. This makes BlockAllDays outrank the specific days.
		for (Data.SettingsDays day : Data.SettingsDays.values()) {
			if (daysBlocked.contains(day.key()) && isDayBlocked(daysBlocked, day, time))
				return new BlockAction(daysBlocked.getInt(day.key(), 0), dayReasons[day.ordinal()]);
		}

		key = Data.SettingsPreferenceKeys.PreferenceBlockWhenInMeeting.key();
		if (numbersToBlock.contains(key) && Utils.IsCalendarBusy())
			return new BlockAction(numbersToBlock.getInt(key, 0), R.string.blockedReasonBlockedDuringMeetings);

		// The remaining results all allow the call and differ only in reason: both fields empty,
		// only the number empty, or no rule matched.
		if (number.contentEquals("") && name.contentEquals(""))
			return new BlockAction(-1, R.string.blockedReasonNameNumberEmpty);
		if (number.contentEquals(""))
			return new BlockAction(-1, R.string.blockedReasonNumberIsEmpty);
		return new BlockAction(-1, R.string.blockedReasonNotBlocked);
	}

	/**
	 * Only block everyone and number entries apply to outgoing calls. 5, the block-outgoing code,
	 * is the getInt default.
	 */
	public static BlockAction ShouldBlockOutgoingCall(String number) {
		Data.Settings outgoing = Data.Settings.outgoingBlocked;
		String key = Data.SettingsPreferenceKeys.PreferenceBlockEveryone.key();
		if (outgoing.contains(key))
			return new BlockAction(outgoing.getInt(key, 5), R.string.blockedReasonBlockEveryoneEnabled);
		key = findNumber(outgoing, number == null ? "" : number.trim());
		if (key != null)
			return new BlockAction(outgoing.getInt(key, 5), R.string.blockedReasonMatchedNumberBlocked);
		return new BlockAction(-1, R.string.blockedReasonNotBlocked);
	}

	/**
	 * Unknown (null, empty, "-1"), private ("-2") and pay phone ("-3") numbers, or their key or
	 * label as CallInfo.NumberFormatted gives it; null for any other number.
	 */
	private static Data.SettingsPreferenceKeys getNumberType(String number) {
		Data.SettingsPreferenceKeys[] types = { Data.SettingsPreferenceKeys.CallTypeUnknown,
				Data.SettingsPreferenceKeys.CallTypePrivate, Data.SettingsPreferenceKeys.CallTypePayphone };
		// An empty number counts as unknown.
		if (number.contentEquals(""))
			return types[0];
		for (int i = 0; i < types.length; i++) {
			// Index i stands for the code "-(i+1)": "-1" unknown, "-2" private, "-3" pay phone.
			// The type's key and its toString label are accepted as well.
			if (number.contentEquals("-" + (i + 1)) || number.contentEquals(types[i].key())
					|| number.contentEquals(types[i].toString()))
				return types[i];
		}
		return null;
	}

	/** Keys that hold a setting rather than an entry. */
	private static boolean isSettingKey(String key) {
		// Setting keys live in the same lists as user entries, so the finders skip every
		// SettingsPreferenceKeys key.
		for (Data.SettingsPreferenceKeys k : Data.SettingsPreferenceKeys.values()) {
			if (key.contentEquals(k.key()))
				return true;
		}
		return false;
	}

	/**
	 * A digit is what separates entries: with one, an entry is a number pattern; without, it is a
	 * name.
	 */
	private static boolean hasDigits(String entry) {
		for (int i = 0; i < entry.length(); i++) {
			if (Character.isDigit(entry.charAt(i)))
				return true;
		}
		return false;
	}

	/** The first entry with digits whose pattern ('*' any run, '?' one character) is found in the number. */
	private static String findNumber(Data.ISettings list, String number) {
		String cleanNumber = Utils.GetCleanNumber(number);
		// A number with no digits after cleaning, such as an empty one, cannot match any pattern.
		if (!hasDigits(cleanNumber))
			return null;
		for (String key : list.GetKeys()) {
			// Uses find() rather than a full match, so an entry can match anywhere in the number;
			// for example, "0202" is found in 5550202.
			if (!isSettingKey(key) && hasDigits(key)
					&& Pattern.compile(Utils.GetCleanNumber(key, true)).matcher(cleanNumber).find())
				return key;
		}
		return null;
	}

	/** The first entry without digits that equals the name, ignoring case. */
	private static String findName(Data.ISettings list, String name) {
		// Only the key is trimmed here, because ShouldBlockCall has already trimmed the name.
		if (name.contentEquals(""))
			return null;
		for (String key : list.GetKeys()) {
			if (!isSettingKey(key) && !hasDigits(key) && key.trim().equalsIgnoreCase(name))
				return key;
		}
		return null;
	}

	/**
	 * A day entry blocks outside its allowed window: before beforeHour:beforeMinutes (default
	 * 8:00) or from afterHour:afterMinutes (default 22:00) onward. Monday 9:30 with beforeHour 10
	 * gives 570 < 600, so the call is blocked. Saturday 12:30 under the defaults gives 750, inside
	 * 480 to 1319, so it is allowed.
	 */
	private static boolean isDayBlocked(Data.ISettings daysBlocked, Data.SettingsDays day, Calendar time) {
		int weekDay = time.get(Calendar.DAY_OF_WEEK);
		boolean weekend = weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
		boolean dayFits;
		switch (day) {
		case BlockAllDays:
			dayFits = true;
			break;
		case BlockWeekends:
			dayFits = weekend;
			break;
		case BlockMonFri:
			dayFits = !weekend;
			break;
		default:
			// BlockMondays .. BlockSaturdays are Calendar.MONDAY .. SATURDAY; BlockSundays is SUNDAY.
			dayFits = weekDay == (day == Data.SettingsDays.BlockSundays ? Calendar.SUNDAY : day.ordinal() - 1);
		}
		if (!dayFits)
			return false;
		int minutes = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
		int before = daysBlocked.getInt(day.key() + "beforeHour", 8) * 60 + daysBlocked.getInt(day.key() + "beforeMinutes", 0);
		int after = daysBlocked.getInt(day.key() + "afterHour", 22) * 60 + daysBlocked.getInt(day.key() + "afterMinutes", 0);
		return minutes < before || minutes >= after;
	}

	private static void addToCount(String key) {
		// A counter that is absent starts at 0.
		Data.Settings.preferences.putInt(key, Data.Settings.preferences.getInt(key, 0) + 1);
	}

	private static TelecomManager getTelecomManager() {
		return (TelecomManager) Utils.context.getSystemService(Context.TELECOM_SERVICE);
	}

	static void processIncomingCall(String number) {
		// Decides with the current time and no caller name, so the name can only come from
		// contacts.
		BlockAction block = ShouldBlockCall(Data.Settings.numbersToBlock, Data.Settings.exclusions, Data.Settings.daysBlocked,
				Data.Settings.preferences, number, null, null);
		if (block.Action < 0) {
			addToCount("totalNotBlocked");
			// Undoes an earlier silenced ring for an allowed call. muteFirstRingAction 1 switches
			// to vibrate and saves the old mode for SetMuteRing to restore. 0 rings at full
			// volume. The default 2 restores the saved volume, or full volume when none was saved.
			if (isRingMuted) {
				AudioManager audio = Utils.GetAudioManager();
				int muteAction = Data.Settings.preferences.getInt("muteFirstRingAction", 2);
				isRingMuted = false;
				if (muteAction == 1) {
					savedRingerMode = audio.getRingerMode();
					audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				} else {
					int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
					audio.setStreamVolume(AudioManager.STREAM_RING, muteAction == 0 || savedRingVolume <= 0 ? max : savedRingVolume, 0);
				}
			}
			return;
		}
		addToCount("totalBlocked");
		// Action 0 answers the ringing call and then ends it, 1 silences the ring, and 2 only ends
		// the call. Any other code is counted as blocked without touching the call.
		if (block.Action == 0) {
			getTelecomManager().acceptRingingCall();
			getTelecomManager().endCall();
		} else if (block.Action == 1) {
			SetMuteRing(true);
		} else if (block.Action == 2) {
			getTelecomManager().endCall();
		}
		// The notification is only posted when Data's missed-call setting is on.
		if (Data.GetMissedCallNotification())
			notifyBlockedCall(number, block.Reason);
	}

	private static void notifyBlockedCall(String number, String reason) {
		// Opens main with START_INTENT naming CallLogList, the same extra the call log test uses
		// to reach that screen.
		Intent intent = new Intent(Utils.context, main.class);
		intent.putExtra("START_INTENT", CallLogList.class.getName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String title = Utils.appResources().getString(R.string.missedCall) + ": " + number;
		Notification notification = new Notification.Builder(Utils.context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(reason)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(Utils.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		NotificationManager manager = (NotificationManager) Utils.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is fixed, so each blocked call replaces the previous notification instead of
		// adding another.
		manager.notify(R.string.missedCall, notification);
	}

	/**
	 * Restores any pending vibrate switch first. Muting saves the current volume only when it is
	 * above 0, so muting twice keeps the first real volume. For example, volume 5 is saved as 5
	 * and set to 0, and unmuting later sets 5 again.
	 */
	public static void SetMuteRing(boolean mute) {
		AudioManager audio = Utils.GetAudioManager();
		if (savedRingerMode >= 0) {
			audio.setRingerMode(savedRingerMode);
			savedRingerMode = -1;
		}
		if (mute) {
			int volume = audio.getStreamVolume(AudioManager.STREAM_RING);
			if (volume > 0)
				savedRingVolume = volume;
			audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		} else {
			int volume = savedRingVolume > 0 ? savedRingVolume : audio.getStreamMaxVolume(AudioManager.STREAM_RING);
			audio.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
		}
		isRingMuted = mute;
	}

	static void processOutgoingCall(String number) {
		// Any action of 0 or above ends the call whatever its code, and nothing is checked while
		// blocking is disabled.
		if (Data.IsBlockingEnabled(Utils.context) && ShouldBlockOutgoingCall(number).Action >= 0)
			getTelecomManager().endCall();
	}

	static SmsMessage GetSmsMessage(byte[] pdu) {
		return SmsMessage.createFromPdu(pdu);
	}

	static void processIncomingSms(Object message) {
		SmsMessage sms = (SmsMessage) message;
		// Requires both the blockSms preference and blocking to be enabled.
		if (!Data.Settings.preferences.getBoolean("blockSms", false) || !Data.IsBlockingEnabled(Utils.context))
			return;
		String address = sms.getOriginatingAddress();
		if (ShouldBlockCall(Data.Settings.numbersToBlock, Data.Settings.exclusions, Data.Settings.daysBlocked,
				Data.Settings.preferences, address, null, null).Action < 0)
			return;
		// Removes stored messages by matching both address and body, so every stored copy of that
		// text from that address goes.
		Utils.context.getContentResolver().delete(Uri.parse("content://sms"), "address=? AND body=?",
				new String[] { address, sms.getMessageBody() });
		addToCount("totalBlocked");
	}

	public static class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Each state change is handled on a new thread rather than inside the listener
			// callback.
			new Thread(new MyPhoneStateListenerRunnable(state, incomingNumber)).start();
		}

		/** Undoes a silenced call and mutes the first ring again when that is on. */
		public static void processHungUpCall() {
			broadcastReceiver.initMuteFirstRing();
		}
	}
}
