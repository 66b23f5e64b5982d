package calveVia.Libraries;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import calveVia.CallBlocker.ProIn.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Adds or edits one entry and the action for it. Action codes: 0 hang up, 1 silence, 2 voicemail,
 * 3 never block, 5 block outgoing, -1 no action. Codes 0–2 go to numbersToBlock, 3 to exclusions
 * and 5 to outgoingBlocked.
 */
public class EditEntryDialog extends Dialog {

    View.OnClickListener bnOkClick = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // When the edit box is hidden it still holds currentValue, set in the constructor.
                String number = editTextDialog.getText().toString();

                Integer action;
                if (hideActions) {
                    action = defaultAction;
                } else {
                    if (radioButtonHangUp.isChecked()) {
                        action = 0;
                    } else if (radioButtonSilence.isChecked()) {
                        action = 1;
                    } else if (radioButtonBlockOutgoing.isChecked()) {
                        action = 5; //Block Outgoing
                    } else if (radioButtonVoicemail.isChecked()) {
                        action = 2;
                    } else if (radioButtonNoAction.isChecked()) {
                        action = -1;
                    } else if (radioButtonNeverBlock.isChecked()) {
                        action = 3;
                    } else {
                        // With no action checked, nothing is saved and the dialog stays open.
                        return;
                    }
                }

                //If the number exists in Numbers To Block setting, remove it (unless we are just updating the action)
                if (Data.Settings.numbersToBlock.contains(currentValue)) {
                    //If the number has changed from currentValue to a new one, then we should remove the old one.
                    if (currentValue != null && !currentValue.equalsIgnoreCase(number)) {
                        Data.Settings.numbersToBlock.remove(currentValue);
                    } else {
                        //If the action is changed to No Action, Never Block or Block Outgoing, we need to remove it from the list.
                        if (action == -1 || action == 3 || action == 5)
                            Data.Settings.numbersToBlock.remove(currentValue);
                    }
                }

                // Add number to Numbers To Block setting
                if (action != -1 && action != 3 && action != 5)
                    Data.Settings.numbersToBlock.putInt(number, action);


                //If the number exists in Exclusion List setting, remove it (unless we are just updating the action)
                if (Data.Settings.exclusions.contains(currentValue)) {
                    //If the number has changed from currentValue to a new one, then we should remove the old one.
                    if (currentValue != null && !currentValue.equalsIgnoreCase(number)) {
                        Data.Settings.exclusions.remove(currentValue);
                    } else {
                        //If the action is changed to anything but Never Block, we need to remove it from the list.
                        if (action != 3)
                            Data.Settings.exclusions.remove(currentValue);
                    }
                }

                // Add Never Block action to number to Exclusion List setting
                if (action == 3)
                    Data.Settings.exclusions.putInt(number, action);

                else if (action == 5) //Block Outgoing
                    Data.Settings.outgoingBlocked.putInt(number, action);

                //If the number was in Outgoing Blocked setting, remove it when the action changed, or when the new number was stored in its place
                if (Data.Settings.outgoingBlocked.contains(currentValue) && (action != 5 || (!currentValue.equalsIgnoreCase(number) && Data.Settings.outgoingBlocked.contains(number))))
                    Data.Settings.outgoingBlocked.remove(currentValue);

                //if the action is 2, the number should be send to voicemail
                if (contact != null) {
                    // The contact's send-to-voicemail flag follows the chosen action; any other
                    // action clears it.
                    if (action == 2) {
                        contact.SetSendToVoicemail(true);
                    } else {
                        contact.SetSendToVoicemail(false);
                    }
                }

                if (notifyWhenDataChanged != null) {
                    // The event carries no property name or values. The listener only uses it as a
                    // signal to refresh.
                    PropertyChangeEvent eventNumberChange = new PropertyChangeEvent(this, null, null, null);
                    //listener method to refresh the list
                    notifyWhenDataChanged.propertyChange(eventNumberChange);
                }
                // Dismissed only after every save; if one throws, the dialog stays open.
                dismiss();
            } catch (Exception err) {
                Utils.LogException(err);
            }
        }
    };

    View.OnClickListener bCancelClick = new View.OnClickListener() {
        public void onClick(View v) {
            dismiss();
        }
    };

    private boolean hideActions;
    private Integer defaultAction;
    private PropertyChangeListener notifyWhenDataChanged;
    private String currentValue;
    private ContactInfo contact;

    TextView textViewTitleDialog;
    public EditText editTextDialog;

    RadioButton radioButtonHangUp;
    RadioButton radioButtonSilence;
    RadioButton radioButtonVoicemail;
    RadioButton radioButtonBlockOutgoing;
    RadioButton radioButtonNoAction;
    RadioButton radioButtonNeverBlock;

    private Button bOk;
    private Button bCancel;

    /**
     * @param context            Context
     * @param title              Title of the window, used when displayText equals currentValue
     * @param displayText        Title used instead when it differs from currentValue; the edit box is then hidden
     * @param currentValue       Value that the edit box will contain
     * @param hideActions        True or false to hide possible actions, it will take the default value
     * @param currentAction      if you pass in no action, not even "No Action", the default will be taken
     * @param defaultAction      Action used when actions are hidden or currentAction is not valid
     * @param notifyWhenDataChanged Call back that should be triggered when the data has changed in adapter
     */
    public EditEntryDialog(Context context, String title, String displayText, String currentValue, boolean hideActions, Integer currentAction, Integer defaultAction, PropertyChangeListener notifyWhenDataChanged) {
        super(context);

        try {
            // A found contact always shows the actions, uses the contact name as title and hides
            // the edit box.
            ContactInfo contact = ContactInfo.FindContact(null,currentValue);

            this.currentValue = currentValue;
            this.defaultAction = defaultAction;

            if (contact != null) {
                hideActions = false;
            }

            this.hideActions = hideActions;
            this.notifyWhenDataChanged = notifyWhenDataChanged;
            this.contact = contact;

            this.setContentView(R.layout.edit_item_dialog);

            this.textViewTitleDialog = (TextView) this.findViewById(R.id.TextViewTitleDialog);
            this.editTextDialog = (EditText) this.findViewById(R.id.editTextDialog);

            radioButtonHangUp = (RadioButton) findViewById(R.id.RadioButtonHangUp);
            radioButtonSilence = (RadioButton) findViewById(R.id.RadioButtonSilence);
            radioButtonVoicemail = (RadioButton) findViewById(R.id.RadioButtonVoicemail);
            radioButtonBlockOutgoing = (RadioButton) findViewById(R.id.RadioButtonBlockOutgoing);
            radioButtonNoAction = (RadioButton) findViewById(R.id.RadioButtonNoAction);
            radioButtonNeverBlock = (RadioButton) findViewById(R.id.RadioButtonNeverBlock);

            bOk = (Button) findViewById(R.id.buttonOkDialog);
            bCancel = (Button) findViewById(R.id.buttonCancelDialog);
            bOk.setOnClickListener(bnOkClick);
            bCancel.setOnClickListener(bCancelClick);

            this.editTextDialog.setText(currentValue);
            if (this.contact == null) {
                // No Action is only offered when a contact was found.
                radioButtonNoAction.setVisibility(View.GONE);
                // Without a contact, currentValue must be non-null. Otherwise setup stops here and
                // the exception is logged.
                if (!currentValue.contentEquals(displayText)) {
                    this.setTitle(displayText);
                    editTextDialog.setVisibility(View.GONE);
                    this.textViewTitleDialog.setVisibility(View.GONE);
                } else {
                    this.setTitle(title);
                }
            } else {
                setTitle(this.contact.Name);
                editTextDialog.setVisibility(View.GONE);
                this.textViewTitleDialog.setVisibility(View.GONE);
            }
            if (hideActions) {
                findViewById(R.id.RadioButtonActions).setVisibility(View.GONE);
            } else {
                // An unknown or null action falls back to defaultAction.
                if (currentAction == null || (currentAction != 0 && currentAction != -1 && currentAction != 2 && currentAction != 1 && currentAction != 5 && currentAction != 3))
                    currentAction = defaultAction;
                if (currentAction == 0) {
                    radioButtonHangUp.setChecked(true);
                } else if (currentAction == 1) {
                    radioButtonSilence.setChecked(true);
                } else if (currentAction == 2) {
                    radioButtonVoicemail.setChecked(true);
                } else if (currentAction == 5) { //Block Outgoing
                    radioButtonBlockOutgoing.setChecked(true);
                } else if (currentAction == 3) {
                    radioButtonNeverBlock.setChecked(true);
                } else {
                    // Code -1, or any unmatched default, checks Hang Up when No Action is hidden.
                    if (radioButtonNoAction.getVisibility() != View.GONE) {
                        radioButtonNoAction.setChecked(true);
                    } else {
                        radioButtonHangUp.setChecked(true);
                    }
                }
            }
        } catch (Exception err) {
            Utils.LogException(err);
        }
    }
}
