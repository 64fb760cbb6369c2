package net.cyrinia.belezuca.ui;

import android.support.v4.view.ViewPager;

/**
 * Carousel page listener that restarts the slide show when the user drags.
 */
class FeedFragment$FeedAdapter$CarouselPageChangeListener implements ViewPager.OnPageChangeListener {
    final FeedFragment$FeedAdapter adapter;

    FeedFragment$FeedAdapter$CarouselPageChangeListener(FeedFragment$FeedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is dragging; auto-advance then waits 15 s before resuming every 5 s.
        if (state == 1) {
            adapter.fragment.cancelSlideShow();
            adapter.fragment.startSlideShow(15000, 5000);
        }
    }
}
