/*
 * Shows a swipeable set of fixed store pictures, one fragment per drawable in PICTURE_RES_IDS.
 * PicturePagerAdapter creates a WalkinPictureFragment for each position. The fragment waits until
 * its image view has been laid out, then runs a LoadPictureTask that decodes the drawable off the
 * main thread, sampled to the view's size, and swaps the spinner for the image. The task is
 * cancelled when the fragment is destroyed, and the page indicator is hidden when there is at most
 * one picture.
 */
package net.cyrinia.belezuca.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.viewpagerindicator.CirclePageIndicator;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.ui.utils.BitmapUtils;

public class WalkInActivity extends StoreDetailContainerActivity {

	static int[] PICTURE_RES_IDS = { R.drawable.bola_loja_1, R.drawable.bola_loja_2, R.drawable.bola_loja_3 };

	private CirclePageIndicator pageIndicator;
	private ViewPager viewPager;
	private int picturesVpHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_walkin_details);

		getSupportActionBar().setBackgroundDrawable(null);
		getSupportActionBar().setTitle(null);

		// Restores the picturesVpHeight value written by onSaveInstanceState when the activity is
		// recreated.
		if (savedInstanceState != null) {
			picturesVpHeight = savedInstanceState.getInt("picturesVpHeight");
		}

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		PicturePagerAdapter adapter = new PicturePagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		pageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
		pageIndicator.setViewPager(viewPager);

		// With one picture or none there is nothing to page through, so the indicator dots are
		// hidden.
		if (adapter.getCount() <= 1) {
			pageIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("picturesVpHeight", picturesVpHeight);
	}

	public static class WalkinPictureFragment extends Fragment {

		static String DRAWABLE_RES_ID_ARG = "drawableResId";

		ImageView imageView;
		View loadingView;

		LoadPictureTask loadTask;

		/**
		 * The resource id travels in the arguments bundle, so a fragment the system recreates
		 * through its empty constructor still knows its picture.
		 */
		static WalkinPictureFragment newInstance(int drawableResId) {
			Bundle args = new Bundle();
			args.putInt(DRAWABLE_RES_ID_ARG, drawableResId);

			WalkinPictureFragment f = new WalkinPictureFragment();
			f.setArguments(args);

			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.view_item_walkin_picture, null);

			loadingView = view.findViewById(R.id.progress_wheel);
			loadingView.setVisibility(View.VISIBLE);

			imageView = (ImageView) view.findViewById(R.id.image);
			imageView.setScaleType(ScaleType.FIT_CENTER);
			imageView.setImageDrawable(null);

			final int drawableResId = getArguments().getInt(DRAWABLE_RES_ID_ARG);
			// Load once the view has been laid out so its size is known
			imageView.post(new Runnable() {

				@Override
				public void run() {
					// Skips the load when the fragment was detached before the posted runnable
					// ran, since getResources needs an attached fragment.
					if (isAdded()) {
						loadPicture(drawableResId);
					}
				}
			});

			return view;
		}

		final void loadPicture(int drawableResId) {
			// Starts at most one decode per fragment; cancelLoad clears the field again.
			if (loadTask == null) {
				loadTask = new LoadPictureTask(getResources(), drawableResId, loadingView, imageView);
				loadTask.execute();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			cancelLoad();
		}

		private void cancelLoad() {
			if (loadTask != null) {
				loadTask.cancel(true);
			}
			loadTask = null;
		}
	}

	static class LoadPictureTask extends AsyncTask<Void, Void, Bitmap> {

		Resources resources;
		int resId;
		View loadingView;
		ImageView imageView;

		LoadPictureTask(Resources resources, int resId, View loadingView, ImageView imageView) {
			this.resources = resources;
			this.resId = resId;
			this.loadingView = loadingView;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Uses the image view's laid-out width and height as the target, so the bitmap is
			// sampled down to about the displayed size.
			return BitmapUtils.decodeSampledResource(resources, resId, imageView.getWidth(), imageView.getHeight());
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			showBitmap(result);
		}

		protected void showBitmap(Bitmap bitmap) {

			// The image view's context must be a BaseActivity or this cast throws; a finishing
			// activity gets no view updates.
			BaseActivity activity = (BaseActivity) imageView.getContext();

			if (activity != null && !activity.isFinishing()) {
				activity.setViewVisibility(loadingView, View.GONE, false);
				activity.setViewVisibility(imageView, View.VISIBLE, true);

				imageView.setImageBitmap(bitmap);
			}
		}
	}

	static class PicturePagerAdapter extends FragmentStatePagerAdapter {

		final WalkInActivity activity;

		public PicturePagerAdapter(WalkInActivity activity, FragmentManager fm) {
			super(fm);
			this.activity = activity;
		}

		@Override
		public Fragment getItem(int position) {
			// Called when a page needs a fragment; a new one is built for the drawable id at that
			// position.
			return WalkinPictureFragment.newInstance(PICTURE_RES_IDS[position]);
		}

		@Override
		public int getCount() {
			return PICTURE_RES_IDS.length;
		}
	}
}
