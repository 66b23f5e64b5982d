package calveVia.CallBlocker.ProIn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.provider.CallLog;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import calveVia.Libraries.CallInfo;
import calveVia.Libraries.Data;
import calveVia.Libraries.EditEntryDialog;
import calveVia.Libraries.Phone;
import calveVia.Libraries.Utils;

import java.util.Date;

/**
 * Rows come from the call log cursor, not from the ArrayAdapter's own array, so getCount, getItem
 * and getView are all overridden.
 */
class CallLogMenuDataAdapter extends ArrayAdapter<String> {
	/**
	 * Implementation of an array adapter that creates the call log list of the application.
	 */
	private Cursor dataCursor;
	private Activity activity;
	
	public CallLogMenuDataAdapter(Activity activity) {
		super(Utils.context, R.layout.call_log_item);
		try {
			this.activity = activity;
			// Fetch the call log, newest first
			dataCursor = Utils.context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
			// Start the activity to manage the cursor 
			activity.startManagingCursor(dataCursor);
			
			// Forwards cursor content changes to the list so it redraws when the call log changes.
			dataCursor.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					notifyDataSetChanged();
				}
			});
			
		} catch (Exception e) {
			// If the query fails, dataCursor stays null; getCount then catches the resulting
			// exception and reports 0 rows.
			Utils.LogException(e);
		}
	}
	
	/**
	 * Returns the view for the selected item.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = null;
		// Any exception below is logged, and the row is returned as far as it was built, or null
		// if inflation failed.
		try {			
			// Create a view of the CallLogItem layout 
			row = Utils.inflater.inflate(R.layout.call_log_item, null);

			// Move the cursor to the current position in the list
			dataCursor.moveToPosition(position);

			// CallInfo reads the row the cursor was just moved to, so the move must come first.
			final CallInfo callInfo = new CallInfo(dataCursor);

			final String callerPhoneNumber = callInfo.NumberFormatted;

			// Get the date and time of the call 
			Date date = callInfo.DateAndTime;
			String callDate = "";
			String callTime = "";
			
			// Without a date or a context, both parts stay empty and the details text is a single
			// space.
			if (date != null && Utils.context != null) {
				// Get the date and time format 
				java.text.DateFormat df = DateFormat.getDateFormat(Utils.context);
				java.text.DateFormat tf = DateFormat.getTimeFormat(Utils.context);
		
				callDate = df.format(date);
				callTime = tf.format(date);
			}

			final String callDateAndTime = callDate + " " + callTime;

			// Get the text views to be displayed
			TextView textViewCallLogNumber = (TextView)row.findViewById(R.id.TextViewCallLogNumber);
			TextView textViewCallLogName = (TextView)row.findViewById(R.id.TextViewCallLogName);
			TextView textViewCallLogType = (TextView)row.findViewById(R.id.TextViewCallLogType);
			TextView textViewCallLogDetails = (TextView)row.findViewById(R.id.TextViewCallLogDetails);
			TextView textViewCallLogAction = (TextView)row.findViewById(R.id.TextViewCallLogAction);

			// Get the block button
			Button buttonCallLogBlock = (Button)row.findViewById(R.id.ButtonCallLogBlock);

			// Get the details button
			Button buttonCallLogDetails = (Button)row.findViewById(R.id.ButtonCallLogDetails);
			buttonCallLogDetails.setVisibility(View.VISIBLE);

			// Set the function called when the block button is clicked
			buttonCallLogBlock.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickBlockNumber(callerPhoneNumber);
				}
			});

			textViewCallLogNumber.setText(callerPhoneNumber);
			textViewCallLogName.setText(callInfo.Name);
			textViewCallLogDetails.setText(callDateAndTime);
			textViewCallLogType.setText(callInfo.CallType);

			Phone.BlockAction action = null; // Type of action to take
			String actionText = "";

			// Only calls with a Duration of 30 or less get an action label. Longer calls keep
			// action null and an empty label. Short outgoing calls show blocked or nothing. Other
			// short calls show blocked or missed.
			if (callInfo.Duration <= 30 && callInfo.CallTypeCode == CallLog.Calls.OUTGOING_TYPE) {
				// Short outgoing call: check whether it would have been blocked
				action = Phone.ShouldBlockOutgoingCall(callInfo.Number);
				if (action.Action < 0) { // Don't block
					actionText = "";
				} else {
					actionText = Data.SettingsKeys.CallTypeBlocked.toString();
				}
				
			} else if (callInfo.Duration <= 30){
				action = Phone.ShouldBlockCall(
						Data.Settings.numbersToBlock, 
						Data.Settings.exclusions, 
						Data.Settings.daysBlocked, 
						Data.Settings.preferences, 
						callInfo.NumberFormatted, 
						null, 
						callInfo.DateAndTime);
				
				if (action.Action < 0) { // Don't block
					actionText = Data.SettingsKeys.CallTypeMissed.toString();
				} else {
					actionText = Data.SettingsKeys.CallTypeBlocked.toString();
				}
			}
			
			// Final copies so the click listener can capture them.
			final Phone.BlockAction finalAction = action;
			final String finalActionText = actionText;
			textViewCallLogAction.setText(actionText);
			
			buttonCallLogDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickDetailsButton(callInfo, callDateAndTime, finalAction, finalActionText);
				}
			});
		} catch (Exception e) {
			Utils.LogException(e);
		}
		// return the view
		return row;
	}

	private void clickBlockNumber(String number) {
		String displayText = number;
		try {
			// Get the action of the number to be blocked
			Integer action = Data.Settings.numbersToBlock.getInt(number, 0);

			String title = Utils.appResources().getString(R.string.dialogEditTitle);

			// Create a new EditEntryDialog with the original values
			EditEntryDialog dialog = new EditEntryDialog(activity, 
					title, 
					displayText, 
					number, 
					false, 
					action, 
					0, 
					null);
			// Show the dialog
			dialog.show();
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	public int getCount() {
		// Returns the number of entries in the call log list, at most 50
		int count = 0;
		try {
			count = dataCursor.getCount();
			// Only the first 50 cursor rows are shown; with the default sort order these are the
			// newest calls.
			if (count > 50) {
				count = 50;
			}
		} catch (Exception e) {
			Utils.LogException(e);
		}
		return count;
	}

	public String getItem(int position) {
		// Rows are read from the cursor, so the item value is always an empty string.
		return "";
	}

	@Override
	protected void finalize() throws Throwable {
		// The managing activity may already have closed the cursor, hence the isClosed check.
		if (dataCursor != null && !dataCursor.isClosed()) {
			dataCursor.close();
		}
		super.finalize();
	}
	

	private void clickDetailsButton(final CallInfo callInfo, final String callDateAndTime, final Phone.BlockAction finalAction, final String finalActionText) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(Utils.context);
			AlertDialog alert = builder.create();
			alert.setTitle("Call Log Info");
			String message = "Type: " + callInfo.CallType + "\n";
			message += Utils.appResources().getString(R.string.callLogNumber) + callInfo.NumberFormatted + "\n";
			message += Utils.appResources().getString(R.string.callLogName) + callInfo.Name + "\n";
			message += Utils.appResources().getString(R.string.callLogDate) + callDateAndTime + "\n";
			message += Utils.appResources().getString(R.string.callLogAction) + finalActionText + "\n";
			// The reason line appears only when an action was computed, which happens only for
			// short calls.
			if (finalAction != null) {
				message += Utils.appResources().getString(R.string.callLogReason) + finalAction.Reason;
			}
			
			alert.setMessage(message);
			alert.setButton(AlertDialog.BUTTON1, Utils.appResources().getString(R.string.buttonOk), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			
			alert.setButton(AlertDialog.BUTTON2, Utils.appResources().getString(R.string.buttonCall), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_CALL places the call directly rather than opening the dialer, so it
					// needs the call permission.
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:+" + callInfo.Number));
					Utils.context.startActivity(intent);
				}
			});

			alert.show();
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}
}
