/*
 * Holds the ViewPager carousel of one action-link row, found once at inflation so each bind can
 * attach a new carousel adapter and page listener.
 */
package net.cyrinia.belezuca.ui;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.cyrinia.belezuca.R;

    class FeedFragment$FeedAdapter$LinkViewHolder extends RecyclerView.ViewHolder {
        final FeedFragment$FeedAdapter adapter;
        ViewPager carousel;

        public FeedFragment$FeedAdapter$LinkViewHolder(FeedFragment$FeedAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            this.carousel = (ViewPager) itemView.findViewById(R.id.carousel);
        }
    }
