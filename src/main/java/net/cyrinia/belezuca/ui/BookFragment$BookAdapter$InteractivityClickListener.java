/*
 * Click listener that passes the row's position to the fragment's onItemClicked, the same call the
 * product image listener makes.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class BookFragment$BookAdapter$InteractivityClickListener
implements View.OnClickListener {
    final BookFragment$BookAdapter adapter;
    final BookFragment$Position position;

    BookFragment$BookAdapter$InteractivityClickListener(BookFragment$BookAdapter bookAdapter, BookFragment$Position position) {
        this.adapter = bookAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.adapter.fragment.onItemClicked(this.position);
    }
}
