/*
 * Robolectric tests of the split-leaf psalm screen and its tune pager, plus direct checks on Tunes
 * and Commonfunctions. The screen is reached as a user would, through Screens. Preferences set
 * beforehand decide whether the tunes pane shows, whether double tunes are split into separate
 * items, whether only tunes of the psalm's meter are listed, and whether a play button appears.
 * The pages helper turns each pager item's image ids back into short tune names, so a whole pager
 * compares as one string.
 */
package torvedor.psalms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PsalmActivityTest
{
	@Test
	public void psalmTextIsShownInTheThemesColour()
	{
		PsalmActivity psalm = Screens.openPsalm("23");
		// The title is "Psalm " followed by the activity's own lookup of the name.
		assertEquals("Psalm " + psalm.getPsalmTitle("23"), psalm.getSupportActionBar().getTitle());
		String html = Screens.psalmHtml(psalm);
		// By default the HTML given to the WebView carries the light theme's black text.
		assertTrue(html.contains("body{color:black;}"));
		assertTrue(html.contains("<h3>Psalm 23</h3>"));

		Screens.setPreference("pref_colourscheme", "DarkTheme");
		// A screen opened after switching to the dark scheme picks up white text.
		assertTrue(Screens.psalmHtml(Screens.openPsalm("23")).contains("body{color:white;}"));
	}

	@Test
	public void tunesPaneFollowsThePreferenceAndPagesThroughTheTunes()
	{
		PsalmActivity psalm = Screens.openPsalm("23");
		assertEquals(View.GONE, psalm.findViewById(R.id.tuneFragmentContainer).getVisibility());

		// Turned on in settings while the screen is left, the tunes show on coming back.
		Screens.setPreference("pref_tunes", true);
		Screens.leave(psalm);
		Screens.returnTo(psalm);
		// isShown needs the pager and every ancestor to be visible, so this also proves the
		// container was turned on.
		assertTrue(pager(psalm).isShown());

		psalm = Screens.openPsalm("23");
		assertEquals(View.VISIBLE, psalm.findViewById(R.id.tuneFragmentContainer).getVisibility());
		// Double tune 7 shares one page as 7_1+7_2, so four pages hold five images.
		assertEquals("7_1+7_2 | 12 | 22 | 40", pages(psalm));

		Screens.setPreference("pref_separate_double_tunes", true);
		// Split, each half is its own item, which gives five items.
		assertEquals("7_1 | 7_2 | 12 | 22 | 40", pages(Screens.openPsalm("23")));
	}

	@Test
	public void restoredWithoutItsTuneFragmentTheScreenMakesANewOne()
	{
		Screens.setPreference("pref_tunes", true);
		Bundle saved = new Bundle();
		// The bundle holds the theme key but no fragment state, so restoring finds no tune
		// fragment to reuse.
		saved.putString(PsalmActivity.OLD_THEME_PREF, "LightTheme");
		// The intent is taken from a screen opened the usual way, so it carries the psalm extras.
		PsalmActivity psalm = Robolectric.buildActivity(PsalmActivity.class, Screens.openPsalm("23").getIntent()).setup(saved).get();
		assertEquals("7_1+7_2 | 12 | 22 | 40", pages(psalm));
	}

	@Test
	public void relevantTunesAreThoseOfThePsalmsMeter()
	{
		Screens.setPreference("pref_tunes", true);
		Screens.setPreference("pref_relevant_tunes", true);
		// The expected tunes differ by psalm: 23 lists 7, 12 and 22, 119a only 7, 100 only 40, and
		// 150 all four.
		assertEquals("7_1+7_2 | 12 | 22", pages(Screens.openPsalm("23")));
		assertEquals("7_1+7_2", pages(Screens.openPsalm("119a")));
		assertEquals("40", pages(Screens.openPsalm("100")));
		assertEquals("7_1+7_2 | 12 | 22 | 40", pages(Screens.openPsalm("150")));
	}

	@Test
	public void tuneSearchMovesThePagerToTheTune()
	{
		Screens.setPreference("pref_tunes", true);
		PsalmActivity psalm = Screens.openPsalm("23");
		EditText search = (EditText) psalm.findViewById(R.id.EditText_Tune);
		ViewPager pager = pager(psalm);

		search.setText("22");
		// With 7_1+7_2 on page 0, tune 22 is on page 2.
		assertEquals(2, pager.getCurrentItem());
		// Text that is not a number, a number with no tune, empty text and a tune missing from the
		// list must all leave the pager where it is.
		for (String refused : new String[] {"abc", "301", "", "5"})
		{
			search.setText(refused);
			assertEquals(refused, 2, pager.getCurrentItem());
		}
		search.setText("7");
		// Searching for 7 finds the double tune's shared page.
		assertEquals(0, pager.getCurrentItem());

		Screens.setPreference("pref_separate_double_tunes", true);
		psalm = Screens.openPsalm("23");
		((EditText) psalm.findViewById(R.id.EditText_Tune)).setText("22");
		// Split, 7_1 and 7_2 take items 0 and 1, which pushes 22 to item 3.
		assertEquals(3, pager(psalm).getCurrentItem());
	}

	@Test
	public void playButtonPlaysTheTunesMidi()
	{
		Screens.setPreference("pref_tunes", true);
		View play = Screens.openPsalm("23").findViewById(R.id.ImageButton_Play_Tune);
		// Showing tunes is not enough; the button stays hidden until playback is on as well.
		assertEquals(View.INVISIBLE, play.getVisibility());

		Screens.setPreference("pref_tune_playback", true);
		// Only tunes 7 and 22 have midis registered here.
		List<MediaPlayer> players = Screens.players(R.raw.t_7, R.raw.t_22);
		PsalmActivity psalm = Screens.openPsalm("23");
		play = psalm.findViewById(R.id.ImageButton_Play_Tune);
		ViewPager pager = pager(psalm);
		String shown = "";
		for (int page = 0; page < 4; page++)
		{
			pager.setCurrentItem(page);
			shown += play.getVisibility() == View.VISIBLE ? "+" : "-";
		}
		// The button is expected on pages 0 (tune 7) and 2 (tune 22) and hidden on 12 and 40.
		assertEquals("+-+-", shown);

		pager.setCurrentItem(2);
		MediaPlayer player = Screens.playThenPause(play::performClick, players, R.raw.t_22);
		Screens.leave(psalm);
		assertEquals(ShadowMediaPlayer.State.END, Screens.stateOf(player));
	}

	@Test
	public void tunePositionsPairDoubleTunesOnOnePage()
	{
		Tunes tunes = new Tunes();
		for (String name : new String[] {"12", "7_2", "3", "7_1"})
		{
			Tune tune = new Tune();
			// A name with an underscore becomes a double tune, any other a single one.
			tune.setTuneType(name.contains("_") ? Tune.TuneType.DOUBLE : Tune.TuneType.SINGLE);
			tunes.setTune(name, tune);
		}
		// Called once all tunes are set, so that every tune gets its position.
		tunes.setupPositionalTransform();

		String positions = "";
		for (String name : new String[] {"3", "7_1", "7_2", "12"})
		{
			Tune tune = tunes.getByTuneName(name);
			positions += name + "=" + tune.getImageNumber() + "/" + tune.getPageNumber() + " ";
		}
		// The tunes are added out of order but are expected as 3, 7_1, 7_2, 12 with images 0 to 3.
		// 7_2 shares page 1 with 7_1, so 12 lands on page 2, which gives three pages and four
		// images.
		assertEquals("3=0/0 7_1=1/1 7_2=2/1 12=3/2 ", positions);
		assertEquals(3, tunes.getTotalPages());
		assertEquals(4, tunes.getTotalImages());
		// A page lookup returns the page's first tune, which is 7_1 for page 1.
		assertEquals("7_1", tunes.getByPageNumber(1).getName());
		assertEquals("12", tunes.getByPageNumber(2).getName());
	}

	@Test
	public void midisGoToBothHalvesOfADoubleTuneAndNotToOthers()
	{
		Tunes tunes = new Tunes();
		for (String name : new String[] {"7_1", "7_2", "12"})
		{
			tunes.setTune(name, new Tune());
		}
		// Both halves of tune 7 must get t_7, while 12, which has no midi, keeps -1.
		Commonfunctions.setupMidi(tunes);
		assertEquals(R.raw.t_7, tunes.getByTuneName("7_1").getMidiResourceId());
		assertEquals(R.raw.t_7, tunes.getByTuneName("7_2").getMidiResourceId());
		assertEquals(-1, tunes.getByTuneName("12").getMidiResourceId());
	}

	private static ViewPager pager(PsalmActivity psalm)
	{
		// The tune pager's id differs from the full-page screen's R.id.pager.
		return (ViewPager) psalm.findViewById(R.id.pager_frag);
	}

	/** The pager's items as the tune images that each shows, e.g. "7_1+7_2 | 12". */
	private static String pages(PsalmActivity psalm)
	{
		TuneAdapter adapter = (TuneAdapter) pager(psalm).getAdapter();
		StringBuilder pages = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			pages.append(i == 0 ? "" : " | ");
			// getItem builds a new fragment, so this reads the arguments the adapter would give
			// rather than a page on screen.
			int[] images = adapter.getItem(i).getArguments().getIntArray("resourceIds");
			for (int j = 0; j < images.length; j++)
			{
				String name = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(images[j]);
				// Removes each "tune_" and everything from the first "_m" onward; the expected
				// strings rely on this leaving the bare tune name.
				pages.append(j == 0 ? "" : "+").append(name.replaceAll("tune_|_m.*", ""));
			}
		}
		return pages.toString();
	}
}
