// Stand-in for the Flurry ads SDK (plain stand-in): the ad server can't be reached,
// so every fetch answers on the main thread with a FETCH error (no ad) and no asset is available.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class FlurryAdNative {
    /** Error code passed with the FETCH error: no ad to show. */
    private static final int NO_AD = 0;

    private final Context context;
    private final String adSpaceName;
    private FlurryAdNativeListener listener;
    private View trackingView;
    private boolean destroyed;

    public FlurryAdNative(Context context, String adSpaceName) {
        this.context = context;
        this.adSpaceName = adSpaceName;
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    public void setTrackingView(View view) {
        this.trackingView = view;
    }

    public void removeTrackingView() {
        this.trackingView = null;
    }

    public void fetchAd() {
        if (destroyed) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onError(FlurryAdNative.this, FlurryAdErrorType.FETCH, NO_AD);
                }
            }
        });
    }

    public FlurryAdNativeAsset getAsset(String name) {
        return null;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        trackingView = null;
    }
}
