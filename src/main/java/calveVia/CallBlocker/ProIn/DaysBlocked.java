package calveVia.CallBlocker.ProIn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import calveVia.Libraries.Data;
import calveVia.Libraries.Utils;

import com.admob.android.ads.AdView;

/**
 * One row per Data.SettingsDays value, each with a check box and two time pickers.
 */
public class DaysBlocked extends Activity {
	/**
	 * Implementation of the days blocked activity.
	 */
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 * Called when the activity starts
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
	        // Must be set first; the adapter's super constructor uses Utils.context.
	        Utils.context = this;
	        setContentView(R.layout.main);
	        
	        // Check if this is the lite version. If not then hide the ad
	        AdView ad = (AdView) findViewById(R.id.ad);
	        if (!Data.isLiteVersion()) {
	        	ad.setVisibility(View.GONE);
	        }
	        
	        // Get the client extras
	        Bundle bundle = getIntent().getExtras();
	        // "SETTINGS" selects the settings store the rows edit. If extras are missing, the
	        // exception is logged by the outer catch.
	        String settingsName = bundle.getString("SETTINGS");
	        String title = bundle.getString("TITLE");
	        
	        // Get the list view from the GUI
	        ListView list = (ListView)findViewById(R.id.ListViewMenu);
	        
	        // Get the title from the GUI and change the text to be displayed
			TextView titleNumbersBlocked = (TextView)findViewById(R.id.TextViewMainScreenTitle);
			titleNumbersBlocked.setText(title);
	        
			// Set the days blocked adapter as the adapter for the list view 
	        list.setAdapter(new DaysBlockedMenuDataAdapter(settingsName));
	        // Clicking a row does nothing; editing happens through the controls inside it.
	        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
				}
			});
			
	        // Set a callback for the back button
    		ImageButton goBackButton = (ImageButton)findViewById(R.id.ButtonGoBack);
    		goBackButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try
					{
						finish();
					}
					catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
	        
		} catch (Exception e) {
			/*
			 * Log the exception in the log file
			 */
			Utils.LogException(e);
			
		}
	}
}
