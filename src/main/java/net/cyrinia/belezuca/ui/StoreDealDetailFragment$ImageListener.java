/*
 * Listens for the image loads of the deal detail picture. A failed load is reported back to the
 * fragment, and a finished load makes the picture container open the full-screen view. The
 * fragment reference is not final and the fragment sets it to null in onDestroy, so each callback
 * checks it before use.
 */
package net.cyrinia.belezuca.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class StoreDealDetailFragment$ImageListener implements ImageLoadingListener {
    /**
     * Package-visible and writable so the owning fragment can detach itself from the listener.
     */
    StoreDealDetailFragment fragment;

    public StoreDealDetailFragment$ImageListener(StoreDealDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingStarted(String s, View view) {
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        //the fragment is cleared in onDestroy, so need to check for nullity
        if (fragment != null) {
            fragment.showImageLoadError();
        }
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        if (fragment != null) {
            //clicking on image opens the full screen deal
            fragment.imageContainer.setOnClickListener(new StoreDealDetailFragment$ImageListener$FullScreenClickListener(this));
        }
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
    }
}
