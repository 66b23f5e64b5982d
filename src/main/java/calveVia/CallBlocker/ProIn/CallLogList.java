/*
 * Shows a menu screen whose title comes from the "TITLE" intent extra, with rows from
 * CallLogMenuDataAdapter. The ad banner is hidden unless Data.isLiteVersion() is true, and the
 * back button closes the screen.
 */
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

public class CallLogList extends Activity{
	
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);
			
			// The launching intent must carry extras with "TITLE"; without extras, b is null and
			// the exception is logged by the catch below, leaving the screen partly set up.
			Bundle b = this.getIntent().getExtras();
			String title = b.getString("TITLE");
			
			AdView ad = (AdView) this.findViewById(R.id.ad);
			if (!Data.isLiteVersion())
				ad.setVisibility(View.GONE);
			
			final ListView list = (ListView) findViewById(R.id.ListViewMenu);
			final TextView titleNumbersBlocked = (TextView)findViewById(R.id.TextViewMainScreenTitle);
			titleNumbersBlocked.setText(title);
			CallLogMenuDataAdapter dataAdapter = new CallLogMenuDataAdapter(this); 				
			list.setAdapter(dataAdapter);
			
			Utils.context = this;
			
			ImageButton goBackButton = (ImageButton) findViewById(R.id.ButtonGoBack);
			goBackButton.setOnClickListener(
					new View.OnClickListener(){
					public void onClick(View v){
						try {
							// Finishing returns to the activity that launched this one.
							CallLogList.this.finish();
						}
						catch (final Throwable e) {e.printStackTrace();}
					}
				});
		}
		catch (Exception ex) {
			Utils.LogException(ex);
		}
	}
}
