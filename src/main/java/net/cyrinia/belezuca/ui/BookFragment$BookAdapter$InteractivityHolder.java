/*
 * View holder for an interactivity row, caching an image and the frame that hosts the interactive
 * content.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

class BookFragment$BookAdapter$InteractivityHolder
extends RecyclerView.ViewHolder {
    final BookFragment$BookAdapter adapter;
    FrameLayout container;
    ImageView imageView;

    /**
     * It only looks views up in the view it is given, so it can wrap a row shared with another
     * holder, as ProdIntHolder does.
     */
    public BookFragment$BookAdapter$InteractivityHolder(BookFragment$BookAdapter bookAdapter, View view) {
        super(view);
        this.adapter = bookAdapter;
        this.imageView = (ImageView)view.findViewById(R.id.interactivity_image);
        this.container = (FrameLayout)view.findViewById(R.id.interactivity_container);
    }
}
