/*
 * Shows the scan items a user can claim at one store, gated by distance from that store. onStart
 * compares the last known location with the store using the first item's GPS limit; out of range,
 * a map and instructions appear and cells stay disabled, and location updates re-evaluate this.
 * Tapping an enabled cell records the item and opens the capture screen; a successful result is
 * submitted by a background task, and a 200 response marks the item used and redraws the grid. The
 * adapter is attached only after window focus lets the column width be measured.
 */
package net.cyrinia.belezuca.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.InteractivityResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.model.Interactivity;
import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.ui.scan.client.CaptureActivity;
import net.cyrinia.belezuca.ui.utils.ActionBarUtils;
import net.cyrinia.belezuca.ui.widget.RetryFixedToast;
import net.cyrinia.belezuca.ui.widget.ScrollObservableGridView;
import net.cyrinia.belezuca.utils.AnalyticsUtils;
import net.cyrinia.belezuca.utils.ContentUtils;
import net.cyrinia.belezuca.utils.FacebookEventsUtils;
import net.cyrinia.belezuca.utils.LocationRetriever;
import net.cyrinia.belezuca.utils.LocationRetriever$LocationChangeListener;

public class ScansActivity extends StoreDetailContainerActivity implements LocationRetriever$LocationChangeListener {

    /**
     * Request codes told apart in onActivityResult; each must be distinct.
     */
    private static final int SCAN_REQUEST = 44;
    private static final int COUPON_REQUEST = 887;
    private static final int LOCATION_INSTRUCTIONS_REQUEST = 888;
    private static final int PURCHASE_REQUEST = 8784;
    private ScrollObservableGridView gridView;
    private ScansActivity$ScansAdapter adapter;
    String scanResult;
    boolean barcodeWasScanned;
    /**
     * Zero means not yet computed; onWindowFocusChanged relies on that to compute it and attach
     * the adapter only once.
     */
    int columnWidth;
    /**
     * The item whose capture is in progress; saved in the instance state so results arriving after
     * recreation still know which item they refer to.
     */
    Interactivity selectedInteractivity;
    ViewGroup container;
    View overlayView;
    private boolean finishRequested;
    private long promotionId;
    private String storeName;
    private String storeGroupName;
    private ScansActivity$Input input;
    private LinearLayout rootLayout;
    /**
     * isScrolling and scrolledBack are read by the adapter on each bind to decide on the card
     * animation; inRange decides which cells are enabled.
     */
    boolean isScrolling;
    boolean scrolledBack;
    boolean inRange;
    MapView mapView;

    @Override
    protected StoreDetailContainerActivity$Input getInput() {
        return getScanInput();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        container = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_scans, null);
        setContentView(container);

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        overlayView = findViewById(R.id.scans_overlay);

        final ActionBar actionBar = getSupportActionBar();
        ActionBarUtils.setUpActionBar(this, actionBar,
                getScanInput().mStoreGroupName, getScanInput().mStoreName,
                getScanInput().mStoreGroupThumbnail);

        gridView = (ScrollObservableGridView) findViewById(R.id.gridview);
        gridView.setOnScrollChangeListener(new ScansActivity$ScrollDirectionListener(this));
        gridView.setOnScrollListener(new ScansActivity$ScrollStateListener(this));


        // Built here but attached to the grid only once the column width is known.
        adapter = new ScansActivity$ScansAdapter(this, this);

        input = getIntent().getExtras().getParcelable("input");

        if (savedInstanceState != null) {
            selectedInteractivity = savedInstanceState.getParcelable("selectedInteractivity");
        }

        if (hasPromotion()) {
            applyPromotionBackground();
        }

        // The tutorial opens only on a fresh start, not on recreation, and only while the
        // preference allows it.
        if (savedInstanceState == null && UserPreferences.isShowScanTutorial(this)) {
            startActivity(new Intent(this, ScanTutorialActivity.class));
        }

        mapView = (MapView) findViewById(R.id.mapview);

        final LatLng storeLatLng = new LatLng(input.mStore.latitude, input.mStore.longitude);
        // MapView needs its host's lifecycle forwarded; this call pairs with the onResume,
        // onPause, onDestroy and onLowMemory overrides below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new ScansActivity$StoreMapReadyCallback(this, storeLatLng));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Added here and removed in onStop, so updates arrive only while started; the location is
        // also read once now so inRange is current before the first bind.
        LocationRetriever.getInstance().addListener(this);
        refreshLocation();
        updateVisibility();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationRetriever.getInstance().removeListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // the GridView doesn't support a specific column width, so we must compute the column
        // width from the measured grid width before setting the adapter
        if (columnWidth == 0) {
            // The adapter reads columnWidth when it inflates cells, so the width must be set
            // before setAdapter.
            computeColumnWidth();
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selectedInteractivity", selectedInteractivity);
    }

    final boolean hasPromotion() {
        return getScanInput().mPromotion != null;
    }

    private void applyPromotionBackground() {
        Integer backgroundColor = getScanInput().mPromotion.getBackgroundColor();
        // A null background colour leaves the grid's own background.
        if (backgroundColor != null) {
            gridView.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Computes the correct width for the columns of the grid view
     */
    private void computeColumnWidth() {
        final int paddingHorizontal =
                gridView.getPaddingLeft() + gridView.getPaddingRight();
        final int contentWidth =
                gridView.getMeasuredWidth() - paddingHorizontal;
        final Resources res = getResources();
        final int spacing = (int) res.getDimension(R.dimen.scans_grid_spacing);
        final int columnCount = res.getInteger(R.integer.scans_column_count);
        // Example: 1000 px measured width, 40 px padding, 20 px spacing and 3 columns give (960 -
        // 40) / 3 = 306 after integer division.
        columnWidth = (contentWidth - spacing * (columnCount - 1)) / columnCount;
    }

    /**
     * Starts the capture activity.
     */
    void startCapture(Interactivity interactivity) {
        // Remembered so the scan response and the coupon result can mark this item as used.
        selectedInteractivity = interactivity;
        Intent intentScan = new Intent(this, CaptureActivity.class);

        intentScan.putExtra("interactivity", (Parcelable) interactivity);
        intentScan.putExtra("storeId", getScanInput().mStoreId);
        intentScan.putExtra("storeGroupId", getScanInput().mStoreGroupId);
        intentScan.putExtra("storeName", getScanInput().mStoreName);
        intentScan.putExtra("storeGroupName", getScanInput().mStoreGroupName);
        intentScan.putExtra("promotion", getScanInput().mPromotion);
        intentScan.putExtra("SCAN_FORMATS", BelezucaApp.allBarcodeFormats);
        intentScan.putExtra("showSearch", false);
        startActivityForResult(intentScan, SCAN_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        switch (requestCode) {
            case SCAN_REQUEST:

                if (resultCode == RESULT_OK) {
                    scanResult = intent.getStringExtra("SCAN_RESULT");
                    barcodeWasScanned = intent.getBooleanExtra("BARCODE_WAS_SCANNED", false);
                    // Submission is handed to runSafely rather than started directly from this
                    // callback.
                    runSafely(new ScansActivity$SubmitScanRunnable(this));
                }
                break;

            default:
                break;

            case PURCHASE_REQUEST:
                if (resultCode == RESULT_OK) {
                    // The finish is flagged and then deferred through finishDelayed, so it happens
                    // after this callback returns.
                    finishRequested = true;
                    finishDelayed();
                }
                break;
            case COUPON_REQUEST:
                if (resultCode == RESULT_OK) {
                    // Flags the matching element of the input array; unlike the 200 path in
                    // handleResponse, selectedInteractivity itself is not flagged. invalidateViews
                    // rebinds the visible cells so the item shows as used.
                    markScanUsed();
                    gridView.invalidateViews();
                    ContentUtils.sendContentChanged(this);
                }
                break;
            case LOCATION_INSTRUCTIONS_REQUEST:
                if (resultCode == RESULT_OK) {
                    // The location is re-read at once instead of waiting for a listener update, so
                    // the confirmation appears only if the user is now within the limit.
                    refreshLocation();
                    if (inRange) {
                        Snackbar.make(rootLayout, R.string.scans_in_range, Snackbar.LENGTH_LONG)
                                .show();
                    }
                }
                break;
        }

    }

    private void finishDelayed() {
        // new Handler() binds to the calling thread's looper, so the finish runs on a later pass
        // of that thread's message loop.
        new Handler().post(new ScansActivity$FinishRunnable(this));
    }

    /**
     * Submits the scanned code.
     */
    final void submitScan() {

        final FragmentManager fm = getSupportFragmentManager();
        // Flushing pending fragment transactions right after showProgressDialog applies any that
        // it queued before the task starts.
        showProgressDialog();
        fm.executePendingTransactions();

        final long storeId = input.mStoreId;
        final AsyncTask<Void, Void, Response> asyncTask = new ScansActivity$ScanNotificationTask(this, storeId, fm);

        registerTask(asyncTask);
        asyncTask.execute();
    }

    void handleResponse(Response response) {
        // -3 offers a retry, 200 applies the result, and any other code shows the status's display
        // message in a snackbar.
        switch (response.getStatus().getStatusCode()) {
            case -3:
                RetryFixedToast.show(this, new ScansActivity$RetryScanListener(this));
                break;

            case 200:
                InteractivityResponse scanResponse = (InteractivityResponse) response;
                updateAmounts(scanResponse);
                trackPurchase(scanResponse);
                // Both selectedInteractivity and the input element with the same id are flagged,
                // because after recreation these are separate parceled objects and the adapter
                // renders the array's elements.
                selectedInteractivity.alreadyUsed = true;
                markScanUsed();
                gridView.invalidateViews();
                ContentUtils.sendContentChanged(this);
                break;

            default:
                final String message = response.getStatus().getDisplayMessage();
                Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG)
                        .show();
                break;
        }
    }

    private void updateAmounts(final InteractivityResponse response) {
        updateBalance(response.amount, response.balance);
    }

    private void trackPurchase(final InteractivityResponse response) {
        AnalyticsUtils.trackItemEventWithLabel(this, storeGroupName, storeName, selectedInteractivity.scanProductName, promotionId, input.mStoreId, response.amount);
        FacebookEventsUtils.logScan(this);
    }

    private void markScanUsed() {
        // Matches by interactivityId, not by reference, and stops at the first match, so with
        // duplicate ids only the first element is flagged.
        for (Interactivity interactivity : getScanInput().mScans) {
            if (interactivity.interactivityId == selectedInteractivity.interactivityId) {
                interactivity.alreadyUsed = true;
                break;
            }
        }
    }

    protected ScansActivity$Input getScanInput() {
        return (ScansActivity$Input) super.getInput();
    }

    private void hideOverlay() {
        // Skips work when the overlay is missing or already detached from its parent, so in-range
        // updates after removal do nothing.
        if (overlayView != null && overlayView.getParent() != null) {
            // The animated slide runs from Honeycomb on; older versions remove the overlay at
            // once.
            if (!isOldAndroid()) {
                ValueAnimator animator = createHideAnimator(false);
                animator.addListener(new ScansActivity$RemoveOverlayListener(this));
                animator.start();
            } else {
                container.removeView(overlayView);
            }
        }
    }

    /**
     * With visible true the overlay slides in from -height to its current top margin; with false
     * it slides from the current margin up to -height. Example: height 120 and top margin 0
     * animate the margin from 0 to -120 over the platform's medium animation time.
     */
    private ValueAnimator createHideAnimator(boolean visible) {
        final ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) overlayView.getLayoutParams();
        int initTopMargin;
        int finTopMargin;
        if (visible) {
            initTopMargin = -overlayView.getHeight();
            finTopMargin = lp.topMargin;
        } else {
            initTopMargin = lp.topMargin;
            finTopMargin = -overlayView.getHeight();
        }
        ValueAnimator animator = ValueAnimator.ofInt(initTopMargin, finTopMargin);
        animator.setDuration(getResources().getInteger(
                android.R.integer.config_mediumAnimTime));
        animator.addUpdateListener(new ScansActivity$OverlayMarginUpdateListener(this, lp));
        return animator;
    }

    private boolean isOldAndroid() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    private void updateVisibility() {
        // The in-range branch only hides the overlay; it does not hide the map or instructions
        // shown while out of range.
        if (inRange) {
            hideOverlay();
        } else {
            mapView.setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.map_instructions)).setVisibility(View.VISIBLE);
        }
    }

    private void refreshLocation() {
        Location location = LocationRetriever.getInstance().getBestLastKnownLocation();
        updateInRange(location);
    }

    private void updateInRange(Location location) {
        Location storeLocation = getScanInput().mStore.getLocation();
        // distanceTo gives metres; the check is inclusive, so a distance equal to the limit counts
        // as in range.
        inRange = location.distanceTo(storeLocation) <= getScanGpsLimit();
    }

    private double getScanGpsLimit() {
        // The first scan item's limit applies to the whole screen, so mScans must hold at least
        // one item.
        return getScanInput().mScans[0].scanGpsLimit;
    }

    @Override
    public void onLocationChanged(Location location) {
        updateInRange(location);
        updateVisibility();
    }

    public void onOutOfRangeAlertClick(View v) {
        Intent intent = new Intent(this, LocationInstructionsActivity.class);
        intent.putExtra("storeLocation", getScanInput().mStore.getLocation());
        intent.putExtra("scanGPSLimit", getScanGpsLimit());
        startActivityForResult(intent, LOCATION_INSTRUCTIONS_REQUEST);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
