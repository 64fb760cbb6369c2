/*
 * Callback a scrolled list fires when it reaches its end.
 */
package net.cyrinia.belezuca.ui.widget;

public interface EndlessListScrollingManager$OnLoadPointReachedListener {
	
	void onLoadPointReached();
	
}
