/*
 * Robolectric tests of the precentor screen. The psalm screen's button that opens it follows the
 * precentor preference. Each row of the note list plays its note's raw sound in a new player, and
 * a second tap pauses it. Choosing another note ends the old player, and pausing the screen ends
 * the current one.
 */
package torvedor.psalms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrecentActivityTest
{
	/**
	 * Labels in list order; RAW_NOTES holds the sound for the label at the same index, so the two
	 * arrays must stay aligned.
	 */
	private static final String[] NOTES = {"Ab", "A", "Bb", "B", "C", "C#", "D", "Eb", "E (low)", "E (high)", "F", "F#", "G"};
	private static final int[] RAW_NOTES = {R.raw.aflat, R.raw.anatural, R.raw.bflat, R.raw.bnatural, R.raw.cnatural,
			R.raw.csharp, R.raw.dnatural, R.raw.eflat, R.raw.enaturallow, R.raw.enaturalhigh, R.raw.fnatural,
			R.raw.fsharp, R.raw.gnatural};

	@Test
	public void precentorButtonFollowsThePreference()
	{
		PsalmActivity psalm = Screens.openPsalm("23");
		View button = psalm.findViewById(R.id.precentor_button);
		// The preference is off by default, so the button is hidden.
		assertEquals(View.INVISIBLE, button.getVisibility());

		Screens.setPreference("pref_precentor_options", true);
		Screens.leave(psalm);
		// The preference is read again on resume, so leaving and coming back shows the button.
		Screens.returnTo(psalm);
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	@Test
	public void notesPlayPauseAndSwitchAndTheScreenCloses()
	{
		Screens.setPreference("pref_precentor_options", true);
		// Every note is registered before any tap, so each tap can prepare its source.
		List<MediaPlayer> players = Screens.players(RAW_NOTES);
		PsalmActivity psalm = Screens.openPsalm("23");
		psalm.findViewById(R.id.precentor_button).performClick();
		PrecentActivity precent = Screens.next(psalm, PrecentActivity.class);
		assertEquals("Precentor Options", precent.getSupportActionBar().getTitle());
		ListView notes = (ListView) precent.findViewById(R.id.noteList);
		assertEquals(NOTES.length, notes.getAdapter().getCount());

		// Each note plays its own raw note in a new player.
		for (int i = 0; i < NOTES.length; i++)
		{
			assertEquals(NOTES[i], notes.getAdapter().getItem(i));
			notes.performItemClick(null, i, i);
			// Row i is expected to fill player i, since each tap makes exactly one new player and
			// none exist before.
			assertEquals(NOTES[i], Screens.source(RAW_NOTES[i]), Screens.sourceOf(players.get(i)));
		}

		// Row 4 is C: one tap plays it and a second pauses it.
		MediaPlayer cPlayer = Screens.playThenPause(() -> notes.performItemClick(null, 4, 4), players, R.raw.cnatural);
		// Row 6 is D: it starts a new player, and the paused C player must end.
		notes.performItemClick(null, 6, 6);
		MediaPlayer dPlayer = players.get(players.size() - 1);
		assertEquals(Screens.source(R.raw.dnatural), Screens.sourceOf(dPlayer));
		assertTrue(dPlayer.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, Screens.stateOf(cPlayer));

		Screens.leave(precent);
		// Pausing the screen ends the player that is playing.
		assertEquals(ShadowMediaPlayer.State.END, Screens.stateOf(dPlayer));
		Screens.button(precent, "Close").performClick();
		assertTrue(precent.isFinishing());
	}
}
