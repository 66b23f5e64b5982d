/*
 * Activity that shows the outgoing-blocked list: it builds an OutgoingBlockedDataAdapter, stores
 * it in Data.outgoingBlockedDataAdapter and attaches it as the list adapter.
 */
package calveVia.CallBlocker.ProIn;

import android.app.ListActivity;
import android.os.Bundle;

import calveVia.Libraries.Data;
import calveVia.Libraries.Utils;

public class OutgoingBlocked extends ListActivity 
{		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		try
		{
	        super.onCreate(savedInstanceState);
	        // Must come before the adapter is built, because its constructor passes Utils.context
	        // to the base class.
	        Utils.context = this;
	        
	        OutgoingBlockedDataAdapter dataAdapter = new OutgoingBlockedDataAdapter(this);
	        Data.outgoingBlockedDataAdapter = dataAdapter;
	        setListAdapter(dataAdapter);
		}
	    catch(Exception ex)
    	{
    		Utils.LogException(ex);
    	}
	}
}
