/*
 * Robolectric tests of the main screen. They check which psalm names each grid lists and how the
 * two type buttons switch the visible grid and the title, and that the password dialog survives a
 * recreation.
 */
package torvedor.psalms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void mainScreenListsThePsalmsAndTheButtonsPickAGrid()
	{
		MainActivity main = Screens.mainScreen();
		TextView title = (TextView) main.findViewById(R.id.button_choice_title);
		GridView split = (GridView) main.findViewById(R.id.gridviewMain);
		GridView full = (GridView) main.findViewById(R.id.gridviewFull);
		assertEquals("Choose Psalm Type", title.getText().toString());
		// Names come in natural order, so 100 follows 23 and 119a follows 100.
		assertEquals("[1, 23, 100, 119a, 119b, 150]", entries(split.getAdapter()));
		assertEquals("[23, 100]", entries(full.getAdapter()));

		// Each button shows its grid, sets the other to GONE so it takes no space, and copies its
		// own label into the title.
		Screens.button(main, "Split leaf Psalms").performClick();
		assertEquals(View.VISIBLE, split.getVisibility());
		assertEquals(View.GONE, full.getVisibility());
		assertEquals("Split leaf Psalms", title.getText().toString());

		Screens.button(main, "Full Page Psalms").performClick();
		assertEquals(View.GONE, split.getVisibility());
		assertEquals(View.VISIBLE, full.getVisibility());
		assertEquals("Full Page Psalms", title.getText().toString());
	}

	@Test
	public void passwordDialogOutlivesARotation()
	{
		MainActivity main = Screens.mainScreen();
		main.checkPassword();
		// The dialog fragment is added by a queued transaction, so the looper must run before
		// there is anything to save.
		Screens.idle();
		// After save and rebuild, the fragment must be found again under the tag "password".
		assertNotNull(Screens.recreate(main).getSupportFragmentManager().findFragmentByTag("password"));
	}

	/**
	 * Renders the items the way a List prints, such as "[23, 100]", so a grid compares as one
	 * string.
	 */
	private static String entries(ListAdapter adapter)
	{
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			list.append(i == 0 ? "" : ", ").append(adapter.getItem(i));
		}
		return "[" + list + "]";
	}
}
