/*
 * Builds two psalm catalogues from resource field names read by reflection and lets the user pick
 * from either in a grid. Raw resources named psm... become split-leaf psalms keyed by their number
 * part, with an optional meter. Drawables named fullpsm_... become full-page psalms with a tune
 * number and a page number, and extra pages are stored under name_page keys. The buttons toggle
 * which of the two grids is visible. A click sends the chosen psalm to PsalmActivity, or sends all
 * its page ids in order to FullPsalmActivity. The main catalogue reaches the search screen through
 * DataHolder, and a theme change seen in onResume restarts the activity.
 */
package torvedor.psalms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends ActionBarActivity {

    /**
     * Intent extra keys shared with the psalm activities; FullPsalmActivity reads PSALM_NAME and
     * TUNE_NUMBER.
     */
    public static final String PSALM_NAME = "intent_psalm_name";
    public static final String PSALM_METER = "intent_psalm_meter";
    public static final String TUNE_NUMBER = "intent_tune_number";
    private static final String LOGTAG = "MainActivity";
    /**
     * Instance fields, so each new activity instance gets new Psalms objects and fills them in
     * onCreate.
     */
    public final Psalms mainPsalms = new Psalms();
    public final Psalms fullPagePsalms = new Psalms();

	private ArrayAdapter<String> m_mainPsalmsAdapter;
    private ArrayAdapter<String> m_fullPsalmsAdapter;
	private GridView m_gridviewMain;
	private GridView m_gridviewFull;
	private TextView m_choiceTitleText;
	private String oldthemePreference;
    Intent starterIntent;
	public static final String OLD_THEME_PREF = "";
    /**
     * Preference key read by authNeeded, which treats a missing value as true.
     */
    public static final String KEY_AUTH_NEEDED = "pref_auth";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // With readAgain false, the defaults from pref_general are applied only if they have not
        // been applied before, so user choices are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);

        // Set theme
        ThemeManager.setActivityTheme(this);
        oldthemePreference = ThemeManager.getCurrentTheme(this);

        starterIntent = getIntent(); // Keep this for restarting on theme change.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

		// Set title to "Choose Psalm Type"
		m_choiceTitleText = (TextView) findViewById(R.id.button_choice_title);
        m_choiceTitleText.setText("Choose Psalm Type");

        // Set the title colour to match the theme
        switch (ThemeManager.getCurrentTheme(this)) {
            case "LightTheme":
                m_choiceTitleText.setTextColor(Color.BLACK);
                break;
            case "DarkTheme":
                m_choiceTitleText.setTextColor(Color.WHITE);
                break;
            default:
                break;
        }

        // Populate the psalms hashmap
        if (mainPsalms.empty()) {
			// getFields returns the public fields of R.raw, one per raw resource, and their names
			// carry the psalm number and meter.
			Field[] fields = R.raw.class.getFields(); 
			// Groups: 1 is whitespace, always empty for a Java field name; 2 is the psalm number
			// with optional letters and digits; 3 is the rest after any underscores, the meter.
			// For psm23_c_m, group 2 is "23" and group 3 is "c_m", stored as meter "cm".
			Pattern pattern = Pattern.compile("psm(\\s*)(\\d+[a-z]*[a-z]*\\d*[a-z]*)_*(.*)");

			String raw_name;
			String parsedname; // This is the name of the Psalm without the "psm" and any underscores
			for (int i = 0; i < fields.length; i++ ) {
				raw_name = fields[i].getName();
				// Parse name of psalm
				Matcher matcher = pattern.matcher(raw_name);

				if (matcher.find()) {
					Psalm psalm = new Psalm();
					// Replacing the whole match with group 2 gives the bare name, e.g. psm23_c_m
					// becomes "23".
					parsedname = raw_name.replaceAll(pattern.toString(), "$2");
                    Log.d(LOGTAG, "parsedname is " + parsedname);
                    try {
                        // The field is static, so getInt ignores the object passed to it.
                        psalm.setResourceId(fields[i].getInt(fields[i]));
                    } catch (IllegalAccessException iae) {
                        continue;
                    }
					Log.d(LOGTAG, "Psalm[" + (matcher.group(1).isEmpty() ? "" : matcher.group(1)) +
							"], Name[" + (matcher.group(2).isEmpty() ? "" : matcher.group(2)) +
							"], Meter[" + (matcher.group(3).isEmpty() ? "" : matcher.group(3)) + "]");
					if (!matcher.group(3).isEmpty()) {
						psalm.setMeter(matcher.group(3).replace("_", ""));
					}
					mainPsalms.setPsalm(parsedname, psalm);
				}
			}
            // Sort the hashmap. Should preserve the order in the gridview now.
			mainPsalms.sort();
		}
		// Populate the full page psalms hashmap
		if (fullPagePsalms.empty()) {
			Log.d(LOGTAG, "Populating fullPsalms");
	        R.drawable dr_res = new R.drawable();
	    	Field[] fields = R.drawable.class.getDeclaredFields();
	    	// Groups: 1st is the Psalm, 2nd the tune number, 3rd the page, 4th the meter.
	    	Pattern pattern = Pattern.compile("fullpsm_(\\d+[abc]*)_(\\d+)_*(\\d*)_*m*(.*)");


	    	for (int i = 0; i < fields.length; i++) {
	    		String raw_name = fields[i].getName();
                Matcher matcher = pattern.matcher(raw_name);

                if (matcher.find()) {
	    			// Get the resource ID for this resource
	    			Psalm psalm = new Psalm();

	    			int resource_id;
	    	        try {      
	    	            resource_id = fields[i].getInt(dr_res);
	    	        }
	    	        catch (Exception ex) {
	    	            continue;
	    	        }
	    	        psalm.setResourceId(resource_id);

	    	        if (!matcher.group(2).isEmpty()) {
	    	        	psalm.setTuneNumber(Integer.parseInt(matcher.group(2)));
	    	        }
	    	        if (!matcher.group(3).isEmpty()) {
	    	        	psalm.setPageNumber(Integer.parseInt(matcher.group(3)));
	    	        	// Later pages are stored under keys like "23_2", the form the full-page
	    	        	// click handler looks up when collecting pages.
	    	        	fullPagePsalms.setPsalm(matcher.group(1)+"_"+matcher.group(3), psalm, false);
	    	        	// however still need to add the psalm name to the array.
	    	        	fullPagePsalms.addPsalmName(matcher.group(1));
                    }
	    	        else {
	    	        	// A name without page digits is page 1 and is stored under the bare psalm
	    	        	// name, which the click handler reads first.
	    	        	psalm.setPageNumber(1);
	    	        	// The psalm should be set up normally and the item automatically added to the array
		                fullPagePsalms.setPsalm(matcher.group(1), psalm);
	    	        }
	    	        
	    	        Log.d(LOGTAG, "Adding full page Psalm " + matcher.group(1));
	    			Log.d(LOGTAG, "Psalm[" + (matcher.group(1).isEmpty() ? "" : matcher.group(1)) +
							"], Tune[" + (matcher.group(2).isEmpty() ? "" : matcher.group(2)) +
							"], Page[" + (matcher.group(3).isEmpty() ? "" : matcher.group(3)) +
							"], meter[" + (matcher.group(4).isEmpty() ? "" : matcher.group(4)) + "]");
                }
	    	}
	    	fullPagePsalms.sort();
		}

        // setup/populate view
        setupGridview();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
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
            case R.id.action_search:
                openSearch();
                returnval = true;
                break;
	        default:
	            returnval = super.onOptionsItemSelected(item);
				break;
        }
        return returnval;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(OLD_THEME_PREF, oldthemePreference);
    }

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		oldthemePreference = savedInstanceState.getString(OLD_THEME_PREF);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check theme pref. Do we need to change and then activate them?
        String newthemePreference = ThemeManager.getCurrentTheme(this);
        Log.d(LOGTAG, "Old Theme preference is: " + oldthemePreference + "New theme preference is: " + newthemePreference);
        // Finishing and starting the saved intent recreates the screen under the new theme, as in
        // FullPsalmActivity.
        if (!newthemePreference.equals(oldthemePreference)) {
	    	// The theme pref has changed. Kill this activity and restart.
            Log.d(LOGTAG, "Setting theme to " + newthemePreference);
	    	finish();
	    	startActivity(starterIntent);
	    	
	    	// Now for set theme and set the layout.
	 	    ThemeManager.setActivityTheme(this);
            setContentView(R.layout.activity_main);
	    }
    }

    private void setupGridview() {
        // Each grid shows the name list of its catalogue, so both catalogues must be built before
        // this runs.
        m_mainPsalmsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mainPsalms.getPsalmNameArray());
        m_fullPsalmsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, fullPagePsalms.getPsalmNameArray());

        m_gridviewMain = (GridView) findViewById(R.id.gridviewMain);
        m_gridviewFull = (GridView) findViewById(R.id.gridviewFull);

        // Set adapters. Done once now as I will just toggle visibility on switch of displayed psalm.
        m_gridviewMain.setAdapter(m_mainPsalmsAdapter);
        m_gridviewFull.setAdapter(m_fullPsalmsAdapter);

        /** defined OnItemClickListener */
        final Intent mainPsalmsIntent = new Intent(this, PsalmActivity.class);

        // This intent and mainPsalmsIntent are created once and reused for every click; each click
        // overwrites every extra it sets, so no value carries over from an earlier click.
        final Intent fullPagePsalmsIntent = new Intent(this, FullPsalmActivity.class);
        m_gridviewMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.d(LOGTAG, id + " has been pressed");
                // For an ArrayAdapter the item id equals the position, so it indexes the same name
                // list the adapter shows.
                String name = mainPsalms.getNameByIndex((int) id);
                Psalm psalm = mainPsalms.getByPsalmName(name);
                String meter = psalm.getMeter();
                int rawResourceId = psalm.getResourceId();

                if (meter != null) {
                    mainPsalmsIntent.putExtra(MainActivity.PSALM_METER, meter);
                } else {
                    mainPsalmsIntent.putExtra(MainActivity.PSALM_METER, "all");
                }
                Log.d(LOGTAG, "Psalm id is " + rawResourceId);

                mainPsalmsIntent.putExtra(MainActivity.PSALM_NAME, name);
                mainPsalmsIntent.putExtra("FILE_DESCRIPTOR", rawResourceId);
                startActivity(mainPsalmsIntent);
            }
        });

        m_gridviewFull.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.d(LOGTAG, id + " has been pressed");
                String name = fullPagePsalms.getNameByIndex((int) id);
                List<Integer> array = new ArrayList<>();
                boolean finished = false;
                // Page 1 lives under the bare name, so suffixes start at 2.
                int i = 2;

                Psalm psalmForArray = fullPagePsalms.getByPsalmName(name);
                // The tune number is taken from page 1.
                int tuneNumber = psalmForArray.getTuneNumber();

                // Collect the resource ids of all pages: name, name_2, name_3, ...
                while (!finished) {
                    // The loop stops at the first missing key: with pages 23, 23_2 and 23_3
                    // present and 23_4 absent, the list holds three ids, while a gap at 23_2 would
                    // hide 23_3.
                    if (psalmForArray != null) {
                        array.add(psalmForArray.getResourceId());
                    }
                    else {
                        finished = true;
                    }
                    psalmForArray = fullPagePsalms.getByPsalmName(name + "_" + i);
                    i++;
                }

                // The cast holds because array was created as an ArrayList.
                fullPagePsalmsIntent.putIntegerArrayListExtra("resourceIds", (ArrayList<Integer>) array);

                fullPagePsalmsIntent.putExtra(MainActivity.PSALM_NAME, name);
                // FullPsalmActivity matches this number against its t_ raw resources to decide
                // whether to offer playback.
                fullPagePsalmsIntent.putExtra(MainActivity.TUNE_NUMBER, tuneNumber);
                startActivity(fullPagePsalmsIntent);
            }
        });
    }

    /**
     * Shows the password dialog.
     **/
    public void checkPassword(){
        DialogFragment newFragment = new PasswordDialogFragment();
        newFragment.show(getSupportFragmentManager(), "password");
    }

    // Handlers for clicks on the Leaf psalms and Full page psalms buttons
    public void showMainPsalms(View view){
        // Only visibility changes; both grids keep the adapters and listeners set in
        // setupGridview.
        m_gridviewFull.setVisibility(View.GONE);
        m_gridviewMain.setVisibility(View.VISIBLE);
        m_choiceTitleText.setText("Split leaf Psalms");
    }

    public void showFullPsalms(View view) {
        m_gridviewMain.setVisibility(View.GONE);
        m_gridviewFull.setVisibility(View.VISIBLE);
        m_choiceTitleText.setText("Full Page Psalms");
    }

    public void openSearch() {

        Intent intent = new Intent(this, SearchActivity.class);

        // Pass the main Psalms to the search activity via the
        // DataHolder singleton.
        DataHolder.getInstance().setData(mainPsalms);

        startActivity(intent);
    }

    public void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    public boolean authNeeded() {
        // Return the value of KEY_AUTH_NEEDED from the default shared preferences
        return (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_AUTH_NEEDED, true));
    }
}
