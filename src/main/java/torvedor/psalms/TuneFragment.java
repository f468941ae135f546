package torvedor.psalms;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pages through all tune images, or only those matching the psalm's meter. A search box and play
 * button appear after each touch.
 */
public class TuneFragment extends Fragment
{
    // Log tag.
    private static final String LOGTAG = "TuneFragment";

    public static String SAVED_VIEW_NUMBER = "savedViewNumber";
    public static String SAVED_RESOURCE_ID_OF_LAST_MIDI_PLAYED = "savedResIDOfLastMidiPlayed";


    private OnFragmentInteractionListener mListener;
    private final Tunes m_tunes      = new Tunes();
    private final Tunes m_meterTunes = new Tunes();
    private CountDownTimer m_countdownTimer;
    /**
     * Static, so one player is shared by every instance of this fragment; onPause releases it.
     */
    private static MediaPlayer m_mp = null;
    private ImageButton m_playTune;
    private TuneAdapter m_adapter;
    private EditText m_tuneSearchNumber;

    boolean pressed                 = false;

    private int m_currentMidires = 0;
    private int m_currentViewNumber = 0;

    private boolean  m_shouldDisplayPlayButton   = true;
    private boolean  m_tunePlaybackEnabled;
    private boolean  m_doubleTunesSplit;
    private boolean  m_relevantTunes;
    private String   m_psalm_meter;
    private boolean  meterTunesSetupComplete = false;
    private String   withD = "";
    private String   withoutD = "";

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        Log.v(LOGTAG, "onSaveInstanceState Saving View number " + m_currentViewNumber);
        Log.v(LOGTAG, "onSaveInstanceState Saving Midi Resource ID " + m_currentMidires);
        savedInstanceState.putInt(SAVED_VIEW_NUMBER, m_currentViewNumber);
        savedInstanceState.putInt(SAVED_RESOURCE_ID_OF_LAST_MIDI_PLAYED, m_currentMidires);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so the play button there was set for item 0; onResume
        // recomputes it with the restored item.
        if (savedInstanceState != null){
            m_currentViewNumber = savedInstanceState.getInt(SAVED_VIEW_NUMBER);
            m_currentMidires = savedInstanceState.getInt(SAVED_RESOURCE_ID_OF_LAST_MIDI_PLAYED);
            Log.d(LOGTAG, "onActivityCreated Restoring View number " + m_currentViewNumber);
            Log.d(LOGTAG, "onActivityCreated Restoring Midi Resource ID " + m_currentMidires);
        }
}

    // Mandatory constructor for instantiating the fragment.
    public TuneFragment()
    {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TuneFragment.
     */
    public static TuneFragment newInstance()
    {
        // The bundle starts empty. The caller must put "intent_psalm_meter" in it before
        // onCreateView reads it.
        TuneFragment fragment = new TuneFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (m_mp != null)
        {
            m_mp.reset();
            m_mp.release();
            m_mp = null;
            // Zeroed with the player so the next press creates a fresh player instead of toggling.
            m_currentMidires = 0;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.v(LOGTAG, "onResume called");
        // Preferences are read again so changes made in settings take effect on return.
        setupPreferences();

        if (m_relevantTunes && !m_psalm_meter.equals("all")) {
            // The meter list is built at most once per instance. Later resumes only switch the
            // adapter between it and the full list.
            if (!meterTunesSetupComplete){
                setupPsalmMeterArray(m_tunes, m_meterTunes);
                m_meterTunes.setupPositionalTransform();
                meterTunesSetupComplete = true;
            }
            m_adapter.setPageAdapterTunes(m_meterTunes);
        } else {
            m_adapter.setPageAdapterTunes(m_tunes);
        }
        m_shouldDisplayPlayButton = displayTunebuttonIfMidiExists(m_currentViewNumber);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_adapter = new TuneAdapter(getActivity(),
                getChildFragmentManager(), m_tunes);
        if (m_tunes.empty())
        {
            /*
             * Parse out tune names into things like
             * "123_777_CM" (tune, page#, all meters) and
             * "123" (singletunes). This allows us to keep
             * track of which tune is on which page and use that
             * to look for midis.
             */
            R.drawable r = new R.drawable();
            Field[] fields = R.drawable.class.getDeclaredFields();

            // Example: "tune_22_m36_m76" gives tune "22", no page, groups 3 and 4 "36" and "76";
            // "tune_123_7_m36" gives tune "123", page "7", group 3 empty and group 4 "36". The
            // literal "_m" is required, so a name such as "tune_5" is never matched.
            Pattern pattern = Pattern.compile(
                            "tune_"    + // tune_
                            "(\\d+[mai]*)" + // tune number  [1]
                            "_*"        + // _               
                            "(\\d*)"    + // page number [2]
                            "_*"        + // _               
                            "m*"        + // m               
                            "(.*?)"     + // meter       [3]
                            "_m"        + // _m
                            "(.*)"        // meter       [4]
            );

            // fields will represent all resources in drawables - including
            // tunes.
            for (int i = 0; i < fields.length; i++)
            {
                String tuneName = fields[i].getName();

                Matcher tuneNameMatcher = pattern.matcher(tuneName);
                if (tuneNameMatcher.find())
                {
                    Tune tune = new Tune();

                    try
                    {
                        // A field whose int value cannot be read is skipped and registers no tune.
                        int resourceId = fields[i].getInt(r);
                        tune.setResourceId(resourceId);
                    }
                    catch (Exception e)
                    {
                        continue;
                    }

                    /*
                     * Meters are defined as "m(\w+)_m(\w+)"; Eg tune_22_m36_m76
                     * would translate into meter 36 and 76.
                     */
                    if (!tuneNameMatcher.group(4).isEmpty())
                    {
                        if (!tuneNameMatcher.group(3).isEmpty())
                        {
                            // If we have multiple meters, they are
                            // comma separated in the tune object.
                            StringBuilder sb = new StringBuilder(20);
                            // Group 4 is stored first: "tune_22_m36_m76" gives "76,36".
                            sb.append(tuneNameMatcher.group(4).replace("_", ""));
                            sb.append(",");
                            sb.append(tuneNameMatcher.group(3).replace("_", ""));
                            // Should never be more than 2
                            tune.setMeter(sb.toString());
                        }
                        else
                        {
                            tune.setMeter(tuneNameMatcher
                                    .group(4)
                                    .replace("_", ""));
                        }
                    }

                    /*
                     * If tune has no page attribute, the key is just group 1 (tune).
                     */
                    if (tuneNameMatcher.group(2).isEmpty())
                    {
                        tune.setTuneType(Tune.TuneType.SINGLE);
                        // Single tunes are keyed by number alone, e.g. "22"; paged tunes by number
                        // and page, e.g. "123_7".
                        m_tunes.setTune(tuneNameMatcher.group(1), tune);
                    }
                    else
                    {
                        // For more readable tune objects to identify this
                        // one, we'll combine the tune with the page number.
                        tune.setTuneType(Tune.TuneType.DOUBLE);
                        m_tunes.setTune(tuneNameMatcher.group(1) +
                                "_" +
                                tuneNameMatcher.group(2), tune);
                    }

                    Log.d(LOGTAG,
                            "Tune[" +
                                    (tuneNameMatcher.group(1).isEmpty()
                                            ? ""
                                            : tuneNameMatcher.group(1)) +
                                    "], Page[" +
                                    (tuneNameMatcher.group(2).isEmpty()
                                            ? ""
                                            : tuneNameMatcher.group(2)) +
                                    "], Meter[" +
                                    (tuneNameMatcher.group(3).isEmpty()
                                            ? ""
                                            : tuneNameMatcher.group(3)) +
                                    "], Meter2[" +
                                    (tuneNameMatcher.group(4).isEmpty()
                                            ? ""
                                            : tuneNameMatcher.group(4)) + "]");
                }
            }
            // Both run only after the scan has registered every tune.
            Commonfunctions.setupMidi(m_tunes);
            m_tunes.setupPositionalTransform();
        } // else, already did these things.
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        /*
         * The container is the parent ViewGroup of our fragment.
         * The savedInstanceState has all of the saved values from when our
         * fragment was destroyed (eg, if the screen rotated).
         */
        Log.v(LOGTAG, "onCreateView called");
        setupPreferences();

        // "all" turns meter filtering off. Any other value is matched against tune meters when the
        // relevant-tunes preference is on.
        m_psalm_meter = getArguments().getString("intent_psalm_meter");

        if (m_relevantTunes &&
                !m_psalm_meter.equals("all") &&
                !meterTunesSetupComplete){
            // Set up m_meterTunes with the tunes from m_tunes that match
            // the meter(s) chosen for this psalm.
            setupPsalmMeterArray(m_tunes, m_meterTunes);
            m_meterTunes.setupPositionalTransform();
            m_adapter.setPageAdapterTunes(m_meterTunes);
            meterTunesSetupComplete = true;
        }

        View result = inflater.inflate(R.layout.fragment_tune,
                container, false);
        /*
         * Create the ViewPager the we need to pull the tunes from and
         * set the adapter
         */
        ViewPager pager = (ViewPager) result.findViewById(R.id.pager_frag);

        pager.setAdapter(m_adapter);

        m_tuneSearchNumber = (EditText) result.findViewById(R.id.EditText_Tune);
        m_playTune = (ImageButton) result.findViewById(R.id.ImageButton_Play_Tune);

        // This also sets the button's visibility.
        m_shouldDisplayPlayButton = displayTunebuttonIfMidiExists(m_currentViewNumber);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            public void onPageScrollStateChanged(int state)
            {
            }

            public void onPageScrolled(int position, float offset, int offsetPixels)
            {
            }

            public void onPageSelected(int position)
            {
                m_shouldDisplayPlayButton = displayTunebuttonIfMidiExists(position);
                // Kept so the current item survives a state save.
                m_currentViewNumber = position;
                Log.v(LOGTAG, "m_currentViewNumber in listener set to " + m_currentViewNumber);
            }
        });


        // Hides the search box and play button a few seconds after the last touch.
        m_countdownTimer = new CountDownTimer(4000, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
            }

            public void onFinish()
            {
                // A focused search box stays visible so typing is not cut off.
                if (m_tuneSearchNumber.isShown() && !m_tuneSearchNumber.isFocused())
                {
                    m_tuneSearchNumber.setVisibility(View.INVISIBLE);
                }
                if (m_playTune.isShown())
                {
                    m_playTune.setVisibility(View.INVISIBLE);
                }
            }
        };

        m_playTune.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final Tunes tunes;
                if (m_relevantTunes && !m_psalm_meter.equals("all"))
                {
                    tunes = m_meterTunes;
                }
                else
                {
                    tunes = m_tunes;
                }

                Tune tune;
                // For determining the array key and thus retrieving the
                // Tune object we can be looking at whether the setting
                // is for single/split tunes - which is dependent on the
                // getCurrentItem as to which key to look at (tune or
                // page_tune)
                if (m_doubleTunesSplit)
                {
                    // With split double tunes each pager item is one image, so the index is an
                    // image number; otherwise it is a page number.
                    tune = tunes.getByImageNumber(pager.getCurrentItem());

                }
                else
                {
                    tune = tunes.getByPageNumber(pager.getCurrentItem());
                }

                // The button is visible only where displayTunebuttonIfMidiExists found a tune with
                // a midi at this item.
                int resourceID = tune.getMidiResourceId();
                Log.v(LOGTAG, "Playing midi resourceID" + resourceID);
                setupMediaPlayer(resourceID);
            }
        });

        pager.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        break;

                    case MotionEvent.ACTION_UP:
                        if (!m_tuneSearchNumber.isShown())
                        {
                            m_tuneSearchNumber.setVisibility(View.VISIBLE);
                        }

                        if (!m_playTune.isShown() && m_shouldDisplayPlayButton)
                        {
                            m_playTune.setVisibility(View.VISIBLE);
                        }
                        // Cancel then start restarts the hide countdown from this touch.
                        m_countdownTimer.cancel();
                        m_countdownTimer.start();
                        pressed = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        pressed = true;
                        break;
                }
                /*
                 * Return false so events can be passed to underlying
                 * views, if true the views below the layer won't
                 * receive the events!
                 */
                return false;
            }
        });

        m_tuneSearchNumber.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                Log.d(LOGTAG, "Searching for tune number " + s.toString());
                // Search for the item
                // If found, set that as the item.
                if (validateTuneSearch(s))
                {
                    // At this point, we need to search for the
                    // correct tune number and line up its festive glory
                    // on the viewpager.

                    // Get key for this number
                    String tuneNumber = m_tunes.getKeyByPartialName(s.toString());
                    // The key comes from the full list, then the active list is asked for it; a
                    // null from either leaves the pager where it is.
                    if (tuneNumber != null)
                    {
                        Tune tune;
                        final Tunes tunes;
                        if (m_relevantTunes && !m_psalm_meter.equals("all"))
                        {
                            tunes = m_meterTunes;
                        }
                        else
                        {
                            tunes = m_tunes;
                        }

                        tune = tunes.getByTuneName(tuneNumber);

                        if (tune != null)
                        {
                            if (m_doubleTunesSplit)
                            {
                                pager.setCurrentItem(tune.getImageNumber(), true);
                            }
                            else
                            {
                                pager.setCurrentItem(tune.getPageNumber(), true);
                            }
                        }
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start,
                    int before, int count)
            {
            }
        });

        return (result);
    }

    public void onButtonPressed(Uri uri)
    {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }

    private PagerAdapter buildAdapter()
    {
        return (new TuneAdapter(getActivity(), getChildFragmentManager(), m_tunes));
    }

    /**
     * Accepts digits only, with a value from 0 to 300: "300" and "0300" pass; "301", "-5" and ""
     * fail. Input too long to parse is caught and fails.
     */
    private boolean validateTuneSearch(Editable input)
    {
        // Accepts only whole numbers up to 300.
        boolean tuneFound = false;

        if (input != null)
        {
            String inputString = input.toString();

            if (!inputString.isEmpty() &&
                    inputString.matches("[0-9]+"))
            {
                try
                {
                    int number = Integer.parseInt(inputString);
                    if (number <= 300)
                    {
                        tuneFound = true;
                    }
                }
                catch (NumberFormatException e)
                {
                    // Too large to be a tune number.
                }
            }
        }

        return tuneFound;
    }

    /**
     * Shows the play button only if a tune sits at this index, it has a midi id other than -1 and
     * playback is enabled, and returns that same verdict. The index is an image number when
     * doubles are split, else a page number.
     */
    private boolean displayTunebuttonIfMidiExists(int pageNumber)
    {
        final Tunes tunes;
        boolean result = false;

        if (m_relevantTunes && !m_psalm_meter.equals("all"))
        {
            tunes = m_meterTunes;
        }
        else
        {
            tunes = m_tunes;
        }

        Tune tune;
        // For determining the array key and thus retrieving the
        // Tune object we can be looking at whether the setting
        // is for single/split tunes - which is dependent on the
        // getCurrentItem as to which key to look at (tune or
        // page_tune)
        if (m_doubleTunesSplit)
        {
            // Tune name can be acquired from current page
            tune = tunes.getByImageNumber(pageNumber);
        }
        else
        {
            tune = tunes.getByPageNumber(pageNumber);
        }

        if (tune != null)
        {
            // Don't display the midi button if its not available
            if (-1 != tune.getMidiResourceId() &&
                    m_tunePlaybackEnabled)
            {
                m_playTune.setVisibility(View.VISIBLE);
                result = true;
            }
            else
            {
                m_playTune.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            // This covers ministers/index tunes
            m_playTune.setVisibility(View.INVISIBLE);
        }
        return result;
    }

    /**
     * The same resource with a live player toggles pause. Anything else releases the old player
     * before creating the new one, so at most one player exists.
     */
    private void setupMediaPlayer(int resourceId)
    {
        // Toggle play/pause for the same midi, otherwise start the new one.
        if (m_currentMidires == resourceId && m_mp != null)
        {
            if (m_mp.isPlaying())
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

            if (m_mp != null)
            {
                m_mp.reset();
                m_mp.release();
                m_mp = null;
            }

            m_mp = MediaPlayer.create(getActivity(), resourceId);
            m_currentMidires = resourceId;
            m_mp.start();
        }
    }

    /**
     * Produces both spellings of the meter: "36d" and "36" each give withD "36d" and withoutD
     * "36".
     */
    private void conditionPsalmMeter(){
        if (m_psalm_meter.endsWith("d")){
            withD = m_psalm_meter;
            withoutD = m_psalm_meter.substring(0, m_psalm_meter.length() - 1);
        } else {
            withD = m_psalm_meter + "d";
            withoutD = m_psalm_meter;
        }
    }

    private void setupPsalmMeterArray(Tunes allTunesArray, Tunes meterTunesArray){

        /* allTunesArray and meterTunesArray are just referencing the original m_tunes and m_meterTunes objects*/

        /*
            Take the psalm meter, add all matching tunes from allTunesArray into meterTunesArray,
            for easy use in the viewpager.

            If the meter has a "d" on the end, only tunes with the "d" meter are added.
            If not, tunes with either the meter or the meter plus "d" are added.
         */

        conditionPsalmMeter();

        Log.v(LOGTAG, "conditionPsalmMeter came back with [" + withD + "] [" + withoutD + "]");
        // We must use getTotalImages instead of getTotal items to set up the pager.
        Tune currentTune;
        String[] tuneMeters;

        // Iterates by image number. setTune is called once per image and matching meter, keyed by
        // the tune's name.
        for (int i = 0; i < allTunesArray.getTotalImages(); i++){
            currentTune = allTunesArray.getByImageNumber(i);
            tuneMeters = currentTune.getMeter().split(",");

            // Iterate over available meters.
            for (String meter: tuneMeters){

                if (m_psalm_meter.endsWith("d")) {
                    if (meter.equals(withD)){
                        // Add tune
                        meterTunesArray.setTune(currentTune.getName(), currentTune);
                    }
                } else {
                    if (meter.equals(withD) || meter.equals(withoutD)){
                        meterTunesArray.setTune(currentTune.getName(), currentTune);
                    }

                }
            }
        }
    }

    /**
     * Unset preferences all count as false. This needs m_adapter, so it may only run after
     * onCreate.
     */
    private void setupPreferences(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        m_tunePlaybackEnabled = sharedPref.getBoolean("pref_tune_playback", false);
        m_doubleTunesSplit = sharedPref.getBoolean("pref_separate_double_tunes", false);
        m_relevantTunes = sharedPref.getBoolean("pref_relevant_tunes", false);
        // Keeps the adapter's item layout in step with the image/page lookup rule used here.
        m_adapter.setDoubleTunePreference(m_doubleTunesSplit);
    }

}
