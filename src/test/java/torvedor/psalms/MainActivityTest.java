package torvedor.psalms;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void mainScreenListsPsalmsAndTheButtonsPickAGrid()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		TextView title = (TextView) activity.findViewById(R.id.button_choice_title);
		assertEquals("Choose Psalm Type", title.getText().toString());
		GridView main = (GridView) activity.findViewById(R.id.gridviewMain);
		assertEquals(6, main.getAdapter().getCount());
	}
}
