/*
 * Shows a swipeable set of pictures, one LoadablePictureFragment per URL given to newInstance,
 * with a circle indicator tied to the pager. The pager height is set to half its width. On a first
 * creation that width is read after layout, through a posted runnable. The result is saved, so a
 * recreated view applies the stored height at once, then measures again, as a rotation changes
 * the width.
 */
package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import net.cyrinia.belezuca.R;

public class SlideshowFragment extends Fragment implements LoadablePictureFragment.Listener {
	
	static SlideshowFragment newInstance(final String[] pictureUrls) {
		final Bundle args = new Bundle();
		// A null array is allowed; the page adapter then reports zero pages.
		args.putStringArray("pictureUrls", pictureUrls);
		SlideshowFragment fragment = new SlideshowFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.slideshow_fragment, null);
		
		final ViewPager pageViewer = (ViewPager) rootView.findViewById(R.id.view_pager);
		final String[] pictureUrls = getArguments().getStringArray("pictureUrls");
		pageViewer.setAdapter(new PicturePagerAdapter(getChildFragmentManager(), pictureUrls));
		final CirclePageIndicator titleIndicator = (CirclePageIndicator)rootView.findViewById(R.id.titles);
		titleIndicator.setViewPager(pageViewer);

		// After recreation the saved height is shown until the pager is measured again.
		if (savedInstanceState != null) {
			pagerHeight = savedInstanceState.getInt("height");
			applyPagerHeight(pageViewer);
		}
		setupPagerHeight(pageViewer);
		
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("height", pagerHeight);
	}
	
	@Override
	public void onActionLinkClicked(int carouselId, int itemIndex) {

	}
	
	/**
	 * Half the pager width, for example 540 for a 1080-pixel-wide pager; zero until
	 * setupPagerHeight has run.
	 */
	int pagerHeight;

	private void setupPagerHeight(final ViewPager pageViewer) {
		pageViewer.post(new Runnable() {
			@Override
			public void run() {
				// Runs after layout, when the pager's width is known; the height is half of it
				pagerHeight = pageViewer.getWidth() / 2;
				applyPagerHeight(pageViewer);
			}
		});
	}

	final void applyPagerHeight(final ViewPager pageViewer) {
		pageViewer.getLayoutParams().height = pagerHeight;
		// Editing the layout params in place does not trigger a new layout, so one is requested
		// explicitly.
		pageViewer.requestLayout();
	}
	
	
	/**
	 * Builds a fresh fragment for each page on demand, so pages keep no reference to one another.
	 */
	static class PicturePagerAdapter extends FragmentStatePagerAdapter {
		private String[] pictureUrls;
		
		public PicturePagerAdapter(final FragmentManager fragmentManager, final String[] pictureUrls) {
			super(fragmentManager);
			this.pictureUrls = pictureUrls;
		}
		
		@Override
		public Fragment getItem(int position) {
			String pictureUrl = pictureUrls[position];
			
			final Bundle bundle = new Bundle();
			// Each page gets its URL and index as arguments.
			bundle.putString("picture url", pictureUrl);
			bundle.putInt("position", position);		
			LoadablePictureFragment picturePage = new LoadablePictureFragment();
			picturePage.setArguments(bundle);
			
			return picturePage;
		}
		
		@Override
		public int getCount() {
			return pictureUrls != null ? pictureUrls.length : 0;
		}
	}
}
