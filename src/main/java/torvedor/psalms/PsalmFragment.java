/*
 * Shows a psalm's text. The raw resource named in the fragment arguments is read as UTF-8, wrapped
 * into an HTML page whose body colour follows the theme, and loaded into a WebView. A button that
 * opens the precentor screen is visible only while "pref_precentor_options" is on. That preference
 * is reread and the visibility reapplied both when the view is built and on every resume.
 * Arguments come either from the host activity's intent extras or from newInstance, which use the
 * same keys.
 */
package torvedor.psalms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PsalmFragment extends Fragment
{
	private final static String LOGTAG = "PsalmFragment";
	/**
	 * Stays "1a" when the fragment is created without arguments.
	 */
	private String psalmNumber = "1a";
	private int rawResourceId;
	private boolean m_precentorOptionsEnabled;
	private Button m_precent;

	/**
	 * Uses the same keys as the host activity's intent extras, so onCreate reads both creation
	 * paths the same way.
	 */
	public static PsalmFragment newInstance(String psalmNumber, int rawResourceId)
	{
		PsalmFragment fragment = new PsalmFragment();
		
		Bundle args = new Bundle();
		args.putString("intent_psalm_name", psalmNumber);
		args.putInt("FILE_DESCRIPTOR", rawResourceId);
		fragment.setArguments(args);

		return fragment;
	}

	public PsalmFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null)
		{
			psalmNumber = getArguments().getString("intent_psalm_name");
			rawResourceId = getArguments().getInt("FILE_DESCRIPTOR", 3);
	        Log.v(LOGTAG, "Got arguments as: " + "\npsalmNumber: " + psalmNumber + "\nrawResourceId: " + rawResourceId);
		}
		else
		{
			Log.v(LOGTAG, "No arguments passed to fragment");
		}
	}
	
    @Override
    public void onResume()
    {
    	super.onResume();
        Log.v(LOGTAG, "onResume called");
        // Rereads the preference so a change made in settings shows or hides the button on return.
        // m_precent is already set, because onCreateView runs before onResume.
        setupPreferences();
		setPrecentButtonIfEnabled();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final Intent precentIntent = new Intent(getActivity(), PrecentActivity.class);
		setupPreferences();

        final View view = inflater.inflate(R.layout.fragment_psalm, container, false);

        // rawResourceId was set in onCreate, which the fragment lifecycle runs before
        // onCreateView.
        final InputStream inputstream = getActivity().getApplicationContext().getResources().openRawResource(rawResourceId);
		final StringBuilder text = new StringBuilder();
		
		try
		{
			BufferedReader bfr= new BufferedReader(new InputStreamReader(inputstream, "utf-8"));
			String line;
			
			// Each line gets its newline back, since readLine strips it. A read error is logged,
			// and whatever text was read so far is still shown.
			while ((line = bfr.readLine()) != null)
			{
				text.append(line);
				text.append('\n');
			}
			
			bfr.close();
		}
		catch(IOException e)
		{
			Log.e(LOGTAG, "Error " + e);
		}

		//Now that we've loaded the file in, we need to do a few other things
		//First, we'll add a style tag to the head so that we can specify the css stuff
		//This allows us to set the text colour depending on the theme
		text.insert(0, "<body>");
		text.insert(0, "</head>");
		text.insert(0, "<style type=\"text/css\">body{color:"+ ThemeManager.getCurrentFontColour(getActivity()) +";}</style>");
		text.insert(0, "<meta charset=\"UTF-8\">");
		text.insert(0, "<head>");
		text.insert(0, "<html>");
		text.insert(0, "<!DOCTYPE html>");
		// Because every insert above goes at position 0, they land in reverse order. The page
		// begins with the doctype, then html, head, meta, style, the closing head and body, then
		// the psalm text and this closing pair.
		text.append("</body></html>");

        final WebView webview = (WebView) view.findViewById(R.id.psalm_fragment);
        final WebSettings settings = webview.getSettings();
		settings.setBuiltInZoomControls(true);
		// Matches the UTF-8 charset given to loadData below and declared in the meta tag.
		settings.setDefaultTextEncodingName("utf-8");

		// Transparent, so the themed background shows through.
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.loadData(text.toString(), "text/html; charset=utf-8", "utf-8");

		// Assigned before the first setPrecentButtonIfEnabled call, which needs the button to
		// exist.
		m_precent = (Button) view.findViewById(R.id.precentor_button);
		m_precent.setOnClickListener(new View.OnClickListener()
        	{
				@Override
				public void onClick(View view)
				{
					startActivity(precentIntent);
				}
        	});
		setPrecentButtonIfEnabled();

		return view;
    }

	public void onButtonPressed(Uri uri)
	{
		if (mListener != null)
		{
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener
	{
	}
	
	private void setPrecentButtonIfEnabled()
	{
		// INVISIBLE rather than GONE keeps the button's space in the layout while precentor
		// options are off.
		if(m_precentorOptionsEnabled)
			 m_precent.setVisibility(View.VISIBLE);
		else
			m_precent.setVisibility(View.INVISIBLE);
	}

	private OnFragmentInteractionListener mListener;
	
	private void setupPreferences()
	{
		// The default of false hides the button until the preference is turned on.
		m_precentorOptionsEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pref_precentor_options", false);
    }
}
