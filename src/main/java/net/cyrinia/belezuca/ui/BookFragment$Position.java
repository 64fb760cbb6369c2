/*
 * Addresses one cell: a row in the fragment's rows and an item within it.
 */
package net.cyrinia.belezuca.ui;

class BookFragment$Position {
	final BookFragment fragment;
	int rowIndex;
	int itemIndex;
	
	BookFragment$Position(BookFragment f) {
		fragment = f;
	}
}
