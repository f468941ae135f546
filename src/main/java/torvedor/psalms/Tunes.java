/*
 * Holds the Tune objects of a collection keyed by name, and after loading maps each one to an
 * image number and a page number. Callers first add tunes with setTune, then call
 * setupPositionalTransform once, which sorts the names and fills the page and image maps and the
 * counters. The page and image lookups return null until that call has run. Single tunes take a
 * page each, while two double tunes in a row share one page. Partial-name lookups try the plain
 * name and then numbered suffixes.
 */
package torvedor.psalms;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Tunes {
	
    private static final String LOGTAG = "Tunes";
	
	public Tunes() {
		tuneNames = new ArrayList<String>();
		nameMap = new HashMap<String,Tune>();
		pageMap = new HashMap<Integer, Tune>();
		imageMap = new HashMap<Integer, Tune>();
	}
	
	public boolean empty() {
		return tuneNames.isEmpty();
	}
	
	public void addTuneName(String name) {
		tuneNames.add(name);
	}
	
	/**
	 * The key is also written into the tune as its name. Setting the same key twice replaces the
	 * map entry but adds a second copy to tuneNames.
	 */
	public void setTune(String key, Tune tune) {
		tune.setName(key);
		nameMap.put(key,tune);
		addTuneName(key);
	}
	
	//=========
	// # of tunes, used to compute the page and image totals
	//=========
	public void incrementSingleTuneCount() { singleTuneCount++; }
	public void incrementDoubleTuneCount() { doubleTuneCount++; }
	/**
	 * Integer division counts only full pairs of doubles. For example, 2 singles and 2 doubles
	 * give 2 + 1 = 3 pages and 4 images.
	 */
	public int getTotalPages()  { return singleTuneCount + (doubleTuneCount/2); }
	public int getTotalImages() { return singleTuneCount + doubleTuneCount; }
	
	private int singleTuneCount = 0;
	private int doubleTuneCount = 0;
	//=========
	
	
	//=========
	// get Tune by various keys
	//=========
	public Tune getByTuneName(String key )  { return nameMap.get(key);  }
	public Tune getByPageNumber(int pos)    { return pageMap.get(pos);  }
	public Tune getByImageNumber(int pos)   { return imageMap.get(pos); }
	//=========
	
	
	//=========
	// get Tune by partial mapName
	//  tries the name itself, then with _1 (and "ma" for the single key),
	//  the returned keys contain the appended postfix
	//=========
	public String getKeyByPartialName(String mapName ) {
		String foundTuneName = null;
		if ( nameMap.containsKey(mapName) ) {
			Log.v(LOGTAG, "Returning Tune " + mapName );
			foundTuneName = mapName;
		} else if ( nameMap.containsKey( mapName + "_1" ) ) {
			Log.v(LOGTAG, "Returning Tune " + mapName + "_1" );
			foundTuneName = mapName + "_1";
		} else if ( nameMap.containsKey( mapName + "ma" ) ) {
			Log.v(LOGTAG, "Returning Tune " + mapName + "ma" );
			foundTuneName = mapName + "ma";
		}
		return foundTuneName;
	}
	
	/**
	 * Unlike the single-key lookup, this does not try the "ma" suffix. It returns a one-element
	 * list for an exact match, [_1] or [_1, _2] for the numbered keys, and null when nothing
	 * matches.
	 */
	public List getKeyArrayByPartialName(String mapName ) {
		List foundTuneNameArray = new ArrayList<String>();
		if ( nameMap.containsKey(mapName) ) {
			Log.v(LOGTAG, "Returning Tune " + mapName );
			foundTuneNameArray.add(mapName);
		} else if ( nameMap.containsKey( mapName + "_1" ) ) {
			Log.v(LOGTAG, "Returning Tune " + mapName + "_1" );
			foundTuneNameArray.add( mapName + "_1" );
			if ( nameMap.containsKey( mapName + "_2" ) ) {
				foundTuneNameArray.add( mapName + "_2" );
			}
			return foundTuneNameArray;
		} else {
			return null;
		}
		return foundTuneNameArray;
	}	
	
	/**
	 * Passes the null from the key lookup through, so callers must tell a null result apart from
	 * an empty list.
	 */
	public List getTuneArrayByPartialName(String mapName) {
		List<Tune> foundTuneArray = new ArrayList<Tune>();
		List<String> foundTuneNameArray = getKeyArrayByPartialName(mapName);
		if ( foundTuneNameArray!= null ) {
			Iterator iterator = foundTuneNameArray.iterator();
			while ( iterator.hasNext() ) {
				Tune tune = getByTuneName((String)iterator.next());
				foundTuneArray.add( tune );
			}
		} else {
			return null;
		}
		return foundTuneArray;
	}
	//=========
	

	//=========
	// establish positional maps (page number and image number to tune)
	//=========
	public void setupPositionalTransform() {
		// Sorting first makes image numbers follow the comparator's order of names, not the order
		// they were added.
		Collections.sort( tuneNames, new NaturalOrderComparator() );
		
		int     pageCount         = 0;
		boolean previousWasDouble = false;
		for ( int imageCount = 0; imageCount<tuneNames.size(); imageCount++) {
			// Every name in tuneNames needs a Tune in nameMap; a name added only through
			// addTuneName gives null here.
			Tune tune = nameMap.get( tuneNames.get(imageCount) );
			
			// The page number is set before pageCount can advance, so both tunes of a double pair
			// get the same page. With the order S, D, D, S the pages come out as 0, 1, 1, 2.
			tune.setPageNumber(pageCount);
			tune.setImageNumber(imageCount);
			imageMap.put(imageCount, tune);
			
			if ( tune.getTuneType() == Tune.TuneType.SINGLE ) {
				incrementSingleTuneCount();
				
				pageMap.put(pageCount, tune);
				Log.v(LOGTAG, pageCount + " --> [ " + tune.getTuneType() + "," + tune.getImageNumber() + "," + tune.getName() + "," + tune.getPageNumber() + "," + tune.getResourceId() + " ]");
				
				pageCount++;
			} else {
				incrementDoubleTuneCount();
				
				// The second double of a pair closes the shared page and is not put in pageMap, so
				// a page lookup returns the first tune of the pair.
				if ( previousWasDouble ) {
					pageCount++;
					previousWasDouble = false;
				} else {
					pageMap.put(pageCount, tune);
					Log.v(LOGTAG, pageCount + " --> [ " + tune.getTuneType() + "," + tune.getImageNumber() + "," + tune.getName() + "," + tune.getPageNumber() + "," + tune.getResourceId() + " ]");
					
					//maintain current state
					previousWasDouble = true;
				}
			}
		}
		
		// Recomputes the page total from the counters and compares it with the page count the loop
		// reached. The counters only grow, so a second call to this method would double them.
		int maxPages = singleTuneCount + (doubleTuneCount/2);
		if ( maxPages != pageCount ) {
			Log.e(LOGTAG, "Something went wrong - please restart the app.");
		}
	}
	//=========
	
	
	public void printDebug() {
		for ( int j=0; j<tuneNames.size(); j++ ) {
			Tune tune = nameMap.get( tuneNames.get(j) );
			Log.d(LOGTAG, "Tune["          + tune.getName()       + "]");
			Log.d(LOGTAG, "midi id["       + tune.getMidiResourceId() + "]");
			Log.d(LOGTAG, "Tune Type["     + tune.getTuneType()   + "]");
			Log.d(LOGTAG, "meter["         + tune.getMeter()      + "]");
			Log.d(LOGTAG, "page Number["   + tune.getPageNumber() + "]");
			Log.d(LOGTAG, "image Number["  + tune.getImageNumber() + "]");
		}
	}

	
	//=========
	//  data elements
	//=========
	private final ArrayList<String> tuneNames;
	
	//tune objects
	private final Map<String,  Tune> nameMap;
	/**
	 * Holds one entry per page. For a pair of doubles, only the first tune is stored.
	 */
	private final Map<Integer, Tune> pageMap;
	private final Map<Integer, Tune> imageMap;
	//=========

}
