/*
 * View holder for a row of two product cards side by side, each wrapped in its own ProductHolder.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class BookFragment$BookAdapter$ProdProdHolder
extends RecyclerView.ViewHolder {
    final BookFragment$BookAdapter adapter;
    BookFragment$BookAdapter$ProductHolder firstProduct;
    BookFragment$BookAdapter$ProductHolder secondProduct;

    public BookFragment$BookAdapter$ProdProdHolder(BookFragment$BookAdapter bookAdapter, View view) {
        super(view);
        this.adapter = bookAdapter;
        // Each ProductHolder searches only its own subtree, so both cards can use the same inner
        // IDs, such as image and title, without clashing.
        this.firstProduct = new BookFragment$BookAdapter$ProductHolder(bookAdapter, view.findViewById(R.id.first_product));
        this.secondProduct = new BookFragment$BookAdapter$ProductHolder(bookAdapter, view.findViewById(R.id.second_product));
    }
}
