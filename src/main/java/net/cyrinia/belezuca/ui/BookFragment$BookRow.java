/*
 * One list row: its viewType picks the layout and its items hold the cells.
 */
package net.cyrinia.belezuca.ui;

import java.util.List;

class BookFragment$BookRow {
	final BookFragment fragment;
	int viewType;
	List<BookFragment$RowItem> items;
	
	BookFragment$BookRow(BookFragment f) {
		fragment = f;
	}
}
