/*
 * Share listener for a resume row. It keeps the adapter and the row's position from construction
 * and, on click, passes that position to the fragment's onShareClicked, ignoring the clicked view.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class BookFragment$BookAdapter$ResumeShareClickListener
implements View.OnClickListener {
    final BookFragment$BookAdapter adapter;
    final BookFragment$Position position;

    BookFragment$BookAdapter$ResumeShareClickListener(BookFragment$BookAdapter bookAdapter, BookFragment$Position position) {
        this.adapter = bookAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.adapter.fragment.onShareClicked(this.position);
    }
}
