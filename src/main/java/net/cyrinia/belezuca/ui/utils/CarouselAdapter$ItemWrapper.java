package net.cyrinia.belezuca.ui.utils;

/**
 * One carousel page; url and position are used only by picture items.
 */
public class CarouselAdapter$ItemWrapper {

	// 1 = picture, 2 = native ad
	int type;
	String url;
	int position;
}
