/*
 * Listener for a resume row's like control. It shares its target, onLikeClicked, with the product
 * like listener.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Row click handler passing its captured position to the fragment.
 */
class BookFragment$BookAdapter$ResumeLikeClickListener
implements View.OnClickListener {
    final BookFragment$BookAdapter adapter;
    final BookFragment$Position position;

    BookFragment$BookAdapter$ResumeLikeClickListener(BookFragment$BookAdapter bookAdapter, BookFragment$Position position) {
        this.adapter = bookAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Only the captured position is passed; the clicked view is not used.
        this.adapter.fragment.onLikeClicked(this.position);
    }
}
