/*
 * Animator callback for the fading-out face of a flipped row, acting only when the fade ends.
 */
package net.cyrinia.belezuca.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Makes the faded-out view invisible when its fade completes.
 */
class BookFragment$BookAdapter$SecondaryFlipClickListener$HideOnFadeOutListener
extends AnimatorListenerAdapter {
    final BookFragment$BookAdapter$SecondaryFlipClickListener listener;
    final View hiddenView;

    BookFragment$BookAdapter$SecondaryFlipClickListener$HideOnFadeOutListener(BookFragment$BookAdapter$SecondaryFlipClickListener clickListener, View view) {
        this.listener = clickListener;
        this.hiddenView = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // 4 is View.INVISIBLE. At alpha 0 the view could still take touches, while an invisible
        // one does not, and unlike GONE it keeps its space.
        this.hiddenView.setVisibility(4);
    }
}
