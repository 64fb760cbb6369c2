/*
 * Timer task that moves each visible feed carousel to its next page. Timer calls run on its own
 * background thread, so run only posts a runnable to the activity's UI thread. advanceSlides walks
 * fragment.viewPagers and skips carousels outside the visible row range.
 */
package net.cyrinia.belezuca.ui;

import android.support.v4.view.ViewPager;

import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

class FeedFragment$SlideShowTimerTask extends TimerTask {
    private Runnable advanceRunnable = new FeedFragment$SlideShowTimerTask$AdvanceSlideRunnable(this);
    final FeedFragment fragment;

    FeedFragment$SlideShowTimerTask(FeedFragment fragment) {
        super();
        this.fragment = fragment;
    }

    final void advanceSlides() {
        Iterator<Map.Entry<Integer, ViewPager>> iterator = fragment.viewPagers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, ViewPager> entry = iterator.next();
            // Advances only carousels whose position is within the first and last visible rows
            // that findFirstVisibleItemPosition and findLastVisibleItemPosition return.
            boolean visible = entry.getKey() >= fragment.layoutManager.findFirstVisibleItemPosition() && entry.getKey() <= fragment.layoutManager.findLastVisibleItemPosition();
            if (visible) {
                ViewPager carousel = entry.getValue();
                // Wraps to the first page after the last one, e.g. on page 4 of 5 the next page is
                // (4+1)%5 = 0.
                int nextItem = (carousel.getCurrentItem() + 1) % carousel.getAdapter().getCount();
                carousel.setCurrentItem(nextItem, true);
            }
        }
    }

    @Override
    public void run() {
        fragment.getActivity().runOnUiThread(advanceRunnable);
    }
}
