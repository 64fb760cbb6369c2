/*
 * Shows a store's deals in a swipeable pager and walks the user through revealing a surprise deal.
 * The deals come either from the Input passed to the activity or from a GetStoreRequest run
 * through a loader. Either way they go through filterSurprises, setupPager and showContent, and
 * selectSurpriseDeal picks the first page and records surpriseIndex. Once content is ready, a
 * one-time hint may show, sometimes after a bounce animation, and OnDetailChangeListener then
 * fades and moves the finger indicator as pages scroll. A deal click sends a surprise notification
 * on a background task, and a result for request 8784 later marks that deal used and rebuilds its
 * page.
 */
package net.cyrinia.belezuca.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.GetStoreRequest;
import net.cyrinia.belezuca.api.GetStoreResponse;
import net.cyrinia.belezuca.api.InteractivityResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.ResponseStatus;
import net.cyrinia.belezuca.api.SurpriseNotificationRequest;
import net.cyrinia.belezuca.data.HelpHintsStore;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.Deal;
import net.cyrinia.belezuca.ui.anim.FingerIndicatorAnimDisplayer;
import net.cyrinia.belezuca.ui.utils.ActionBarUtils;
import net.cyrinia.belezuca.ui.utils.ViewPagerBouncer;
import net.cyrinia.belezuca.ui.widget.RetryFixedToast;
import net.cyrinia.belezuca.utils.AnalyticsUtils;
import net.cyrinia.belezuca.utils.ContentUtils;

public class StoreDealDetailActivity extends StoreDetailContainerActivity
        implements LoaderManager.LoaderCallbacks<Response>, StoreDealDetailFragment$Callback {
    /**
     * Parcelable input that adds the deal list and the selected deal id to the parent's fields;
     * the Parcel constructor must read in exactly the order writeToParcel writes: parent fields,
     * typed array, long.
     */
    public static class Input extends StoreDetailContainerActivity$Input {
        public static final Parcelable.Creator<Input> CREATOR = new Parcelable.Creator<Input>() {
            @Override
            public Input[] newArray(int size) {
                return new Input[size];
            }

            @Override
            public Input createFromParcel(Parcel source) {
                return new Input(source);
            }
        };

        /**
         * Null means the deals are not known yet, so onCreate fetches the store; filterSurprises
         * and copyStoreToInput replace this array in place.
         */
        public Deal[] mDeals;
        /**
         * Id of the deal whose page is selected first; filterSurprises keeps this deal even when
         * it is a surprise.
         */
        public long mDealId;

        public Input() {
        }

        public Input(Parcel in) {
            super(in);
            mDeals = in.createTypedArray(Deal.CREATOR);
            mDealId = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeTypedArray(mDeals, 0);
            dest.writeLong(mDealId);
        }
    }

    private static final String HINT_SHOWN = "deal_detail_shown";
    /**
     * Deals whose type equals this value count as surprises for filtering, hint text, hint
     * position and touch interception.
     */
    private static final int DEAL_TYPE_SURPRISE = 2;

    TouchInterceptableViewPager viewPager;
    StoreDealDetailPagerAdapter pagerAdapter;
    private UnderlinePageIndicator pageIndicator;

    private TextView hintText;
    FingerIndicatorAnimDisplayer fingerIndicator;
    /**
     * Deal whose surprise notification succeeded; it is kept across recreation under
     * "clickedSurpriseDeal", and once it is non-null any pager scroll dismisses the hint.
     */
    Deal surpriseDeal;
    /**
     * Hint texts for pages before the surprise, cycled by page index in updateTitleText; loaded
     * only when the hint is first shown.
     */
    private String[] titles;
    private FrameLayout snackbarContainer;
    /**
     * Index of the last surprise deal in mDeals, or -1 when there is none; isAfterSurprise throws
     * while it is -1.
     */
    private int surpriseIndex = -1;

    private View loadingView;
    private View errorView;

    @Override
    protected StoreDetailContainerActivity$Input getInput() {
        return getDealInput();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the revealed surprise so that scroll handling still dismisses the hint after
        // recreation.
        if (savedInstanceState != null) {
            surpriseDeal = savedInstanceState.getParcelable("clickedSurpriseDeal");
        }

        setContentView(R.layout.activity_store_deal_detail);

        getIntentHandler().handleIntent(getIntent(), null);

        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        // Tapping the error view restarts the store load.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStore();
            }
        });

        viewPager = (TouchInterceptableViewPager) findViewById(R.id.pager);
        int offsetPixels = (int) getResources().getDimension(R.dimen.store_deal_detail_image_height);
        viewPager.setPageMargin(offsetPixels);

        pageIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        pageIndicator.setFades(false);

        snackbarContainer = (FrameLayout) findViewById(R.id.layout_container);

        ActionBar actionBar = getSupportActionBar();
        setupActionBar(actionBar);
        // With deals in the input the pager is built at once; otherwise applyStoreResponse runs
        // the same three steps after the load finishes.
        if (hasDeals()) {
            filterSurprises();
            setupPager();
            showContent();
        } else {
            loadStore();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        getIntentHandler().handleIntent(intent, null);
    }

    /**
     * The custom action bar is set only when group name, logo URL and store name are all
     * non-empty, so before a load it may stay default; applyStoreResponse calls this again once
     * the fields are filled.
     */
    protected void setupActionBar(ActionBar actionBar) {
        Input input = getDealInput();
        if (!TextUtils.isEmpty(input.mStoreGroupName) && !TextUtils.isEmpty(input.mStoreGroupLogoUrl)
                && !TextUtils.isEmpty(input.mStoreName)) {
            ActionBarUtils.setUpActionBar(this, actionBar, input.mStoreGroupName, input.mStoreName,
                    input.mStoreGroupLogoUrl);
        }
    }

    private boolean hasDeals() {
        Input input = getDealInput();
        return input.mDeals != null;
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        showHelpHints();
    }

    /**
     * shouldShowHelpHints runs first because it checks surpriseIndex != -1, and isAfterSurprise
     * below throws without a surprise.
     */
    private void showHelpHints() {
        if (!shouldShowHelpHints()) {
            return;
        }
        if (isTitleBarHidden()) {
            showDealDetailHint();
        } else if (isSurpriseDeal(viewPager.getCurrentItem()) || isAfterSurprise()) {
            showDealDetailHint();
        } else {
            startBounceHint();
        }
    }

    /**
     * Passing false makes the pager intercept every touch, so its pages get none during the
     * bounce; the pager keeps intercepting after the bounce until onPageSelected changes it.
     */
    private void startBounceHint() {
        viewPager.setInterceptEnabled(false);
        setTouchBlocked(true);

        ViewPagerBouncer.bounce(viewPager, new ViewPagerBouncer.OnViewPagerBounceListener() {
            @Override
            public void onBounceFinished() {
                // The bounce callback can arrive after the activity started finishing, and then no
                // hint is added.
                if (isFinishing()) {
                    return;
                }
                setTouchBlocked(false);
                showDealDetailHint();
            }
        });
    }

    /**
     * Order matters: hintText and titles must be set before updateTitleText, and fingerIndicator
     * must exist before updateHintPosition.
     */
    void showDealDetailHint() {
        // Show deal detail hint
        addHint(R.layout.hint_layout_deal_detail, HINT_SHOWN);

        fingerIndicator = new FingerIndicatorAnimDisplayer(findViewById(R.id.indicator_finger));
        View hintLayout = getHintLayout(HINT_SHOWN);
        hintText = (TextView) hintLayout.findViewById(R.id.hint_text);
        setPageListener();
        titles = getResources().getStringArray(R.array.deal_hint_array);
        updateTitleText();

        updateHintPosition();
    }

    /**
     * The finger points right after the surprise, sits on the deal at the surprise and points left
     * before it; with surpriseIndex 2, page 3 moves right, page 2 centres and page 0 moves left.
     */
    void updateHintPosition() {
        if (isAfterSurprise()) {
            moveHintRight();
        } else {
            if (viewPager.getCurrentItem() == surpriseIndex) {
                positionHintOnDeal();
            } else {
                moveHintLeft();
            }
        }
    }

    /**
     * The finger drawable's intrinsic width is how far the finger is shifted left or right.
     */
    private int getArrowWidth() {
        return getResources().getDrawable(R.drawable.animated_surprise_finger).getIntrinsicWidth();
    }

    private void moveHintLeft() {
        fingerIndicator.showWithOffset(-getArrowWidth());
    }

    private void moveHintRight() {
        fingerIndicator.showWithOffset(getArrowWidth());
    }

    // Position the finger in the center of the deal
    void positionHintOnDeal() {
        // The stack_container is looked up in the current page's fragment, not in the whole
        // pager's hierarchy, which also holds offscreen pages.
        Fragment page = (Fragment) pagerAdapter.instantiateItem(viewPager,
                viewPager.getCurrentItem());
        // The pager keeps neighbouring pages attached, so the search starts from the current
        // fragment's view.
        View dealView = page.getView().findViewById(R.id.stack_container);
        int[] topLeft = new int[2];
        dealView.getLocationOnScreen(topLeft);

        // Centre of the deal view on screen; a top-left of (100, 400) with size 300×200 gives
        // (250, 500).
        int cx = (int) (topLeft[0] + dealView.getWidth() / 2f);
        int cy = (int) (topLeft[1] + dealView.getHeight() / 2f);

        fingerIndicator.showAt(cx, cy);
    }

    /**
     * The listener goes on the indicator, which setupPager bound to the pager, so it gets the
     * pager's scroll and selection events.
     */
    private void setPageListener() {
        pageIndicator.setOnPageChangeListener(
                new OnDetailChangeListener(this));
    }

    /**
     * The hint shows only if it was never marked shown, the input came from a surprise and a
     * surprise page exists.
     */
    private boolean shouldShowHelpHints() {
        Input input = getDealInput();
        return !HelpHintsStore.isHintShown(this, HINT_SHOWN) && input.mFromSurprise &&
                surpriseIndex != -1;
    }

    /**
     * A surprise page asks for a touch and a later page asks for a slide; earlier pages cycle
     * through titles, so with 3 titles page 4 shows titles[1].
     */
    void updateTitleText() {
        int currentItem = viewPager.getCurrentItem();
        if (isSurpriseDeal(currentItem)) {
            hintText.setText(R.string.deal_hint_touch_to_reveal);
        } else if (isAfterSurprise()) {
            hintText.setText(R.string.deal_hint_slide_for_more);
        } else {
            int pos = currentItem % titles.length;
            hintText.setText(titles[pos]);
        }
    }

    /**
     * The parent's input must be this Input subclass, or the cast fails.
     */
    protected Input getDealInput() {
        return (Input) super.getInput();
    }

    /**
     * The adapter must be set before the indicator is bound, and selectSurpriseDeal must run
     * after, so that setCurrentItem reaches a bound pager.
     */
    private void setupPager() {
        pagerAdapter = new StoreDealDetailPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        selectSurpriseDeal();
    }

    /**
     * One pass selects the page whose id matches mDealId and records the surprise index; if
     * several surprises remain, the last one wins, and with no id match the pager stays on page 0.
     */
    private void selectSurpriseDeal() {
        Input input = getDealInput();
        int itemId = 0;
        for (Deal deal : input.mDeals) {
            if (deal.dealId == input.mDealId) {
                pageIndicator.setCurrentItem(itemId);
            }
            if (deal.type == DEAL_TYPE_SURPRISE) {
                surpriseIndex = itemId;
            }
            itemId++;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("clickedSurpriseDeal", surpriseDeal);
    }

    /**
     * The menu is built only once deals exist; applyStoreResponse invalidates the menu so it is
     * built after loading.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (hasDeals()) {
            return super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    /**
     * restartLoader with id 0 drops any earlier load, so a retry always sends a fresh request.
     */
    void loadStore() {
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        showLoading();

        Input input = getDealInput();
        GetStoreRequest request = new GetStoreRequest(input.mStoreGroupId, input.mStoreId);
        return new RequestLoader(this, request);
    }

    @Override
    public void onLoaderReset(Loader<Response> loader) {
        // Nothing to do
    }

    @Override public void onLoadFinished(Loader<Response> loader, Response response) {
        handleLoadResult(loader, response);
    }

    /**
     * Codes -3 and 201 show the error view, 200 applies the store, and any other code only shows
     * its message in a snackbar.
     */
    public void handleLoadResult(Loader<Response> loader, Response response) {
        ResponseStatus status = response.getStatus();
        switch (status.getStatusCode()) {
            case -3:
            case 201: {
                showErrorView();
                break;
            }
            case 200: {
                GetStoreResponse res = (GetStoreResponse) response;
                applyStoreResponse(res);
                break;
            }
            default: {
                Snackbar.make(snackbarContainer, status.getDisplayMessage(), Snackbar.LENGTH_LONG)
                        .show();
            }
        }
        // Destroying the loader keeps the LoaderManager from delivering this result again later,
        // for example after recreation.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    /**
     * copyStoreToInput must run first, because filterSurprises and setupPager read mDeals and
     * setupActionBar reads the names it copies.
     */
    private void applyStoreResponse(GetStoreResponse response) {
        copyStoreToInput(response);
        ActionBar actionBar = getSupportActionBar();
        setupActionBar(actionBar);
        supportInvalidateOptionsMenu();
        filterSurprises();
        setupPager();
        showContent();
    }

    /**
     * The response's deals replace mDeals unfiltered; filterSurprises then trims them in
     * applyStoreResponse.
     */
    private void copyStoreToInput(GetStoreResponse response) {
        Input input = getDealInput();
        input.mStoreName = response.store.getName();
        input.mStoreGroupName = response.storeGroup.getName();
        input.mStoreGroupLogoUrl = response.storeGroup.getThumbnail();
        input.mFavorite = response.storeGroup.isFavorite();
        input.mDeals = response.getDeals();
    }

    /**
     * When surprises are not allowed, surprise deals are dropped except the selected one; deals [A
     * normal, B surprise id 7, C surprise id 9] with mDealId 7 become [A, B].
     */
    private void filterSurprises() {
        Input input = getDealInput();
        if (!input.mShowSurprises) {
            List<Deal> filtered = new ArrayList<Deal>(input.mDeals.length);
            for (Deal deal : input.mDeals) {
                if (deal.type != DEAL_TYPE_SURPRISE || deal.dealId == input.mDealId) {
                    filtered.add(deal);
                }
            }
            input.mDeals = filtered.toArray(new Deal[filtered.size()]);
        }
    }

    /**
     * Hides the hint while the request runs; error paths in handleSurpriseResponse show it again.
     */
    @Override
    public void onDealClicked(final Deal deal) {
        sendSurpriseNotification(deal);
        hideHint(HINT_SHOWN);
    }

    /**
     * Called per visible deal to log an analytics event with the store ids and the deal id.
     */
    @Override
    public void onDealVisible(Deal deal) {
        AnalyticsUtils.trackCompoundEvent(this, getDealInput().mStoreGroupName,
                getDealInput().mStoreName, getDealInput().mStoreGroupId, getDealInput().mStoreId,
                deal.dealId);
    }

    /**
     * The request runs off the main thread; onPostExecute hides the progress and handles the
     * result on the main thread.
     */
    private void sendSurpriseNotification(final Deal deal) {
        showProgress();

        AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                long interactivityId = deal.interactivity.interactivityId;
                return new SurpriseNotificationRequest(interactivityId,
                        getDealInput().mStoreId).execute();
            }

            @Override
            protected void onPostExecute(Response response) {
                hideProgress();
                handleSurpriseResponse(response, deal);
            }
        };
        registerTask(task);
        task.execute();
    }

    /**
     * -3 offers a retry that resends the same deal and restores the hint; 200 records the reveal;
     * any other code shows the message and restores the hint.
     */
    private void handleSurpriseResponse(Response response, final Deal deal) {
        switch (response.getStatus()
                        .getStatusCode()) {
            case -3: {
                RetryFixedToast.show(this, new RetryFixedToast.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        sendSurpriseNotification(deal);
                    }
                });
                showHint(HINT_SHOWN);
                break;
            }
            case 200: {
                // Stored as shown, so shouldShowHelpHints is false on later visits.
                HelpHintsStore.setHintShown(this, HINT_SHOWN, true);
                InteractivityResponse interacResponse = (InteractivityResponse) response;
                surpriseDeal = deal;
                updateBalance(interacResponse);
                trackSurpriseAmount(interacResponse);
                break;
            }
            default: {
                String message = response.getStatus()
                                         .getDisplayMessage();
                Snackbar.make(snackbarContainer, message, Snackbar.LENGTH_LONG)
                        .show();

                showHint(HINT_SHOWN);
            }
        }
    }

    private void updateBalance(InteractivityResponse response) {
        // The points screen answers under POINTS_EARNED_REQUEST (8784), which marks the surprise used.
        showPointsEarned(response.amount, response.balance);
    }

    private void trackSurpriseAmount(InteractivityResponse response) {
        AnalyticsUtils.trackCompoundEvent(this, getDealInput().mStoreGroupName,
                getDealInput().mStoreName, getDealInput().mStoreGroupId, getDealInput().mStoreId,
                response.amount);
    }

    /**
     * Sets the flag on the shared deal object, then marks its id so getItemPosition forces that
     * page to be rebuilt when notifyDataSetChanged runs; needs surpriseDeal to be non-null.
     */
    private void markSurpriseUsed() {
        runSafely(new Runnable() {
            @Override
            public void run() {
                surpriseDeal.interactivity.alreadyUsed = true;
                pagerAdapter.markDealUpdated(surpriseDeal);
                pagerAdapter.notifyDataSetChanged();
                ContentUtils.sendContentChanged(StoreDealDetailActivity.this);
            }
        });
    }

    /**
     * Only when the hint is showing, the finger is hidden and the text switches to the reveal
     * message.
     */
    private void dismissSurpriseHint() {
        if (isHintShowing()) {
            fingerIndicator.hide();
            hintText.setText(R.string.deal_hint_surprise_reveal);
            showHint(HINT_SHOWN);
        }
    }

    /**
     * showLoading, showContent and showErrorView each make one state visible, with the pager and
     * indicator as one state, and hide the rest.
     */
    private void showLoading() {
        setViewVisibility(loadingView, View.VISIBLE, true);
        setViewVisibility(errorView, View.GONE, false);
        setViewVisibility(viewPager, View.GONE, false);
        setViewVisibility(pageIndicator, View.GONE, false);
    }

    private void showContent() {
        setViewVisibility(loadingView, View.GONE, false);
        setViewVisibility(errorView, View.GONE, false);
        setViewVisibility(viewPager, View.VISIBLE, true);
        setViewVisibility(pageIndicator, View.VISIBLE, true);
    }

    private void showErrorView() {
        setViewVisibility(loadingView, View.GONE, false);
        setViewVisibility(errorView, View.VISIBLE, true);
        setViewVisibility(viewPager, View.GONE, false);
        setViewVisibility(pageIndicator, View.GONE, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 8784 is handled whatever the resultCode; the deal is marked used before the hint
        // changes.
        switch (requestCode) {
            case 8784: {
                markSurpriseUsed();
                dismissSurpriseHint();
                break;
            }
            default:
                break;
        }
    }

    /**
     * position must be a valid index into the current mDeals.
     */
    private boolean isSurpriseDeal(int position) {
        return getDealInput().mDeals[position].type == DEAL_TYPE_SURPRISE;
    }

    /**
     * True only past the surprise page; with surpriseIndex 2, page 3 gives true and page 2 gives
     * false.
     */
    private boolean isAfterSurprise() {
        if (surpriseIndex < 0) {
            throw new IllegalStateException("No surprise!");
        }
        return viewPager.getCurrentItem() > surpriseIndex;
    }

    /**
     * Reads mDeals from the activity on every call, so count and items follow any replacement of
     * the array.
     */
    static class StoreDealDetailPagerAdapter extends FragmentStatePagerAdapter {
        final StoreDealDetailActivity activity;
        /**
         * Ids of deals whose fragments must be rebuilt; the set is never cleared, so those pages
         * are recreated on every notifyDataSetChanged.
         */
        private HashSet<Long> updatedDealIds = new HashSet<Long>();

        public StoreDealDetailPagerAdapter(StoreDealDetailActivity activity) {
            super(activity.getSupportFragmentManager());
            this.activity = activity;
        }

        public void markDealUpdated(Deal deal) {
            updatedDealIds.add(deal.dealId);
        }

        /**
         * POSITION_NONE makes the pager destroy and recreate that fragment; other pages keep the
         * default result.
         */
        @Override
        public int getItemPosition(Object object) {
            StoreDealDetailFragment fragment = (StoreDealDetailFragment) object;
            if (updatedDealIds.contains(fragment.getDeal().dealId)) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            return StoreDealDetailFragment.newInstance(activity.getDealInput().mDeals[position]);
        }

        @Override
        public int getCount() {
            return activity.getDealInput().mDeals.length;
        }
    }

    /**
     * A ViewPager that can take all touch events for itself, keeping them from its pages.
     */
    public static class TouchInterceptableViewPager extends ViewPager {
        /**
         * False makes the pager take every touch; true keeps the normal ViewPager behaviour.
         */
        boolean interceptEnabled = true;

        public TouchInterceptableViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TouchInterceptableViewPager(Context context) {
            this(context, null);
        }

        public void setInterceptEnabled(boolean enabled) {
            interceptEnabled = enabled;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // super runs first in both cases, so the pager still tracks drags while it steals
            // events from its pages.
            return super.onInterceptTouchEvent(ev) || !interceptEnabled;
        }
    }

    /**
     * Handles hint animation when pager scrolls.
     */
    static class OnDetailChangeListener implements ViewPager.OnPageChangeListener {
        final StoreDealDetailActivity activity;
        /**
         * Last state from onPageScrollStateChanged, read in onPageScrolled.
         */
        private int scrollState;
        // set while dragging; the hint is repositioned once the pager is idle again
        private boolean hintPending;

        OnDetailChangeListener(StoreDealDetailActivity activity) {
            this.activity = activity;
        }

        /**
         * The alpha equals (2p−1)², so offset 0 gives 1, 0.5 gives 0 and 1 gives 1; an animator
         * with the same start and end value just applies that alpha.
         */
        private void updateFade(float positionOffset) {
            View hintLayout = activity.getHintLayout(HINT_SHOWN);
            // fade out and fade in quick
            float alpha = positionOffset * positionOffset * 4 - positionOffset * 4 + 1;
            ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(hintLayout, "alpha",
                    alpha, alpha);
            valueAnimator.start();
        }

        /**
         * startReached is the first page at rest; endReached is when the offset on the
         * second-to-last page has reached a full pager width.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // do nothing at the start or the end of the pager.
            boolean startReached =
                    position == 0 && positionOffsetPixels == 0;
            boolean endReached = position == (activity.pagerAdapter.getCount() - 2) &&
                    positionOffsetPixels >= activity.viewPager.getWidth();
            // Once a surprise has been revealed, any scroll dismisses the hint.
            if (activity.surpriseDeal != null) {

                activity.dismissHint(HINT_SHOWN, true);
            }
            if (startReached || endReached || !activity.isHintShowing()) {
                return;
            }

            // Dragging hides the finger and defers repositioning until idle; settling resumes it.
            switch (scrollState) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    activity.fingerIndicator.hide();
                    // update hint animation when pager is idle again
                    hintPending = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    activity.fingerIndicator.resume();
                    break;
            }

            updateFade(positionOffset);
        }

        /**
         * After a drag ends, alpha goes back to full and the finger moves: centred on a surprise
         * page, or otherwise placed by updateHintPosition.
         */
        @Override public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE && hintPending) {
                hintPending = false;
                updateFade(1.0f);
                int currentItem = activity.viewPager.getCurrentItem();
                if (activity.isSurpriseDeal(currentItem)) {
                    activity.positionHintOnDeal();
                } else {
                    activity.updateHintPosition();
                }
            }
        }

        /**
         * A surprise page lets touches reach the page so the deal can be tapped; on other pages
         * the pager takes all touches.
         */
        @Override public void onPageSelected(int position) {
            if (!activity.isHintShowing()) {
                return;
            }
            activity.updateTitleText();
            activity.viewPager.setInterceptEnabled(activity.isSurpriseDeal(position));
        }
    }
}
