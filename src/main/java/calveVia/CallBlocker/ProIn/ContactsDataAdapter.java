package calveVia.CallBlocker.ProIn;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import calveVia.Libraries.ContactInfo;
import calveVia.Libraries.Data;
import calveVia.Libraries.EditEntryDialog;
import calveVia.Libraries.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Rows come from the contacts cursor sorted by display name. No data observer is registered, so
 * the list is only redrawn through notifyDataSetChanged from the edit dialog.
 */
class ContactsDataAdapter extends ArrayAdapter<String> {
	/**
	 * Implementation of an array adapter that creates the contacts list of the application.
	 */
	private Cursor dataCursor;
	private Activity activity;
	
	public ContactsDataAdapter(Activity activity) {
		super(Utils.context, R.layout.call_log_item);
		try {
			/*
			 * Set the activity that called the ContactsDataAdapter
			 */
			this.activity = activity;
			
			ContentResolver cr = Utils.context.getContentResolver();
			String order = ContactInfo.Data.Instance().DISPLAY_NAME;
			// Fetch all the contacts, ordered by name
			dataCursor = cr.query(ContactInfo.Data.Instance().CONTENT_URI, 
					null, 
					null, 
					null, 
					order);
			
			// Start the activity to manage the cursor 
			activity.startManagingCursor(dataCursor);
		} catch (Exception e) {
			/*
			 * Log the exception in the log file
			 */
			Utils.LogException(e);
		}
	}
	
	/**
	 * Returns the view for the selected item.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = null;
		try {			
			// Create a view of the CallLogItem layout 
			row = Utils.inflater.inflate(R.layout.call_log_item, null);

			// Move the cursor to the current position in the list
			dataCursor.moveToPosition(position);
			
			final ContactInfo contactInfo = new ContactInfo(dataCursor);
			
			// Get the text views to be displayed
			TextView textViewCallLogNumber = (TextView)row.findViewById(R.id.TextViewCallLogNumber);
			TextView textViewCallLogName = (TextView)row.findViewById(R.id.TextViewCallLogName);
			TextView textViewCallLogType = (TextView)row.findViewById(R.id.TextViewCallLogType);
			TextView textViewCallLogDetails = (TextView)row.findViewById(R.id.TextViewCallLogDetails);
			TextView textViewCallLogAction = (TextView)row.findViewById(R.id.TextViewCallLogAction);
			// Get the block button
			Button buttonCallLogBlock = (Button)row.findViewById(R.id.ButtonCallLogBlock);
			
			// Contacts have no call date, so the details field is hidden.
			textViewCallLogDetails.setVisibility(View.GONE);

			// Set the values for all the text views on the row we are processing
			
			textViewCallLogNumber.setText(contactInfo.Number);
			textViewCallLogName.setText(contactInfo.Name);
			textViewCallLogDetails.setText("");
			
			// Precedence: send-to-voicemail gives 2. Next, a block list entry gives its stored
			// action, or -1 if it cannot be read. Next, an exclusion gives 3. Anything else gives
			// -1.
			Integer action = null;
			if (contactInfo.SendToVoicemail) {
				action = 2;
			} else if (Data.Settings.numbersToBlock.contains(contactInfo.Number)) {
				// Get the action of the number to be blocked
				action = Data.Settings.numbersToBlock.getInt(contactInfo.Number, -1);
			} else if (Data.Settings.exclusions.contains(contactInfo.Number)) {
				action = 3;	
			}
			
			if (action == null) {
				action = -1;
			}
			
			// Final copy so the click listener can capture it.
			final int finalAction = action;

			String actionTxt = Utils.getTextFromActionId(action);
			
			textViewCallLogAction.setText("");
			textViewCallLogType.setText(actionTxt);
			
			buttonCallLogBlock.setText("Action");
			buttonCallLogBlock.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showEditDialog(contactInfo, finalAction);
				}
			});
			
		} catch (Exception e) {
			Utils.LogException(e);
		}
		// return the view
		return row;
	}

	/**
	 * The same title is used as dialog title and display text. The list is redrawn after every
	 * property change reported by the dialog.
	 */
	private void showEditDialog(ContactInfo contact, int action) {
		try {
			

			String title = Utils.appResources().getString(R.string.dialogEditTitle1);

			// Create a new EditEntryDialog with the original values
			EditEntryDialog dialog = new EditEntryDialog(this.activity, 
					title, 
					title, 
					contact.Number, 
					false, 
					action, 
					-1, 
					new PropertyChangeListener() {
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							ContactsDataAdapter.this.notifyDataSetChanged();
						}
					});
			
			// The number comes from the contact, so only the action can be edited.
			dialog.editTextDialog.setEnabled(false);
			
			// Show the dialog
			dialog.show();
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	public int getCount() {
		// Returns the number of entries in the contacts list
		int count = 0;
		try {
			count = dataCursor.getCount();
		} catch (Exception e) {
			Utils.LogException(e);
		}
		return count;
	}

	public String getItem(int position) {
		return "";
	}

	@Override
	protected void finalize() throws Throwable {
		// Exceptions from closing or from super.finalize are logged, not thrown.
		try
		{
			if (dataCursor != null && !dataCursor.isClosed()) {
				dataCursor.close();
			}
			super.finalize();
		}
		catch (Exception e) {
			Utils.LogException(e);
		}
	}
}
