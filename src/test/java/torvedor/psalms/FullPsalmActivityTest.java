/*
 * Robolectric tests of the full-page psalm screen, reached from the main grid through Screens.
 * They check the pager's pages and their order, the first and last buttons and how the position
 * survives recreation, and MIDI playback through a play button that hides after a touch. A second
 * test checks when that button shows at all.
 */
package torvedor.psalms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

/**
 * Robolectric gives each test a fresh application, so preferences set in one test do not carry
 * into the next.
 */
@RunWith(RobolectricTestRunner.class)
public class FullPsalmActivityTest
{
	@Test
	public void pagesInOrderWithFirstAndLastAndTheTunesPlayback()
	{
		// Set before opening, so the new screen finds playback on.
		Screens.setPreference("pref_tune_playback", true);
		// Registers t_22 and starts collecting players, so the player that the play button creates
		// can be found.
		List<MediaPlayer> players = Screens.players(R.raw.t_22);
		FullPsalmActivity psalm = Screens.openFullPsalm("23");
		assertEquals("Psalm 23", psalm.getSupportActionBar().getTitle());
		ViewPager pager = (ViewPager) psalm.findViewById(R.id.pager);
		FullPsalmActivity.FullPsalmAdapter adapter = (FullPsalmActivity.FullPsalmAdapter) pager.getAdapter();
		// Psalm 23's full page comes as three images, expected in this order.
		int[] pages = {R.drawable.fullpsm_23_22, R.drawable.fullpsm_23_22_2, R.drawable.fullpsm_23_22_3};
		assertEquals(pages.length, adapter.getCount());
		for (int i = 0; i < pages.length; i++)
		{
			// Each page fragment carries its image id in the "resourceId" argument.
			assertEquals(pages[i], adapter.getItem(i).getArguments().getInt("resourceId"));
		}
		ImageView image = (ImageView) psalm.findViewById(R.id.fullPsalmimage);
		// The shown bitmap is expected to be scaled to the full screen width.
		assertEquals(psalm.getResources().getDisplayMetrics().widthPixels,
				((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		psalm.findViewById(R.id.goto_last).performClick();
		assertEquals(2, pager.getCurrentItem());
		// Rebuilt from its saved state, as after a rotation, the screen must keep the pager on the
		// last page, index 2.
		assertEquals(2, ((ViewPager) Screens.recreate(psalm).findViewById(R.id.pager)).getCurrentItem());
		psalm.findViewById(R.id.goto_first).performClick();
		assertEquals(0, pager.getCurrentItem());

		View play = psalm.findViewById(R.id.ImageButton_Play_FullPsalm);
		assertEquals(View.VISIBLE, play.getVisibility());
		// The first tap must create and start a t_22 player, and the second must pause it.
		MediaPlayer player = Screens.playThenPause(play::performClick, players, R.raw.t_22);

		// A touch on the pager shows the button, which hides 4 seconds after it.
		View.OnTouchListener touch = shadowOf(pager).getOnTouchListener();
		// The listener is called directly with a bare ACTION_UP, with no dispatch through the
		// view.
		MotionEvent up = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
		touch.onTouch(pager, up);
		// Advancing the main looper by 4 seconds runs the delayed hide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.INVISIBLE, play.getVisibility());
		// A later touch must show the button again at once.
		touch.onTouch(pager, up);
		assertEquals(View.VISIBLE, play.getVisibility());

		Screens.leave(psalm);
		// Pausing the screen must release the player, which leaves its shadow in END.
		assertEquals(ShadowMediaPlayer.State.END, Screens.stateOf(player));
	}

	@Test
	public void playButtonOnlyForATuneWithAMidiAndPlaybackOn()
	{
		FullPsalmActivity psalm = Screens.openFullPsalm("23");
		// Playback is off by default, so the button stays hidden even though 23's tune has a midi.
		assertEquals(View.INVISIBLE, psalm.findViewById(R.id.ImageButton_Play_FullPsalm).getVisibility());

		Screens.setPreference("pref_tune_playback", true);
		psalm = Screens.openFullPsalm("100");
		// Psalm 100 has a single page, and its tune has no midi here, so the button stays hidden
		// with playback on.
		assertEquals(1, ((ViewPager) psalm.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(View.INVISIBLE, psalm.findViewById(R.id.ImageButton_Play_FullPsalm).getVisibility());
	}
}
