package calveVia.Tests;

import android.content.ContentValues;
import android.net.Uri;

import calveVia.Libraries.Data;
import calveVia.Libraries.Phone;
import calveVia.Libraries.Utils;

import hoststubs.PhoneProviders;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * What a fresh process would give each test: the app's static caches cleared (Robolectric keeps
 * static fields from test to test, while it gives each test new preferences and services), and the
 * phone's providers installed.
 */
class TestHost {
	static void reset() throws Exception {
		for (Data.Settings setting : Data.Settings.values())
			set(Data.Settings.class, setting, "keys", null);
		set(Data.class, null, "isBlockingEnabled", null);
		set(Utils.class, null, "audioMgr", null);
		set(Phone.class, null, "isRingMuted", false);
		set(Phone.class, null, "savedRingVolume", -1);
		set(Phone.class, null, "savedRingerMode", -1);
		Utils.context = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(PhoneProviders.class, PhoneProviders.AUTHORITIES);
	}

	private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** PRO refuses writes to the outgoing list, so a stored list is laid down as its file. */
	static void storeOutgoing(String key, int action) {
		RuntimeEnvironment.getApplication().getSharedPreferences(Data.Settings.outgoingBlocked.toString(), 0).edit()
				.putInt(key, action).commit();
	}

	static Uri insert(String uri, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2)
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		return RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(uri), values);
	}
}
