/*
 * View holder for a header row, caching the main picture with its progress bar, a secondary
 * picture with its own progress bar, a badge, a title, an overlay and a loading view; all lookups
 * run once in the constructor, so binding does no findViewById work.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

    /**
     * Each lookup gives null if the layout lacks that ID, and a cast fails if the ID names a view
     * of another type, so the layout and these casts must agree.
     */
    public BookFragment$BookAdapter$HeaderHolder(BookFragment$BookAdapter bookAdapter, View view) {
        super(view);
        this.adapter = bookAdapter;
        this.pictureView = (ImageView)view.findViewById(R.id.image);
        this.pictureProgress = (ProgressBar)view.findViewById(R.id.image_progress);
        this.secondaryPicture = (ImageView)view.findViewById(R.id.secondary_picture);
        this.secondaryProgress = (ProgressBar)view.findViewById(R.id.secondary_progress);
        this.badgeView = (ImageView)view.findViewById(R.id.logo);
        this.titleText = (TextView)view.findViewById(R.id.title);
        this.overlayView = view.findViewById(R.id.overlay);
        this.loadingView = view.findViewById(R.id.loading_view);
    }
}
