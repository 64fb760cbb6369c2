// Small working replacement for the SlidingTabLayout sample class (not served on Maven Central):
// a horizontal tab strip for a ViewPager. It shows one tab per page title, selects the page on a
// tap, marks the current tab as selected and draws an indicator line under it. Written from the
// app's calls only.
package com.google.samples.apps.iosched.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip strip;
    private ViewPager viewPager;
    private int tabLayoutId;
    private int tabTextViewId;
    private boolean distributeEvenly;
    private boolean autoPadding;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Each tab is inflated from layoutId; its title goes into the TextView textViewId.
     */
    public void setCustomTabView(int layoutId, int textViewId) {
        tabLayoutId = layoutId;
        tabTextViewId = textViewId;
    }

    /**
     * Colours of the indicator line, used in turn by position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        strip.colors = colors;
        strip.invalidate();
    }

    /**
     * True gives every tab the same share of the width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * True adds a horizontal padding of 16dp to each tab.
     */
    public void setAutoPadding(boolean autoPadding) {
        this.autoPadding = autoPadding;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        strip.removeAllViews();
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                strip.position = position;
                strip.offset = offset;
                strip.invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        populateTabs();
    }

    private void populateTabs() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            TextView title;
            if (tabLayoutId != 0) {
                tab = inflater.inflate(tabLayoutId, strip, false);
                title = (TextView) tab.findViewById(tabTextViewId);
            } else {
                // The default tab here is a plain centred TextView, unlike the public sample
                // class, whose default tab also gets bold 12sp text, 16dp padding and a clickable
                // background.
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                tab = title;
            }
            if (autoPadding) {
                tab.setPadding(padding, tab.getPaddingTop(), padding, tab.getPaddingBottom());
            }
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
            }
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab, params);
        }
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
        }
        strip.position = position;
        strip.offset = 0;
        strip.invalidate();
        View tab = strip.getChildAt(position);
        if (tab != null) {
            // This centres the tab, unlike the public sample class, which scrolls so the tab sits
            // a fixed title offset from the left edge.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /**
     * The row of tabs; draws the indicator under the current tab, sliding with the pager.
     */
    static class TabStrip extends LinearLayout {
        int[] colors = {0xFF33B5E5};
        int position;
        float offset;
        private final Paint paint = new Paint();
        private final int thickness;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            thickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    context.getResources().getDisplayMetrics());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            if (tab == null || colors.length == 0) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            if (next != null && offset > 0f) {
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            // Here the colour jumps with the position, unlike the public sample class, which
            // blends it toward the next tab's colour as the offset grows.
            paint.setColor(colors[position % colors.length]);
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
