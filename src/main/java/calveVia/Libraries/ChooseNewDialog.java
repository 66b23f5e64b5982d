/*
 * Shows the choose_new_dialog layout with five buttons, each of which closes the dialog after
 * acting. When showAddDayTime is false, the day/time button is hidden and gets no listener.
 * Callers tell a manual-entry choice apart from all others by reading dialogResult after the
 * dialog closes.
 */
package calveVia.Libraries;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import calveVia.CallBlocker.ProIn.R;

/**
 * Lets the user choose where a new entry comes from. Contacts, call log and days start activities
 * on the caller with the Utils.ACTIVITY_ request codes, so results arrive there. dialogResult is
 * set only by manual entry, to "Manual", and stays null otherwise.
 */
public class ChooseNewDialog extends Dialog {
	public String dialogResult;

	/**
	 * activity receives the started activities' results, while context hosts the dialog itself.
	 */
	public ChooseNewDialog(final Activity activity, final Context context, boolean showAddDayTime) {
		super(context);

		try {
			setContentView(R.layout.choose_new_dialog);
			setTitle(Utils.appResources().getString(R.string.addNewItemDialogTitle));

			Button buttonChooseNewFromContacts = (Button) this.findViewById(R.id.ButtonChooseNewFromContacts);
			buttonChooseNewFromContacts.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The Utils intents are shared and keep their extras between uses. TITLE is
					// reset to empty here so it replaces any menu title set on the same intent
					// elsewhere.
					Utils.contactsIntent.putExtra("TITLE", "");
					activity.startActivityForResult(Utils.contactsIntent, Utils.ACTIVITY_CONTACTS);
					ChooseNewDialog.this.dismiss();
				}
			});

			Button ButtonChooseNewFromCallLog = (Button) this.findViewById(R.id.ButtonChooseNewFromCallLog);
			ButtonChooseNewFromCallLog.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					Utils.callLogIntent.putExtra("TITLE", "");
					activity.startActivityForResult(Utils.callLogIntent, Utils.ACTIVITY_NUMBERS_CALLS_LOG);
					ChooseNewDialog.this.dismiss();
				}
			});
			
			
			Button ButtonChooseNewFromCalendar = (Button) this.findViewById(R.id.ButtonChooseNewFromCalendar);
			if (!showAddDayTime)
			{
				// GONE removes the button from the layout entirely, not just from view.
				ButtonChooseNewFromCalendar.setVisibility(View.GONE);
			}
			else
			{
				ButtonChooseNewFromCalendar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The lite version shows the register prompt instead, and the dialog
						// closes either way.
						if (Data.isLiteVersion())
						{
		                    Utils.ShowRegisterDialog(getContext(), Utils.appResources().getString(R.string.liteVersionMsgDays));
						}
						else
						{
							// Current day settings travel as their toString() text, as in the main
							// menu path.
							Utils.daysBlockedIntent.putExtra("SETTINGS", Data.Settings.daysBlocked.toString());
							Utils.daysBlockedIntent.putExtra("TITLE", "");
							activity.startActivityForResult(Utils.daysBlockedIntent, Utils.ACTIVITY_DAYS_BLOCKED);
						}
						ChooseNewDialog.this.dismiss();
						
					}
				});
			}

			
			Button ButtonChooseNewManualEntry = (Button) this.findViewById(R.id.ButtonChooseNewManualEntry);
			ButtonChooseNewManualEntry.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancel and the three source buttons all leave this null, so "Manual" is the
					// only value a caller can see.
					dialogResult = "Manual";
					ChooseNewDialog.this.dismiss();
					
				}
			});
			
			Button ButtonChooseCancel = (Button) this.findViewById(R.id.ButtonChooseCancel);
			ButtonChooseCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ChooseNewDialog.this.dismiss();
				}
			});
			
			
		} catch (Exception e) {
			// A failure while wiring buttons is logged; the dialog still exists, with whichever
			// buttons were wired before the failure.
			Utils.LogException(e);
		}

	}
	
}
