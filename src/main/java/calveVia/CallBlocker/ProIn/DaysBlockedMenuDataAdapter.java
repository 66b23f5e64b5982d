/*
 * Builds one list row per Data.SettingsDays value, each with a day checkbox and two time pickers.
 * Each row reads from and writes directly into the settings object looked up by name in the
 * constructor. Checking a day stores the default action under the day's key, and unchecking
 * removes that key. Each picker stores its hour and minute under the day key plus a suffix.
 */
package calveVia.CallBlocker.ProIn;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import calveVia.Libraries.Data;
import calveVia.Libraries.Utils;

class DaysBlockedMenuDataAdapter extends ArrayAdapter<Data.SettingsDays> {

	/**
	 * Implementation of an array adapter that creates the view of the days blocked.
	 */
	Data.ISettings settings;
	
	public DaysBlockedMenuDataAdapter(String settingsName) {
		super(Utils.context, R.layout.days_blocked_item);
		
		// The settings object is looked up once, and every row's listeners write into this same
		// object.
		settings = Data.Settings.GetFromName(settingsName); 
	}
	
	/**
	 * Returns the view for the selected item.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = null;
		try {
			// Create a view of the DaysBlockedItem layout 
			row = Utils.inflater.inflate(R.layout.days_blocked_item, null);
			
			// Get the selected item from the list of days 
			final Data.SettingsDays item = getItem(position);

			// Get the title and set the text to be the selected item
			TextView title = (TextView)row.findViewById(R.id.DaysItemTitle);
			title.setText(item.toString());
			
			CheckBox CheckBoxDay = (CheckBox)row.findViewById(R.id.CheckBoxDay);
			// The checkbox reflects only whether the day's key exists, not the action stored under
			// it.
			CheckBoxDay.setChecked(settings.contains(item.key()));
						
			CheckBoxDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// When the box is checked, any earlier entry is replaced by the current
					// default action.
					if (settings.contains(item.key())) {
						settings.remove(item.key());
					}
					
					if (isChecked) {
						int defaultAction = Data.GetDefaultAction();
						settings.putInt(item.key(), defaultAction);
					}
				}
			});
			
			TimePicker TimePickerBefore = (TimePicker)row.findViewById(R.id.TimePickerBefore);
			
			// Keys are the day key with a suffix appended, so a key k reads "kbeforeHour"; an
			// unset time shows as 8:00.
			TimePickerBefore.setCurrentHour(settings.getInt(item.key() + "beforeHour", 8));
			TimePickerBefore.setCurrentMinute(settings.getInt(item.key() + "beforeMinutes", 0));
			
			TimePickerBefore.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					settings.putInt(item.key() + "beforeHour", view.getCurrentHour());
					settings.putInt(item.key() + "beforeMinutes", view.getCurrentMinute());
				}
			});
			
			TimePicker TimePickerAfter = (TimePicker)row.findViewById(R.id.TimePickerAfter);
			
			// An unset end time shows as 22:00.
			TimePickerAfter.setCurrentHour(settings.getInt(item.key() + "afterHour", 22));
			TimePickerAfter.setCurrentMinute(settings.getInt(item.key() + "afterMinutes", 0));
			
			TimePickerAfter.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					settings.putInt(item.key() + "afterHour", view.getCurrentHour());
					settings.putInt(item.key() + "afterMinutes", view.getCurrentMinute());
				}
			});
			
		} catch (Exception e) {       
			Utils.LogException(e);
		}
		// return the view
		return row;
	}

	public int getCount() {
		int count = 0;
		try {
			// The count comes from the enum, so every day is listed whatever the settings hold.
			count = Data.SettingsDays.values().length;
		} catch (Exception e) {
			Utils.LogException(e);
		}
		return count;
	}

	@Override
	public Data.SettingsDays getItem(int position) {
		Data.SettingsDays item = null;
		try {
			// An out-of-range position is logged and yields null, so getView fails at
			// item.toString() and returns the bare row.
			item = Data.SettingsDays.values()[position];
		} catch (Exception e) {
			Utils.LogException(e);
		}
		return item;
	}
}
