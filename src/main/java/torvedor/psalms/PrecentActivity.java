/*
 * Lists starting notes and plays the matching raw audio clip when a row is tapped. A tap on the
 * clip already loaded pauses or resumes it, while any other row releases the old player and starts
 * a new one. Labels and resource ids live in two parallel lists filled once in onCreate, so a
 * row's position selects its clip. The player is released whenever the screen pauses. On resume,
 * the current theme is compared with the one the screen was built with, and a change relaunches
 * the screen.
 */
package torvedor.psalms;

import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class PrecentActivity extends ActionBarActivity
{
	private final static String LOGTAG = "PrecentActivity";
	public final static String OLD_THEME_PREF = "oldThemePreference";

	/**
	 * Row labels shown in the list. Entry i pairs with entry i of m_startingNotesResourceIds, so
	 * the two lists must be filled in step.
	 */
	private final ArrayList<String> m_startingNotesIndexes = new ArrayList<String>();
	private final ArrayList<Integer> m_startingNotesResourceIds = new ArrayList<Integer>();
	/**
	 * Static, so one player is shared by every instance of this activity. It is null whenever no
	 * clip is loaded.
	 */
	private static MediaPlayer m_mp = null;
	/**
	 * Resource id of the clip held by m_mp, or 0 after release. A repeat tap on the same row
	 * compares against it to toggle playback instead of reloading.
	 */
	private int m_currentMidires = 0;
	private String m_oldthemePreference;
	private Intent m_starterIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// Fills both lists before the adapter below is built over them.
    	initialiseNotesList(m_startingNotesIndexes, m_startingNotesResourceIds);
    	
		// The theme is applied before super.onCreate and setContentView so the inflated views pick
		// it up. Its name is kept so a change can be detected on resume.
		ThemeManager.setActivityTheme(this);
		m_oldthemePreference = ThemeManager.getCurrentTheme(this);
		setupPreferences();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present);
        
        m_starterIntent = getIntent();

        final ListAdapter listadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, m_startingNotesIndexes);

		final ListView noteListView = (ListView) findViewById(R.id.noteList);
		noteListView.setAdapter(listadapter);
		
		noteListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View v, final int position, final long id)
			{
				// The clicked row's position indexes the parallel resource list. For example,
				// tapping the second row "A" plays the clip looked up as "anatural".
				setupMediaPlayer(m_startingNotesResourceIds.get(position));
			}
		});
		
	    getSupportActionBar().setTitle("Precentor Options");
    }
    
	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keeps the theme this screen was built with across recreation, so onResume compares
		// against it rather than against a freshly read value.
		outState.putString(OLD_THEME_PREF, m_oldthemePreference);
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		m_oldthemePreference = savedInstanceState.getString(OLD_THEME_PREF);
	}

    @Override
    public void onPause()
    {
    	super.onPause();

        //Need to clear up the media player
        if(m_mp != null)
        {
	        // The player is released when the screen leaves the foreground. Clearing
	        // m_currentMidires along with m_mp sends the next tap down the path that creates a
	        // fresh player.
	        m_mp.reset();
	        m_mp.release();
	        m_mp = null;

		    m_currentMidires = 0;
        }
	}
    
	@Override
	public void onResume()
	{
		super.onResume();
		final String newthemePreference = ThemeManager.getCurrentTheme(this);

		if (!newthemePreference.equals(m_oldthemePreference))
		{
			// When the theme changed while away, the screen closes and relaunches with its
			// original intent, so onCreate applies the new theme.
			finish();
			startActivity(m_starterIntent);
			ThemeManager.setActivityTheme(this);
			setContentView(R.layout.activity_present);
		}
		
		setupPreferences();
	}
    
    public void finishPrecentorActivity(final View view)
	{
		finish();
	}
    
    private void setupPreferences()
    {
        PreferenceManager.getDefaultSharedPreferences(this);
    }
    
    private void initialiseNotesList(final ArrayList startingNotesIndexes, final ArrayList startingNotesResourceIds)
    {
	    final Resources resources = getResources(); 

		// Each label is added right before its resource id, keeping both lists aligned.
		// getIdentifier yields 0 when no raw resource of that name exists.
		startingNotesIndexes.add("Ab");
		startingNotesResourceIds.add(resources.getIdentifier("aflat", "raw", getPackageName()));
		startingNotesIndexes.add("A");
		startingNotesResourceIds.add(resources.getIdentifier("anatural", "raw", getPackageName()));
		startingNotesIndexes.add("Bb");
		startingNotesResourceIds.add(resources.getIdentifier("bflat", "raw", getPackageName()));
		startingNotesIndexes.add("B");
		startingNotesResourceIds.add(resources.getIdentifier("bnatural", "raw", getPackageName()));
		startingNotesIndexes.add("C");
		startingNotesResourceIds.add(resources.getIdentifier("cnatural", "raw", getPackageName()));
		startingNotesIndexes.add("C#");
		startingNotesResourceIds.add(resources.getIdentifier("csharp", "raw", getPackageName()));
		startingNotesIndexes.add("D");
		startingNotesResourceIds.add(resources.getIdentifier("dnatural", "raw", getPackageName()));
		startingNotesIndexes.add("Eb");
		startingNotesResourceIds.add(resources.getIdentifier("eflat", "raw", getPackageName()));
		startingNotesIndexes.add("E (low)");
		startingNotesResourceIds.add(resources.getIdentifier("enaturallow", "raw", getPackageName()));
		startingNotesIndexes.add("E (high)");
		startingNotesResourceIds.add(resources.getIdentifier("enaturalhigh", "raw", getPackageName()));
		startingNotesIndexes.add("F");
		startingNotesResourceIds.add(resources.getIdentifier("fnatural", "raw", getPackageName()));
		startingNotesIndexes.add("F#");
		startingNotesResourceIds.add(resources.getIdentifier("fsharp", "raw", getPackageName()));
		startingNotesIndexes.add("G");
		startingNotesResourceIds.add(resources.getIdentifier("gnatural", "raw", getPackageName()));
	}
    
    private void setupMediaPlayer(final int resourceId)
    {
        // Trace: the first tap on "C" finds no matching id, so it creates and starts a player. A
        // second tap on "C" pauses it and a third resumes it. A tap on "D" then takes the else
        // branch and replaces the player.
        if(m_currentMidires == resourceId && m_mp != null)
        {
        	if(m_mp.isPlaying() == true)
        	{
        		m_mp.pause();
        	}
        	else
        	{	
        		m_mp.start();
        	}
        }
        else
        {
            //Need to clear up the previous instance
        	if(m_mp != null)
        	{
		        m_mp.reset();
		        m_mp.release();
		        m_mp = null;
        	}

            m_mp = MediaPlayer.create(this, resourceId);

		    // Recorded only after a new player is built, so the toggle branch above fires only for
		    // the clip actually loaded.
		    m_currentMidires = resourceId;

            m_mp.start();
        }
    }
}
