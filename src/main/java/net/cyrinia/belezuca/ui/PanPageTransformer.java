/*
 * Shrinks one chosen child view of each ViewPager page as the page moves away from the centre, so
 * the centred page's view is at full size.
 */
package net.cyrinia.belezuca.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager.PageTransformer;
import android.view.View;

public class PanPageTransformer implements PageTransformer {
    private int pageViewId;

    public PanPageTransformer(int pageViewId) {
        this.pageViewId = pageViewId;
    }

    @Override
    public void transformPage(View page, float position) {
        // Only pages within one page width of the centre are scaled; pages farther out keep the
        // scale they last had.
        if (position >= -1 && position <= 1) {
            scalePage(page, Math.abs(position));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void scalePage(View page, float position) {
        // |position| 0 gives a scale of 1.0, 0.5 gives 0.8, and 1 gives MIN_SCALE, 0.6. setScaleX
        // and setScaleY need Honeycomb, hence the version check.
        if (supportsScale()) {
            // The further away from the anchor position, the lowest is the scale of the view
            float scaleFactor = MIN_SCALE + (1.0f - position) * (1.0f - MIN_SCALE);

            View imageView = page.findViewById(pageViewId);
            imageView.setScaleX(scaleFactor);
            imageView.setScaleY(scaleFactor);
        }
    }

    private boolean supportsScale() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    
    private static final float MIN_SCALE = .6f;
}
