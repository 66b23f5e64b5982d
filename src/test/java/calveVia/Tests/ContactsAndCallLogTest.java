/*
 * Drives the contacts and call log screens through main as a user would, with contact and call log
 * rows placed by TestHost. The first test opens Contacts from main's menu, blocks a contact to
 * voicemail, and then checks the block list, the exclusion list, the contact's send_to_voicemail
 * column and the row text. The second starts main with the START_INTENT extra that Phone's
 * notification uses, then checks the call log's order, columns, details dialog and block dialog.
 * setUp marks the EULA accepted so Eula.show returns without a dialog.
 */
package calveVia.Tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import calveVia.CallBlocker.ProIn.CallLogList;
import calveVia.CallBlocker.ProIn.Contacts;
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

@RunWith(RobolectricTestRunner.class)
public class ContactsAndCallLogTest {
	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		Data.Settings.preferences.putBoolean("eulaAccepted", true);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ListAdapter list(Activity screen) {
		// Both screens use the same ListView id for their rows.
		return ((ListView) screen.findViewById(R.id.ListViewMenu)).getAdapter();
	}

	@Test
	public void contactsListedByNameAndVoicemailActionSaved() {
		TestHost.insert("content://com.android.contacts/data/phones", "contact_id", 2, "display_name", "Bob", "data1", "555-0202");
		// Bob is inserted first, yet Alice is expected in row 0.
		TestHost.insert("content://com.android.contacts/data/phones", "contact_id", 1, "display_name", "Alice", "data1", "555-0101");
		// Alice's number starts on the never-block list, and saving a block is expected to take it
		// off.
		Data.Settings.exclusions.putInt("555-0101", 3);
		main home = Robolectric.buildActivity(main.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.menuContacts);
		Contacts screen = Robolectric.buildActivity(Contacts.class, shadowOf(home).getNextStartedActivity()).setup().get();

		assertEquals(2, list(screen).getCount());
		View alice = list(screen).getView(0, null, null);
		assertEquals("Alice", text(alice, R.id.TextViewCallLogName));
		// The row's displayed number is the key that the edit dialog stores under.
		String number = text(alice, R.id.TextViewCallLogNumber);

		alice.findViewById(R.id.ButtonCallLogBlock).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((RadioButton) edit.findViewById(R.id.RadioButtonVoicemail)).setChecked(true);
		edit.findViewById(R.id.buttonOkDialog).performClick();

		// Voicemail is action code 2.
		assertEquals(2, Data.Settings.numbersToBlock.getInt(number, -1));
		assertFalse(Data.Settings.exclusions.contains(number));
		Cursor phones = screen.getContentResolver().query(Uri.parse("content://com.android.contacts/data/phones"),
				null, "contact_id = 1", null, null);
		phones.moveToFirst();
		assertEquals(1, phones.getInt(phones.getColumnIndex("send_to_voicemail")));
		phones.close();
		assertEquals(screen.getString(R.string.ActionTextSendToVoicemail),
				text(list(screen).getView(0, null, null), R.id.TextViewCallLogType));
	}

	@Test
	public void callLogFromMainShowsBlockedShortCallsWithDetails() {
		long now = System.currentTimeMillis();
		// The rows are 60 s and 1 s old; the 1 s missed call is newer and is expected first.
		TestHost.insert("content://call_log/calls", "number", "5550404", "name", "Carol", "date", now - 60000, "duration", 100, "type", CallLog.Calls.INCOMING_TYPE);
		TestHost.insert("content://call_log/calls", "number", "5550303", "date", now - 1000, "duration", 0, "type", CallLog.Calls.MISSED_TYPE);
		Data.Settings.numbersToBlock.putInt("5550303", 0);
		// An outgoing entry for the same number, which saving from the block dialog below is
		// expected to remove.
		TestHost.storeOutgoing("555-0303", 5);

		Intent start = new Intent(RuntimeEnvironment.getApplication(), main.class);
		start.putExtra("START_INTENT", CallLogList.class.getName());
		main home = Robolectric.buildActivity(main.class, start).setup().get();
		CallLogList screen = Robolectric.buildActivity(CallLogList.class, shadowOf(home).getNextStartedActivity()).setup().get();

		assertEquals(2, list(screen).getCount());
		View newest = list(screen).getView(0, null, null);
		// Only the digits are compared, so the row's formatting of the number does not matter.
		assertTrue(text(newest, R.id.TextViewCallLogNumber).replaceAll("\\D", "").equals("5550303"));
		assertEquals(Data.SettingsKeys.CallTypeMissed.toString(), text(newest, R.id.TextViewCallLogType));
		assertEquals(Data.SettingsKeys.CallTypeBlocked.toString(), text(newest, R.id.TextViewCallLogAction));
		View older = list(screen).getView(1, null, null);
		assertEquals("Carol", text(older, R.id.TextViewCallLogName));
		// Carol's number is on no list, so her action column is empty.
		assertEquals("", text(older, R.id.TextViewCallLogAction));

		newest.findViewById(R.id.ButtonCallLogDetails).performClick();
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(details).getMessage().toString();
		// The details message joins the callLogReason label with the reason that blocked the
		// number.
		assertTrue(message.contains(screen.getString(R.string.callLogReason) + screen.getString(R.string.blockedReasonMatchedNumberBlocked)));
		assertEquals(screen.getString(R.string.buttonCall), details.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		newest.findViewById(R.id.ButtonCallLogBlock).performClick();
		// The dialog opens on the number's stored action, 0, which is hang up.
		assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.RadioButtonHangUp)).isChecked());
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOkDialog).performClick();
		assertFalse(Data.Settings.outgoingBlocked.contains("555-0303"));
	}
}
