/*
 * Callback with no arguments for when an animation has ended.
 */
package net.cyrinia.belezuca.ui.widget;

public interface RealAnimationListener {
	public void onAnimationEnd();
}
