/*
 * Screen that looks up a psalm by the name typed into a search box and opens it in PsalmActivity.
 * On create it applies the saved theme, keeps the intent that started it and takes the shared
 * Psalms data from DataHolder. An exact name match launches the psalm at once. Otherwise a pattern
 * search fills a clickable list of near matches, and each item launches the same way. The theme
 * name read at create time survives state saves and is compared on every resume; a change
 * relaunches the screen from its original intent so the new theme applies.
 */
package torvedor.psalms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SearchActivity extends ActionBarActivity
{
    /**
     * Bundle key under which the theme name read at create time is saved and restored.
     */
    public static final String OLD_THEME_PREF = ""; // The Saved Instance State key.
    private static final String LOGTAG        = "SearchActivity";
    private TextView m_searchText;
    private Psalms mainPsalms;
    private String m_searchItem;

    Intent starterIntent; // Used to relaunch the activity if the theme changes.
    private String oldthemePreference; // Used to track theme changes.

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set either DarkTheme or LightTheme according to the current preference.
        // Needs to be done before setContentView() and before super.onCreate()
        ThemeManager.setActivityTheme(this);
        // Recorded after the theme is applied so onResume can detect a preference change made
        // while another screen, such as SettingsActivity, was in front.
        oldthemePreference = ThemeManager.getCurrentTheme(this);

        starterIntent = getIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Shared Psalms instance, used by both the exact lookup and the pattern search.
        mainPsalms = DataHolder.getInstance().getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if(id == R.id.action_settings)
        {
            openSettings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so a recreated screen, for example after rotation, keeps comparing against the
        // theme it was first shown with.
        outState.putString(OLD_THEME_PREF, oldthemePreference);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the restored value replaces the one read there.
        oldthemePreference = savedInstanceState.getString(OLD_THEME_PREF);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        String newthemePreference = ThemeManager.getCurrentTheme(this);

        Log.d(LOGTAG,
                "Old Theme preference is: " + oldthemePreference +
                        "New theme preference is: " + newthemePreference);

        // Any difference, such as "LightTheme" remembered and "DarkTheme" now stored, ends this
        // instance and starts a fresh one from starterIntent, whose onCreate applies the new theme
        // before inflating the layout.
        if(!newthemePreference.equals(oldthemePreference))
        {
            Log.d(LOGTAG, "Setting theme to " + newthemePreference);
            finish();
            startActivity(starterIntent);
            ThemeManager.setActivityTheme(this);
            setContentView(R.layout.activity_search);
        }
    }

    public void searchForPsalm(View view)
    {
        m_searchItem = ((EditText) findViewById(R.id.EditText_Search))
                .getText()
                .toString();

        m_searchText = (TextView) (findViewById(R.id.TextView_Search_Option));
        Intent intent = new Intent(this, PsalmActivity.class);
        final ArrayList<String> searchResults = new ArrayList<String>();

        Log.d(LOGTAG, "Searched string is  " + m_searchItem + ".");

        // On an exact name hit, the meter, name and raw resource id go to PsalmActivity and no
        // list is built from results.
        if(mainPsalms.psalmExists(m_searchItem))
        {
            Log.d(LOGTAG, "Searched string \"" + m_searchItem + "\" found");
            Psalm psalm = mainPsalms.getByPsalmName(m_searchItem);
            int rawResourceId = psalm.getResourceId();
            String meter = psalm.getMeter();
            // A psalm with no meter is sent as "all", the value TuneFragment checks its meter
            // argument against to skip meter filtering.
            if(meter != null)
            {
                intent.putExtra("intent_psalm_meter", meter);
            }
            else
            {
                intent.putExtra("intent_psalm_meter", "all");
            }
            Log.d(LOGTAG, "Psalm id is " + rawResourceId);
            intent.putExtra("intent_psalm_name", m_searchItem);
            intent.putExtra("FILE_DESCRIPTOR", rawResourceId);
            startActivity(intent);
        }
        else if(searchForAlternatives(m_searchItem, searchResults))
        {
            // For example, three matches for "23" display: 3 results for "23".
            m_searchText.setText(searchResults.size() +
                    " results for \"" + m_searchItem + '"');
            // A theme name other than these two matches no case and keeps the view's existing
            // colour.
            switch(ThemeManager.getCurrentTheme(this))
            {
                case "LightTheme":
                    m_searchText.setTextColor(Color.parseColor("#00611C"));
                    break;
                case "DarkTheme":
                    m_searchText.setTextColor(Color.GREEN);
                    break;
            }
        }
        else
        {
            m_searchText.setText("Psalm not found");
            m_searchText.setTextColor(Color.RED);
            Log.d(LOGTAG, "Can't find string \"" + m_searchItem + '"');
        }
        // The list is rebuilt on every search; after an exact hit searchResults is empty, which
        // clears any list from an earlier search.
        ListAdapter listadapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_list_item_1, searchResults);

        ListView psalmListView = (ListView) findViewById(R.id.searchList);
        psalmListView.setAdapter(listadapter);
        psalmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id)
            {
                // ArrayAdapter reports an item's position as its id, so this indexes searchResults
                // directly.
                String name = searchResults.get((int) id);
                Psalm psalm = mainPsalms.getByPsalmName(name);
                int rawResourceId = psalm.getResourceId();
                String meter = psalm.getMeter();
                if(meter != null)
                {
                    // The same intent object serves every click, so each click overwrites these
                    // three extras before launching.
                    intent.putExtra("intent_psalm_meter", meter);
                }
                else
                {
                    intent.putExtra("intent_psalm_meter", "all");
                }
                intent.putExtra("intent_psalm_name", name);
                intent.putExtra("FILE_DESCRIPTOR", rawResourceId);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns whatever Psalms.searchForPattern reports, with matches left in searchResults; for
     * "23" the regex accepts "23", "23b" and "23x2a", and quoting keeps a typed "." or "*"
     * literal.
     */
    public boolean searchForAlternatives(
            String searchItem,
            ArrayList<String> searchResults)
    {
        // Match the search item, taken literally, followed by optional letter/number suffixes.
        String pattern = Pattern.quote(searchItem) + "[abc]*[a-z]*\\d*[a-z]*";

        // Cleared so the list holds only this search's matches, whatever the caller passed in.
        searchResults.clear();

        return mainPsalms.searchForPattern(pattern, searchResults);
    }

    public void openSettings()
    {
        Intent i = new Intent(this, SettingsActivity.class);
        startActivity(i);
    }
}
