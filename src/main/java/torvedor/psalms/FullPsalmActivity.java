/*
 * Shows the pages of one full-page psalm as swipeable images, taking the page drawable ids and the
 * tune number from the starting intent. FullPsalmAdapter gives the ViewPager one fullPsalmFragment
 * per page, and each fragment scales its bitmap to the screen width. A play button appears only
 * when the tune-playback preference is on and a raw t_ resource matches the tune number. Lifting a
 * finger shows the button and a four-second countdown hides it. One static MediaPlayer is released
 * in onPause, and a theme change seen in onResume restarts the activity.
 */
package torvedor.psalms;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FullPsalmActivity extends ActionBarActivity {

    private static final String LOGTAG = "FullPsalmActivity";
    /**
     * Static, so the player is shared by every instance of this activity; onPause releases and
     * nulls it, and setupMediaPlayer creates a new one when it is null.
     */
    private static MediaPlayer m_mp = null;
    /**
     * Raw id of the tune's MIDI file found by displayTunebuttonIfMidiExists, or 0 after onPause
     * released the player; the play button passes it to setupMediaPlayer.
     */
    private int m_currentMidires = 0;
    /**
     * Tune number from the intent; with the default -1 the string "-1" can never equal a captured
     * digit group, so no MIDI is found and the button stays hidden.
     */
    private int m_tuneNumber = 0;
    private String m_oldthemePreference;
    /**
     * Page count, used both as the adapter's count and to compute the last page index.
     */
    private int m_numItems;
    private boolean m_shouldDisplayPlayButton = false;
	private CountDownTimer m_countdownTimer;
	private ImageButton m_playTune;
    private boolean m_tunePlaybackEnabled;
    private ArrayList<Integer> m_resourceids;

    ViewPager mPager;
    FullPsalmAdapter m_Adapter;
    FrameLayout m_layout;
    Intent starterIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Set theme
        ThemeManager.setActivityTheme(this);
        m_oldthemePreference = ThemeManager.getCurrentTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_psalm);

        // setup preferences
        setupPreferences();

        starterIntent = getIntent();
        String psalmNumber = starterIntent.getStringExtra(MainActivity.PSALM_NAME);
        m_tuneNumber = starterIntent.getIntExtra(MainActivity.TUNE_NUMBER, -1); // -1 if no tune number was given.
        // Drawable ids of the pages in order, as MainActivity puts them; the list must be present,
        // since size() is called on it without a null check.
        m_resourceids = starterIntent.getIntegerArrayListExtra("resourceIds");

        m_numItems = m_resourceids.size();
        m_Adapter = new FullPsalmAdapter(getSupportFragmentManager(), m_resourceids, m_numItems);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(m_Adapter);

	    // Buttons to go back to the first and last pages
	    Button b = (Button) findViewById(R.id.goto_first);
	    b.setOnClickListener(new View.OnClickListener() {
	    	@Override
            public void onClick(View v) {
                mPager.setCurrentItem(0);
            }
        });

	    b = (Button) findViewById(R.id.goto_last);
	    b.setOnClickListener(new View.OnClickListener() {
	    	@Override
            public void onClick(View v) {
                mPager.setCurrentItem(m_numItems-1);
            }
        });
	    
        ActionBar ab = getSupportActionBar();
        ab.setTitle("Psalm " + psalmNumber);

        // Play the tune if necessary;
        m_playTune = (ImageButton) findViewById(R.id.ImageButton_Play_FullPsalm);
        m_playTune.bringToFront();
        // Must run after setupPreferences and after m_playTune is assigned, because the check
        // reads the playback preference and sets the button's visibility.
        m_shouldDisplayPlayButton = displayTunebuttonIfMidiExists(m_tuneNumber);

        // Counts down four seconds in one-second ticks; ticks do nothing and onFinish hides the
        // play button, so it disappears four seconds after the last touch restarted the timer.
        m_countdownTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (m_playTune.isShown()) {
                    m_playTune.setVisibility(View.INVISIBLE);
                }
            }
        };

        m_playTune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same field setupMediaPlayer compares against, so a press pauses or
                // starts the existing player whenever one exists and creates a player only when
                // none does.
                int resourceID = m_currentMidires;
                Log.v(LOGTAG, "Playing midi resourceID" + resourceID);
                setupMediaPlayer(resourceID);
            }
        });

        setupOnTouchListener(mPager);
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fullpsalm, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnval;
        switch (item.getItemId()) {
	        case R.id.action_settings:
	        	openSettings();
	            returnval = true;
	        	break;
	        default:
	            returnval = super.onOptionsItemSelected(item);
        }
        return returnval;
    }
	
	@Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("oldThemePreference", m_oldthemePreference);
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		m_oldthemePreference = savedInstanceState.getString("oldThemePreference");
    }

    @Override
    public void onPause(){
        super.onPause();
        // Releasing here stops playback when the activity leaves the foreground; the zeroed
        // m_currentMidires is set again in onResume if the tune's MIDI is still found.
        if (m_mp != null){
            m_mp.reset();
            m_mp.release();
            m_mp = null;
            m_currentMidires = 0;
        }
    }

	@Override
    public void onResume() {
        super.onResume();

        // setup preferences
        setupPreferences();

        // Re-checked because the playback preference may have been changed in the settings screen
        // opened from this activity.
        m_shouldDisplayPlayButton = displayTunebuttonIfMidiExists(m_tuneNumber);
        
        // Check theme pref. Do we need to change and then activate them?
        String newthemePreference = ThemeManager.getCurrentTheme(this);
        // On a change, finish and startActivity replace this instance with a fresh one built from
        // the original intent, which picks up the new theme in onCreate.
        if (!newthemePreference.equals(m_oldthemePreference)) {
	    	// The theme pref has changed. Kill this activity and restart.
	    	finish();
	    	startActivity(starterIntent);
	    	
	    	// Now for set theme and set the layout.
	 	    ThemeManager.setActivityTheme(this);
	 	    setContentView(R.layout.activity_full_psalm);
	    }
    }
	
	/**
	 * Adapter to display a ViewPager of full Psalm images.
	 */
	public static class FullPsalmAdapter extends FragmentPagerAdapter {
		/**
		 * Static, so every adapter instance reports the size passed to the most recent constructor
		 * call.
		 */
		private static int m_arraySize;
        private ArrayList<Integer> m_resourceArray;
		public FullPsalmAdapter(FragmentManager fm, ArrayList<Integer> resourceArray, int arraySize) {
			super(fm);
			m_arraySize = arraySize;
            m_resourceArray = resourceArray;
		}

		@Override
		public int getCount() {
			return m_arraySize;
		}

		@Override
		public Fragment getItem(int position) {
			return fullPsalmFragment.newInstance(m_resourceArray.get(position));
		}
	}

    public void openSettings() {
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        startActivity(settingsIntent);
    }
	
	/**
	 * A raw t_ name counts only if its captured part equals the tune number as a string: tune 12
	 * matches t_12 but not t_12m, whose group is "12m". Each match overwrites m_currentMidires,
	 * and with none the field keeps its old value. The result is true only when a match exists and
	 * playback is enabled, and it also decides the button's visibility.
	 */
	private boolean displayTunebuttonIfMidiExists(int tuneNumber) {
		boolean tuneAvailable = true;
		R.raw raw_res = new R.raw();
	    Field[] rawfields = R.raw.class.getDeclaredFields();
	    Pattern midi_filepattern = Pattern.compile("t_(\\d+[mai]*)+_*");
	    boolean midiExists = false;
		for (int i = 0; i < rawfields.length; i++) {
			String raw_name = rawfields[i].getName();
			Matcher midi_matcher = midi_filepattern.matcher(raw_name);
			if (midi_matcher.find()) {
				if (midi_matcher.group(1).equals(Integer.toString(tuneNumber))) {
					try {      
						m_currentMidires = rawfields[i].getInt(raw_res);
						midiExists = true;
					}
					catch (Exception ex) {
						continue;
					}
				}
			}
		}
		if (midiExists && m_tunePlaybackEnabled) {
			m_playTune.setVisibility(View.VISIBLE);
		}
		else {
			m_playTune.setVisibility(View.INVISIBLE);
			tuneAvailable = false;
		}
		return tuneAvailable;
	}
	
	/**
	 * With the same id and an existing player, a playing player is paused and a stopped one
	 * started; otherwise any old player is reset and released before MediaPlayer.create makes a
	 * new one for the id and starts it.
	 */
	private void setupMediaPlayer(int resourceId) {
		// Toggle playback of the current tune, or start a new player for another tune.
		if ((m_currentMidires == resourceId) && (m_mp != null)){
			if (m_mp.isPlaying()) {
				m_mp.pause();
			}
			else {
				m_mp.start();
			}
		}
		else {
			if (m_mp != null ) {
				m_mp.reset();
				m_mp.release();
				m_mp = null;
			}
			m_mp = MediaPlayer.create(this, resourceId);
			m_mp.start();
		}
	}

	/**
	 * On each finger lift the play button reappears if the tune is available, and the hide timer
	 * is cancelled and restarted so it runs a full four seconds from the latest lift.
	 */
	private void setupOnTouchListener(ViewPager pager) {
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP :
                            if (!m_playTune.isShown()) {
                                if (m_shouldDisplayPlayButton ) {
                                    m_playTune.setVisibility(View.VISIBLE);
                                }
                            }
                        m_countdownTimer.cancel();
                        m_countdownTimer.start();
                        break;
                    default:
                        break;
	            }

				// Let the pager handle the touch event as well
				return false;
			}
	  	});
	}

     private void setupPreferences() {
         m_tunePlaybackEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_tune_playback", false);
     }
	
	/**
	 * Start fragment containing imageview for the full psalm.
	 */
	public static class fullPsalmFragment extends Fragment {
		int m_resourceId;

		static fullPsalmFragment newInstance(int resourceId) {
	        fullPsalmFragment f = new fullPsalmFragment();
	 
	        // Supply id as an argument
	        Bundle args = new Bundle();
	        args.putInt("resourceId", resourceId);
	        f.setArguments(args);
	 
	        return f;
	    }

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        m_resourceId = getArguments() != null ? getArguments().getInt("resourceId") : 1;
	    }
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fullpsalm_pager, container, false);
	        ImageView iv = (ImageView)v.findViewById(R.id.fullPsalmimage);
	        
	        populateImageView(iv, m_resourceId);
	        return v;
	    }
		
		private void populateImageView(ImageView iv, int resourceId) {
			Bitmap fullPsalmbitmap = BitmapFactory.decodeResource(getActivity().getResources(), resourceId);
			int width = getActivity().getResources().getDisplayMetrics().widthPixels;  
		    // Scale the image to the screen width, keeping its aspect ratio
		    int height = width*fullPsalmbitmap.getHeight()/fullPsalmbitmap.getWidth();
		    fullPsalmbitmap = Bitmap.createScaledBitmap(fullPsalmbitmap, width, height, true);
		    // Set the bitmap
		    iv.setImageBitmap(fullPsalmbitmap);
		    iv.setScaleType(ImageView.ScaleType.CENTER);
		}
	}
}
