// Stand-in for the Flurry ads SDK (plain stand-in): an asset of a fetched native ad.
// The stand-in never fetches an ad, so no asset is ever handed out.
package com.flurry.android.ads;

import android.view.View;

public class FlurryAdNativeAsset {
    FlurryAdNativeAsset() {
    }

    public void loadAssetIntoView(View view) {
    }
}
