/*
 * Builds MainActivity from the package's launch intent in a native-graphics sandbox. It then walks
 * the view tree printing each button label, prints both grids' items through their adapters, and
 * draws the decor view into a bitmap that is saved as a PNG.
 */
package torvedor.psalms;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: Robolectric stands in for the phone and starts MainActivity as the launcher
 * would, prints what the main screen shows and writes it to target/main-screen.png. Run by the
 * README's start command, not by the test command; it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp
{
	@Test
	public void start() throws Exception
	{
		// The package manager resolves the launch intent from the manifest, which is the same
		// entry a launcher uses.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("torvedor.psalms");
		// setup() takes the activity through create, start, postCreate, resume and visible, so the
		// layout exists before it is read.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

		System.out.println("Title: " + ((TextView) activity.findViewById(R.id.button_choice_title)).getText());
		print(activity.getWindow().getDecorView());
		// Each grid prints as its resource entry name followed by every item of its adapter.
		for (int id : new int[] {R.id.gridviewMain, R.id.gridviewFull})
		{
			GridView grid = (GridView) activity.findViewById(id);
			StringBuilder entries = new StringBuilder();
			for (int i = 0; i < grid.getAdapter().getCount(); i++)
			{
				entries.append(' ').append(grid.getAdapter().getItem(i));
			}
			System.out.println(activity.getResources().getResourceEntryName(id) + ":" + entries);
		}

		View decor = activity.getWindow().getDecorView();
		// The decor must have been laid out by setup; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the stream fails to open if target
		// does not exist.
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}

	/**
	 * Walks the tree depth-first and prints buttons in tree order; a Button's children are not
	 * visited, and other leaf views print nothing.
	 */
	private static void print(View view)
	{
		if (view instanceof Button)
		{
			System.out.println("Button: " + ((Button) view).getText());
		}
		else if (view instanceof android.view.ViewGroup)
		{
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				print(group.getChildAt(i));
			}
		}
	}
}
