/*
 * Builds the outgoing-blocked list as prebuilt row views, always reading and writing
 * Data.Settings.outgoingBlocked. buildViewList puts the password row first and the block-everyone
 * checkbox row second. Number rows and the add row follow only while block-everyone is not stored,
 * so checking it empties the list below it on the next rebuild. Delete, block-everyone and edit
 * actions write to the store and call notifyDataSetChanged, which recreates every row; the
 * password checkbox writes to the store but does not trigger a rebuild.
 */
package calveVia.CallBlocker.ProIn;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import calveVia.Libraries.ChooseNewDialog;
import calveVia.Libraries.ContactInfo;
import calveVia.Libraries.Data;
import calveVia.Libraries.EditEntryDialog;
import calveVia.Libraries.Security;
import calveVia.Libraries.Utils;

import java.util.ArrayList;

public class OutgoingBlockedDataAdapter extends ArrayAdapter<View>
{
	/**
	 * Prebuilt rows in display order; replaced with a new list on each rebuild.
	 */
	ArrayList<View> list; 
	
	/**
	 * Used as the parent for dialogs and to start the days activity for a result.
	 */
	Activity activity;

	
	public OutgoingBlockedDataAdapter(Activity activity)
	{
		// Utils.context must already point to a valid context; OutgoingBlocked sets it before
		// constructing this adapter.
		super(Utils.context, R.layout.numbers_blocked_item);
		
		this.activity = activity;
		
		buildViewList();
	}
	
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	// convertView is ignored; each position returns its prebuilt row.
    	return list.get(position);
    }
    
    public int getCount() 
    {
    	return list.size();	
    }
    
    public void notifyDataSetChanged()
	{
		// Rebuild first so the base notification sees the new row count.
		buildViewList();
		super.notifyDataSetChanged();
	}
    
	private void buildViewList()
	{
		try
		{
			this.list = new ArrayList<View>();
			
			// The password row is always first, whatever the store holds.
			View passwordTextElement = getPasswordView();
			if (passwordTextElement != null)
				this.list.add(passwordTextElement);
			
			// This listener carries the warning alert ids, so checking block-everyone stores the
			// default action and then shows the note dialog.
			CompoundButton.OnCheckedChangeListener onCheckAction = onCheckBoxChecked(Data.Settings.outgoingBlocked, 
					Data.SettingsPreferenceKeys.PreferenceBlockEveryone.key(), R.string.noteWarning, R.string.preferencesBlockAllCallsNote);
			View preferenceTextElement = getSettingsView(Data.Settings.outgoingBlocked, 
					Data.SettingsPreferenceKeys.PreferenceBlockEveryone.key(), 
					Utils.appResources().getString(R.string.preferences3Text), false, true, onCheckAction);
			if (preferenceTextElement != null)
				this.list.add(preferenceTextElement);
			
			// While outgoingBlocked holds block everyone, individual numbers and the add row are
			// left out.
			if (!Data.Settings.outgoingBlocked.contains(Data.SettingsPreferenceKeys.PreferenceBlockEveryone.key()))
			{
				ArrayList<String> keys = Data.Settings.outgoingBlocked.GetKeys();
				
				// one extra pass past the last key produces the "add" row
				for (int i=0; i<= keys.size(); i++)
				{
					String key = "";
					boolean isLastItem = false;
					
					// Example: keys ["123", the password-protected key] gives i=0 a number row,
					// i=1 skipped as a preference key, and i=2 the add row.
					if (i != keys.size())
					{
						key = keys.get(i);
						
						boolean isPreference = false;
						for (Data.SettingsPreferenceKeys k : Data.SettingsPreferenceKeys.values())
						{
							if (key.contentEquals(k.key()))
							{
								isPreference = true;
								break;
							}
						}
						
						if (isPreference)
							continue;
					}
					else
						isLastItem = true;
					
					// A null listener is passed because number rows show no checkbox.
					View rowElement = getSettingsView(Data.Settings.outgoingBlocked, key, key, isLastItem, false, null);
					if (rowElement != null)
						this.list.add(rowElement);
				}
			}
		}
        catch(Exception ex)
        {
            Utils.LogException(ex);
        }
	}
	
	/**
	 * Same row builder as in the never-blocked adapter, but the checkbox listener is supplied by
	 * the caller instead of built here.
	 */
	private View getSettingsView(final Data.Settings settings, String key, final String displayText, boolean isLastItem, 
			boolean showCheckBox, final CompoundButton.OnCheckedChangeListener onCheckAction)
    {
		View row = null;
		try
		{
	        row = Utils.inflater.inflate(R.layout.numbers_blocked_item, null);
	    
	        final String keyFinal = key;
	        
	        CheckBox CheckBoxNumbersBlocked = (CheckBox)row.findViewById(R.id.CheckBoxNumbersBlocked);
	        TextView EditTextNumber = (TextView)row.findViewById(R.id.EditTextNumber);
	        TextView EditTextName = (TextView)row.findViewById(R.id.EditTextName);
	        TextView EditTextAction = (TextView)row.findViewById(R.id.EditTextAction);
	        Button ButtonDeleteNumber = (Button)row.findViewById(R.id.ButtonDeleteNumber);
	        Button ButtonEditNumber = (Button)row.findViewById(R.id.ButtonEditNumber);
	        
	        // -1 stands for no stored action; the checkbox is checked only for other values.
	        Integer action = -1;
	        
	        if (showCheckBox)
	        {
	        	ButtonDeleteNumber.setVisibility(View.GONE);
	            CheckBoxNumbersBlocked.setVisibility(View.VISIBLE);
	            ButtonEditNumber.setVisibility(View.GONE);
	               
	            if (settings == Data.Settings.daysBlocked)
	            	action = Data.getActionForDayTime(keyFinal);
	            else
	            	action = settings.getInt(keyFinal, -1);
	            
	            if (action != -1)
	            	CheckBoxNumbersBlocked.setChecked(true);
	            else
	            {
	            	CheckBoxNumbersBlocked.setChecked(false);
	            	ButtonEditNumber.setVisibility(View.GONE);
	            }
	                
	            // Attached only when supplied, and after setChecked so the initial state does not
	            // fire it.
	            if (onCheckAction != null)
	            	CheckBoxNumbersBlocked.setOnCheckedChangeListener(onCheckAction);
	        }
	        else
	        	action = settings.getInt(keyFinal, -1);
	        
	        final int finalAction = action;
	        if (isLastItem)
	        {
	           	EditTextNumber.setText("");
	           	EditTextName.setText("");
	           	EditTextAction.setText("");
	           	
	        	ButtonDeleteNumber.setVisibility(View.INVISIBLE);	
	        	ButtonEditNumber.setText(Utils.appResources().getString(R.string.buttonAdd));
	        	ButtonEditNumber.setOnClickListener(
	        			new View.OnClickListener() 
	        			{
	        				public void onClick(View v) 
	        				{
	        					final ChooseNewDialog dlg = new ChooseNewDialog(activity, activity, false);
	        					dlg.show();
	        					
	        					dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
	    	        			{
	    	        				public void onDismiss(DialogInterface dialog) 
	    	        				{
	    	        					// Only the "Manual" choice leads to the edit dialog, using
	    	        					// the add row's empty key.
	    	        					if (dlg.dialogResult != null && dlg.dialogResult.contentEquals("Manual"))
	    	        						showEditDialog(keyFinal, displayText, finalAction);
	    								}
	    	        			});
	        				}
	        			});
	        }
	       	else
	       	{
	       		EditTextAction.setText("");	
	       		EditTextNumber.setText(displayText);
	       		
	       		// The name line is hidden when no contact matches the number.
	       		ContactInfo contact = ContactInfo.FindContact(null, keyFinal);
	       		if (contact == null)
	       			EditTextName.setVisibility(View.GONE);	
	       		else
	       			EditTextName.setText(contact.Name);	
	       		
		        ButtonDeleteNumber.setOnClickListener(
		        		new View.OnClickListener() 
		        		{
		        			public void onClick(View view) 
		        			{   
		        				// Removing the key and rebuilding drops this row.
		        				settings.remove(keyFinal);
		        				notifyDataSetChanged();
		        			}
		        		});
	        
		        ButtonEditNumber.setOnClickListener(
		        		new View.OnClickListener() 
		        		{
		        			public void onClick(View view) 
		        			{
		        				// Entries from daysBlocked open a separate activity, or the
		        				// register dialog in the lite version; any other store opens the
		        				// edit dialog.
		        				if (settings == Data.Settings.daysBlocked)
		        				{
		        					if (Data.isLiteVersion())
		        						Utils.ShowRegisterDialog(activity, Utils.appResources().getString(R.string.liteVersionMsgDays));
		        					else
		        					{
		        						Utils.daysBlockedIntent.putExtra("SETTINGS", Data.Settings.daysBlocked.toString());
		        						Utils.daysBlockedIntent.putExtra("TITLE", "");
		        						activity.startActivityForResult(Utils.daysBlockedIntent, Utils.ACTIVITY_DAYS_BLOCKED);
		        					}
		        				}
		        				else 
		        					showEditDialog(keyFinal, displayText, finalAction);
		        			}
		        		});
	       	}
	        
	        // Empty text fields are hidden, so the add row shows only its buttons.
	        if (((String)EditTextNumber.getText()).contentEquals(""))
	        	EditTextNumber.setVisibility(View.GONE);		
	        
	        if (((String)EditTextName.getText()).contentEquals(""))
	        	EditTextName.setVisibility(View.GONE);		
	        
	        if (((String)EditTextAction.getText()).contentEquals(""))
	        	EditTextAction.setVisibility(View.GONE);		
		}
        catch(Exception ex)
        {
            Utils.LogException(ex);
        }
        
		return row;
    }
	
	/**
	 * Builds the password row, whose checkbox shows whether the password-protected key holds a
	 * value other than -1 in outgoingBlocked. Returns null only if inflation fails.
	 */
	private View getPasswordView()
    {
		View row = null;
		try
		{
	        row = Utils.inflater.inflate(R.layout.numbers_blocked_item, null);
	    
	        CheckBox CheckBoxNumbersBlocked = (CheckBox)row.findViewById(R.id.CheckBoxNumbersBlocked);
	        TextView EditTextNumber = (TextView)row.findViewById(R.id.EditTextNumber);
	        TextView EditTextName = (TextView)row.findViewById(R.id.EditTextName);
	        TextView EditTextAction = (TextView)row.findViewById(R.id.EditTextAction);
	        Button ButtonDeleteNumber = (Button)row.findViewById(R.id.ButtonDeleteNumber);
	        Button ButtonEditNumber = (Button)row.findViewById(R.id.ButtonEditNumber);
	        
	        CheckBoxNumbersBlocked.setVisibility(View.VISIBLE);
	        EditTextNumber.setVisibility(View.VISIBLE);
	        EditTextName.setVisibility(View.GONE);
	        EditTextAction.setVisibility(View.GONE);
	        ButtonDeleteNumber.setVisibility(View.GONE);
	        ButtonEditNumber.setVisibility(View.VISIBLE);
	        // The label is the preference key's localized name.
	        EditTextNumber.setText(Data.SettingsPreferenceKeys.PreferencePasswordProtected.toString());
	        
   			// When protection is on, the edit button is hidden, so the change-password button
   			// shows only while the box is unchecked.
   			int action = Data.Settings.outgoingBlocked.getInt(Data.SettingsPreferenceKeys.PreferencePasswordProtected.key(), -1);
            if (action != -1)
            {
            	CheckBoxNumbersBlocked.setChecked(true);
            	ButtonEditNumber.setVisibility(View.GONE);
            }
            else
            	CheckBoxNumbersBlocked.setChecked(false);
                
            // Set after setChecked, so the initial state does not call it.
            CheckBoxNumbersBlocked.setOnCheckedChangeListener(
            		new CompoundButton.OnCheckedChangeListener()
            		{
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
						{
							try
							{
								// Unchecking stores -1 instead of removing the key; the key stays
								// in the store but reads as off.
								if (!isChecked)
									Data.Settings.outgoingBlocked.putInt(Data.SettingsPreferenceKeys.PreferencePasswordProtected.key(), -1);
								else
								{
									// With no saved password the password editor opens and nothing
									// is stored; the value 5 is stored only when a password
									// already exists. No rebuild follows, so the edit button's
									// visibility changes only on the next refresh.
									String pass = Data.Settings.preferences.getString("password", "");
									// no password set yet: ask the user to create one first
									if (pass.contentEquals(""))
										Security.editPassword();
									else
										Data.Settings.outgoingBlocked.putInt(Data.SettingsPreferenceKeys.PreferencePasswordProtected.key(), 5);
								}
							}
							catch(Exception ex)
							{
								// Errors here are printed to the stack trace rather than passed to
								// Utils.LogException.
								ex.printStackTrace();
							}
						}
					});
	        
	        ButtonEditNumber.setOnClickListener(
	        		new View.OnClickListener() 
	        		{
	        			public void onClick(View v) 
	        			{
	        				 // Opens the password editor whatever the checkbox state.
	        				 Security.editPassword();
	        			}
	        		});
		}
        catch(Exception ex)
        {
            Utils.LogException(ex);
        }
        
		return row;
    }
	
	/**
	 * Builds the block-everyone listener: any existing entry is removed, and checking stores
	 * Data.GetDefaultAction() and shows the alert when both ids are given.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckBoxChecked(final Data.Settings settings, 
			final String key, final Integer onCheckAlertTitleId, final Integer onCheckAlertTextId)
	{
		return new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				try
				{
        			if (settings.contains(key))
        				settings.remove(key);
        		 
        			if (isChecked)
        			{
        				int defaultAction = Data.GetDefaultAction();
        				settings.putInt(key, defaultAction);
	        			 								 
	        		 	if (onCheckAlertTitleId != null && onCheckAlertTextId != null)
	        		 		Utils.ShowAlertDialog(activity, onCheckAlertTitleId, onCheckAlertTextId);
        			}
        				 
        			// The rebuild adds or drops the number rows according to whether
        			// block-everyone is now stored.
        			notifyDataSetChanged();
				}
				catch(Exception ex)
	    		{
	    			Utils.LogException(ex);
	    		}
			}
		};
	}

	/**
	 * Opens the entry editor prefilled with the number and action, passing 5 as the default action
	 * where the never-blocked adapter passes 3.
	 */
	private void showEditDialog(final String number, final String displayText, final Integer action)
	{
		try
		{
			String title = Utils.appResources().getString(R.string.dialogEditTitle);
			String currentValue = number;
			Integer currentAction = action;
			Integer defaultAction = 5;
			final EditEntryDialog dialog = new EditEntryDialog(activity, title, displayText, currentValue, true, currentAction, defaultAction, null);
			dialog.show();
		}
		catch(Exception ex)
		{
			Utils.LogException(ex);
		}
	}
}
