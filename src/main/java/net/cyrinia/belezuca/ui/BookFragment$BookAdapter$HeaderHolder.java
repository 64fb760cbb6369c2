package net.cyrinia.belezuca.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds the header row views; the IDs are shared with the product layout, so those layouts must
 * keep them.
 */
class BookFragment$BookAdapter$HeaderHolder
extends RecyclerView.ViewHolder {
    final BookFragment$BookAdapter adapter;
    ImageView badgeView;
    View loadingView;
    View overlayView;
    ImageView pictureView;
    ProgressBar pictureProgress;
    ImageView secondaryPicture;
    ProgressBar secondaryProgress;
    TextView titleText;

    public BookFragment$BookAdapter$HeaderHolder(BookFragment$BookAdapter bookAdapter, View view) {
        super(view);
        this.adapter = bookAdapter;
        // Same ID as the product image, so header and product layouts share this resource ID.
        this.pictureView = (ImageView)view.findViewById(2131624301);
        this.pictureProgress = (ProgressBar)view.findViewById(2131624307);
        this.secondaryPicture = (ImageView)view.findViewById(2131624309);
        this.secondaryProgress = (ProgressBar)view.findViewById(2131624310);
        this.badgeView = (ImageView)view.findViewById(2131624304);
        this.titleText = (TextView)view.findViewById(2131624305);
        this.overlayView = view.findViewById(2131624303);
        this.loadingView = view.findViewById(2131624308);
    }
}
