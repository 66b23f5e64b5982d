package calveVia.CallBlocker.ProIn;

import android.app.ListActivity;
import android.os.Bundle;

import calveVia.Libraries.Data;
import calveVia.Libraries.Utils;

public class NeverBlocked extends ListActivity {
	/**
	 * Implementation of the Never Blocked activity.
	 */
	/* (non-Javadoc)
	 * @see android.app.ListActivity#onCreate(android.os.Bundle)
	 * Called when the activity starts
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
	        // Must be set before the adapter is created.
	        Utils.context = this;
	        String settingsName = getIntent().getExtras().getString("SETTINGS");
	        NeverBlockedDataAdapter dataAdapter = new NeverBlockedDataAdapter(settingsName, this);
	        // Kept in Data so other code can refresh this list.
	        Data.numbersNeverBlockedDataAdapter = dataAdapter;
	        
	        setListAdapter(dataAdapter);
			
		} catch (Exception e) {
			/*
			 * Log the exception in the log file
			 */
			Utils.LogException(e);
			
		}
	}
}
