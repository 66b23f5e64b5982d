// Stand-in for the phone's own providers (contacts, call log, calendar, SMS store), which
// Robolectric lacks: one SQLite-backed ContentProvider that tests install with
// Robolectric.setupContentProvider(PhoneProviders.class, PhoneProviders.AUTHORITIES).
package hoststubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.List;

public class PhoneProviders extends ContentProvider {
	public static final String AUTHORITIES = "com.android.contacts;call_log;calendar;sms";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT,"
				+ " send_to_voicemail INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER, duration INTEGER,"
				+ " type INTEGER)");
		db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY, displayName TEXT, selected INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE Instances (calendar_id INTEGER, title TEXT, description TEXT, begin INTEGER, end INTEGER,"
				+ " allDay INTEGER DEFAULT 0, startDay INTEGER, startMinute INTEGER)");
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT)");
		return true;
	}

	/** The table behind a URI: data/phones, contacts/<id>, calls, calendars, instances/when/<begin>/<end>, sms. */
	private static String table(Uri uri) {
		String authority = uri.getAuthority();
		List<String> path = uri.getPathSegments();
		if (authority.equals("com.android.contacts"))
			return "phones";
		if (authority.equals("call_log"))
			return "calls";
		if (authority.equals("calendar"))
			return path.get(0).equals("calendars") ? "Calendars" : "Instances";
		return "sms";
	}

	/** contacts/<id> stands for the contact with that id; instances/when/<begin>/<end> for the events in that window. */
	private static String where(Uri uri, String selection) {
		List<String> path = uri.getPathSegments();
		String rule = null;
		if (path.size() == 2 && path.get(0).equals("contacts"))
			rule = "contact_id = " + ContentUris.parseId(uri);
		else if (table(uri).equals("Instances") && path.size() == 4)
			rule = "begin <= " + Long.parseLong(path.get(3)) + " AND end >= " + Long.parseLong(path.get(2));
		if (rule == null)
			return selection;
		return selection == null ? rule : "(" + selection + ") AND " + rule;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String table = table(uri);
		builder.setTables(table.equals("Instances") ? "Instances JOIN Calendars ON Instances.calendar_id = Calendars._id" : table);
		return builder.query(db, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (table(uri).equals("Instances")) {
			long begin = values.getAsLong("begin");
			// Android's Instances table gives startDay as a Julian day and startMinute in local
			// time, while this stub stores whole UTC days since the epoch and UTC minutes.
			values.put("startDay", begin / 86400000L);
			values.put("startMinute", begin % 86400000L / 60000L);
		}
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// This stub gives no MIME type for any URI, while the platform's providers return one for
		// the URIs they serve.
		return null;
	}
}
