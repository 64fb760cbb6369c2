/*
 * Animator listener that hides the given button once its animation ends; setVisibility(8) is
 * View.GONE, so the button also stops taking layout space.
 */
package net.cyrinia.belezuca.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class BookFragment$10
extends AnimatorListenerAdapter {
    final BookFragment fragment;
    final View button;

    BookFragment$10(BookFragment bookFragment, View view) {
        this.fragment = bookFragment;
        this.button = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.button.setVisibility(8);
    }
}
