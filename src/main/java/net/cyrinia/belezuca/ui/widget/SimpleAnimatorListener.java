package net.cyrinia.belezuca.ui.widget;

import android.animation.Animator;

/**
 * An animator listener whose callbacks do nothing, for subclasses that need only some of them.
 */
public abstract class SimpleAnimatorListener implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
