/*
 * Feeds a circular view pager one picture fragment per URL, plus a trailing native-ad fragment
 * when there are several URLs. Each item is wrapped with a type, so getFragmentForItem can build
 * the matching fragment.
 */
package net.cyrinia.belezuca.ui.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tobishiba.circularviewpager.library.BaseCircularViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.cyrinia.belezuca.ui.LoadablePictureFragment;
import net.cyrinia.belezuca.ui.NativeAdsFlurryFragment;

public class CarouselAdapter extends BaseCircularViewPagerAdapter {

	private int carouselId;
	private boolean cropped;

	@Override
	protected Fragment getFragmentForItem(Object object) {
		return createFragment((CarouselAdapter$ItemWrapper) object);
	}

	public static CarouselAdapter create(FragmentManager fm, int carouselId, List<String> urls) {
		// Both the ad item and cropping are switched on only when there is more than one URL.
		return new CarouselAdapter(
				fm,
				carouselId,
				buildItems(urls),
				urls.size() > 1
			);
	}

	public CarouselAdapter(FragmentManager fm, int carouselId, List<CarouselAdapter$ItemWrapper> objects, Boolean cropped) {
		super(fm, objects);

		this.carouselId = carouselId;
		// The Boolean is auto-unboxed here, so a null cropped argument throws.
		this.cropped = cropped;
	}

	protected Fragment createFragment(CarouselAdapter$ItemWrapper wrapper) {

		Bundle args = new Bundle();

		Fragment fragment;
		switch (wrapper.type) {

			case 1:

				// Picture fragments receive the URL, carousel id, position and cropping flag as
				// arguments; the ad fragment receives none.
				args.putString("picture url", wrapper.url);
				args.putInt("carouselId", carouselId);
				args.putInt("position", wrapper.position);
				args.putBoolean("cropped", cropped);

				fragment = new LoadablePictureFragment();
				fragment.setArguments(args);

				return fragment;

			case 2:

				fragment = new NativeAdsFlurryFragment();

				return fragment;

		}

		// Reached for any type other than 1 or 2.
		throw new IllegalStateException("Unexpected Type");
	}

	public static List<CarouselAdapter$ItemWrapper> buildItems(List<String> urls) {
		List<CarouselAdapter$ItemWrapper> items = new ArrayList<CarouselAdapter$ItemWrapper>(urls.size());

		for (int i = 0; i < urls.size(); i++) {
			CarouselAdapter$ItemWrapper wrapper = new CarouselAdapter$ItemWrapper();
			wrapper.type = 1;
			wrapper.url = urls.get(i);
			// position is the index in the URL list; the ad item, added last, keeps position 0 and
			// no URL.
			wrapper.position = i;

			items.add(wrapper);
		}

		if(urls.size() > 1){
			CarouselAdapter$ItemWrapper wrapper = new CarouselAdapter$ItemWrapper();
			wrapper.type = 2;
			items.add(wrapper);
		}

		return items;
	}
}
