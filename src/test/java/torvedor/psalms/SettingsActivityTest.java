/*
 * Robolectric tests of settings and of the code that reads them. The settings screen opens from
 * each screen's menu, and its changes reach the psalm screen. A theme change makes each screen
 * finish and start again on return. The password dialog answers every entry with a toast and
 * leaves authentication needed. ThemeManager maps the two known theme names to styles and font
 * colours, and the helpers open settings, pick a theme through its ListPreference and answer the
 * dialog.
 */
package torvedor.psalms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
	@Test
	public void settingsOpenFromEachMenuAndWhatChangesThereIsRead()
	{
		Screens.setPreference("pref_tune_playback", true);
		for (Activity screen : new Activity[] {Screens.openPsalm("23"), Screens.openFullPsalm("23"), searchScreen()})
		{
			// Each screen's settings item must start SettingsActivity; next() checks the class.
			shadowOf(screen).clickMenuItem(R.id.action_settings);
			Screens.next(screen, SettingsActivity.class);
		}

		MainActivity main = Screens.mainScreen();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		SettingsActivity settings = Screens.next(main, SettingsActivity.class);
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		// The preference list is expected to hold six rows.
		assertEquals(6, list.getAdapter().getCount());
		// Tapping "Show tunes" turns it on, and the psalm screen then shows the tunes pane.
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		assertEquals(View.VISIBLE, Screens.openPsalm("23").findViewById(R.id.tuneFragmentContainer).getVisibility());
	}

	@Test
	public void themeChangeRestartsTheMainScreenDarkThenLight()
	{
		MainActivity main = Screens.mainScreen();
		// setThemeInSettings writes the shared preference and leaves main paused.
		setThemeInSettings(main, "DarkTheme");
		// On resume main sees the new theme, finishes and is started again.
		main = restarted(main);
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.button_choice_title)).getCurrentTextColor());
		// The split grid is tapped directly; performItemClick does not need the grid to be shown.
		Screens.tapGridItem(main, R.id.gridviewMain, "23");
		PsalmActivity psalm = Screens.next(main, PsalmActivity.class);
		assertTrue(Screens.psalmHtml(psalm).contains("body{color:white;}"));

		setThemeInSettings(main, "LightTheme");
		main = restarted(main);
		assertEquals(Color.BLACK, ((TextView) main.findViewById(R.id.button_choice_title)).getCurrentTextColor());
	}

	@Test
	public void themeChangeRestartsTheOtherScreensToo()
	{
		PsalmActivity psalm = Screens.openPsalm("23");
		psalm.findViewById(R.id.precentor_button).performClick();
		// Building the precentor screen consumes the psalm's queued start, so the loop later finds
		// the psalm's restart as its next start.
		Activity[] screens = {psalm, Screens.openFullPsalm("23"), searchScreen(), Screens.next(psalm, PrecentActivity.class)};
		// Each was started light; the precentor screen has no menu, so the theme is set directly.
		for (Activity screen : screens)
		{
			Screens.leave(screen);
			// Every screen was created light, so each sees a change when it resumes.
			Screens.setPreference(ThemeManager.KEY_GENERAL_THEME, "DarkTheme");
			Screens.returnTo(screen);
			// The class name labels the screen that fails.
			assertTrue(screen.getLocalClassName(), screen.isFinishing());
			// The restart must be a new start of the same class.
			Screens.next(screen, screen.getClass());
		}
	}

	@Test
	public void passwordDialogRefusesEveryEntry()
	{
		MainActivity main = Screens.mainScreen();
		// Empty text gives the empty-entry toast.
		assertEquals("Please enter a password", answerPasswordDialog(main, "", DialogInterface.BUTTON_POSITIVE));
		// authNeeded stays true after every answer.
		assertTrue(main.authNeeded());
		assertEquals("Wrong password", answerPasswordDialog(main, "secret", DialogInterface.BUTTON_POSITIVE));
		assertTrue(main.authNeeded());

		// Clearing recorded toasts lets the count show that Cancel made none.
		ShadowToast.reset();
		answerPasswordDialog(main, "secret", DialogInterface.BUTTON_NEGATIVE);
		// Cancel must dismiss the dialog.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(main.authNeeded());
	}

	@Test
	public void themeManagerKnowsTwoThemesAndLeavesAnyOtherValueAlone()
	{
		// Each case pairs a theme value with its expected font colour: black for the light theme
		// only, white for the dark theme and for an unknown value such as Sepia.
		String[][] cases = {{"LightTheme", "black"}, {"DarkTheme", "white"}, {"Sepia", "white"}};
		// The unknown value expects id 0, meaning no style was recorded.
		int[] themes = {R.style.LightTheme, R.style.DarkTheme, 0};
		for (int i = 0; i < cases.length; i++)
		{
			Screens.setPreference(ThemeManager.KEY_GENERAL_THEME, cases[i][0]);
			// A one-element array lets the anonymous class write the recorded id.
			final int[] applied = {0};
			// The wrapper records the style id instead of applying it, so setActivityTheme can be
			// checked without an activity.
			ContextWrapper context = new ContextWrapper(RuntimeEnvironment.getApplication())
			{
				@Override
				public void setTheme(int resid)
				{
					applied[0] = resid;
				}
			};
			ThemeManager.setActivityTheme(context);
			assertEquals(cases[i][0], themes[i], applied[0]);
			assertEquals(cases[i][0], cases[i][1], ThemeManager.getCurrentFontColour(context));
		}
	}

	private static Activity searchScreen()
	{
		MainActivity main = Screens.mainScreen();
		shadowOf(main).clickMenuItem(R.id.action_search);
		return Screens.next(main, SearchActivity.class);
	}

	/** Opens settings from the screen's menu and picks the colour scheme there, leaving the screen. */
	private static void setThemeInSettings(Activity screen, String theme)
	{
		shadowOf(screen).clickMenuItem(R.id.action_settings);
		SettingsActivity settings = Screens.next(screen, SettingsActivity.class);
		// The preference fragment sits in the framework fragment manager under the content id, not
		// in the support manager.
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		((ListPreference) fragment.findPreference("pref_colourscheme")).setValue(theme);
		// Pausing the screen afterwards lets its next resume notice the change.
		Screens.leave(screen);
	}

	/** Returns to the screen, which finishes and starts itself again. */
	private static MainActivity restarted(MainActivity main)
	{
		Screens.returnTo(main);
		assertTrue(main.isFinishing());
		return Screens.next(main, MainActivity.class);
	}

	/** Shows the dialog as checkPassword does, answers it and returns the message shown. */
	private static String answerPasswordDialog(MainActivity main, String password, int button)
	{
		main.checkPassword();
		// checkPassword shows the dialog through a transaction that runs only when the looper
		// idles.
		Screens.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		dialog.getButton(button).performClick();
		// The looper runs the click's queued work before the latest toast is read.
		Screens.idle();
		return ShadowToast.getTextOfLatestToast();
	}
}
