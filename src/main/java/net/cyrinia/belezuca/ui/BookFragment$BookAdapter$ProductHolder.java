package net.cyrinia.belezuca.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds one product cell; the view found may be a sub-view of a larger row.
 */
class BookFragment$BookAdapter$ProductHolder
extends RecyclerView.ViewHolder {
    final BookFragment$BookAdapter adapter;
    View badgeContainer;
    View container;
    ImageView image;
    ProgressBar imageProgress;
    ImageView logo;
    TextView nameText;
    View overlayView;
    View priceView;
    ImageView thumbnail;

    public BookFragment$BookAdapter$ProductHolder(BookFragment$BookAdapter bookAdapter, View view) {
        super(view);
        this.adapter = bookAdapter;
        // Container is the same ID that resume rows use as the face swapped with primaryView.
        this.container = view.findViewById(2131624209);
        this.badgeContainer = view.findViewById(2131624300);
        // This ID matches the header picture, so both layouts must define it.
        this.image = (ImageView)view.findViewById(2131624301);
        this.imageProgress = (ProgressBar)view.findViewById(2131624307);
        this.thumbnail = (ImageView)view.findViewById(2131624302);
        this.logo = (ImageView)view.findViewById(2131624304);
        this.nameText = (TextView)view.findViewById(2131624305);
        this.overlayView = view.findViewById(2131624303);
        this.priceView = view.findViewById(2131624306);
    }
}
