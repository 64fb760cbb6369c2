/*
 * One cell of a book row; the adapter reads its header, links, product or resume according to the
 * row's view type, and checks its own viewType for the resume separator.
 */
package net.cyrinia.belezuca.ui;

import java.util.List;

import net.cyrinia.belezuca.model.ActionLink;
import net.cyrinia.belezuca.model.Interactivity;
import net.cyrinia.belezuca.model.Product;
import net.cyrinia.belezuca.model.ProductResume;

class BookFragment$RowItem {
	final BookFragment fragment;
	int viewType;
	BookFragment$Header header;
	List<ActionLink> links;
	Product product;
	Interactivity interactivity;
	ProductResume resume;
	
	BookFragment$RowItem(BookFragment f) {
		fragment = f;
	}
}
