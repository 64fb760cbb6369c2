package net.cyrinia.belezuca.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Makes the faded-out view invisible when its fade completes.
 */
class BookFragment$BookAdapter$9$1
extends AnimatorListenerAdapter {
    final BookFragment$BookAdapter$9 listener;
    final View hiddenView;

    BookFragment$BookAdapter$9$1(BookFragment$BookAdapter$9 clickListener, View view) {
        this.listener = clickListener;
        this.hiddenView = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.hiddenView.setVisibility(4);
    }
}
