package torvedor.psalms;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * TuneFragment's pager adapter. With double tunes split each item is one tune image; otherwise
 * each item is one page, and a double tune's page shows both its halves.
 */
public class TuneAdapter extends FragmentStatePagerAdapter
{
	private Tunes m_tunes;
	private boolean m_doubleTunesSplit;

	public TuneAdapter(Activity activity, FragmentManager fm, Tunes tunes)
	{
		super(fm);
		m_tunes = tunes;
	}

	public void setPageAdapterTunes(Tunes tunes)
	{
		m_tunes = tunes;
		notifyDataSetChanged();
	}

	public void setDoubleTunePreference(boolean doubleTunesSplit)
	{
		m_doubleTunesSplit = doubleTunesSplit;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return m_doubleTunesSplit ? m_tunes.getTotalImages() : m_tunes.getTotalPages();
	}

	@Override
	public Fragment getItem(int position)
	{
		if (m_doubleTunesSplit)
		{
			return TunePageFragment.newInstance(m_tunes.getByImageNumber(position).getResourceId());
		}

		final Tune tune = m_tunes.getByPageNumber(position);
		if (tune.getTuneType() == Tune.TuneType.DOUBLE)
		{
			// The second half is the next image, on the same page.
			final Tune secondHalf = m_tunes.getByImageNumber(tune.getImageNumber() + 1);
			return TunePageFragment.newInstance(tune.getResourceId(), secondHalf.getResourceId());
		}
		return TunePageFragment.newInstance(tune.getResourceId());
	}

	// Items are rebuilt whenever the tunes or the preference change.
	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}

	/**
	 * One pager item: the tune images given, one above the other.
	 */
	public static class TunePageFragment extends Fragment
	{
		static TunePageFragment newInstance(int... resourceIds)
		{
			TunePageFragment f = new TunePageFragment();
			Bundle args = new Bundle();
			args.putIntArray("resourceIds", resourceIds);
			f.setArguments(args);
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			for (int resourceId : getArguments().getIntArray("resourceIds"))
			{
				ImageView iv = new ImageView(getActivity());
				iv.setAdjustViewBounds(true);
				iv.setImageResource(resourceId);
				layout.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			}
			return layout;
		}
	}
}
