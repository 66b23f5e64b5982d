/*
 * Exercises the blocked, outgoing and never-block lists by starting each tab activity from main's
 * tab intent and working its rows, dialogs and check boxes. The helpers find rows by the text in
 * EditTextNumber, treat the last row as Add, and run Add, then Manual, then the edit dialog, then
 * OK. They idle the main looper after opening a tab and after each save so queued work finishes
 * before the next assertion. Each test then reads Data.Settings to see what the screen stored.
 */
package calveVia.Tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The three tabs of the main screen, each started with the intent that main gives its tab. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		Data.Settings.preferences.putBoolean("eulaAccepted", true);
	}

	private static <T extends Activity> T openTab(Class<T> tabClass, String tag) {
		main home = Robolectric.buildActivity(main.class).setup().get();
		// main's tab spec carries the intent each tab starts with, so the tab gets the same extras
		// as in the app.
		Intent intent = shadowOf(shadowOf(home.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		T tab = Robolectric.buildActivity(tabClass, intent).setup().get();
		idle();
		return tab;
	}

	private static void idle() {
		// Runs everything queued on the main looper before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> rowTexts(ListActivity screen) {
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = screen.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView number = adapter.getView(i, null, null).findViewById(R.id.EditTextNumber);
			// Rows without a number field give "", so list indexes still match adapter positions.
			texts.add(number == null ? "" : number.getText().toString());
		}
		return texts;
	}

	private static View row(ListActivity screen, String text) {
		ListAdapter adapter = screen.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView number = adapter.getView(i, null, null).findViewById(R.id.EditTextNumber);
			if (number != null && number.getText().toString().equals(text))
				return adapter.getView(i, null, null);
		}
		return null;
	}

	private static View addRow(ListActivity screen) {
		// Add is always the last row.
		return screen.getListAdapter().getView(screen.getListAdapter().getCount() - 1, null, null);
	}

	/** Add → Manual → the edit dialog, which is returned. */
	private static Dialog addManually(ListActivity screen) {
		addRow(screen).findViewById(R.id.ButtonEditNumber).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonChooseNewManualEntry).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void save(ListActivity screen, Dialog edit, String number, int actionId) {
		((EditText) edit.findViewById(R.id.editTextDialog)).setText(number);
		if (actionId != 0)
			((RadioButton) edit.findViewById(actionId)).setChecked(true);
		edit.findViewById(R.id.buttonOkDialog).performClick();
		// The adapter and the ListView must agree on the row count right after OK.
		assertEquals(screen.getListAdapter().getCount(), screen.getListView().getCount());
		idle();
	}

	@Test
	public void incomingListAddsEditsDeletesAndHidesRowsForBlockEveryone() {
		Data.Settings.daysBlocked.putInt(Data.SettingsDays.BlockWeekends.key(), 0);
		BlockedList screen = openTab(BlockedList.class, "blocked");
		List<String> texts = rowTexts(screen);
		// With one day entry there are 10 rows: row 0 is the mute-first-ring setting and row 8 the
		// weekend entry.
		assertEquals(10, texts.size());
		assertEquals(screen.getString(R.string.preferences2Text1), texts.get(0));
		assertTrue(texts.get(8).startsWith(Data.SettingsDays.BlockWeekends.toString()));

		screen.getListAdapter().getView(0, null, null).findViewById(R.id.ButtonEditNumber).performClick();
		Dialog mute = ShadowDialog.getLatestDialog();
		((RadioButton) mute.findViewById(R.id.mutePrefOption2)).setChecked(true);
		mute.findViewById(R.id.mutePrefButtonOk).performClick();
		// Option 2 stores 1, which Phone uses to switch an allowed call to vibrate.
		assertEquals(1, Data.Settings.preferences.getInt("muteFirstRingAction", 2));

		// Silence is action code 1.
		save(screen, addManually(screen), "555 1234", R.id.RadioButtonSilence);
		assertEquals(1, Data.Settings.numbersToBlock.getInt("555 1234", -1));
		View added = row(screen, "555 1234");
		assertEquals(screen.getString(R.string.ActionTextSilencePhone), ((TextView) added.findViewById(R.id.EditTextAction)).getText().toString());

		added.findViewById(R.id.ButtonEditNumber).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(((RadioButton) edit.findViewById(R.id.RadioButtonSilence)).isChecked());
		((RadioButton) edit.findViewById(R.id.RadioButtonVoicemail)).setChecked(true);
		edit.findViewById(R.id.buttonOkDialog).performClick();
		// Editing replaces the value under the same key with voicemail, code 2.
		assertEquals(2, Data.Settings.numbersToBlock.getInt("555 1234", -1));

		row(screen, "555 1234").findViewById(R.id.ButtonDeleteNumber).performClick();
		assertFalse(Data.Settings.numbersToBlock.contains("555 1234"));
		assertNull(row(screen, "555 1234"));

		((CheckBox) row(screen, screen.getString(R.string.preferences3Text)).findViewById(R.id.CheckBoxNumbersBlocked)).setChecked(true);
		idle();
		assertTrue(Data.Settings.numbersToBlock.contains(Data.SettingsPreferenceKeys.PreferenceBlockEveryone.key()));
		// With block everyone on, the number rows and Add are hidden, leaving 3 rows.
		assertEquals(3, screen.getListAdapter().getCount());
	}

	private static String registerMessage() {
		// Returns the first dialog still showing that has the register message view, or null when
		// there is none.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = dialog.findViewById(R.id.TextViewRegisterMsg);
			if (message != null && dialog.isShowing())
				return message.getText().toString();
		}
		return null;
	}

	@Test
	public void outgoingListRefusesEveryWriteWithTheRegisterDialog() {
		// Block everyone on the incoming list does not hide the outgoing numbers and Add.
		Data.Settings.numbersToBlock.putInt(Data.SettingsPreferenceKeys.PreferenceBlockEveryone.key(), 0);
		OutgoingBlocked screen = openTab(OutgoingBlocked.class, "blockedOut");
		assertEquals(3, screen.getListAdapter().getCount());

		CheckBox everyone = row(screen, screen.getString(R.string.preferences3Text)).findViewById(R.id.CheckBoxNumbersBlocked);
		everyone.setChecked(true);
		idle();
		assertEquals(screen.getString(R.string.liteVersionMsgOut), registerMessage());
		assertFalse(Data.Settings.outgoingBlocked.contains(Data.SettingsPreferenceKeys.PreferenceBlockEveryone.key()));

		// Clears the recorded dialogs so registerMessage cannot return the one raised by the check
		// box.
		ShadowDialog.reset();
		save(screen, addManually(screen), "5550001", 0);
		assertEquals(screen.getString(R.string.liteVersionMsgOut), registerMessage());
		// The add was refused, so nothing reaches outgoingBlocked and the row count stays at 3.
		assertTrue(Data.Settings.outgoingBlocked.GetKeys().isEmpty());
		assertEquals(3, screen.getListAdapter().getCount());
	}

	@Test
	public void neverBlockListAddsToExclusionsAndDeletes() {
		NeverBlocked screen = openTab(NeverBlocked.class, "neverblock");
		assertEquals(2, screen.getListAdapter().getCount());
		save(screen, addManually(screen), "5550002", 0);
		// A never-block entry is stored with action 3 even though no radio button was chosen.
		assertEquals(3, Data.Settings.exclusions.getInt("5550002", -1));
		assertNotNull(row(screen, "5550002"));
		row(screen, "5550002").findViewById(R.id.ButtonDeleteNumber).performClick();
		assertFalse(Data.Settings.exclusions.contains("5550002"));
		assertEquals(2, screen.getListAdapter().getCount());
	}
}
