/*
 * Small working replacement of the circular view pager library (com.tobishiba.circularviewpager),
 * which no package registry serves; written from the app's callers. Added to a ViewPager whose
 * adapter is a BaseCircularViewPagerAdapter: it starts on the first real page and, once a scroll
 * settles on one of the two repeated end pages, jumps without animation to the real page it
 * repeats. Page events are passed on to the listener set with setOnPageChangeListener.
 */
package com.tobishiba.circularviewpager.library;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {

    private final ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public CircularViewPagerHandler(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (isCircular()) {
            viewPager.setCurrentItem(1, false);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && isCircular()) {
            int count = viewPager.getAdapter().getCount();
            int current = viewPager.getCurrentItem();
            if (current == 0) {
                viewPager.setCurrentItem(count - 2, false);
            } else if (current == count - 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    private boolean isCircular() {
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter instanceof BaseCircularViewPagerAdapter
                && ((BaseCircularViewPagerAdapter<?>) adapter).isCircular();
    }
}
