/*
 * Captures one call-log row from a cursor as public fields: id, raw and display number, name,
 * time, duration, and call type. Each field is read in its own try block, so a failing column
 * leaves that field at its default and the later fields are still read. The sentinel numbers (null
 * or "-1", "-2", "-3") get labels from Data.SettingsPreferenceKeys. A missing cached name falls
 * back to a contact lookup by number, and then to the unknown label.
 */
package calveVia.Libraries;

import android.database.Cursor;
import android.telephony.PhoneNumberUtils;

import java.util.Date;

public class CallInfo {
	/**
	 * The raw value from the log, which can be one of the sentinel strings.
	 */
	public String Number;
	public String NumberFormatted;
	public String Name;
	public Date DateAndTime;
	public int Duration;
	public int CallTypeCode;
	public String CallType;
	public String CallId;
	

	/**
	 * Reads only the cursor's current row; it neither moves nor closes the cursor.
	 */
	public CallInfo(Cursor dataCursor) {
		//Retrieve the call_log _id field
		try
		{
			int idColumn = dataCursor.getColumnIndex("_id");
			// The numeric _id is kept as a string, so 42 becomes "42".
			this.CallId = String.valueOf(dataCursor.getLong(idColumn));
		}catch (Exception e)
		{
			Utils.LogException(e);
		}
		
		// Retrieve call log's phone number
		try
		{
			int numberColumn = dataCursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
			this.Number = dataCursor.getString(numberColumn);
		}catch (Exception e)
		{
			Utils.LogException(e);
		}
		
		// Retrieve call log's phone formatted number
		try
		{
			// Null is tested first so the contentEquals calls below cannot throw on a missing
			// number.
			if (Number ==null || Number.contentEquals("-1"))
			{
				this.NumberFormatted = Data.SettingsPreferenceKeys.CallTypeUnknown.toString();
			}
			else
			if (Number.contentEquals("-2"))
			{
				this.NumberFormatted = Data.SettingsPreferenceKeys.CallTypePrivate.toString();
			}
			else
			if (Number.contentEquals("-3"))
			{
				this.NumberFormatted = Data.SettingsPreferenceKeys.CallTypePayphone.toString();
			}
			else
			{ 
				this.NumberFormatted = PhoneNumberUtils.formatNumber(Number);
			}
			
		}catch (Exception e)
		{
			Utils.LogException(e);
		}
		
		try
		{

			int nameColumn = dataCursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME);
			this.Name = dataCursor.getString(nameColumn);
			
			//Check if name is not available from the call log
			if (this.Name==null)
			{
				// The lookup is by number only. FindContact needs Utils.context to be set.
				ContactInfo ci = ContactInfo.FindContact(null, this.Number);
				if (ci != null)
				{
				    this.Name = ci.Name;
				}
				else
				{
					this.Name =  "";
				}
			}
			
			// An empty name, whether cached or found, also gets the unknown label. An unmatched
			// lookup leads here through the "" set above.
			if (this.Name.contentEquals(""))
			{
				this.Name = Data.SettingsPreferenceKeys.CallTypeUnknown.toString();
			}

		}catch (Exception e)
		{
			Utils.LogException(e);
		}

		try
		{
			int dateColumn = dataCursor.getColumnIndex(android.provider.CallLog.Calls.DATE);
			long callDateInt = dataCursor.getLong(dateColumn);
			// CallLog DATE is in milliseconds since the epoch, which is the unit Date expects.
			this.DateAndTime = new Date(callDateInt);
		}catch (Exception e)
		{
			Utils.LogException(e);
		}
		
		try
		{
			int durationColumn = dataCursor.getColumnIndex(android.provider.CallLog.Calls.DURATION);
			this.Duration = dataCursor.getInt(durationColumn);

		}catch (Exception e)
		{
			Utils.LogException(e);
		}
		
		
		try
		{
			int typeColumn = dataCursor.getColumnIndex(android.provider.CallLog.Calls.TYPE);
			
			this.CallTypeCode = dataCursor.getInt(typeColumn);
			
			switch(this.CallTypeCode)
			{
			case android.provider.CallLog.Calls.INCOMING_TYPE:
				this.CallType = Data.SettingsKeys.CallTypeIncoming.toString();
				break;
			case android.provider.CallLog.Calls.OUTGOING_TYPE:
				this.CallType = Data.SettingsKeys.CallTypeOutgoing.toString();
				break;
			case android.provider.CallLog.Calls.MISSED_TYPE:
				this.CallType = Data.SettingsKeys.CallTypeMissed.toString();
				break;
			// Any other type code gives an empty CallType, while CallTypeCode keeps the raw value.
			default:
				this.CallType = "";
				break;
			}

		}catch (Exception e)
		{
			Utils.LogException(e);
		}

	}

}
