package calveVia.CallBlocker.ProIn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import calveVia.Libraries.Data;
import calveVia.Libraries.Utils;

import com.admob.android.ads.AdView;

/**
 * Lists the contacts with their block action; the heading comes from the "TITLE" intent extra.
 */
public class Contacts extends Activity {
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 * Called when the activity starts
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// If the launching intent has no extras, the exception is logged below and the screen
		// keeps only what was set up before it.
		try {
			super.onCreate(savedInstanceState);
            // Must be set before the adapter is built, because its constructor uses Utils.context.
            Utils.context = this;
            setContentView(R.layout.main);
            
            // Check if this is the lite version. If not then hide the ad
            AdView ad = (AdView) findViewById(R.id.ad);
            // Ads are shown only in the lite version.
            if (!Data.isLiteVersion()) {
            	ad.setVisibility(View.GONE);
            }
            
            // Get the client extras
            String title = getIntent().getExtras().getString("TITLE");
            
            // Get the list view from the GUI
            ListView list = (ListView)findViewById(R.id.ListViewMenu);
            
            // Get the title from the GUI and change the text to be displayed
			TextView titleNumbersBlocked = (TextView)findViewById(R.id.TextViewMainScreenTitle);
			titleNumbersBlocked.setText(title);
			
			// Create an adapter for the list of contacts
			ContactsDataAdapter dataAdapter = new ContactsDataAdapter(this);
			
			// Set the contacts adapter as the adapter for the list view 
            list.setAdapter(dataAdapter);
            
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
