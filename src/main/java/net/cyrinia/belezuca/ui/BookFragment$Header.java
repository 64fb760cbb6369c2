/*
 * Holds the book shown by a header row's cover cell.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.model.Book;

class BookFragment$Header {
	final BookFragment fragment;
	Book book;
	
	BookFragment$Header (BookFragment f) {
		fragment = f;
	}
}
