/*
 * Flips a book header between its primary view and its container with a cross-fade, then reports
 * the action to analytics with the product's id and name and the fragment's book id.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

import net.cyrinia.belezuca.model.ProductResume;
import net.cyrinia.belezuca.utils.AnalyticsUtils;

class BookFragment$BookAdapter$HeaderFlipClickListener
implements View.OnClickListener {
    final BookFragment$BookAdapter adapter;
    final BookFragment$BookAdapter$ResumeHolder holder;
    final BookFragment$RowItem item;
    final ProductResume resume;

    BookFragment$BookAdapter$HeaderFlipClickListener(BookFragment$BookAdapter bookAdapter, BookFragment$RowItem rowItem, BookFragment$BookAdapter$ResumeHolder resumeHolder, ProductResume productResume) {
        this.adapter = bookAdapter;
        this.item = rowItem;
        this.holder = resumeHolder;
        this.resume = productResume;
    }

    @Override
    public void onClick(View view) {
        this.item.viewType = 2;
        View shownView = this.holder.container;
        View hiddenView = this.holder.primaryView;
        // 0 is View.VISIBLE; the defaults suit a visible primary view, and when it is not visible
        // the two are swapped, so whichever view is showing fades out and the other fades in.
        if (this.holder.primaryView.getVisibility() != 0) {
            View swap = shownView;
            shownView = hiddenView;
            hiddenView = swap;
        }
        shownView.setAlpha(0.0f);
        shownView.setVisibility(0);
        // view.animate() returns the same animator for a view each time, so a hide-on-fade-out
        // listener left from an earlier flip would otherwise hide the view that is fading in.
        shownView.animate().alpha(1.0f).setListener(null);
        hiddenView.animate().alpha(0.0f).setListener(new BookFragment$BookAdapter$HeaderFlipClickListener$HideOnFadeOutListener(this, hiddenView));
        AnalyticsUtils.trackUserActionAlt(this.adapter.fragment.getActivity(), this.resume.productId, this.resume.name, this.adapter.fragment.bookId);
    }

}
