/*
 * Click listener that calls the fragment's loadProductLike, ignoring which view was clicked, so it
 * can serve several views.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class BookFragment$7
implements View.OnClickListener {
    final BookFragment fragment;

    BookFragment$7(BookFragment bookFragment) {
        this.fragment = bookFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.loadProductLike();
    }
}
