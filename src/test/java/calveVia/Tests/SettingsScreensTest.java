/*
 * Opens settings screens from the main menu and checks that what they save is what Data reads
 * back. Each test resets static state, accepts the licence so the main screen opens without
 * dialogs, and takes the intent a menu click starts. That intent then launches the target screen,
 * so the extras main supplies are part of what is tested.
 */
package calveVia.Tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import calveVia.CallBlocker.ProIn.BlockedList;
import calveVia.CallBlocker.ProIn.DaysBlocked;
import calveVia.CallBlocker.ProIn.PreferencesActivity;
import calveVia.CallBlocker.ProIn.R;
import calveVia.CallBlocker.ProIn.main;
import calveVia.Libraries.Data;
import calveVia.Libraries.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	private main home;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		// The licence is marked accepted so the main screen opens without the licence dialog.
		Data.Settings.preferences.putBoolean("eulaAccepted", true);
		home = Robolectric.buildActivity(main.class).setup().get();
	}

	private Intent menuIntent(int itemId) {
		shadowOf(home).clickMenuItem(itemId);
		// Returns the intent the click started, or null if the click started nothing.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void daysToBlockSavesDayAndTimesShownOnIncomingList() {
		Intent intent = menuIntent(R.id.menuDaysToBlock);
		// The days screen gets the name of the daysBlocked settings file in its SETTINGS extra.
		assertEquals(Data.Settings.daysBlocked.toString(), intent.getStringExtra("SETTINGS"));
		DaysBlocked screen = Robolectric.buildActivity(DaysBlocked.class, intent).setup().get();
		ListAdapter days = ((ListView) screen.findViewById(R.id.ListViewMenu)).getAdapter();
		// One row per SettingsDays value, and a row's position equals the value's ordinal.
		assertEquals(Data.SettingsDays.values().length, days.getCount());

		View weekends = days.getView(Data.SettingsDays.BlockWeekends.ordinal(), null, null);
		assertEquals(Data.SettingsDays.BlockWeekends.toString(), ((TextView) weekends.findViewById(R.id.DaysItemTitle)).getText().toString());
		((CheckBox) weekends.findViewById(R.id.CheckBoxDay)).setChecked(true);
		((TimePicker) weekends.findViewById(R.id.TimePickerBefore)).setCurrentHour(7);
		((TimePicker) weekends.findViewById(R.id.TimePickerAfter)).setCurrentHour(21);
		String key = Data.SettingsDays.BlockWeekends.key();
		// Defaults of -1 show each value was written: checking the day stores 0, and the pickers
		// store hours 7 and 21 under the key plus beforeHour and afterHour.
		assertEquals(0, Data.Settings.daysBlocked.getInt(key, -1));
		assertEquals(7, Data.Settings.daysBlocked.getInt(key + "beforeHour", -1));
		assertEquals(21, Data.Settings.daysBlocked.getInt(key + "afterHour", -1));

		BlockedList incoming = Robolectric.buildActivity(BlockedList.class, Utils.numbersBlockedIntent).setup().get();
		// Row 8 of the incoming list is expected to describe the weekend rule, its text starting
		// with the rule's name.
		TextView dayRow = incoming.getListAdapter().getView(8, null, null).findViewById(R.id.EditTextNumber);
		assertTrue(dayRow.getText().toString().startsWith(Data.SettingsDays.BlockWeekends.toString()));
	}

	@Test
	public void preferencesWriteTheKeysDataReads() {
		PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class, menuIntent(R.id.menuPreferences)).setup().get();
		((ListPreference) screen.findPreference("defaultAction")).setValue("2");
		((EditTextPreference) screen.findPreference("CalendarFilter")).setText(" Meeting ");
		((EditTextPreference) screen.findPreference("CalendarExclude")).setText("Lunch");
		((CheckBoxPreference) screen.findPreference("enableNotification")).setChecked(false);
		// Idling lets the preference change listeners run before Data reads the values back.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, Data.GetDefaultAction());
		// " Meeting " is read back trimmed and lower-cased as "meeting", and "Lunch" lower-cased
		// as "lunch".
		assertEquals("meeting", Data.GetCalendarFilter());
		assertEquals("lunch", Data.GetCalendarExclude());
		assertFalse(Data.GetMissedCallNotification());
	}
}
