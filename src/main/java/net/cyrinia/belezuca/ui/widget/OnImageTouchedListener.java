/*
 * Callback with no arguments for when an image is touched.
 */
package net.cyrinia.belezuca.ui.widget;

public interface OnImageTouchedListener {
	public void onImageTouched();
}
