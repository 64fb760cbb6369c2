/*
 * Array adapter base for card-style list rows that adds an entry animation. Subclasses call
 * animateCard from their row code, and on API 14 and later the row tilts and slides into place
 * over 300 ms.
 */
package net.cyrinia.belezuca.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;

public class CardsArrayAdapter<T> extends EnhancedArrayAdapter<T> {

    public CardsArrayAdapter(Context context) {
        super(context);
    }

    public CardsArrayAdapter(Context context, T[] items) {
        super(context, items);
    }

    protected void animateCard(View view, boolean areScrolling) {
        if (Build.VERSION.SDK_INT >= 14) {
            // Tilt and slide the card back into place; the flag picks the side it starts from
            final int direction = areScrolling ? 1 : -1;
            // This is 120 dp in pixels. At density 2.0 it is 240 px, so a scrolling row starts 240
            // px lower and tilted 20 degrees, and a non-scrolling row starts 240 px higher and
            // tilted -20 degrees; both end at 0.
            final int distance = (int) (120 * getContext().getResources()
                    .getDisplayMetrics().density);

            AnimatorSet animSet = new AnimatorSet();
            animSet.setDuration(300L);
            animSet.playTogether(
                    ObjectAnimator.ofFloat(view, "rotationX", direction * 20, 0),
                    ObjectAnimator.ofFloat(view, "translationY", direction * distance, 0)
            );
            animSet.start();
        }
    }
}
