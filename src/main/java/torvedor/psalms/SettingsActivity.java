/*
 * Applies the saved theme, then fills the content area with a single preference fragment that
 * inflates the screen the other activities read.
 */
package torvedor.psalms;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBarActivity;

/**
 * Shows the preferences of xml/pref_general, which the other screens read from the default
 * shared preferences.
 */
public class SettingsActivity extends ActionBarActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate builds the window from it.
		ThemeManager.setActivityTheme(this);
		super.onCreate(savedInstanceState);

		// On recreation the framework restores the fragment, and adding it again would stack a
		// second copy.
		if (savedInstanceState == null)
		{
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsFragment())
					.commit();
		}
	}

	public static class SettingsFragment extends PreferenceFragment
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_general);
		}
	}
}
