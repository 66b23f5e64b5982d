/*
 * Feeds the app the broadcasts and call-state changes Android would send, then checks ring volume,
 * ringer mode, call-control counts, counters in preferences, the notification, the SMS store and
 * stack-trace files. Call states are handled on a worker thread that holds Phone.lock, so each
 * step waits through waitForListener. SMS removal is checked by polling with waitFor.
 * ShadowCallControl keeps its counts in static fields, so setUp zeroes them along with
 * TestHost.reset.
 */
package calveVia.Tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import calveVia.CallBlocker.ProIn.CallLogList;
import calveVia.CallBlocker.ProIn.main;
import calveVia.Libraries.Data;
import calveVia.Libraries.Phone;
import calveVia.Libraries.Utils;

import com.nullwire.trace.ExceptionHandler;

import hoststubs.ShadowCallControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Calls, SMS and ringer changes, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCallControl.class)
public class PhoneTest {
	private Application app;
	private AudioManager audio;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		app = RuntimeEnvironment.getApplication();
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Ring volume 5 is the baseline the tests expect to see restored after a call.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		ShadowCallControl.answered = 0;
		ShadowCallControl.ended = 0;
	}

	private void broadcast(Intent intent) {
		// Receivers run on the main looper, so idling is what delivers the broadcast.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone has booted: the receiver starts the phone listener, which hears the idle state first. */
	private void boot() throws InterruptedException {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitForListener();
	}

	private void callState(int state, String number) throws InterruptedException {
		// Registered phone-state listeners are told the new state and the incoming number.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
		shadowOf(Looper.getMainLooper()).idle();
		waitForListener();
	}

	/** The listener hands each state to a worker thread that holds Phone's lock. */
	private static void waitForListener() throws InterruptedException {
		// The pause gives the worker time to take the lock; lock and unlock then wait until the
		// worker releases it.
		Thread.sleep(500);
		Phone.lock.lockInterruptibly();
		Phone.lock.unlock();
	}

	private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		// Polls every 50 ms until the condition holds or the time runs out, and the final assert
		// fails the test on timeout.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	private int ringVolume() {
		return audio.getStreamVolume(AudioManager.STREAM_RING);
	}

	@Test
	public void blockedCallIsHungUpCountedAndNotified() throws Exception {
		// Action 0 is expected to answer and then end the call, so each count becomes 1.
		Data.Settings.numbersToBlock.putInt("5550303", 0);
		boot();
		callState(TelephonyManager.CALL_STATE_RINGING, "5550303");
		assertEquals(1, ShadowCallControl.answered);
		assertEquals(1, ShadowCallControl.ended);
		assertEquals(1, Data.Settings.preferences.getInt("totalBlocked", 0));

		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// The notification's pending intent opens the main screen with START_INTENT naming the
		// call log list.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(main.class.getName(), opens.getComponent().getClassName());
		assertEquals(CallLogList.class.getName(), opens.getStringExtra("START_INTENT"));
	}

	@Test
	public void silencedAndVoicemailCallsThenIdleRestoresTheRinger() throws Exception {
		Data.Settings.numbersToBlock.putInt("5550101", 1);
		Data.Settings.numbersToBlock.putInt("5550202", 2);
		boot();
		// The volume is set to 5 again after boot, so the value restored on idle is known.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		callState(TelephonyManager.CALL_STATE_RINGING, "5550101");
		// Action 1 is expected to silence the ringer without ending the call.
		assertEquals(0, ringVolume());
		assertEquals(0, ShadowCallControl.ended);
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(5, ringVolume());

		callState(TelephonyManager.CALL_STATE_RINGING, "5550202");
		assertEquals(0, ShadowCallControl.answered);
		// Action 2 is expected to end the call without answering it; totalBlocked counts both
		// calls, giving 2.
		assertEquals(1, ShadowCallControl.ended);
		assertEquals(2, Data.Settings.preferences.getInt("totalBlocked", 0));
	}

	@Test
	public void allowedCallRingsAfterMutedFirstRingAndIdleMutesAgain() throws Exception {
		Data.Settings.preferences.putBoolean("muteFirstRing", true);
		boot();
		// With muteFirstRing on, boot alone already brings the ring volume to 0.
		assertEquals(0, ringVolume());
		callState(TelephonyManager.CALL_STATE_RINGING, "5550404");
		// An allowed number brings the volume back to 5 and counts in totalNotBlocked.
		assertEquals(5, ringVolume());
		assertEquals(1, Data.Settings.preferences.getInt("totalNotBlocked", 0));
		assertEquals(0, ShadowCallControl.ended);
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		// Idle mutes again, ready for the next call's first ring.
		assertEquals(0, ringVolume());
		// With muteFirstRingAction set to 1, the ringer is expected to switch to vibrate instead,
		// and idle to bring back normal mode.
		Data.Settings.preferences.putInt("muteFirstRingAction", 1);
		callState(TelephonyManager.CALL_STATE_RINGING, "5550404");
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void outgoingCallToBlockedNumberIsEnded() {
		// The outgoing list holds 5550505 with action 5.
		TestHost.storeOutgoing("5550505", 5);
		broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550606"));
		assertEquals(0, ShadowCallControl.ended);
		// The dashed number is expected to match the stored 5550505 and end the call, while
		// 5550606, which is not listed, is left alone.
		broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "555-0505"));
		assertEquals(1, ShadowCallControl.ended);
	}

	/** An SMS-DELIVER PDU from 5550303 that says "hello". */
	private static byte[] pdu() {
		String hex = "000407815505" + "03F30000622161210000000" + "5E8329BFD06";
		// Each byte comes from two hex characters, so the string's length must be even.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	private int smsCount() {
		// Counts every row in the SMS store through the registered provider.
		Cursor cursor = app.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void smsFromBlockedNumberIsRemoved() throws Exception {
		TestHost.insert("content://sms", "address", "5550303", "body", "hello");
		TestHost.insert("content://sms", "address", "5550303", "body", "other");
		Data.Settings.numbersToBlock.putInt("5550303", 0);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu() });
		broadcast(sms);
		Thread.sleep(500);
		// While blockSms is off, both messages stay even though the sender is blocked; the sleep
		// gives any background work time to run.
		assertEquals(2, smsCount());

		Data.Settings.preferences.putBoolean("blockSms", true);
		broadcast(sms);
		// With blockSms on, one of the two messages is expected to go and the block counter to
		// reach 1.
		waitFor(() -> smsCount() == 1, 5000);
		waitFor(() -> Data.Settings.preferences.getInt("totalBlocked", 0) == 1, 5000);
	}

	@Test
	public void ringerChangeMutesFirstRingAgainAMinuteLater() throws Exception {
		Data.Settings.preferences.putBoolean("muteFirstRing", true);
		boot();
		broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		waitForListener();
		audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
		// The volume set to 4 is expected to hold for 50 seconds and then drop back to 0 within 10
		// more, so this test takes at least 50 seconds.
		Thread.sleep(50000);
		assertEquals(4, ringVolume());
		waitFor(() -> ringVolume() == 0, 10000);
	}

	@Test
	public void loggedExceptionLeavesAStackTraceFile() throws Exception {
		ExceptionHandler.register(app);
		Utils.LogException(new IllegalStateException("trace me"));
		File[] traces = app.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
		// Exactly one .stacktrace file is expected, holding the logged exception's message.
		assertEquals(1, traces.length);
		assertTrue(new String(Files.readAllBytes(traces[0].toPath())).contains("trace me"));
	}
}
