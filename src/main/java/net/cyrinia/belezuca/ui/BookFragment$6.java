/*
 * Click listener that calls the fragment's loadInteractivity; the clicked view is ignored, so one
 * instance can serve several views.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class BookFragment$6
implements View.OnClickListener {
    final BookFragment fragment;

    BookFragment$6(BookFragment bookFragment) {
        this.fragment = bookFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.loadInteractivity();
    }
}
