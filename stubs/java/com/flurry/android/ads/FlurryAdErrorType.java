// Stand-in for the Flurry ads SDK (plain stand-in): the kind of ad error reported to
// FlurryAdNativeListener.onError.
package com.flurry.android.ads;

public enum FlurryAdErrorType {
    FETCH
}
