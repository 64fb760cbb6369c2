/*
 * Small working replacement of the circular view pager library (com.tobishiba.circularviewpager),
 * which no package registry serves; written from the app's callers (CarouselAdapter,
 * CircularViewPagerHandler users). With two or more items the pager gets one extra page at each
 * end: page 0 repeats the last item and page count - 1 repeats the first, and
 * CircularViewPagerHandler jumps from those pages to the real ones, so paging wraps around.
 */
package com.tobishiba.circularviewpager.library;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public abstract class BaseCircularViewPagerAdapter<T> extends FragmentStatePagerAdapter {

    private final List<T> items;

    public BaseCircularViewPagerAdapter(FragmentManager fragmentManager, List<T> items) {
        super(fragmentManager);
        this.items = items;
    }

    protected abstract Fragment getFragmentForItem(T item);

    @Override
    public Fragment getItem(int position) {
        return getFragmentForItem(items.get(toItemIndex(position)));
    }

    @Override
    public int getCount() {
        return isCircular() ? items.size() + 2 : items.size();
    }

    boolean isCircular() {
        return items.size() > 1;
    }

    private int toItemIndex(int position) {
        if (!isCircular()) {
            return position;
        }
        if (position == 0) {
            return items.size() - 1;
        }
        if (position == items.size() + 1) {
            return 0;
        }
        return position - 1;
    }
}
