package net.cyrinia.belezuca.ui.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewPager;

import net.cyrinia.belezuca.ui.anim.BounceDownInterpolator;

/**
 * Plays a short peek on a pager: the current page is dragged toward the next one and bounces back
 * into place, showing the user that there is more to swipe to.
 */
public class ViewPagerBouncer {

	public interface OnViewPagerBounceListener {
		void onBounceFinished();
	}

	private static final long DURATION_MS = 1200;
	/** How far the page is pulled, as a fraction of the pager's width. */
	private static final float PEEK_FRACTION = 0.25f;

	public static void bounce(final ViewPager pager, final OnViewPagerBounceListener listener) {
		final float peek = pager.getWidth() * PEEK_FRACTION;
		if (peek <= 0 || !pager.beginFakeDrag()) {
			// Not laid out yet, or the user is dragging: nothing to show.
			listener.onBounceFinished();
			return;
		}

		final BounceDownInterpolator bounce = new BounceDownInterpolator();
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			private float lastOffset;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float offset = peek * bounce.getInterpolation(animation.getAnimatedFraction());
				if (pager.isFakeDragging()) {
					// A negative drag moves the pager toward the next page.
					pager.fakeDragBy(lastOffset - offset);
				}
				lastOffset = offset;
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (pager.isFakeDragging()) {
					pager.endFakeDrag();
				}
				listener.onBounceFinished();
			}
		});
		animator.start();
	}
}
