/*
 * Click listener that calls the fragment's loadShareContent; the clicked view is ignored, so one
 * instance can serve several views.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class BookFragment$9
implements View.OnClickListener {
    final BookFragment fragment;

    BookFragment$9(BookFragment bookFragment) {
        this.fragment = bookFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.loadShareContent();
    }
}
