/*
 * Caches one list row's views so the adapter looks them up once per inflated row, not on every
 * bind; the adapter fills the fields right after constructing it.
 */
package net.cyrinia.belezuca.ui;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;

class StoreDealsFragment$StoreHighlightsAdapter$ViewHolder {
    final StoreDealsFragment$StoreHighlightsAdapter adapter;

    StoreDealsFragment$StoreHighlightsAdapter$ViewHolder(StoreDealsFragment$StoreHighlightsAdapter adapter) {
        this.adapter = adapter;
    }

    ProgressBar progressBar;
    ImageView imageView;
    TextView titleView;
    TextView subTitleView;
    ImageLoaderWrapper imageLoader;
}
