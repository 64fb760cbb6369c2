/*
 * Animator listener that finishes a header flip: once the fade-out animation ends, it hides the
 * view that was faded out.
 */
package net.cyrinia.belezuca.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class BookFragment$BookAdapter$HeaderFlipClickListener$HideOnFadeOutListener
extends AnimatorListenerAdapter {
    final BookFragment$BookAdapter$HeaderFlipClickListener listener;
    final View hiddenView;

    BookFragment$BookAdapter$HeaderFlipClickListener$HideOnFadeOutListener(BookFragment$BookAdapter$HeaderFlipClickListener clickListener, View view) {
        this.listener = clickListener;
        this.hiddenView = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // 4 is View.INVISIBLE, so the view keeps its layout space, unlike GONE.
        this.hiddenView.setVisibility(4);
    }
}
