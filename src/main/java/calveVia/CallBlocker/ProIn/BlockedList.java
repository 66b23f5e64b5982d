/*
 * Shows the blocked-calls screen as a list by setting Utils.context to this activity, building a
 * BlockedListDataAdapter, storing it in Data.numbersBlockedDataAdapter and binding it as the list
 * adapter.
 */
package calveVia.CallBlocker.ProIn;

import android.app.ListActivity;
import android.os.Bundle;

import calveVia.Libraries.Data;
import calveVia.Libraries.Utils;

public class BlockedList extends ListActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Must come before the adapter is built, because its constructor passes Utils.context
			// to its super call.
			Utils.context = this;
			BlockedListDataAdapter dataAdapter = new BlockedListDataAdapter(this);
			Data.numbersBlockedDataAdapter = dataAdapter;
			setListAdapter(dataAdapter);
		}
		catch (Exception ex) {
			Utils.LogException(ex);
		}
	}
}
