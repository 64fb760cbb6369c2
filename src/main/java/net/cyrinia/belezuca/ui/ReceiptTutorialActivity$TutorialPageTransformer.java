/*
 * Adds to the pan transformer a call to the activity's checkbox animation for pages within one
 * page-width of the centre, that is positions from -1 to 1. Pages further away are only panned.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class TutorialPageTransformer extends PanPageTransformer {
    final ReceiptTutorialActivity activity;

    public TutorialPageTransformer(ReceiptTutorialActivity activity, int panTargetViewId) {
        super(panTargetViewId);
        this.activity = activity;
    }

    @Override
    public void transformPage(View view, float position) {
        super.transformPage(view, position);

        final float MAX_SCROLL = 1;
        if (position >= -MAX_SCROLL && position <= MAX_SCROLL) {
            activity.animateCheckbox(view, position);
        }
    }
}
