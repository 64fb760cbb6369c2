package net.cyrinia.belezuca.ui.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewAnimator;

/**
 * Small view helpers shared by the screens: visibility changes, cross-fades and list position
 * checks.
 */
public class ViewUtils {

	private static final int DEFAULT_CROSSFADE_MS = 300;

	public static void show(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public static void hide(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the first view and shows the second one in its place.
	 */
	public static void swap(View out, View in) {
		hide(out);
		show(in);
	}

	public static void crossfade(View out, View in) {
		crossfade(out, in, DEFAULT_CROSSFADE_MS);
	}

	/**
	 * Fades the first view out (then GONE) while the second fades in, over the given time.
	 */
	public static void crossfade(final View out, View in, int durationMs) {
		if (in != null) {
			in.animate().cancel();
			if (in.getVisibility() != View.VISIBLE) {
				in.setAlpha(0f);
				in.setVisibility(View.VISIBLE);
			}
			in.animate().alpha(1f).setDuration(durationMs).setListener(null);
		}
		if (out != null && out != in) {
			out.animate().cancel();
			if (out.getVisibility() != View.VISIBLE) {
				return;
			}
			out.animate().alpha(0f).setDuration(durationMs).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					out.setVisibility(View.GONE);
					out.setAlpha(1f);
				}
			});
		}
	}

	/**
	 * Shows the given child of the animator (view switcher or flipper).
	 */
	public static void showChild(ViewAnimator animator, View child) {
		int index = animator.indexOfChild(child);
		if (index >= 0 && animator.getDisplayedChild() != index) {
			animator.setDisplayedChild(index);
		}
	}

	public static boolean isListEmpty(ListView listView) {
		return listView.getAdapter() == null || listView.getAdapter().getCount() == 0;
	}

	/**
	 * True when the list holds more than it shows, in either direction.
	 */
	public static boolean canScroll(RecyclerView recyclerView) {
		return recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1);
	}

	public static boolean isScrolledToTop(View view) {
		return !view.canScrollVertically(-1);
	}
}
