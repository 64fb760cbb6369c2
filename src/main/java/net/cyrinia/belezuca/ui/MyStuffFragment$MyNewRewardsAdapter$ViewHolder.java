/*
 * Caches the views of one reward row so each bind can fill them without searching the layout
 * again.
 */
package net.cyrinia.belezuca.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cyrinia.belezuca.R;

class MyStuffFragment$MyNewRewardsAdapter$ViewHolder extends RecyclerView.ViewHolder {
    /**
     * Kept so the constructor can call back into the adapter that created this holder.
     */
    final MyStuffFragment$MyNewRewardsAdapter adapter;
    View rootView;
    ProgressBar progressBar;
    ImageView imageView;
    TextView descriptionView;
    TextView dateView;
    View actionView;
    View expiredOverlay;

    /**
     * Looks up each child by id once, then has the adapter attach a pre-draw listener to the
     * image's parent, so every new row gets its height adjusted before it is first drawn.
     */
    public MyStuffFragment$MyNewRewardsAdapter$ViewHolder(MyStuffFragment$MyNewRewardsAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        rootView = view;
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        imageView = (ImageView) view.findViewById(R.id.reward_image);
        descriptionView = (TextView) view.findViewById(R.id.reward_description);
        dateView = (TextView) view.findViewById(R.id.reward_date);
        actionView = view.findViewById(R.id.action);
        expiredOverlay = view.findViewById(R.id.expired);

        adapter.adjustParentHeight(imageView);
    }
}
