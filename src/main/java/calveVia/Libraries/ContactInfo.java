/*
 * Wraps one contact phone row and finds contacts by number or name. The nested Data singleton
 * chooses URIs and column names for the old contacts provider (SDK "2" to "4") or the newer one,
 * and every query, column lookup and update goes through it. Column indexes are resolved from the
 * first cursor and cached in static fields, so every later cursor must hold these columns at the
 * same indexes. FindContact returns the first matching row or null, and SetSendToVoicemail writes
 * the flag back to the contact by Id.
 */
package calveVia.Libraries;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;

public class ContactInfo {

	public long Id;
	public String Name;
	public String Number;
	public boolean SendToVoicemail;
	/**
	 * A null value means not resolved yet. Once set, an index is reused for the life of the class.
	 */
	private static  Integer idColumn ;
	private static  Integer nameColumn;
	private static Integer numberColumn;
	private static Integer sendToVoicemailColumn;

	/**
	 * Taken lazily from Utils.context on the first SetSendToVoicemail call.
	 */
	private static  ContentResolver cr;
	
	
	/* Data class is to provide convenience access to the database tables
	 * based on the SDK level (1.6 and older, or newer)
	 */
     public static class Data {
		private static Data instance;

		/**
		 * Created on the first call and then reused, so the SDK check runs once.
		 */
		public static Data Instance() {
			if (instance == null)
				instance = new Data();
			return instance;
		}
		
		public Uri PeopleCONTENT_URI;
		public Uri CONTENT_URI;
		public String DISPLAY_NAME;
		public String PERSON_ID;
		public String NUMBER;
		public String SEND_TO_VOICEMAIL;

	 private Data() {
			try {
				// SDK levels 2 to 4 correspond to platform 1.1 to 1.6. Any other value, including
				// every later level, selects the newer provider.
				String versionSdk = Build.VERSION.SDK;
				if (versionSdk.contentEquals("2") || versionSdk.contentEquals("3") || versionSdk.contentEquals("4")) {
					PeopleCONTENT_URI = Uri.parse("content://contacts/people");
					CONTENT_URI = Uri.parse("content://contacts/phones");
					DISPLAY_NAME = "name";
					PERSON_ID = "person";
					NUMBER = "number";
					SEND_TO_VOICEMAIL = "send_to_voicemail";
				} else {
					PeopleCONTENT_URI = Uri.parse("content://com.android.contacts/contacts");
					CONTENT_URI = Uri.parse("content://com.android.contacts/data/phones");
					DISPLAY_NAME = "display_name";
					PERSON_ID = "contact_id";
					// In the newer provider the phone number sits in the generic "data1" column.
					NUMBER = "data1";
					SEND_TO_VOICEMAIL = "send_to_voicemail";
				}
			} catch (Exception e) {
				Utils.LogException(e);
			}
		}
	}
	

	public ContactInfo(Cursor dataCursor)
	{
		try
		{

		    if (idColumn == null)
			{
		        // getColumnIndex returns -1 for an absent column. The getter then throws, the
		        // error is logged, and the remaining fields keep their defaults.
		        idColumn =  dataCursor.getColumnIndex(Data.Instance().PERSON_ID);
			}
			if (nameColumn == null)
			{
		        nameColumn = dataCursor.getColumnIndex(Data.Instance().DISPLAY_NAME);
			}
			if (numberColumn == null)
			{
			    numberColumn =  dataCursor.getColumnIndex(Data.Instance().NUMBER);
			}
			if (sendToVoicemailColumn == null)
			{
			    sendToVoicemailColumn =  dataCursor.getColumnIndex(Data.Instance().SEND_TO_VOICEMAIL);
			}
			this.Id = dataCursor.getLong(idColumn);
			this.Name = dataCursor.getString(nameColumn);
			if (this.Name == null)
				this.Name = "";

			this.Number = dataCursor.getString(numberColumn);
			// "-1" counts as no number and becomes ""; other values go through
			// PhoneNumberUtils.formatNumber.
			if (this.Number ==null || this.Number.contentEquals("-1"))
				this.Number = "";
			else
				this.Number = PhoneNumberUtils.formatNumber(this.Number);
			
			int sendToVoicemailVal = dataCursor.getInt(sendToVoicemailColumn);
			// Only 1 counts as true; 0 or any other value gives false.
			if (sendToVoicemailVal == 1)
			{
				this.SendToVoicemail = true;
			}
			else
			{
				this.SendToVoicemail = false;
			}
			
		}catch (Exception e)
		{
			Utils.LogException(e);
		}
	}

	
	public void SetSendToVoicemail(boolean sendToVoicemail) {
		try {

			if (cr == null)
				cr = Utils.context.getContentResolver();
			
			ContentValues values = new ContentValues();
			if (sendToVoicemail)
				values.put(Data.Instance().SEND_TO_VOICEMAIL, 1);
			else
				values.put(Data.Instance().SEND_TO_VOICEMAIL, 0);
			
				
			Uri contactUri = ContentUris.withAppendedId(Data.Instance().PeopleCONTENT_URI, this.Id);
			cr.update(contactUri, values, null, null);
			this.SendToVoicemail = sendToVoicemail;
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	//This function will look for a contact based on a name or phone number
	public static ContactInfo FindContact(String name, String number) {
		// Utils.context must be set before this runs.
		ContentResolver cr = Utils.context.getContentResolver();
		ContactInfo contactInfo = null;
		Cursor dataCursor = null;
		
		try {
			String cleanNumber = "";
			if (number != null)
				cleanNumber = Utils.GetCleanNumber(number);

			number = number == null ? "" : number.trim();
			name = name == null ? "" : name.trim();
			
			String _Query= "";
			ArrayList<String> queryArgs = new ArrayList<String>();
			
			if (!number.contentEquals("")) {
			 	// The SQL strips '-', '(', ')', ' ' and '.' from the stored number and matches by
			 	// suffix. For example, stored "(212) 555-1234" becomes "2125551234", which matches
			 	// "%5551234". The trimmed input and the cleaned number are ORed alternatives.
			 	_Query += "replace(replace(replace(replace(replace("+Data.Instance().NUMBER +", '-', ''), '(', ''), ')', ''), ' ', ''), '.', '') LIKE ?";
			 	queryArgs.add("%" + number);
			}
			
			if (!cleanNumber.contentEquals("")) {
				if (!_Query.contentEquals(""))
					_Query += " OR ";
				
				_Query += "replace(replace(replace(replace(replace("+Data.Instance().NUMBER +", '-', ''), '(', ''), ')', ''), ' ', ''), '.', '') LIKE ?";
				queryArgs.add("%" + cleanNumber);
			}
			
			if (!name.contentEquals("")) {
				if (!_Query.contentEquals(""))
					_Query += " OR ";

				_Query += Data.Instance().DISPLAY_NAME + " LIKE ?";
				// No wildcards are added, so the name must match whole; SQLite LIKE ignores ASCII
				// case.
				queryArgs.add(name);
			}
			
			
			// With no usable name or number, no query runs and null is returned.
			if (!_Query.contentEquals(""))
		        dataCursor = cr.query(Data.Instance().CONTENT_URI, null, _Query, queryArgs.toArray(new String[queryArgs.size()]), null);

	        // Only the first matching row is turned into a ContactInfo.
	        if (dataCursor != null && dataCursor.moveToFirst() ) 
	        {
	        	contactInfo = new ContactInfo(dataCursor);
	        }
		} catch (Exception e) {
			Utils.LogException(e);
		} finally {
			// The cursor is closed in finally even when building the result threw, so the returned
			// object never holds it.
			if (dataCursor != null && !dataCursor.isClosed())
				dataCursor.close();
		}
		return contactInfo;
	}
}
