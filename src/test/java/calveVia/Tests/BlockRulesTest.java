/*
 * Checks ShouldBlockCall's rule order and matching against the shared Data.Settings lists.
 * Contacts, calendar rows and outgoing entries are placed by TestHost. Each test fills the lists
 * so that only the intended rule decides, then compares both the action code and the reason text
 * resolved from the app's resources. TestHost.reset runs before each test.
 */
package calveVia.Tests;

import static org.junit.Assert.assertEquals;

import calveVia.CallBlocker.ProIn.R;
import calveVia.Libraries.Data;
import calveVia.Libraries.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

/** Phone's block rules over the app's own lists, each case deciding by a different rule. */
@RunWith(RobolectricTestRunner.class)
public class BlockRulesTest {
	/**
	 * These are the shared static lists, so the tests write straight into what Phone reads.
	 */
	private final Data.Settings block = Data.Settings.numbersToBlock;
	private final Data.Settings never = Data.Settings.exclusions;
	private final Data.Settings days = Data.Settings.daysBlocked;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
	}

	/**
	 * The reason is compared as text because BlockAction stores the resolved string.
	 */
	private static void assertDecision(int action, int reasonId, Phone.BlockAction decision) {
		assertEquals(RuntimeEnvironment.getApplication().getString(reasonId), decision.Reason);
		assertEquals(action, decision.Action);
	}

	private Phone.BlockAction decide(String number, String name, Date when) {
		return Phone.ShouldBlockCall(block, never, days, Data.Settings.preferences, number, name, when);
	}

	/**
	 * Moves today's date to the given weekday in the same week, at minute 30; for example, hour 23
	 * becomes 1410 minutes.
	 */
	private static Date at(int dayOfWeek, int hour) {
		Calendar time = Calendar.getInstance();
		time.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, 30);
		return time.getTime();
	}

	@Test
	public void neverBlockRulesComeBeforeBlockEveryone() {
		TestHost.insert("content://com.android.contacts/data/phones", "contact_id", 1, "display_name", "Alice", "data1", "555-0101");
		block.putInt(Data.SettingsPreferenceKeys.PreferenceBlockEveryone.key(), 2);
		never.putInt("0202", 3);
		never.putInt("dave", 3);
		// "0202" is found inside 5550202, so the number exception wins over block everyone.
		assertDecision(-1, R.string.blockedReasonMatchesNumberException, decide("555-0202", null, null));
		assertDecision(-1, R.string.blockedReasonMatchesNameExceptionList, decide("5550303", "Dave", null));
		// Alice is a contact, but exclude-contacts is not set yet, so block everyone decides with
		// action 2.
		assertDecision(2, R.string.blockedReasonBlockEveryoneEnabled, decide("5550101", null, null));
		never.putInt(Data.SettingsPreferenceKeys.PreferenceExcludeContacts.key(), 0);
		// Setting the key turns contact exclusion on even though its value is 0.
		assertDecision(-1, R.string.blockedReasonExcludeContacts, decide("5550101", null, null));
	}

	@Test
	public void callTypesPatternsAndNames() {
		block.putInt(Data.SettingsPreferenceKeys.CallTypePrivate.key(), 1);
		block.putInt(Data.SettingsPreferenceKeys.CallTypeUnknown.key(), 2);
		// '*' stands for any run and '?' for one character, so "+1 (555) 777-1234" matches through
		// 555, then 777-, then 12, then 3.
		block.putInt("555*12?", 0);
		block.putInt("Spam Co", 1);
		// "-2" is private with action 1, and the unknown label maps to unknown with action 2. "-3"
		// is pay phone, which has no entry, and nothing else matches it.
		assertDecision(1, R.string.blockedReasonUnknownNumber, decide("-2", null, null));
		assertDecision(2, R.string.blockedReasonUnknownNumber, decide(Data.SettingsPreferenceKeys.CallTypeUnknown.toString(), null, null));
		assertDecision(-1, R.string.blockedReasonNotBlocked, decide("-3", null, null));
		assertDecision(0, R.string.blockedReasonMatchedNumberBlocked, decide("+1 (555) 777-1234", null, null));
		// The digits 5557771324 contain no "12" after 555, so the pattern does not match.
		assertDecision(-1, R.string.blockedReasonNotBlocked, decide("555-777-1324", null, null));
		// "Spam Co" has no digits, so it is a name entry, matched ignoring case.
		assertDecision(1, R.string.blockedReasonMatchedName, decide("5550909", "spam co", null));
	}

	@Test
	public void unknownNameBlockedUnlessTheCallerIsAContact() {
		TestHost.insert("content://com.android.contacts/data/phones", "contact_id", 1, "display_name", "Alice", "data1", "555-0101");
		block.putInt(Data.SettingsPreferenceKeys.CallTypeUnknownName.key(), 0);
		assertDecision(0, R.string.blockedReasonBlockUnknownName, decide("5550808", null, null));
		// Alice's name is filled from contacts, so the unknown-name rule passes her.
		assertDecision(-1, R.string.blockedReasonNotBlocked, decide("5550101", null, null));
	}

	@Test
	public void daysBlockOutsideTheirHours() {
		days.putInt(Data.SettingsDays.BlockWeekends.key(), 1);
		days.putInt(Data.SettingsDays.BlockMondays.key(), 2);
		days.putInt(Data.SettingsDays.BlockMondays.key() + "beforeHour", 10);
		// Sunday 23:30 is 1410 minutes, past the default 22:00 end.
		assertDecision(1, R.string.blockedReasonBlockWeekends, decide("5550101", null, at(Calendar.SUNDAY, 23)));
		// Saturday 12:30 is 750 minutes, inside 8:00 to 22:00.
		assertDecision(-1, R.string.blockedReasonNotBlocked, decide("5550101", null, at(Calendar.SATURDAY, 12)));
		// Monday 9:30 is 570 minutes, before the 10:00 start set for Mondays; weekends do not fit
		// Monday.
		assertDecision(2, R.string.blockedReasonBlockMondays, decide("5550101", null, at(Calendar.MONDAY, 9)));
		// There is no Tuesday entry, and weekends do not fit Tuesday.
		assertDecision(-1, R.string.blockedReasonNotBlocked, decide("5550101", null, at(Calendar.TUESDAY, 23)));
	}

	@Test
	public void meetingGoingOnBlocksAfterAnEarlierAllDayEvent() {
		long now = System.currentTimeMillis();
		TestHost.insert("content://calendar/calendars", "_id", 1, "displayName", "Work", "selected", 1);
		// The all-day Holiday runs from 2 hours ago to 22 hours ahead. The Review meeting below
		// runs from 30 minutes ago to 30 minutes ahead.
		TestHost.insert("content://calendar/instances/when", "calendar_id", 1, "title", "Holiday", "begin", now - 7200000, "end", now + 79200000, "allDay", 1);
		TestHost.insert("content://calendar/instances/when", "calendar_id", 1, "title", "Review", "begin", now - 1800000, "end", now + 1800000, "allDay", 0);
		block.putInt(Data.SettingsPreferenceKeys.PreferenceBlockWhenInMeeting.key(), 1);
		assertDecision(1, R.string.blockedReasonBlockedDuringMeetings, decide("5550101", null, null));
	}

	@Test
	public void allowedCallsSayWhatWasMissing() {
		// An empty number is the unknown type, but with no unknown entry the decision falls
		// through to the empty checks.
		assertDecision(-1, R.string.blockedReasonNameNumberEmpty, decide("", null, null));
		assertDecision(-1, R.string.blockedReasonNumberIsEmpty, decide(null, "Bob", null));
		assertDecision(-1, R.string.blockedReasonNotBlocked, decide("5550101", "Bob", null));
	}

	@Test
	public void outgoingRules() throws Exception {
		TestHost.storeOutgoing("5550505", 5);
		assertDecision(5, R.string.blockedReasonMatchedNumberBlocked, Phone.ShouldBlockOutgoingCall("555-0505"));
		assertDecision(-1, R.string.blockedReasonNotBlocked, Phone.ShouldBlockOutgoingCall("5550606"));
		TestHost.storeOutgoing(Data.SettingsPreferenceKeys.PreferenceBlockEveryone.key(), 5);
		// The decision after reset still expects block everyone, so the test relies on
		// storeOutgoing entries outliving TestHost.reset.
		TestHost.reset();
		assertDecision(5, R.string.blockedReasonBlockEveryoneEnabled, Phone.ShouldBlockOutgoingCall("5550606"));
	}
}
