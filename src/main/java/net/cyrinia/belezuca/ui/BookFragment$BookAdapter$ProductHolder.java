/*
 * View holder for a single product card, caching its container, badge area, image with progress
 * bar, thumbnail, logo, name, overlay and price views.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

    /**
     * The given view may be a subtree, as in ProdProdHolder and ProdIntHolder; findViewById
     * searches only that view and its descendants, so each ID resolves within one card. The
     * adapter is passed in but only stored here.
     */
    public BookFragment$BookAdapter$ProductHolder(BookFragment$BookAdapter bookAdapter, View view) {
        super(view);
        this.adapter = bookAdapter;
        this.container = view.findViewById(R.id.item_container);
        this.badgeContainer = view.findViewById(R.id.badge_container);
        this.image = (ImageView)view.findViewById(R.id.image);
        this.imageProgress = (ProgressBar)view.findViewById(R.id.image_progress);
        this.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
        this.logo = (ImageView)view.findViewById(R.id.logo);
        this.nameText = (TextView)view.findViewById(R.id.title);
        this.overlayView = view.findViewById(R.id.overlay);
        this.priceView = view.findViewById(R.id.price);
    }
}
