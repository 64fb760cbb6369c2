/*
 * View holder for a row pairing one product card with an interactivity block, each handled by its
 * own nested holder.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class BookFragment$BookAdapter$ProdIntHolder
extends RecyclerView.ViewHolder {
    final BookFragment$BookAdapter adapter;
    BookFragment$BookAdapter$InteractivityHolder interactivity;
    BookFragment$BookAdapter$ProductHolder product;

    public BookFragment$BookAdapter$ProdIntHolder(BookFragment$BookAdapter bookAdapter, View view) {
        super(view);
        this.adapter = bookAdapter;
        // The product holder searches only the first_product subtree, while the interactivity
        // holder searches the whole row view for its two IDs.
        this.product = new BookFragment$BookAdapter$ProductHolder(bookAdapter, view.findViewById(R.id.first_product));
        this.interactivity = new BookFragment$BookAdapter$InteractivityHolder(bookAdapter, view);
    }
}
