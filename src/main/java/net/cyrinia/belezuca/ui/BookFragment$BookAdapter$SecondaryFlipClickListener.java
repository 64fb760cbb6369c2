/*
 * Toggles a resume row between the container and the primary view with a cross-fade, and records
 * view type 1 on the row item.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Same cross-fade as listener 8, but sets view type 1 and records no analytics.
 */
class BookFragment$BookAdapter$SecondaryFlipClickListener
implements View.OnClickListener {
    final BookFragment$BookAdapter adapter;
    final BookFragment$BookAdapter$ResumeHolder holder;
    final BookFragment$RowItem item;

    BookFragment$BookAdapter$SecondaryFlipClickListener(BookFragment$BookAdapter bookAdapter, BookFragment$RowItem rowItem, BookFragment$BookAdapter$ResumeHolder resumeHolder) {
        this.adapter = bookAdapter;
        this.item = rowItem;
        this.holder = resumeHolder;
    }

    @Override
    public void onClick(View view) {
        // Stored so a rebound row keeps this face.
        this.item.viewType = 1;
        View shownView = this.holder.container;
        View hiddenView = this.holder.primaryView;
        // 0 is View.VISIBLE. While the primary view shows, the container fades in over it;
        // otherwise the primary view comes back.
        if (this.holder.primaryView.getVisibility() != 0) {
            View swap = shownView;
            shownView = hiddenView;
            hiddenView = swap;
        }
        shownView.setAlpha(0.0f);
        shownView.setVisibility(0);
        // Clears a hide callback left on this view by an earlier flip, which would hide it again
        // at the end of this fade.
        shownView.animate().alpha(1.0f).setListener(null);
        hiddenView.animate().alpha(0.0f).setListener(new BookFragment$BookAdapter$SecondaryFlipClickListener$HideOnFadeOutListener(this, hiddenView));
    }

}
