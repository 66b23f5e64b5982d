/*
 * Builds a list adapter whose rows are fully inflated views made from a settings store chosen by
 * name. The constructor and each notifyDataSetChanged call run buildViewList, which adds the
 * exclude-contacts checkbox row first, then one row for each stored key that is not a preference
 * key, then a blank "add" row. Row buttons and checkboxes write to that same store and then call
 * notifyDataSetChanged, so the whole list is recreated after a change rather than updated in
 * place.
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
import calveVia.Libraries.Utils;

import java.util.ArrayList;

public class NeverBlockedDataAdapter extends ArrayAdapter<View>
{
	/**
	 * Prebuilt rows in display order; buildViewList replaces it with a new list each time, and
	 * getView and getCount only read it.
	 */
	ArrayList<View> list; 
	
	/**
	 * Store whose keys become rows, resolved once in the constructor from the name passed in.
	 */
	Data.ISettings settings;
	Activity activity;

	
	public NeverBlockedDataAdapter(String settingsName, Activity activity)
	{
		// The layout id given to the base class is not used to make rows, because getView is
		// overridden; rows are inflated in getSettingsView.
		super(Utils.context, R.layout.numbers_blocked_item);
		
		this.settings = Data.Settings.GetFromName(settingsName);
		this.activity = activity;
		
		// Must follow the assignment of settings, since buildViewList reads it.
		buildViewList();
	}
	
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	// convertView is ignored, so each position always returns the same view object built for
    	// it.
    	return list.get(position);
    }
    
    public int getCount() 
    {
    	return list.size();	
    }
    
    public void notifyDataSetChanged()
	{
		// The list is rebuilt before the base call so that getCount and getView already answer
		// from the new rows when the view asks for them.
		buildViewList();
		super.notifyDataSetChanged();
	}
    
	private void buildViewList()
	{
		try
		{
			this.list = new ArrayList<View>();
			
			// Checkbox row for the exclude-contacts key with no alert ids, so checking it stores
			// the default action without showing a dialog.
			View preferenceTextElement = getSettingsView(this.settings, Data.SettingsPreferenceKeys.PreferenceExcludeContacts.key(), Utils.appResources().getString(R.string.preferences4Text), false, true, null, null);
			if (preferenceTextElement != null)
				this.list.add(preferenceTextElement);
			
			// Keys mix numbers and preference keys; the loop drops the preference keys.
			ArrayList<String> keys = this.settings.GetKeys();
			
			// one extra pass past the last key produces the "add" row
			for (int i=0; i<= keys.size(); i++)
			{
				String key = "";
				boolean isLastItem = false;
				
				// When i equals keys.size(), key stays "" and the row becomes the add row.
				// Example: keys ["123", a preference key] gives i=0 a number row, i=1 skipped, i=2
				// the add row.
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
				
				// A number row uses its key both as the lookup key and as the displayed text.
				View rowElement = getSettingsView(this.settings, key, key, isLastItem, false, null, null);
				if (rowElement != null)
					this.list.add(rowElement);
			}

		}
        catch(Exception ex)
        {
            // A failure keeps the rows already added, so the list shows only what was built before
            // the exception.
            Utils.LogException(ex);
        }
	}
	
	/**
	 * Inflates one row and sets it up as a checkbox preference row, the add row, or a number row
	 * with delete and edit buttons. Returns null only if inflation fails; a later exception
	 * returns the partly configured row.
	 */
	private View getSettingsView(final Data.ISettings settings, String key, final String displayText, boolean isLastItem, boolean showCheckBox, final Integer onCheckAlertTitleId, final Integer onCheckAlertTextId)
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
	        
	        // -1 means no stored action; a checkbox row is checked only when a value other than -1
	        // is found.
	        Integer action = -1;
	        
	        if (showCheckBox)
	        {
	        	ButtonDeleteNumber.setVisibility(View.GONE);
	            CheckBoxNumbersBlocked.setVisibility(View.VISIBLE);
	            ButtonEditNumber.setVisibility(View.GONE);
	               
	            // For daysBlocked the action comes from Data.getActionForDayTime instead of the
	            // stored int.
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
	                
	            // The listener is attached after setChecked, so setting the initial state does not
	            // trigger it.
	            CheckBoxNumbersBlocked.setOnCheckedChangeListener(onCheckBoxChecked(settings, keyFinal, onCheckAlertTitleId, onCheckAlertTextId));
	        }
	        else
	        	action = settings.getInt(keyFinal, -1);
	        
	        // Copied into a final local so the click handlers can capture it.
	        final int finalAction = action;
	        if (isLastItem)
	        {
	           	EditTextNumber.setText("");
	           	EditTextName.setText("");
	           	EditTextAction.setText("");
	           	
	        	// INVISIBLE rather than GONE keeps the delete button's space in the layout.
	        	ButtonDeleteNumber.setVisibility(View.INVISIBLE);	
	        	ButtonEditNumber.setText(Utils.appResources().getString(R.string.buttonAdd));
	        	ButtonEditNumber.setOnClickListener(
	        			new View.OnClickListener() 
	        			{
	        				public void onClick(View v) 
	        				{
	        					// The dismiss listener is attached after show; it reads the choice
	        					// the dialog left in dialogResult.
	        					final ChooseNewDialog dlg = new ChooseNewDialog(activity, activity, false);
	        					dlg.show();
	        					
	        					dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
	    	        			{
	    	        				public void onDismiss(DialogInterface dialog) 
	    	        				{
	    	        					// Only the "Manual" choice opens the edit dialog, with the
	    	        					// add row's empty key.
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
	       		
	       		// The name line is hidden when no contact matches the key.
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
		        				// Removing the key and rebuilding drops this row from the list.
		        				settings.remove(keyFinal);
		        				notifyDataSetChanged();
		        			}
		        		});
	        
		        ButtonEditNumber.setOnClickListener(
		        		new View.OnClickListener() 
		        		{
		        			public void onClick(View view) 
		        			{
		        				// daysBlocked entries open a separate activity for a result, or
		        				// the register dialog in the lite version; any other store opens
		        				// the edit dialog.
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
	 * Any existing entry for the key is removed first; checking then stores
	 * Data.GetDefaultAction() and shows the alert only when both ids are given. Unchecking leaves
	 * the key absent, which reads back as -1.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckBoxChecked(final Data.ISettings settings, final String keyFinal, final Integer onCheckAlertTitleId, final Integer onCheckAlertTextId)
	{
		return new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				try
				{
        			if (settings.contains(keyFinal))
        				settings.remove(keyFinal);
        		 
        			if (isChecked)
        			{
        				int defaultAction = Data.GetDefaultAction();
        				settings.putInt(keyFinal, defaultAction);
	        			 								 
	        		 	if (onCheckAlertTitleId != null && onCheckAlertTextId != null)
	        		 		Utils.ShowAlertDialog(activity, onCheckAlertTitleId, onCheckAlertTextId);
        			}
        				 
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
	 * Opens the entry editor prefilled with the number and its current action, passing 3 as the
	 * default action; this method does not rebuild the list itself.
	 */
	private void showEditDialog(final String number, final String displayText, final Integer action)
	{
		try
		{
			String title = Utils.appResources().getString(R.string.dialogEditTitle);
			String currentValue = number;
			Integer currentAction = action;
			Integer defaultAction = 3;
			EditEntryDialog dialog = new EditEntryDialog(activity, title, displayText, currentValue, true, currentAction, defaultAction, null);
			dialog.show();
		}
		catch(Exception ex)
		{
			Utils.LogException(ex);
		}
	}
}
