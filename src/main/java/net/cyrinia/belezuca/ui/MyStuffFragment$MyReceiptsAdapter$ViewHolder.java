/*
 * Caches the views of one receipt row: the thumbnail with its progress bar, the date, time, store
 * group, store name and status text.
 */
package net.cyrinia.belezuca.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cyrinia.belezuca.R;

class MyStuffFragment$MyReceiptsAdapter$ViewHolder extends RecyclerView.ViewHolder {
    final MyStuffFragment$MyReceiptsAdapter adapter;
    View rootView;
    ProgressBar progressBar;
    ImageView imageView;
    TextView dateView;
    TextView timeView;
    TextView storeGroupView;
    TextView storeNameView;
    TextView statusView;
    View actionView;

    /**
     * Unlike the reward holders, this holder registers no pre-draw listener, so receipt rows keep
     * the height their own layout gives them.
     */
    public MyStuffFragment$MyReceiptsAdapter$ViewHolder(MyStuffFragment$MyReceiptsAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        rootView = view;
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        // The thumbnail is looked up under the reward_image id, so list_item_my_receipt must
        // declare a view with that id.
        imageView = (ImageView) view.findViewById(R.id.reward_image);
        dateView = (TextView) view.findViewById(R.id.date);
        timeView = (TextView) view.findViewById(R.id.time);
        storeGroupView = (TextView) view.findViewById(R.id.store_group);
        storeNameView = (TextView) view.findViewById(R.id.store_name);
        statusView = (TextView) view.findViewById(R.id.status);
        actionView = view.findViewById(R.id.action);
    }
}
