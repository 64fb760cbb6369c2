package net.cyrinia.belezuca.ui.anim;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animates a pointing finger hint: swinging sideways toward where the user should swipe, or
 * tapping on a point of the screen. hide() stops it and hides the finger; resume() shows it again
 * with the last animation.
 */
public class FingerIndicatorAnimDisplayer {

	private static final long SWING_MS = 1600;
	private static final long TAP_MS = 1000;

	private final View fingerView;
	private ObjectAnimator animator;

	public FingerIndicatorAnimDisplayer(View fingerView) {
		this.fingerView = fingerView;
	}

	/**
	 * Shows the finger at its place in the layout, swinging by the given number of pixels
	 * (negative to the left).
	 */
	public void showWithOffset(int px) {
		stop();
		fingerView.setTranslationX(0f);
		fingerView.setTranslationY(0f);
		animator = ObjectAnimator.ofFloat(fingerView, "translationX", 0f, px);
		animator.setInterpolator(new PendulumInterpolator(2f));
		animator.setDuration(SWING_MS);
		play();
	}

	/**
	 * Shows the finger tapping with its centre on the given point of the screen.
	 */
	public void showAt(int x, int y) {
		stop();
		int[] parentOrigin = new int[2];
		((View) fingerView.getParent()).getLocationOnScreen(parentOrigin);
		fingerView.setTranslationX(x - parentOrigin[0] - fingerView.getLeft() - fingerView.getWidth() / 2f);
		float baseY = y - parentOrigin[1] - fingerView.getTop() - fingerView.getHeight() / 2f;
		float lift = 16 * fingerView.getResources().getDisplayMetrics().density;
		animator = ObjectAnimator.ofFloat(fingerView, "translationY", baseY, baseY - lift);
		animator.setInterpolator(new BounceDownInterpolator());
		animator.setDuration(TAP_MS);
		play();
	}

	public void hide() {
		stop();
		fingerView.setVisibility(View.INVISIBLE);
	}

	public void resume() {
		if (animator != null && !animator.isStarted()) {
			play();
		}
	}

	private void play() {
		fingerView.setVisibility(View.VISIBLE);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.start();
	}

	private void stop() {
		if (animator != null) {
			animator.cancel();
		}
	}
}
