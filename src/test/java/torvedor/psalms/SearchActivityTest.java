/*
 * Robolectric tests of psalm search. The search screen opens from the main menu. An exact name
 * opens the psalm with its meter and raw file in the intent, a partial name lists the results with
 * a count in green, and unknown or malformed text shows "Psalm not found" in red. A last test
 * calls Psalms.searchForPattern directly.
 */
package torvedor.psalms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest
{
	@Test
	public void searchOpensAPsalmListsPartialNamesAndRefusesUnknownOnes()
	{
		MainActivity main = Screens.mainScreen();
		shadowOf(main).clickMenuItem(R.id.action_search);
		// The menu item must start the search screen, which is then built from that intent.
		SearchActivity search = Screens.next(main, SearchActivity.class);
		TextView option = (TextView) search.findViewById(R.id.TextView_Search_Option);
		ListView list = (ListView) search.findViewById(R.id.searchList);

		search(search, "23");
		// An exact name opens the psalm at once, with no list step.
		assertPsalmOpened(search, "23", "86", R.raw.psm23_86);

		search(search, "119");
		// 119 matches two names, so the option line shows the count in green and the list holds
		// both.
		assertEquals("2 results for \"119\"", option.getText().toString());
		assertEquals(Color.parseColor("#00611C"), option.getCurrentTextColor());
		assertEquals(2, list.getAdapter().getCount());
		// Tapping the second row opens 119b with its own meter and raw file.
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		assertPsalmOpened(search, "119b", "86d", R.raw.psm119b_86d);

		search(search, "15");
		// Of the names, only 150 starts with 15.
		assertEquals("150", list.getAdapter().getItem(0));

		search(search, "7");
		assertEquals("Psalm not found", option.getText().toString());
		assertEquals(Color.RED, option.getCurrentTextColor());
		assertEquals(0, list.getAdapter().getCount());

		// An unbalanced parenthesis must be reported as not found, with no exception reaching the
		// test.
		search(search, "23(");
		assertEquals("Psalm not found", option.getText().toString());
	}

	@Test
	public void patternSearchTakesAdjacentMatchesAndStopsAtTheFirstMissAfterThem()
	{
		Psalms psalms = new Psalms();
		// 119c comes after 150, apart from the other 119 names.
		for (String name : new String[] {"1", "119a", "119b", "150", "119c"})
		{
			psalms.setPsalm(name, new Psalm());
		}
		ArrayList<String> results = new ArrayList<String>();
		assertTrue(psalms.searchForPattern("119[a-z]*", results));
		// The scan skips the miss at 1 before the run, then stops at 150, the first miss after
		// 119a and 119b, so 119c is not returned.
		assertEquals(Arrays.asList("119a", "119b"), results);

		results.clear();
		assertFalse(psalms.searchForPattern("7", results));
		// With no match the method returns false and the list stays empty.
		assertTrue(results.isEmpty());
	}

	private static void search(SearchActivity search, String text)
	{
		((EditText) search.findViewById(R.id.EditText_Search)).setText(text);
		Screens.button(search, "Search").performClick();
	}

	private static void assertPsalmOpened(SearchActivity search, String name, String meter, int rawId)
	{
		// getNextStartedActivity removes the intent it returns, so each check sees the next start.
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(PsalmActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(name, intent.getStringExtra(MainActivity.PSALM_NAME));
		assertEquals(meter, intent.getStringExtra(MainActivity.PSALM_METER));
		// FILE_DESCRIPTOR carries a raw resource id; 0 is the value read when the extra is absent.
		assertEquals(rawId, intent.getIntExtra("FILE_DESCRIPTOR", 0));
	}
}
