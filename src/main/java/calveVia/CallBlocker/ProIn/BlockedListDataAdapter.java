/*
 * Builds every row of the blocked-settings list in advance as finished Views instead of recycling
 * them. The rows are a mute-first-ring row, a block-SMS row and the block-everyone row. Unless
 * block everyone is set, they continue with the call-type rows, one row per stored day rule, one
 * row per blocked number and a final add row. getView returns the prebuilt View for a position,
 * and notifyDataSetChanged rebuilds the whole list before refreshing, so a change to a
 * Data.Settings store shows only after that call. getSettingsView makes the row for one key of a
 * store; its checkbox and delete listeners write the store and call notifyDataSetChanged, and its
 * edit button opens the edit dialog, the add chooser or the days activity.
 */
package calveVia.CallBlocker.ProIn;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import calveVia.Libraries.ChooseNewDialog;
import calveVia.Libraries.ContactInfo;
import calveVia.Libraries.Data;
import calveVia.Libraries.EditEntryDialog;
import calveVia.Libraries.Utils;
import calveVia.Libraries.broadcastReceiver;

import java.util.ArrayList;
import java.util.Date;

public class BlockedListDataAdapter extends ArrayAdapter<View>{

    /**
     * Prebuilt rows in display order; buildViewList replaces the whole list rather than editing
     * it.
     */
    ArrayList<View> list;
    /**
     * Used as the context for dialogs and time formatting, and for starting the days activity.
     */
    Activity activity;

	public BlockedListDataAdapter(Activity a) {
		// The super call uses Utils.context, not a, so Utils.context must already be set; the
		// layout id passed here is never used by getView.
		super(Utils.context, R.layout.numbers_blocked_item);
        activity = a;
        buildViewList();
    }
		
	/**
	 * Returns the prebuilt row and ignores convertView, so rows are never reused; position must be
	 * below list.size().
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return list.get(position);
	}

	/**
	 * The count comes from list, not from ArrayAdapter's own item store, which stays empty.
	 */
	public int getCount() {
		return list.size();
	}

    /**
     * Rebuilds before the super call so the refresh that follows reads the new rows.
     */
    public void notifyDataSetChanged(){
        buildViewList();
        super.notifyDataSetChanged();
    }

	private void buildViewList(){
		// Any exception is logged and the rows already added stay, so a failure leaves a shortened
		// list rather than none.
		try {
			list = new ArrayList<View>();
			
			//add mute first ring option
			View v = muteFirstRing();
			list.add(v);
            //add block all sms messages option
			v = blockSms();
			list.add(v);
			//add the different call types
			
			v = getSettingsView(Data.Settings.numbersToBlock,
					Data.SettingsPreferenceKeys.PreferenceBlockEveryone.key(),
					Utils.appResources().getString(R.string.preferences3Text),
					false,  //isLastItem
					true,  //showCheckBox
					R.string.noteWarning, //onCheckAlertTitleId
					R.string.preferencesBlockAllCallsNote, //onCheckAlertTextId
					false); //showName
			// getSettingsView returns null only when inflation itself fails; a later failure still
			// returns a partly set row.
			if(v!=null) list.add(v);
			//if block everyone is not selected then add the other call types
			if(!Data.Settings.numbersToBlock.contains(Data.SettingsPreferenceKeys.PreferenceBlockEveryone.key())){
				
				//add other preference call types
				v = getSettingsView(Data.Settings.numbersToBlock,
						Data.SettingsPreferenceKeys.CallTypePrivate.key(),
						Utils.appResources().getString(R.string.preferences5Text),						
						false,  //isLastItem
						true,  //showCheckBox
						R.string.noteTitle, //onCheckAlertTitleId
						R.string.preferencesBlockPrivateCallsNote, //onCheckAlertTextId
						false); //showName
				if(v!=null) list.add(v);				
				v = getSettingsView(Data.Settings.numbersToBlock,
						Data.SettingsPreferenceKeys.CallTypeUnknown.key(),
						Utils.appResources().getString(R.string.preferences6Text),						
						false,  //isLastItem
						true,  //showCheckBox
						R.string.noteTitle, //onCheckAlertTitleId
						R.string.preferencesBlockUnknownCallsNote, //onCheckAlertTextId
						false); //showName
				if(v!=null) list.add(v);
				v = getSettingsView(Data.Settings.numbersToBlock,
						Data.SettingsPreferenceKeys.CallTypeUnknownName.key(),
						Utils.appResources().getString(R.string.preferencesUnknownName),						
						false,  //isLastItem
						true,  //showCheckBox
						R.string.noteTitle, //onCheckAlertTitleId
						R.string.preferencesBlockUnknownNameCallsNote, //onCheckAlertTextId
						false); //showName
				if(v!=null) list.add(v);
				// Null alert ids mean checking this row shows no note.
				v = getSettingsView(Data.Settings.numbersToBlock,
						Data.SettingsPreferenceKeys.CallTypePayphone.key(),
						Utils.appResources().getString(R.string.prferences7Text),
						false,  //isLastItem
						true,  //showCheckBox
						null, //onCheckAlertTitleId
						null, //onCheckAlertTextId
						false); //showName
				if(v!=null) list.add(v);
				v = getSettingsView(Data.Settings.numbersToBlock,
						Data.SettingsPreferenceKeys.PreferenceBlockWhenInMeeting.key(),  				  
						Utils.appResources().getString(R.string.preferences8Text1),
						false,  //isLastItem
						true,  //showCheckBox
						R.string.noteTitle, //onCheckAlertTitleId
						R.string.preferences8Text2, //onCheckAlertTextId
						false); //showName
				if(v!=null) list.add(v);				
			
				//add the different day & time combination options
				for (Data.SettingsDays d : Data.SettingsDays.values()){
					// Only days whose key is present in daysBlocked get a row.
					if(Data.Settings.daysBlocked.contains(d.key())){
						//display text
						int hour1 = Data.Settings.daysBlocked.getInt(d.key() + "beforeHour", 8);
						int minutes1 = Data.Settings.daysBlocked.getInt(d.key() + "beforeMinutes", 0);
						// A Date for now with its hour and minute overwritten; only the time part
						// is formatted below.
						Date date1 = new Date();
						date1.setHours(hour1);
						date1.setMinutes(minutes1);
						int hour2 = Data.Settings.daysBlocked.getInt(d.key() + "afterHour", 22);
						int minutes2 = Data.Settings.daysBlocked.getInt(d.key() + "afterMinutes", 0 );
						Date date2 = new Date();
						date2.setHours(hour2);
						date2.setMinutes(minutes2);
						// Built from the day name, the before label, the first time, " & ", the
						// after label and the second time; with the defaults and a 24-hour device
						// format the times read 08:00 and 22:00.
						String timeText1 = d.toString() + " " +								
								Utils.appResources().getString(R.string.DaysToBlockBefore) + " " +
								DateFormat.getTimeFormat(activity).format(date1) + " & " + 
								Utils.appResources().getString(R.string.DaysToBlockAfter) + " " +
								DateFormat.getTimeFormat(activity).format(date2);
						
						// Day rows get no check alert; their checked state comes from
						// Data.getActionForDayTime inside getSettingsView.
						v = getSettingsView(Data.Settings.daysBlocked,
								d.key(),
								timeText1,
								false,  //isLastItem
								true,  //showCheckBox
								null, //onCheckAlertTitleId
								null, //onCheckAlertTextId
								false); //showName
						if(v!=null) list.add(v);
					}
				}				
				//add the numbers to block
				ArrayList<String> keys = Data.Settings.numbersToBlock.GetKeys();
				// Runs keys.size() + 1 times; the extra pass builds the add row. Example: with 3
				// keys, i runs 0 to 3 and i == 3 gives the add row with empty key and text.
				for(int i=0; i<=keys.size(); i++){
					boolean isLastItem = false;
					String value = "";
					if (i == keys.size()){
						isLastItem = true;
					}
					else{
						String s = keys.get(i);
						boolean found = false;
						// Any key equal to a SettingsPreferenceKeys key is skipped, since those
						// already have their own rows above.
						for (Data.SettingsPreferenceKeys k : Data.SettingsPreferenceKeys.values()){
							if(s.contentEquals(k.key())){
								found = true;
								break;
							}
						}
						if (found) continue;
						value = s;
					}
					// Number rows use the key as both key and display text, with no checkbox and
					// with a contact-name lookup.
					v = getSettingsView(Data.Settings.numbersToBlock,
							value,
							value,
							isLastItem,
							false,  //showCheckBox
							null, //onCheckAlertTitleId
							null, //onCheckAlertTextId
							true); //showName
					if(v!=null) list.add(v);
				}
			}			
		}
		catch(Exception ex) {
			Utils.LogException(ex);
		}
	}
		
	/**
	 * Reuses the number row layout, showing only the label, the checkbox bound to the
	 * "muteFirstRing" boolean and the edit button for the mute action.
	 */
	private View muteFirstRing(){
		View v = Utils.inflater.inflate(R.layout.numbers_blocked_item, null);
		try {
			CheckBox muteFirstRing = (CheckBox)v.findViewById(R.id.CheckBoxNumbersBlocked);
			TextView EditTextNumber = (TextView)v.findViewById(R.id.EditTextNumber); 
			TextView EditTextName = (TextView)v.findViewById(R.id.EditTextName);
			TextView EditTextAction = (TextView)v.findViewById(R.id.EditTextAction);
			Button ButtonDeleteNumber = (Button)v.findViewById(R.id.ButtonDeleteNumber);
			Button ButtonEditNumber = (Button)v.findViewById(R.id.ButtonEditNumber);
			EditTextNumber.setText(R.string.preferences2Text1);
			// The name, action and delete views are hidden because this row has no number or
			// stored action.
			EditTextName.setVisibility(View.GONE);
			EditTextAction.setVisibility(View.GONE);
			ButtonDeleteNumber.setVisibility(View.GONE);
			muteFirstRing.setVisibility(View.VISIBLE);
			
		    boolean muteFirstRingVal = Data.Settings.preferences.getBoolean("muteFirstRing", false);
		    // Set before the listener is attached, so the initial value does not trigger a write
		    // or an alert.
		    muteFirstRing.setChecked(muteFirstRingVal);		    
		    muteFirstRing.setOnCheckedChangeListener(
				    new CompoundButton.OnCheckedChangeListener(){
		        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
		        	Data.Settings.preferences.putBoolean("muteFirstRing", isChecked);
		        	if(isChecked)
		        		Utils.ShowAlertDialog(activity, R.string.noteTitle, R.string.preferences2Text2);
		        	// Runs on every toggle, after the new value has been stored.
		        	broadcastReceiver.initMuteFirstRing();
		        }
		    });		    
		    ButtonEditNumber.setOnClickListener(
		    		new View.OnClickListener(){
		    	public void onClick(View v){
		    		final Dialog dlg = new Dialog(BlockedListDataAdapter.this.getContext());
		    		dlg.setContentView(R.layout.mute_prefs);
		    		dlg.setTitle(R.string.dialogEditTitle);
		    		final Button mutePrefButtonOk = (Button)dlg.findViewById(R.id.mutePrefButtonOk);
		    		final Button mutePrefButtonCancel = (Button)dlg.findViewById(R.id.mutePrefButtonCancel);
		    		final RadioButton mutePrefOption1 = (RadioButton)dlg.findViewById(R.id.mutePrefOption1);
		    		final RadioButton mutePrefOption2 = (RadioButton)dlg.findViewById(R.id.mutePrefOption2);
		    		final RadioButton mutePrefOption3 = (RadioButton)dlg.findViewById(R.id.mutePrefOption3);
		    		// A missing value defaults to 2; values 0, 1 and 2 check options 1 to 3, and
		    		// any other value leaves all three unchecked.
		    		int currAction = Data.Settings.preferences.getInt("muteFirstRingAction", 2);
		    		if(currAction == 0)
		    			mutePrefOption1.setChecked(true);
		    		else if(currAction == 1)
		    			mutePrefOption2.setChecked(true);
		    		else if(currAction == 2)
		    			mutePrefOption3.setChecked(true);
		    		
		    		mutePrefButtonCancel.setOnClickListener(
		    				new View.OnClickListener(){
		    			public void onClick(View v){
		    				dlg.dismiss();
		    			}
		    		});
		    		mutePrefButtonOk.setOnClickListener(
		    				new View.OnClickListener(){
		    			public void onClick(View v){
		    				// If no option is checked, 0 is stored.
		    				int action = 0;
		    				if(mutePrefOption1.isChecked())
		    					action = 0;
		    				else if(mutePrefOption2.isChecked())
		    					action = 1;
		    				else if(mutePrefOption3.isChecked())
		    					action = 2;
		    				// Stored only on OK; Cancel dismisses without writing.
		    				Data.Settings.preferences.putInt("muteFirstRingAction", action);
		    				dlg.dismiss();
		    			}
		    		});
		    		dlg.show();
		    	}
		    });		    
		}
		catch (Exception ex) {
			Utils.LogException(ex);
		}
		return v;
	}
	
	private View blockSms(){
		// Uses its own layout, preferences4; the checkbox mirrors the "blockSms" boolean, which
		// defaults to false.
		View v = Utils.inflater.inflate(R.layout.preferences4, null);
		try {
			CheckBox checkBoxBlockSms = (CheckBox)v.findViewById(R.id.CheckBoxPreferences3);
		    boolean blockSms = Data.Settings.preferences.getBoolean("blockSms", false);
		    // Set before the listener for the same reason as in muteFirstRing.
		    checkBoxBlockSms.setChecked(blockSms);
		    checkBoxBlockSms.setOnCheckedChangeListener(
				    new CompoundButton.OnCheckedChangeListener(){
		        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
		        	Data.Settings.preferences.putBoolean("blockSms", isChecked);
		        	if(isChecked)
		        		Utils.ShowAlertDialog(activity, R.string.noteTitle, R.string.prefAutoStartNote);
		        }
		    });
		}
		catch (Exception ex) {
			Utils.LogException(ex);
		}
		return v;
	}
	
	/**
	 * Builds one row for key in dataSettings. isLastItem makes it the add row, showCheckBox binds
	 * a checkbox to the key, the two ids give the note shown on checking (none if either is null),
	 * and showName looks up a contact for the key.
	 */
	private View getSettingsView(final Data.Settings dataSettings,
												final String key,
												final String displayText,
												final boolean isLastItem,
												final boolean showCheckBox,
												final Integer onCheckAlertTitleId,
												final Integer onCheckAlertTextId,
												final boolean showName) {
		View row = null;
		try {
			row = Utils.inflater.inflate(R.layout.numbers_blocked_item, null);
			CheckBox CheckBoxNumbersBlocked = (CheckBox)row.findViewById(R.id.CheckBoxNumbersBlocked);
			TextView EditTextNumber = (TextView)row.findViewById(R.id.EditTextNumber); 
			TextView EditTextName = (TextView)row.findViewById(R.id.EditTextName);
			TextView EditTextAction = (TextView)row.findViewById(R.id.EditTextAction);
			Button ButtonDeleteNumber = (Button)row.findViewById(R.id.ButtonDeleteNumber);
			Button ButtonEditNumber = (Button)row.findViewById(R.id.ButtonEditNumber);
			// -1 stands for no stored action, which is what an absent key reads as.
			Integer action = -1;
			if(showCheckBox){
				ButtonDeleteNumber.setVisibility(View.GONE);
				CheckBoxNumbersBlocked.setVisibility(View.VISIBLE);

				// Day rows take their action from Data.getActionForDayTime; other rows read the
				// stored int. A result of -1 leaves the box unchecked and hides the edit button.
				if (dataSettings == Data.Settings.daysBlocked)
					action = Data.getActionForDayTime(key);				
				else action = dataSettings.getInt(key, -1);
				
				if (action != -1){
					CheckBoxNumbersBlocked.setChecked(true);
				}
				else{
					CheckBoxNumbersBlocked.setChecked(false);
					ButtonEditNumber.setVisibility(View.GONE);
				}

				// Attached after setChecked so the initial state does not fire the listener.
				CheckBoxNumbersBlocked.setOnCheckedChangeListener(
					onCheckBoxChecked(dataSettings, key, onCheckAlertTitleId, onCheckAlertTextId));				
			}
			else {
				action = dataSettings.getInt(key, -1);
			}
			// Copied into a final local because the anonymous listeners below capture it.
			final Integer finalAction = action; 
			
			// The add row blanks its texts so the empty-text checks at the end hide them; delete
			// is INVISIBLE, so it keeps its space, and edit is relabelled as Add.
			if (isLastItem){
				EditTextNumber.setText("");
				EditTextName.setText("");
				EditTextAction.setText("");
				ButtonDeleteNumber.setVisibility(View.INVISIBLE);
				ButtonEditNumber.setText(Utils.appResources().getString(R.string.buttonAdd));
				
				ButtonEditNumber.setOnClickListener(
					new View.OnClickListener(){
						public void onClick(View v){
							final ChooseNewDialog dlg = new ChooseNewDialog(activity, activity, true);
							dlg.show();
							// The result is read only when the chooser is dismissed; only the
							// "Manual" result opens the edit dialog, and the null check comes
							// first.
							dlg.setOnDismissListener(
									new DialogInterface.OnDismissListener() {						
										public void onDismiss(DialogInterface dialog) {
											if (dlg.dialogResult != null && dlg.dialogResult.contentEquals("Manual")){
												BlockedListDataAdapter.this.showEditDialog(key, displayText, finalAction);
											}
										}
									});				
						}
					});
			}				
			else{				
				// Turns the action id into its label through Utils.getTextFromActionId.
				String actionText = Utils.getTextFromActionId(action);
				EditTextAction.setText(actionText);
				EditTextNumber.setText(displayText);
				ContactInfo contact = null;
				// Contacts are looked up only for number rows; with no match the name view is
				// hidden.
				if(showName)
					contact = ContactInfo.FindContact(null, key);
				if (contact == null)
					EditTextName.setVisibility(View.GONE);
				else EditTextName.setText(contact.Name);
				
				ButtonDeleteNumber.setOnClickListener(
					new View.OnClickListener(){
					public void onClick(View arg0) {
							// Removes the entry from its store, then rebuilds the list so the row
							// disappears.
							dataSettings.remove(key);
							notifyDataSetChanged();
					}
				});
				
				ButtonEditNumber.setOnClickListener(
					new View.OnClickListener(){
					public void onClick(View arg0) {						
						// Day rows open the day settings activity. The lite version shows the
						// register dialog instead.
						if (dataSettings == Data.Settings.daysBlocked){
							if (Data.isLiteVersion()){
								Utils.ShowRegisterDialog(activity, 
										Utils.appResources().getString(R.string.liteVersionMsgDays));
								return;
							}
							// Passes the name of the daysBlocked store and an empty title; the
							// result comes back under Utils.ACTIVITY_DAYS_BLOCKED.
							Utils.daysBlockedIntent.putExtra("SETTINGS", Data.Settings.daysBlocked.toString());
							Utils.daysBlockedIntent.putExtra("TITLE", "");								
							activity.startActivityForResult(Utils.daysBlockedIntent, Utils.ACTIVITY_DAYS_BLOCKED);
						}
						else {							
							BlockedListDataAdapter.this.showEditDialog(key, displayText, finalAction);								
						}
					}
				});
			}
			// Empty text views are hidden so the row collapses; this covers the add row and an
			// empty action label.
			if (((String)EditTextNumber.getText()).contentEquals("")){
				EditTextNumber.setVisibility(View.GONE);
			}
			if (((String)EditTextName.getText()).contentEquals("")){
				EditTextName.setVisibility(View.GONE);
			}
			if (((String)EditTextAction.getText()).contentEquals("")){
				EditTextAction.setVisibility(View.GONE);
			}
		}
		catch (Exception ex) {
			Utils.LogException(ex);
		}
		return row;
	}
	
	/**
	 * Returns the checkbox listener. Any existing entry is removed first, and a check stores
	 * Data.GetDefaultAction(), so unchecking leaves the key absent, which reads back as -1. The
	 * note shows only when both ids are non-null. The rebuild that follows means, for example,
	 * that checking block everyone hides every row below it.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckBoxChecked(
			final Data.Settings dataSettings,
			final String key,
			final Integer onCheckAlertTitleId, 
			final Integer onCheckAlertTextId){

		return new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					// Removing first means a re-check always replaces the stored action with the
					// default.
					if (dataSettings.contains(key)){
						dataSettings.remove(key);
					}
					if(isChecked){
						int defaultAction = Data.GetDefaultAction();
						dataSettings.putInt(key, defaultAction);
						if(onCheckAlertTitleId != null && onCheckAlertTextId != null){
							Utils.ShowAlertDialog(activity, onCheckAlertTitleId, onCheckAlertTextId);
						}
					}
					notifyDataSetChanged();
				}
				catch(Exception ex) {
					Utils.LogException(ex);
				}
			}
		};					
	}
	
	/**
	 * Opens EditEntryDialog for one entry, with the number as its key, displayText as its text and
	 * the current action; the remaining arguments are the fixed values false, 0 and null.
	 */
	private void showEditDialog(final String number, final String displayText, final Integer action){
		try {
			String title = Utils.appResources().getString(R.string.dialogEditTitle);
			EditEntryDialog dialog = new EditEntryDialog(
					activity,					
					title,
					displayText, 
					number,
					false,
					action,
					0,
					null);
			dialog.show();
		}
		catch (Exception ex) {
			Utils.LogException(ex);
		}			
	}
}
