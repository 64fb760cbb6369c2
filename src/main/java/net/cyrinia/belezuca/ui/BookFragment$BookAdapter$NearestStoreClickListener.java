/*
 * Click handler created for each nearest-store entry when a row is bound. It keeps the adapter,
 * the store and the product entry from that moment and forwards them unchanged to the adapter's
 * fragment.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

import net.cyrinia.belezuca.model.NearestStore;
import net.cyrinia.belezuca.model.ProductResume;

/**
 * Opens the detail screen of the captured store for the captured product entry.
 */
class BookFragment$BookAdapter$NearestStoreClickListener
implements View.OnClickListener {
    final BookFragment$BookAdapter adapter;
    final NearestStore store;
    final ProductResume subentry;

    BookFragment$BookAdapter$NearestStoreClickListener(BookFragment$BookAdapter bookAdapter, NearestStore nearestStore, ProductResume productResume) {
        this.adapter = bookAdapter;
        this.store = nearestStore;
        this.subentry = productResume;
    }

    @Override
    public void onClick(View view) {
        // Reaches the fragment through the adapter's field at click time.
        this.adapter.fragment.openStoreDetail(this.store, this.subentry);
    }
}
