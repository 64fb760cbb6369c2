/*
 * Base pager adapter whose page key is the page view itself: instantiateItem adds the view built
 * by the subclass's createPageView to the container and returns it, so isViewFromObject is an
 * identity check and destroyItem removes that same view.
 */
package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewPagerAdapter extends PagerAdapter {

	private final LayoutInflater inflater;

	public ViewPagerAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		View v = createPageView(inflater, position);
		((ViewGroup) collection).addView(v);
		return v;
	}

	protected abstract View createPageView(LayoutInflater inflater, int position);

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}
}
