package torvedor.psalms;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds psalms by name, plus an ordered name list used for indexing, counting, sorting and
 * searching.
 */
public class Psalms
{
	private final static String LOGTAG = "Psalms";
	private final ArrayList<String> psalmNames = new ArrayList<String>();
	private final Map<String, Psalm> psalmMap = new HashMap<String, Psalm>();

	
	public Psalms()
	{
		
	}
	
	public boolean empty()
	{
		return psalmNames.isEmpty();
	}

	public void addPsalmName(final String name)
	{
		// Duplicate names are ignored.
		if(!psalmNames.contains(name))
		{
			psalmNames.add(name);
		}
	}

	//Stores the psalm and ensures that its name is also added to the names list
	public void setPsalm(final String name, Psalm psalm)
	{
		psalm.setName(name);
		psalmMap.put(name, psalm);
		
		if(!psalmNames.contains(name))
		{
			addPsalmName(name);
		}
	}
	
	//The setNamesArray arg decides if we should add things to the names array
	public void setPsalm(final String name, Psalm psalm, boolean setNamesArray)
	{
		psalm.setName(name);
		psalmMap.put(name, psalm);
		
		if(setNamesArray)
		{
			if(!psalmNames.contains(name))
			{
				addPsalmName(name);
			}
		}
	}

	public int getTotalPsalms()
	{
		return psalmNames.size();
	}
	
	/**
	 * Returns the live list, so changes made by the caller change this object.
	 */
	public ArrayList getPsalmNameArray()
	{
		return psalmNames;
	}
	
	/**
	 * Returns null when neither the name nor name + "_1" is stored.
	 */
	public Psalm getByPsalmName(String psalmName)
	{
		//This holds the data about the psalm that was requested
		Psalm foundPsalm = null;

		if(psalmMap.containsKey(psalmName) == true)
		{
			Log.v(LOGTAG, "Returning Psalm " + psalmName);
			foundPsalm = psalmMap.get(psalmName);
		}
		//This is potentially a multi-textual psalm
		//(e.g. Requesting 12 will return data for 12_1)
		//Check for this by adding _1 and see if we can find the first in the sequence
		else if(psalmMap.containsKey(psalmName + "_1") == true)
		{
			Log.v(LOGTAG, "Returning Psalm " + psalmName + "_1");
			foundPsalm = psalmMap.get(psalmName + "_1");
		}
        
        return foundPsalm;
	}

	public String getNameByIndex(int psalmIndex)
	{
		return psalmNames.get(psalmIndex);
	}
		
	public void sort()
	{
		Collections.sort(psalmNames, new NaturalOrderComparator());
	}
	
	public void print()
	{
		Log.d(LOGTAG, "Psalm list is: " + psalmNames);
		Log.d(LOGTAG, "Psalm list is: " + psalmMap);
	}
	
	public boolean psalmExists(final String psalmName)
	{
		return psalmMap.containsKey(psalmName);
	}
	
	/**
	 * Each whole name is matched against the regex. The loop stops at the first miss after a
	 * match, so matching names must be adjacent, as after sort(). Results are appended to the
	 * caller's list without clearing it.
	 */
	public boolean searchForPattern(final String pattern, ArrayList<String> searchResults)
	{
		boolean hadAMatch = false;

		for(int i=0; i<this.getTotalPsalms(); i++)
		{
			if(psalmNames.get(i).matches(pattern))
			{
				hadAMatch = true;
				searchResults.add(psalmNames.get(i));
			}
			else if(hadAMatch == true)
			{
				//We've had a match, but the present psalm does not matched
				//So we can return, as we're past any possible matches now
				return true;
			}
		}
		
		return hadAMatch;
	}
		
	public void printDebug()
	{
	    for(int i=0; i<psalmNames.size(); i++)
	    {
	    	final Psalm psalm = psalmMap.get(psalmNames.get(i));

	    	Log.d(LOGTAG, "Psalm[" + psalm.getName() + "]");
			Log.d(LOGTAG, "resource id[" + psalm.getResourceId() + "]");
			Log.d(LOGTAG, "meter[" + psalm.getMeter() + "]");
	    }
	}
}
