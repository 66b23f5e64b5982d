/*
 * Unit tests for Phone.ShouldBlockCall that feed it in-memory settings in place of stored
 * preferences. Each test fills TestSettings maps for the block list and exclusions and leaves days
 * and preferences empty. It passes a null name and date and asserts the Action code that is
 * returned.
 */
package calveVia.Tests;

import android.test.AndroidTestCase;

import calveVia.Libraries.Data;
import calveVia.Libraries.Phone;
import calveVia.Libraries.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import junit.framework.Assert;

public class SomeTests extends AndroidTestCase
{
	public void test1800_1() throws Throwable
	{
		Utils.context = getContext();
		
		String incomingNumber = "1800-768-86686";
		String incomingName = null;
		Date dateTime = null;

		Data.ISettings numbersToBlock = new TestSettings();
		// Block-list entry "1800" is matched against a dashed number whose digits begin with 1800;
		// the test expects Action 0.
		numbersToBlock.putInt("1800", 0);
		
		Data.ISettings exclusions = new TestSettings();
		Data.ISettings daysBlocked = new TestSettings();
		Data.ISettings preferences = new TestSettings();
		
		int action = Phone.ShouldBlockCall(numbersToBlock, exclusions, daysBlocked, preferences, incomingNumber, incomingName, dateTime).Action;
		assertTrue(action == 0);
	}

	public void test1800_3() throws Throwable
	{
		Utils.context = getContext();
		
		String incomingNumber = "18007686686";
		String incomingName = null;
		Date dateTime = null;

		Data.ISettings numbersToBlock = new TestSettings();
		numbersToBlock.putInt("800", 0);
		
		Data.ISettings exclusions = new TestSettings();
		// The exclusion holds the exact incoming number, while the block list holds "800", which
		// appears inside that number; the expected result is Action -1.
		exclusions.putInt(incomingNumber, 0);
		
		Data.ISettings daysBlocked = new TestSettings();
		Data.ISettings preferences = new TestSettings();
		
		Assert.assertTrue( Phone.ShouldBlockCall(numbersToBlock, exclusions, daysBlocked, preferences, incomingNumber, incomingName, dateTime).Action == -1);
	}
	
	public class TestSettings implements Data.ISettings
	{
		/**
		 * Every value is stored in its string form, so each typed read has to parse it back.
		 */
		Hashtable<String, String> data = new Hashtable<String, String>();

		@Override
		public ArrayList<String> GetKeys()
		{
			ArrayList<String> keys = new ArrayList<String>();
			// Hashtable enumeration order is unspecified, so callers must not rely on the order of
			// the returned keys.
			Enumeration<String> dataKeys = data.keys();
			while(dataKeys.hasMoreElements())
			{
				String key = dataKeys.nextElement();
				keys.add(key);
			}
			return(keys);
		}

		@Override
		public boolean contains(String key)
		{
			// A null key throws NullPointerException, because Hashtable rejects null keys.
			return(data.containsKey(key));
		}

		@Override
		public boolean getBoolean(String key, boolean defValue)
		{
			boolean value = defValue;
			if( data.containsKey(key) )
			{
				// Boolean.valueOf yields true only for "true" in any letter case; any other stored
				// text reads as false.
				value = Boolean.valueOf(data.get(key));
			}
			return(value);
		}

		@Override
		public int getInt(String key, int defValue)
		{
			int value = defValue;
			if( data.containsKey(key) )
			{
				// A stored value that is not an integer string throws NumberFormatException rather
				// than returning defValue.
				value = Integer.valueOf(data.get(key));
			}
			return(value);
		}

		@Override
		public String getString(String key, String defValue)
		{
			String value = defValue;
			if( data.containsKey(key) )
			{
				value = data.get(key);
			}
			return(value);
		}

		@Override
		public void putBoolean(String key, boolean value)
		{
			if( data.containsKey(key) ) data.remove(key);
			data.put(key, String.valueOf(value));
		}

		@Override
		public void putInt(String key, int value)
		{
			if( data.containsKey(key) ) data.remove(key);
			data.put(key, String.valueOf(value));
		}

		@Override
		public void putString(String key, String value)
		{
			if( data.containsKey(key) ) data.remove(key);
			// A null value is stored as the text "null", so getString later returns "null" instead
			// of defValue.
			data.put(key, String.valueOf(value));
		}

		@Override
		public void remove(String key)
		{
			if( data.containsKey(key) ) data.remove(key);
		}
	}
}
