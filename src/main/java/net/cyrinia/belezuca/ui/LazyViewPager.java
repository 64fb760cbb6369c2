/*
 * A ViewPager that holds its adapter and page indicator until it is attached to a window, and
 * installs both then, each time it is attached.
 */
package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

public class LazyViewPager extends ViewPager {

    PagerAdapter pagerAdapter;
    CirclePageIndicator pageIndicator;
    
    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        pagerAdapter = adapter;
    }
    
    public void setPageIndicator(CirclePageIndicator aPageIndicator) {
        pageIndicator = aPageIndicator;
    }
    
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If an adapter was given, setPageIndicator must have been called before attachment,
        // because pageIndicator is used here without a null check.
        if (pagerAdapter != null) {
            super.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(this);
        }
    }
    
}
