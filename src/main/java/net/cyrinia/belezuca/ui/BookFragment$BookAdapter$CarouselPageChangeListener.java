/*
 * Page listener for the book carousel; only the scroll-state callback acts, and the page-scrolled
 * and page-selected callbacks are empty.
 */
package net.cyrinia.belezuca.ui;

import android.support.v4.view.ViewPager;

class BookFragment$BookAdapter$CarouselPageChangeListener
implements ViewPager.OnPageChangeListener {
    final BookFragment$BookAdapter adapter;

    BookFragment$BookAdapter$CarouselPageChangeListener(BookFragment$BookAdapter bookAdapter) {
        this.adapter = bookAdapter;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so a user drag cancels the fragment's slide
        // show and then calls startSlideShow(15000, 5000); the idle and settling states do
        // nothing.
        if (state == 1) {
            this.adapter.fragment.cancelSlideShow();
            this.adapter.fragment.startSlideShow(15000, 5000);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }
}
