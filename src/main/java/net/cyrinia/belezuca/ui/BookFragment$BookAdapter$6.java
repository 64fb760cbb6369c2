package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Row click handler that passes the captured row item, not its position, to the fragment.
 */
class BookFragment$BookAdapter$6
implements View.OnClickListener {
    final BookFragment$BookAdapter adapter;
    final BookFragment$RowItem item;

    BookFragment$BookAdapter$6(BookFragment$BookAdapter bookAdapter, BookFragment$RowItem rowItem) {
        this.adapter = bookAdapter;
        this.item = rowItem;
    }

    @Override
    public void onClick(View view) {
        this.adapter.fragment.openProduct(this.item);
    }
}
