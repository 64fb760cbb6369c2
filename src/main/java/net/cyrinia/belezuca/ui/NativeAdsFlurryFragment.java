/*
 * Shows a single Flurry native ad banner and swaps in a local fallback image when fetching fails.
 * onCreateView binds the views, creates the FlurryAdNative with the listener and starts a fetch.
 * The listener either loads the fetched headline and image assets or sets up the fallback, which
 * opens InviteFriendsActivity when tapped. onStart opens a Flurry session and fetches again.
 * onStop ends the session, destroys the ad and resets the views to the fallback look. The listener
 * writes to the view fields, so those fields must be set before any callback arrives.
 */
package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;

import net.cyrinia.belezuca.R;

public class NativeAdsFlurryFragment extends Fragment {

    ImageView adImage;
    LinearLayout trackingLayout;
    TextView headlineView;
    ImageView adBadge;
    FrameLayout adContainer;

    private FlurryAdNative nativeAd = null;
    /**
     * Ad space name passed to FlurryAdNative when the ad is created.
     */
    private String adSpaceName = "BannerBrandZapp";


    FlurryAdNativeListener adListener =
            new FlurryAdNativeListener() {
                String logTag = "kLogTag";
                @Override
                public void onFetched(FlurryAdNative flurryAdNative) {
                    bindAd(flurryAdNative);
                    // Tracking is pointed at the container again once the assets are loaded, and
                    // the badge is shown only for a fetched ad.
                    flurryAdNative.setTrackingView(trackingLayout);
                    adImage.setOnClickListener(null);
                    adImage.setClickable(false);
                    adBadge.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType flurryAdErrorType, int i) {
                    // Only fetch failures change the UI; other error types are ignored. The int
                    // argument is only logged.
                    if (flurryAdErrorType.equals(FlurryAdErrorType.FETCH)) {
                        Log.i("onError", "onFetchFailed " + i);
                        adImage.setImageResource(R.drawable.ad_unit);
                        // Fallback mode: local image that is tappable, full-width container, and
                        // no headline or badge.
                        setAdClickListener();
                        adContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        headlineView.setVisibility(View.GONE);
                        adBadge.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onShowFullscreen(FlurryAdNative flurryAdNative) {
                    Log.i(logTag, "onShowFullscreen ");
                }

                @Override
                public void onCloseFullscreen(FlurryAdNative flurryAdNative) {
                    Log.i(logTag, "onCloseFullscreen ");
                    // After the fullscreen ad closes, the banner goes back to the fallback look,
                    // though without the fallback click listener.
                    adImage.setImageResource(R.drawable.ad_unit);
                    adContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    headlineView.setVisibility(View.GONE);
                    adBadge.setVisibility(View.GONE);
                }

                @Override
                public void onAppExit(FlurryAdNative flurryAdNative) {
                    Log.i(logTag, "onAppExit ");
                }

                @Override
                public void onClicked(FlurryAdNative flurryAdNative) {
                    Log.i(logTag, "onClicked ");
                }

                @Override
                public void onImpressionLogged(FlurryAdNative flurryAdNative) {

                }

                @Override
                public void onExpanded(FlurryAdNative flurryAdNative) {

                }

                @Override
                public void onCollapsed(FlurryAdNative flurryAdNative) {

                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the root of the XML are not applied
        // against the container.
        View view = inflater.inflate(R.layout.native_ad_banner_layout, null);
        adImage = (ImageView) view.findViewById(R.id.ad_picture);
        headlineView = (TextView) view.findViewById(R.id.headline);
        trackingLayout = (LinearLayout) view.findViewById(R.id.native_ad_container);
        adBadge = (ImageView) view.findViewById(R.id.ad_badge);
        adContainer = (FrameLayout) view.findViewById(R.id.ad_tracking_container);
        nativeAd = new FlurryAdNative(getActivity(), adSpaceName);
        // The listener is attached before fetchAd, so the fetch result reaches onFetched or
        // onError.
        nativeAd.setListener(adListener);
        nativeAd.setTrackingView(trackingLayout);
        nativeAd.fetchAd();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getActivity());
        // A fetch is requested on every start, in addition to the one in onCreateView, so the
        // first display fetches twice.
        if (nativeAd == null) {
            nativeAd = new FlurryAdNative(getActivity(), adSpaceName);
            nativeAd.setListener(adListener);
            nativeAd.setTrackingView(trackingLayout);
        }
        nativeAd.fetchAd();
        adBadge.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
        // On stop, the ad is torn down and the views are put back in the fallback state, matching
        // what onError and onCloseFullscreen leave.
        nativeAd.destroy();
        nativeAd.removeTrackingView();
        nativeAd = null;
        adImage.setImageResource(R.drawable.ad_unit);
        adContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        headlineView.setVisibility(View.GONE);
        adBadge.setVisibility(View.GONE);
    }
 
    public void bindAd(FlurryAdNative ad) {
        // Each asset is loaded only if the ad provides it. A missing one leaves that view as it
        // was, such as the hidden headline from a reset.
        if (ad.getAsset("headline") != null) {
            ad.getAsset("headline").loadAssetIntoView(headlineView);
            headlineView.setVisibility(View.VISIBLE);
        }
        if (ad.getAsset("secHqImage") != null) {
            ad.getAsset("secHqImage").loadAssetIntoView(adImage);
        }
    }

    public void setAdClickListener() {
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the fallback image opens InviteFriendsActivity.
                Intent intent = new Intent(getActivity()                               , InviteFriendsActivity.class);
                startActivity(intent);
            }
        });
    }

}
