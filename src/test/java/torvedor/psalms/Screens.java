package torvedor.psalms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers that reach the screens as a user would, from MainActivity.
 */
final class Screens
{
	private Screens()
	{
	}

	static void setPreference(String key, Object value)
	{
		android.content.SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean)
		{
			editor.putBoolean(key, (Boolean) value);
		}
		else
		{
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	static MainActivity mainScreen()
	{
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static Button button(Activity activity, String text)
	{
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
		{
			if (view instanceof Button)
			{
				return (Button) view;
			}
		}
		throw new AssertionError("No button " + text);
	}

	/** Starts the activity that the given one asked for last, checking that it is of that type. */
	static <T extends Activity> T next(Activity from, Class<T> type)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The page that the psalm screen's WebView was given. */
	static String psalmHtml(PsalmActivity psalm)
	{
		return shadowOf((WebView) psalm.findViewById(R.id.psalm_fragment)).getLastLoadData().data;
	}

	static void tapGridItem(Activity main, int gridId, String name)
	{
		GridView grid = (GridView) main.findViewById(gridId);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
		{
			if (grid.getAdapter().getItem(i).equals(name))
			{
				grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("No grid item " + name);
	}

	static PsalmActivity openPsalm(String name)
	{
		MainActivity main = mainScreen();
		button(main, "Split leaf Psalms").performClick();
		tapGridItem(main, R.id.gridviewMain, name);
		return next(main, PsalmActivity.class);
	}

	static FullPsalmActivity openFullPsalm(String name)
	{
		MainActivity main = mainScreen();
		button(main, "Full Page Psalms").performClick();
		tapGridItem(main, R.id.gridviewFull, name);
		return next(main, FullPsalmActivity.class);
	}

	/** Leaves the screen: the activity and its fragments are paused. */
	static void leave(Activity activity)
	{
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
	}

	/** Comes back to the screen: the activity and, once the looper has run, its fragments resume. */
	static void returnTo(Activity activity)
	{
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		idle();
	}

	/** Builds the screen again from what it saved, as after a rotation. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T recreate(T activity)
	{
		Bundle saved = new Bundle();
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, saved);
		return Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(saved).get();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Registers the raw midis with ShadowMediaPlayer, the stand-in for the audio device, and
	 * returns the list that collects every player created from now on.
	 */
	static List<MediaPlayer> players(int... rawIds)
	{
		for (int id : rawIds)
		{
			ShadowMediaPlayer.addMediaInfo(source(id), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
	}

	/**
	 * Taps twice: the first tap must play the raw midi in a new player, the second pause it.
	 * Returns that player.
	 */
	static MediaPlayer playThenPause(Runnable tap, List<MediaPlayer> players, int rawId)
	{
		tap.run();
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(source(rawId), sourceOf(player));
		assertTrue(player.isPlaying());
		tap.run();
		assertFalse(player.isPlaying());
		return player;
	}

	static DataSource source(int rawId)
	{
		return DataSource.toDataSource("android.resource://torvedor.psalms/" + rawId);
	}

	static DataSource sourceOf(MediaPlayer player)
	{
		return shadowOf(player).getDataSource();
	}

	static ShadowMediaPlayer.State stateOf(MediaPlayer player)
	{
		return shadowOf(player).getState();
	}
}
