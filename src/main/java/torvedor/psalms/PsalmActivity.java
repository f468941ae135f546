/*
 * Shows one psalm. It reads the psalm name and meter from the launching intent, builds a text
 * fragment and a tune fragment from the same extras, and titles the action bar. The tune fragment
 * is shown or hidden by the "pref_tunes" preference, and this is reapplied on each resume so a
 * change made in settings takes effect on return. On recreation, the tune fragment is recovered
 * from the saved bundle, while the psalm fragment is found by its tag. A theme change noticed on
 * resume relaunches the screen with its original intent.
 */
package torvedor.psalms;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class PsalmActivity extends ActionBarActivity
{
	private final static String LOGTAG = "PsalmActivity";
	public final static String OLD_THEME_PREF = "oldThemePreference";
	/**
	 * Kept so a theme change can relaunch this screen with the same extras.
	 */
	Intent starterIntent;
	private String m_meter;
	private String m_oldthemePreference;
	private TuneFragment m_tuneFragment;
	/**
	 * Read from "pref_tunes" by setupPreferences, which must run before setupTuneFragment uses it.
	 */
	private boolean m_tunesEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		// The theme is set before super.onCreate and setContentView so the inflated views use it.
		ThemeManager.setActivityTheme(this);
		m_oldthemePreference = ThemeManager.getCurrentTheme(this);
		setupPreferences();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psalm);

		starterIntent = getIntent();
        final String psalmNumber = starterIntent.getStringExtra("intent_psalm_name");
        m_meter = starterIntent.getStringExtra("intent_psalm_meter");
        // Read only for logging here. The fragments receive the same extras through their
        // arguments.
        final int rawResourceId = starterIntent.getIntExtra("FILE_DESCRIPTOR", 3);
        Log.d(LOGTAG, "Received id is ["+rawResourceId+"] and meter is ["+m_meter+"]");

		// Each fragment is set up only when its container is in the inflated layout; otherwise an
		// error is logged and that fragment is skipped.
		if(findViewById(R.id.tuneFragmentContainer) != null)
		{
        	//Don't recreate from scratch if we are restoring
			if (savedInstanceState == null)
			{
	        	Log.d(LOGTAG, "Creating tuneFragment");
				m_tuneFragment = new TuneFragment();
		        
				//Call this to ensure tune is enabled/disabled/created as required
				setupTuneFragment(m_tuneFragment, false);
			}
	        else
	        {
		    	Log.d(LOGTAG, "Setting existing tuneFragment");
				Log.v(LOGTAG, "Bundle contained: " + bundle2string(savedInstanceState));
				// Recovered under the same key that onSaveInstanceState stores it with. A null
				// result falls back to a new fragment, added as on first creation.
				m_tuneFragment = (TuneFragment) getSupportFragmentManager().getFragment(savedInstanceState, "tune_fragment_tag");
				
				if(m_tuneFragment != null)
				{
					setupTuneFragment(m_tuneFragment, true);
				}
				else
				{
			    	Log.d(LOGTAG, "tuneFragment was null - recreating");
					m_tuneFragment = new TuneFragment();
			        
					//Call this to ensure tune is enabled/disabled/created as required
					setupTuneFragment(m_tuneFragment, false);
				}
	        }
		}
		else
		{
			Log.e(LOGTAG, "tuneFragmentContainer does not exist!");
		}

		if(findViewById(R.id.psalmFragmentContainer) != null)
		{
			//Don't recreate from scratch if we are restoring
	        if (savedInstanceState == null)
	        {
		    	Log.d(LOGTAG, "Creating psalmFragment");
		        PsalmFragment psalmFragment = new PsalmFragment();

				setupPsalmFragment(psalmFragment);
			}
	        else
	        {
		    	Log.d(LOGTAG, "Setting existing psalmFragment");
				// On recreation the fragment manager restores the psalm fragment itself, so here
				// it is only looked up by tag and added again when absent.
				PsalmFragment psalmFragment = (PsalmFragment) getSupportFragmentManager().findFragmentByTag("psalm_fragment_tag");
				
				if(psalmFragment == null)
				{
			    	Log.d(LOGTAG, "psalmFragment was null - recreating");
					PsalmFragment newPsalmFragment = new PsalmFragment();

					setupPsalmFragment(newPsalmFragment);
				}
	        }
		}
		else
		{
			Log.e(LOGTAG, "psalmFragmentContainer does not exist!");
		}

		final ActionBar ab = getSupportActionBar(); 
        // getPsalmTitle spaces out the name's parts, so a name "1d" gives the title "Psalm 1 d ".
        ab.setTitle("Psalm " + getPsalmTitle(psalmNumber));
    }
    
    public static String bundle2string(Bundle bundle)
    {
        // Null in gives null out. Otherwise each key and its value are appended, giving a one-line
        // form for the verbose log in onCreate.
        if( bundle == null ){
            return null;
        }
        String string = "Bundle{";
        for( String key : bundle.keySet() ){
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        string += " }Bundle";
        return string;
    }
        
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_psalm, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		switch (item.getItemId())
		{
			case R.id.action_settings:
				openSettings();
				return true;
			
			case R.id.action_search:
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
    
	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(OLD_THEME_PREF, m_oldthemePreference);

		Log.v(LOGTAG, "onSaveInstanceState saving tune fragment");
		// Stored under the key that onCreate reads back when the activity is recreated.
		getSupportFragmentManager().putFragment(outState, "tune_fragment_tag", m_tuneFragment);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		m_oldthemePreference = savedInstanceState.getString(OLD_THEME_PREF);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		final String newthemePreference = ThemeManager.getCurrentTheme(this);

		if (!newthemePreference.equals(m_oldthemePreference))
		{
			// A changed theme closes this screen and starts a new one from the original intent,
			// whose onCreate applies the new theme.
			finish();
			startActivity(starterIntent);
			ThemeManager.setActivityTheme(this);
		}
		
		setupPreferences();
		// A finishing screen has lost its views, so only a screen that stays shows or hides its tunes.
		if(!isFinishing())
		{
			// Passing restored as true only re-applies show or hide, since the fragment was
			// already added in onCreate. This picks up a tunes preference changed in settings.
			setupTuneFragment(m_tuneFragment, true);
		}
	}

	@Override
	public void finish()
	{
		// Once finishing, the window's view tree is emptied, so later lookups such as the tune
		// container must check isFinishing first.
		super.finish();

		final ViewGroup view = (ViewGroup) getWindow().getDecorView();
		if (view != null)
		{
			view.removeAllViews();
		}
	}
   
    public void openSettings()
    {
        final Intent settingsIntent = new Intent(this, SettingsActivity.class);
		startActivity(settingsIntent);
    }
    
    public String getPsalmTitle(final String psalmTitle)
    {
        // Group 1 takes digits plus any a to c suffix, group 2 any further letters, and group 3
        // trailing digits and letters. Each match becomes the three groups joined by spaces, so
        // "1d" gives "1 d " and "23" gives "23  ".
        String pattern = "(\\d+[a-c]*)([a-z]*)(\\d*[a-z]*)";
       
        return psalmTitle.replaceAll(pattern, "$1 $2 $3");
    }
    
	public void setupPsalmFragment(PsalmFragment psalmFragment)
	{
        //Put the arguments form this activities intent into the fragments arguments
        psalmFragment.setArguments(getIntent().getExtras());

        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.psalmFragmentContainer, psalmFragment, "psalm_fragment_tag");
        transaction.commit();
	}
    
    private void setupTuneFragment(TuneFragment tuneFragment, boolean restored)
    {
        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        
    	// Only a new fragment receives the intent extras and is added. A restored one is already
    	// attached, so it is only shown or hidden below.
    	if(restored == false)
    	{
            //Put the arguments form this activities intent into the fragments arguments
    		tuneFragment.setArguments(getIntent().getExtras());

    		transaction.add(R.id.tuneFragmentContainer, tuneFragment, "tune_fragment_tag");
    	}

    	// Besides the transaction's show or hide, the container itself is set to VISIBLE or GONE,
    	// so a hidden tune pane takes no layout space.
    	if(m_tunesEnabled)
    	{
			transaction.show(tuneFragment);
	    	Log.d(LOGTAG, "Set tune container visible");
	    	findViewById(R.id.tuneFragmentContainer).setVisibility(View.VISIBLE);
    	}
		else
		{
			transaction.hide(tuneFragment);
	    	Log.d(LOGTAG, "Hiding tune container");
	    	findViewById(R.id.tuneFragmentContainer).setVisibility(View.GONE);
		}
    	
        transaction.commit();
    }

	private void setupPreferences()
	{
		// The default of false keeps tunes hidden until the preference is turned on.
		m_tunesEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_tunes", false);
    }
}
