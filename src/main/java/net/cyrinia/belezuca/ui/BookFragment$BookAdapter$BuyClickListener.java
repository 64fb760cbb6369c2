/*
 * Click listener for a row's buy control; unlike the position-based listeners it keeps the row
 * item itself and on click passes it to the fragment's openProduct.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class BookFragment$BookAdapter$BuyClickListener
implements View.OnClickListener {
    final BookFragment$BookAdapter adapter;
    final BookFragment$RowItem item;

    BookFragment$BookAdapter$BuyClickListener(BookFragment$BookAdapter bookAdapter, BookFragment$RowItem rowItem) {
        this.adapter = bookAdapter;
        this.item = rowItem;
    }

    @Override
    public void onClick(View view) {
        this.adapter.fragment.openProduct(this.item);
    }
}
