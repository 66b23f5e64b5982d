/*
 * Keeps the call blocker's settings in Android SharedPreferences. Each Settings constant is tied
 * to one named preferences file (exclusions, blocked days, numbers to block, general preferences,
 * outgoing numbers). Its writes first pass preCheckAllow, then commit, then refresh the matching
 * list adapter held in the static fields. An in-memory key list per constant, built on first use,
 * answers contains() without rereading the file. The other enums pair stored key strings with
 * localized display names, and static helpers read app-wide options from the default preferences
 * and cache whether blocking is switched on.
 */
package calveVia.Libraries;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import calveVia.CallBlocker.ProIn.BlockedListDataAdapter;
import calveVia.CallBlocker.ProIn.NeverBlockedDataAdapter;
import calveVia.CallBlocker.ProIn.OutgoingBlockedDataAdapter;
import calveVia.CallBlocker.ProIn.R;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Set;

public class Data {
    public static final String EMAIL_SUPPORT = "support@callblocker.example";

    /**
     * List adapters that postProcess refreshes after a list changes; each stays null until
     * assigned elsewhere, and a null adapter simply skips its refresh.
     */
    public static BlockedListDataAdapter numbersBlockedDataAdapter;
    public static NeverBlockedDataAdapter numbersNeverBlockedDataAdapter;
    public static OutgoingBlockedDataAdapter outgoingBlockedDataAdapter;



    /**
     * Utils.context must already be set, or this call throws.
     */
    private static SharedPreferences GetSettings(String settingsName) {
        return Utils.context.getSharedPreferences(settingsName, Context.MODE_PRIVATE);
    }

    /**
     * Settings is the implementation shown here, and GetFromName hands constants out through this
     * type.
     */
    public interface ISettings {
        ArrayList<String> GetKeys();

        boolean contains(String key);

        boolean getBoolean(String key, boolean defValue);

        int getInt(String key, int defValue);

        String getString(String key, String defValue);

        void putBoolean(String key, boolean value);

        void putInt(String key, int value);

        void putString(String key, String value);

        void remove(String key);
    }

    /**
     * Each constant keeps a fixed storage key, returned by key(), and a display name returned by
     * toString(). The name is read from resources in the constructor, and all constants are built
     * when the enum class first loads, so Utils.appResources() must already work at that moment.
     */
    public enum SettingsKeys {
        ActionTextNoAction("No Action", R.string.ActionTextNoAction),
        ActionTextNeverBlock("Never Block", R.string.ActionTextNeverBlock),
        DaysToBlockAfter("After", R.string.DaysToBlockAfter),
        DaysToBlockBefore("Before", R.string.DaysToBlockBefore),
        ActionTextSilencePhone("Silence Phone", R.string.ActionTextSilencePhone),
        ActionTextHungUpCall("Hang Up Call", R.string.ActionTextHungUpCall),
        ActionTextSendToVoicemail("Send To Voicemail", R.string.ActionTextSendToVoicemail),
        CallTypeIncoming("Incoming", R.string.CallTypeIncoming),
        CallTypeMissed("Missed", R.string.CallTypeMissed),
        CallTypeBlocked("Blocked",R.string.CallTypeBlocked),
        CallTypeOutgoing("Outgoing",R.string.CallTypeOutgoing);

        private String key;
        private String name;

        private SettingsKeys(String key, int nameCode) {
            this.key = key;
            this.name = Utils.appResources().getString(nameCode);
        }

        public String key() {
            return key;
        }

        public String toString() {
            return this.name;
        }
    }

    public enum SettingsDays {
        BlockAllDays("Block All Days", R.string.BlockAllDays),
        BlockWeekends("Block Weekends", R.string.BlockWeekends),
        BlockMonFri("Block Mon-Fri", R.string.BlockMonFri),
        BlockMondays("Block Mondays", R.string.BlockMondays),
        BlockTuesdays("Block Tuesdays", R.string.BlockTuesdays),
        BlockWednesdays("Block Wednesdays", R.string.BlockWednesdays),
        BlockThursdays("Block Thursdays", R.string.BlockThursdays),
        BlockFridays("Block Fridays", R.string.BlockFridays),
        BlockSaturdays("Block Saturdays", R.string.BlockSaturdays),
        BlockSundays("Block Sundays", R.string.BlockSundays);

        private String key;
        private String name;

        private SettingsDays(String key, int nameCode) {
            this.key = key;
            this.name = Utils.appResources().getString(nameCode);
        }

        public String key() {
            return key;
        }

        public String toString() {
            return this.name;
        }
    }

    /**
     * Keys of the special entries (private, unknown, pay phone and similar). For the lite version,
     * preCheckAllow counts how many of these sit in numbersToBlock to limit the special features
     * in use.
     */
    public enum SettingsPreferenceKeys {
        PreferenceBlockEveryone("Block Everyone", R.string.PreferenceBlockEveryone),
        CallTypePrivate("Private", R.string.CallTypePrivate),
        CallTypeUnknown("Unknown", R.string.CallTypeUnknown),
        CallTypeUnknownName("UnknownName", R.string.CallTypeUnknownName),
        CallTypePayphone("Pay Phone Call", R.string.CallTypePayphone),
        PreferenceBlockWhenInMeeting("Block During Meetings", R.string.PreferenceBlockWhenInMeeting),
        PreferenceExcludeContacts("Never Block Contacts", R.string.PreferenceExcludeContacts),
        PreferencePasswordProtected("PasswordProtected", R.string.PreferencePasswordProtected);

        private String key;
        private String name;

        private SettingsPreferenceKeys(String key, int nameCode) {
            this.key = key;
            this.name = Utils.appResources().getString(nameCode);
        }

        public String key() {
            return key;
        }

        public String toString() {
            return this.name;
        }
    }

    /**
     * Each constant's value is the name of its own private preferences file. For example,
     * preferences reads and writes the file "PreferenceSettings".
     */
    public enum Settings implements ISettings {
        exclusions("ExclusionListSettings"),
        daysBlocked("DaysBlockedSettings"),
        numbersToBlock("NumbersToBlockSettings"),
        preferences("PreferenceSettings"),
        outgoingBlocked("OutgoingBlockedSettings");

        /**
         * Matches against the file name that toString() returns, so "DaysBlockedSettings" yields
         * daysBlocked. A null name throws inside the try and, like a name with no match, ends in
         * null.
         */
        public static ISettings GetFromName(String settingName) {
            try {
                for (Settings setting : Settings.values()) {
                    if (settingName.contentEquals(setting.toString())) {
                        return setting;
                    }
                }
            } catch (Exception err) {
                Utils.LogException(err);
            }
            return null;
        }

        private String value;
        /**
         * Cache of the key names in this constant's file. The enum constant is shared
         * process-wide, so the cache is too.
         */
        private ArrayList<String> keys;

        private Settings(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }

        public ArrayList<String> GetKeys() {
            try {
                // The list is built once from the file. Afterwards only the put and remove methods
                // of this enum keep it current, so entries written to the same file some other way
                // are not seen.
                if (keys == null) {
                    keys = new ArrayList<>();
                    for (String key : this.settings().getAll().keySet()) {
                        keys.add(key);
                    }
                }
            } catch (Exception err) {
                Utils.LogException(err);
            }
            return keys;
        }

        @Override
        public boolean contains(String key) {
            // Looks only at the cached key list, never at the file. A null key gives false unless
            // null was added to the cache.
            return GetKeys().contains(key);
        }

        private SharedPreferences settings() {
            // The file is looked up again on every call rather than held in a field.
            return GetSettings(value);
        }

        public int getInt(String key, int defValue) {
            return settings().getInt(key, defValue);
        }

        public String getString(String key, String defValue) {
            return settings().getString(key, defValue);
        }

        public boolean getBoolean(String key, boolean defValue) {
            return settings().getBoolean(key, defValue);
        }

        /**
         * Decides whether a write may go ahead, showing a register dialog when it refuses. A null
         * or empty key is always refused.
         */
        private boolean preCheckAllow(String key) {
            try {
                if (key == null || key.contentEquals("")) return false;
                // In the PRO namespace, only writes to outgoingBlocked are refused; every other
                // list passes.
                if (Utils.AppNamespaces.GetCurrent() == Utils.AppNamespaces.PRO) {
                    //Show warning message only when the user tries to enable the "outgoing numbers" feature.
                    if (this == outgoingBlocked) {
                        Utils.ShowRegisterDialog(Utils.context, Utils.appResources().getString(R.string.liteVersionMsgOut));
                        return false;
                    }
                    return true;
                } else {
                    if (isLiteVersion()) {
                        if (this == outgoingBlocked) {  //outgoing list is always protected
                            Utils.ShowRegisterDialog(Utils.context, Utils.appResources().getString(R.string.liteVersionMsgOut));
                            return false;
                        }
                        if (this == daysBlocked) {  //days list is always protected
                            Utils.ShowRegisterDialog(Utils.context, Utils.appResources().getString(R.string.liteVersionMsgDays));
                            return false;
                        }
                        // In the lite version, numbersToBlock allows at most one special entry and
                        // at most three ordinary numbers.
                        if (this == numbersToBlock) {
                            SharedPreferences settings = settings();
                            int count = 0;
                            boolean isNewItemASpecialFeature = false;
                            // count is the number of special keys already stored, plus one if the
                            // new key is itself special.
                            for (SettingsPreferenceKeys x : SettingsPreferenceKeys.values()) {
                                if (key.contentEquals(x.key())) {
                                    isNewItemASpecialFeature = true;
                                    count++;
                                } else {
                                    if (settings.contains(x.key())) {
                                        count++;
                                    }
                                }
                            }
                            if (isNewItemASpecialFeature) {
                                // For example, with "Private" stored and "Unknown" being added,
                                // count is 2. Every special key is removed, and true is still
                                // returned, so the caller then writes "Unknown" alone.
                                if (count > 1) {
                                    //too many special features, reset settings and show warning
                                    for (SettingsPreferenceKeys x : SettingsPreferenceKeys.values()) {
                                        remove(x.key());
                                    }
                                    Utils.ShowRegisterDialog(Utils.context, Utils.appResources().getString(R.string.liteVersionMsg));
                                }
                                return true;
                            }
                            // Ordinary keys left = cached size minus count. Given keys
                            // {"Private","111","222","333"}, 4 - 1 = 3, so a new number is
                            // refused. Rewriting "111" still passes because the file already
                            // contains it.
                            if (!settings.contains(key) && GetKeys().size() - count >= 3) {
                                Utils.ShowRegisterDialog(Utils.context, Utils.appResources().getString(R.string.liteVersionMsg));
                                return false;
                            }
                        }
                    } else {
                        // In the remaining namespace, a password check decides instead of the
                        // count limits.
                        if (Security.isPasswordProtected(this, key)) return false;
                    }
                }
            } catch (Exception err) {
                Utils.LogException(err);
            }
            // If any step throws, the write is allowed.
            return true;
        }

        private void postProcess() {
            try {
                // Picks the adapter that shows this list. daysBlocked shares the numbers-to-block
                // adapter. exclusions and outgoingBlocked use their own adapters, and preferences
                // refreshes none.
                if (numbersBlockedDataAdapter != null && this == numbersToBlock) {
                    numbersBlockedDataAdapter.notifyDataSetChanged();
                } else {
                    if (numbersNeverBlockedDataAdapter != null && this == exclusions) {
                        numbersNeverBlockedDataAdapter.notifyDataSetChanged();
                    } else {
                        if (numbersBlockedDataAdapter != null && this == daysBlocked) {
                            numbersBlockedDataAdapter.notifyDataSetChanged();
                        } else {
                            if (outgoingBlockedDataAdapter != null && this == outgoingBlocked) {
                                outgoingBlockedDataAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } catch (Exception err) {
                Utils.LogException(err);
            }
        }

        public void putInt(String key, int value) {
            // The editor is opened before the check. When preCheckAllow refuses, the return inside
            // the try still runs finally, which commits an empty edit, and postProcess is skipped.
            // commit() writes synchronously.
            SharedPreferences.Editor edit = settings().edit();
            try {
                if (!preCheckAllow(key)) return;
                edit.putInt(key, value);
                // GetKeys() is called first so the cache exists before the new key is appended.
                // Without that call, keys could still be null.
                if (!GetKeys().contains(key)) {
                    keys.add(key);
                }
            } catch (Exception err) {
                Utils.LogException(err);
            } finally {
                edit.commit();
            }
            postProcess();
        }

        public void putString(String key, String value) {
            SharedPreferences.Editor edit = settings().edit();
            try {
                if (!preCheckAllow(key)) return;
                edit.putString(key, value);
                if (!GetKeys().contains(key)) {
                    keys.add(key);
                }
            } catch (Exception err) {
                Utils.LogException(err);
            } finally {
                edit.commit();
            }
            postProcess();
        }

        public void putBoolean(String key, boolean value) {
            SharedPreferences.Editor edit = settings().edit();
            try {
                if (!preCheckAllow(key)) return;
                edit.putBoolean(key, value);
                if (!GetKeys().contains(key)) {
                    keys.add(key);
                }
            } catch (Exception err) {
                Utils.LogException(err);
            } finally {
                edit.commit();
            }
            postProcess();
        }

        public void remove(String key) {
            try {
                SharedPreferences.Editor edit = settings().edit();
                // The entry is removed from the file first, then from the cache, then the adapter
                // is refreshed. Removal never goes through preCheckAllow.
                edit.remove(key);
                edit.commit();
                if (GetKeys().contains(key)) {
                    keys.remove(key);
                }
                postProcess();
            } catch (Exception err) {
                Utils.LogException(err);
            }
        }

    }


    public static boolean isLiteVersion() {
        return Utils.AppNamespaces.GetCurrent() == Utils.AppNamespaces.LITE;
    }

    /**
     * The default action is stored as a string under "defaultAction". For example, "2" gives 2,
     * while a missing value gives "0" and so 0. A text that does not parse also gives 0, because
     * the exception is swallowed.
     */
    public static int GetDefaultAction() {
        int action = 0;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Utils.context);
            String defaultAction = sp.getString("defaultAction", String.valueOf(0));
            action = Integer.valueOf(defaultAction);
        } catch (Exception err) {
        }
        return action;
    }

    /**
     * Lowercased and trimmed so later comparisons ignore case and surrounding spaces. A missing
     * value yields an empty string.
     */
    public static String GetCalendarFilter() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Utils.context);
        String calendarFilter = sp.getString("CalendarFilter", "");
        return calendarFilter.toLowerCase().trim();
    }
    public static String GetCalendarExclude() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Utils.context);
        String CalendarExclude = sp.getString("CalendarExclude", "");
        return CalendarExclude.toLowerCase().trim();
    }

    /**
     * Missed-call notifications are on unless the option was stored as false.
     */
    public static boolean GetMissedCallNotification() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Utils.context);
        return sp.getBoolean("enableNotification", true);
    }

    /**
     * Cache of the "Enabled" flag: 1 means on, 0 means off, and null means read it again from
     * preferences.
     */
    private static Integer isBlockingEnabled = null;

    /**
     * A non-null context passed in replaces Utils.context, so later preference reads use it.
     */
    public static boolean IsBlockingEnabled(Context ctxt) {
        if (ctxt != null && ctxt != Utils.context) {
            Utils.context = ctxt;
        }
        try {
            if (isBlockingEnabled != null) {
                if (isBlockingEnabled == 1) return true;
                if (isBlockingEnabled == 0) return false;
            }
            // When nothing is stored yet, blocking counts as enabled and the value 1 is cached.
            boolean isEnabled = Settings.preferences.getBoolean("Enabled", true);
            if (isEnabled) {
                isBlockingEnabled = 1;
            } else {
                isBlockingEnabled = 0;
            }
            return isEnabled;
        } catch (Exception err) {
            Utils.LogException(err);
        }
        // Reached only when reading throws; blocking is then treated as enabled and nothing is
        // cached.
        return true;
    }

    public static void SetBlocking(Context ctxt, boolean enabled) {
        try {
            if (ctxt != null && ctxt != Utils.context) {
                Utils.context = ctxt;
            }
            // Does nothing when the requested state matches the current one. Otherwise it clears
            // the cache before saving, so the next IsBlockingEnabled reads the stored value again.
            // If preCheckAllow refuses the save, the old value is read back.
            if (Data.IsBlockingEnabled(ctxt) != enabled) {
                //reset value
                isBlockingEnabled = null;
                //save value to storage
                Settings.preferences.putBoolean("Enabled", enabled);
                // When blocking is enabled, first-ring muting is started. When it is disabled, the
                // ring stream is set to its maximum volume. In both cases the widget is then
                // redrawn.
                if (enabled) {
                    //initialize muting of the first ring
                    broadcastReceiver.initMuteFirstRing();
                } else {
                    AudioManager mgr = Utils.GetAudioManager();
                    int maxVol = mgr.getStreamMaxVolume(AudioManager.STREAM_RING);
                    mgr.setStreamVolume(AudioManager.STREAM_RING, maxVol, 0);
                }
                WidgetProvider.UpdateWidget(ctxt);
            }
        } catch (Exception err) {
            Utils.LogException(err);
        }
    }

    /**
     * Maps every non-empty key of the given file to its int value, using 0 when the key is
     * missing. A key holding a non-int value makes getInt throw, which stops the loop and returns
     * only the entries read so far.
     */
    static Dictionary<String, Integer> buildSettingsArray(SharedPreferences listSettings) {
        Dictionary<String, Integer> listSettingsArray = new Hashtable<>();
        try {
            Set<String> allItems = listSettings.getAll().keySet();
            for (String number : allItems) {
                //skip empty keys
                if (!number.equals("")) {
                    Integer action = listSettings.getInt(number, 0);
                    listSettingsArray.put(number, action);
                }
            }
        } catch (Exception e) {
            Utils.LogException(e);
        }
        return listSettingsArray;
    }

    SQLiteDatabase myDB = null;


    /**
     * Works only on the daysBlocked list. For example, if "BlockWeekends" is stored as 1 the
     * result is 1, and if it is absent from the cached keys the result is -1.
     */
    public static int getActionForDayTime(String key){
        int action = -1; //Default is no action
        if (Settings.daysBlocked.contains(key)) {
            action = Settings.daysBlocked.getInt(key, action);
        }
        return action;
    }

}
