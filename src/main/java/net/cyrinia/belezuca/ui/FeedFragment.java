/*
 * Shows the paged feed of books and action-link carousels, with like, open and share actions on
 * each book. Every server call runs through a loader whose id picks both the request in
 * onCreateLoader and the handler in onLoadResult. Feed pages append rows built from FeedItems, and
 * a refresh clears the old rows first. Book actions store the row index in selectedBookPosition
 * before the request, and the response handlers read it back. Broadcast receivers, a slide-show
 * Timer and a 5-second wait for an address are tied to the lifecycle.
 */
package net.cyrinia.belezuca.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.BookLikeRequest;
import net.cyrinia.belezuca.api.GetBookListRequest;
import net.cyrinia.belezuca.api.GetBookShareContentRequest;
import net.cyrinia.belezuca.api.GetFeedRequest;
import net.cyrinia.belezuca.api.GetFeedResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.ShareContentResponse;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.ActionLink;
import net.cyrinia.belezuca.model.Book;
import net.cyrinia.belezuca.model.FeedItem;
import net.cyrinia.belezuca.model.ShareContent;
import net.cyrinia.belezuca.service.ActionHandlerService;
import net.cyrinia.belezuca.ui.dialogs.ShareChooserDialogFragment;
import net.cyrinia.belezuca.ui.utils.ViewUtils;
import net.cyrinia.belezuca.utils.ActionLinkUtils;
import net.cyrinia.belezuca.utils.AnalyticsUtils;
import net.cyrinia.belezuca.utils.ContentUtils;
import net.cyrinia.belezuca.utils.EventsHelper;
import net.cyrinia.belezuca.utils.FacebookEventsUtils;
import net.cyrinia.belezuca.utils.LocationRetriever;
import net.cyrinia.belezuca.utils.ShareHelper;

public class FeedFragment extends Fragment implements LoaderManager.LoaderCallbacks, LoadablePictureFragment.Listener, ShareChooserDialogFragment.Listener {
    /**
     * Page size; a page shorter than this marks the end of the feed.
     */
    private static final int FEED_REQUEST_LIMIT = 10;

    /**
     * Each loader id selects both the request built in onCreateLoader and the branch taken in
     * onLoadResult.
     */
    private static final int LOADER_GET_FEED = 6000;
    private static final int LOADER_LIKE_BOOK = 6001;
    private static final int LOADER_GET_SHARE_CONTENT = 6002;
    private static final int LOADER_GET_BOOK_LIST = 6003;

    SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private FeedFragment$FeedAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * Shared with the adapter, which reads rows by position; new pages are appended in order.
     */
    List<FeedFragment$FeedRow> rows = new ArrayList<>();
    /**
     * Set by every feed request and never cleared here.
     */
    boolean feedRequested = false;
    /**
     * Holds the refresh flag of the latest feed request; handleFeedResponse reads it to drop the
     * old rows before adding new ones.
     */
    private boolean refreshing;
    /**
     * Set when a page returns fewer than FEED_REQUEST_LIMIT items; clearFeed resets it.
     */
    boolean endReached = false;
    /**
     * Feed items received so far, rows or not; used as the next page offset. clearFeed resets it.
     */
    private int loadedItemCount;

    private FeedFragment$Listener listener; // parent fragment, or the activity if there is none.
    /**
     * Carousels keyed by adapter position, filled in onBindViewHolder and read by the slide-show
     * task.
     */
    Map<Integer, ViewPager> viewPagers = new HashMap<>();

    private ShareDialog shareDialog;
    private Timer slideShowTimer;
    /**
     * Row index of the book last opened, liked or shared; it is saved in onSaveInstanceState and
     * restored in onCreate.
     */
    private int selectedBookPosition;
    // Which part of a book row the next bind refreshes: 1 the viewed icon, 2 the likes; null for the whole row.
    Integer pendingUpdate;
    /**
     * 1 shares a link through the share dialog, 2 sends plain text; it is set before the share
     * request and read back in shareContent.
     */
    private int shareType;

    /**
     * Zero means no store group filter; only readStoreGroupId sets it.
     */
    private long storeGroupId;

    /**
     * Null means no liked filter; when set, feed pages come from the book list request.
     */
    private Boolean liked;

    /**
     * When true, the next onStart reloads the feed once and clears the flag.
     */
    boolean reloadOnStart;

    public FeedFragment() {
    }

    /**
     * Static bridges through which the helper classes reach these private methods.
     */
    static void accessOpenBook(FeedFragment fragment, int position) {
        fragment.openBook(position);
    }

    static void accessLikeClicked(FeedFragment fragment, int position) {
        fragment.onLikeClicked(position);
    }

    static void accessRequestFeed(FeedFragment fragment, boolean refresh) {
        fragment.requestFeed(refresh);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadResult(loader, (Response) data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment parent = getParentFragment();
        if (parent != null) {
            listener = (FeedFragment$Listener) parent;
        } else {
            listener = (FeedFragment$Listener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // liked stays null unless the argument is present.
        if (arguments != null && arguments.containsKey("liked")) {
            this.liked = arguments.getBoolean("liked");
        }
        // This receiver stays registered for the whole fragment lifetime and is unregistered in
        // onDestroy.
        getActivity().registerReceiver(contentChangedReceiver, new IntentFilter("net.cyrinia.belezuca.events.CONTENT_CHANGED"));

        // The SDK is initialized before the ShareDialog below is created.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        }

        shareDialog = new ShareDialog(this);

        if (savedInstanceState != null) {
            selectedBookPosition = savedInstanceState.getInt("selectedBookPosition");
        }
    }

    /**
     * It must run before requestFeed to have an effect; a missing key reads as 0, which means no
     * filter.
     */
    public void readStoreGroupId(Bundle arguments) {
        if (arguments != null) {
            storeGroupId = arguments.getLong("storegroup id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("selectedBookPosition", selectedBookPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new FeedFragment$FeedAdapter(FeedFragment.this);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new FeedFragment$PullRefreshListener(this));

        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Without an item animator, notifyItemChanged rebinds the same holder instead of animating
        // between two holders, so the partial pendingUpdate bind lands on the card already on
        // screen.
        recyclerView.setItemAnimator(null);

        recyclerView.addOnScrollListener(new FeedFragment$EndlessScrollListener(this, layoutManager));

        // Loads at once if an address is known; otherwise it listens for ADDRESS_FOUND and posts a
        // timeout runnable after 5000 ms.
        if (LocationRetriever.getInstance().getAddress() != null) {
            requestFeed(true);
        } else {
            getActivity().registerReceiver(addressFoundReceiver, new IntentFilter("net.cyrinia.belezuca.action.ADDRESS_FOUND"));
            new Handler().postDelayed(new FeedFragment$AddressTimeoutRunnable(this), 5000);
        }

        swipeRefreshLayout.post(new FeedFragment$ShowRefreshingRunnable(this));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AnalyticsUtils.trackScreen(getActivity(), getString(R.string.bookActivityTitle));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (reloadOnStart) {
            reloadOnStart = false;
            reloadFeed();
        }
        // One receiver is registered for three actions; the single unregisterReceiver call in
        // onStop removes all three registrations.
        getActivity().registerReceiver(longOperationReceiver, new IntentFilter("net.cyrinia.belezuca.action.LONG_OPERATION_STARTED"));
        getActivity().registerReceiver(longOperationReceiver, new IntentFilter("net.cyrinia.belezuca.action.LONG_OPERATION_FINISHED"));
        getActivity().registerReceiver(longOperationReceiver, new IntentFilter("net.cyrinia.belezuca.action.INTERACTIVITY_ALREADY_USED"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume creates a new Timer that first fires after 5000 ms and then every 5000 ms;
        // onPause cancels it, so only one runs at a time.
        startSlideShow(5000, 5000);
    }
    @Override
    public void onPause() {
        super.onPause();

        cancelSlideShow();
    }

    @Override
    public void onStop() {
        super.onStop();

        getActivity().unregisterReceiver(longOperationReceiver);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(contentChangedReceiver);
        try {
            getActivity().unregisterReceiver(addressFoundReceiver);
        } catch (IllegalArgumentException e) {
            // registered only while the feed waited for an address
        }
        super.onDestroy();
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        AbstractRequest request;
        switch (id) {
            case LOADER_GET_FEED:
                // Offset is the item count, not the row count, so dropped action links don't shift
                // later pages.
                int getFeedLimit = args.getInt("limit");
                int getFeedOffset = args.getInt("offset");
                request = new GetFeedRequest(getFeedLimit, getFeedOffset);
                break;
            case LOADER_LIKE_BOOK:
                long likeBookId = args.getLong("bookId");
                boolean likeBookValue = !args.getBoolean("liked"); // get the reverse. If liked, do unlike.
                request = new BookLikeRequest(likeBookId, likeBookValue);
                break;
            case LOADER_GET_SHARE_CONTENT:
                long shareContentBookId = args.getLong("bookId");
                int type = args.getInt("typeId");
                request = new GetBookShareContentRequest(shareContentBookId, type);
                break;
            case LOADER_GET_BOOK_LIST:
                int gbFeedLimit = args.getInt("limit");
                int gbFeedOffset = args.getInt("offset");
                // A filter whose key is absent is passed as null.
                Boolean gbFeedLiked = null;
                if (args.containsKey("liked")) {
                    gbFeedLiked = args.getBoolean("liked");
                }
                Long gbFeedStoreGroupId = null;
                if (args.containsKey("storeGroupId")) {
                    gbFeedStoreGroupId = args.getLong("storeGroupId");
                }
                request = new GetBookListRequest(gbFeedLimit, gbFeedOffset, gbFeedLiked, gbFeedStoreGroupId);
                break;
            default:
                throw new IllegalStateException("unexpected loader id: " + id);
        }
        // Each loader wraps exactly one request, and onLoadFinished passes its Response on to
        // onLoadResult.
        return new RequestLoader(getActivity(), request);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void onLoadResult(Loader<Response> loader, Response response) {
        int id = loader.getId();
        // The loader is destroyed before handling, so the next startLoader with this id starts a
        // new request and this result is not delivered again.
        getLoaderManager().destroyLoader(id);
        switch (id) {
            case LOADER_GET_FEED:
                handleFeedResponse(response);
                break;
            case LOADER_GET_BOOK_LIST:
                handleFeedResponse(response);
                break;
            case LOADER_LIKE_BOOK:
                handleLikeResponse(response);
                break;
            case LOADER_GET_SHARE_CONTENT:
                handleShareResponse(response);
                break;
        }
    }

    private void handleFeedResponse(Response response) {
        finishRefresh();

        switch (response.getStatus().getStatusCode()) {
            // Status -3 shows the connection-error snackbar with a retry action; any code other
            // than -3 or 200 shows the server's display message.
            case -3:
                showRetrySnackbar(new FeedFragment$RetryFeedClickListener(this));
                break;
            case 200:
                // Old rows are dropped only here, after a successful reply, so a failed refresh
                // keeps the current list.
                if (refreshing) {
                    clearFeed();
                }

                GetFeedResponse feedResponse = (GetFeedResponse) response;
                FeedItem[] items = feedResponse.items;
                addItems(items);
                listener.onItemCountUpdated(this, feedResponse.count);

                // check if there are more items left
                endReached = items.length < FEED_REQUEST_LIMIT;

                break;
            default:
                String message = response.getStatus().getDisplayMessage();
                Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
        }
    }

    private void handleLikeResponse(Response response) {
        switch (response.getStatus().getStatusCode()) {
            case -3:
                hideProgress();
                showRetrySnackbar(new FeedFragment$RetryLikeClickListener(this));
                break;
            case 200:
                hideProgress();
                // Reads the stored row index, so the rows must not have changed since the like was
                // requested.
                Book book = rows.get(selectedBookPosition).book;
                // Flips the local state rather than reading it from the response, e.g. liked with
                // 12 likes becomes not liked with 11.
                if (book.liked) {
                    book.liked = false;
                    book.likes--;
                } else {
                    book.liked = true;
                    book.likes++;
                }

                // Set just before notifyItemChanged so the bind redraws only the like part of this
                // card.
                pendingUpdate = 2;
                adapter.notifyItemChanged(selectedBookPosition);

                ContentUtils.sendContentChanged(getActivity());

                AnalyticsUtils.trackUserFlag(getActivity(), book.bookId, book.liked);

                if (book.liked) {
                    FacebookEventsUtils.logAddToWishlist(getActivity(), book.bookId, book.real);
                    EventsHelper.promptRateIfEligible(getActivity());
                }

                break;
            default:
                hideProgress();
                String message = response.getStatus().getDisplayMessage();
                Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
        }
    }

    private void handleShareResponse(Response response) {
        switch (response.getStatus().getStatusCode()) {
            case -3:
                hideProgress();
                showRetrySnackbar(new FeedFragment$RetryShareClickListener(this));
                break;
            case 200:
                hideProgress();
                ShareContentResponse shareContentResponse = (ShareContentResponse) response;
                shareContent(shareContentResponse.channel);
                break;
            default:
                hideProgress();
                String message = response.getStatus().getDisplayMessage();
                Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActionLinkClicked(int position, int linkPosition) {
        // position is the carousel's row and linkPosition the page within that row's filtered
        // links.
        ActionLink actionLink = rows.get(position).actionLinks.get(linkPosition);
        Intent actionHandlerServiceIntent = new Intent(getActivity(), ActionHandlerService.class);
        actionHandlerServiceIntent.putExtra("action", actionLink.action);
        getActivity().startService(actionHandlerServiceIntent);
    }

    private void openBook(int position) {
        selectedBookPosition = position;

        Book book = getBook(position);

        Bundle args = new Bundle();
        args.putLong("book_id", book.bookId);
        args.putString("title", book.real);

        Intent bookIntent = new Intent(getActivity(), BookActivity.class);
        bookIntent.putExtras(args);
        startActivity(bookIntent);

        // Marks the book viewed locally right after launching it, and pendingUpdate 1 makes the
        // rebind redraw only the flag icon.
        book.hasBeenViewed = true;
        pendingUpdate = 1;
        adapter.notifyItemChanged(position);
        AnalyticsUtils.trackUserEvent(getActivity(), book.bookId, book.real);
        FacebookEventsUtils.logContentView(getActivity(), book.bookId, book.real);
    }

    private Book getBook(int position) {
        return rows.get(position).book;
    }

    private void onLikeClicked(int position) {
        selectedBookPosition = position;
        requestLike();
    }

    final void onShareClicked(int position) {
        selectedBookPosition = position;
        ShareHelper.showShareDialog(getChildFragmentManager());
    }

    @Override
    public void onShareToAppsSelected() {
        // shareType must be set before the request, because shareContent reads it when the reply
        // arrives.
        shareType = 1;
        requestShareContent();
    }

    @Override
    public void onCopyLinkSelected() {
        shareType = 2;
        requestShareContent();
    }

    private void requestFeed(boolean refresh) {
        feedRequested = true;
        refreshing = refresh;
        Bundle args = new Bundle();
        // Refresh starts at 0; otherwise paging continues, e.g. 20 items gives offset 20.
        int offset = refresh ? 0 : loadedItemCount;
        args.putInt("limit", FEED_REQUEST_LIMIT);
        args.putInt("offset", offset);
        if (liked != null) {
            args.putBoolean("liked", liked);
        }
        if (storeGroupId > 0) {
            args.putLong("storeGroupId", storeGroupId);
        }
        // A liked or store-group filter selects the book list request; with neither filter the
        // general feed request is used.
        if (args.containsKey("liked") || args.containsKey("storeGroupId")) {
            startLoader(LOADER_GET_BOOK_LIST, args);
        } else {
            startLoader(LOADER_GET_FEED, args);
        }
    }

    final void requestLike() {
        showProgress();
        Book book = getBook(selectedBookPosition);
        Bundle args = new Bundle();
        args.putLong("bookId", book.bookId);
        // Sends the current state; onCreateLoader inverts it to get the state being requested.
        args.putBoolean("liked", book.liked);
        startLoader(LOADER_LIKE_BOOK, args);
    }

    final void requestShareContent() {
        showProgress();
        Bundle args = new Bundle();
        args.putLong("bookId", getBook(selectedBookPosition).bookId);
        args.putInt("typeId", shareType);
        startLoader(LOADER_GET_SHARE_CONTENT, args);
    }

    private void shareContent(ShareContent channel) {
        // Any shareType other than 1 or 2 does nothing.
        switch (shareType) {
            case 1:
                shareLink(channel);
                break;
            case 2:
                shareText(channel);
                break;
        }
    }

    private void shareLink(ShareContent channel) {
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(channel.link))
                .setContentDescription(channel.desc)
                .setContentTitle(channel.name)
                .setImageUrl(Uri.parse(channel.picture))
                .build();
        // The link dialog is shown only if the SDK reports it can show link content; otherwise
        // nothing happens.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(shareLinkContent);
        }
    }

    private void shareText(ShareContent channel) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Plain-text sharing sends the server's message to any app that handles ACTION_SEND.
        shareIntent.putExtra(Intent.EXTRA_TEXT, channel.message);
        startActivity(shareIntent);
    }

    private void clearFeed() {
        endReached = false;
        loadedItemCount = 0;
        rows.clear();
        // A full notify; pendingUpdate must be null here, so every row rebinds completely.
        adapter.notifyDataSetChanged();
    }

    public void reloadFeed() {
        if (isAdded()) {
            requestFeed(true);
        }
    }

    private void addItems(FeedItem[] items) {
        // Counts every received item, dropped action links included, so the next offset follows
        // the server's paging; e.g. 10 items that yield 8 rows still move the offset to 10.
        loadedItemCount += items.length;
        rows.addAll(buildRows(items));
        adapter.notifyDataSetChanged();
    }

    /**
     * A book item always yields a row, and an action-link item yields one only if filtering leaves
     * at least one link; any other type is skipped.
     */
    private List<FeedFragment$FeedRow> buildRows(FeedItem[] items) {
        List<FeedFragment$FeedRow> rows = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            String type = items[i].type;
            if ("book".equals(type)) {
                FeedFragment$FeedRow row = new FeedFragment$FeedRow(this);
                row.viewType = FeedFragment$FeedAdapter.VIEW_TYPE_BOOK_DEFAULT;
                row.book = items[i].book;
                rows.add(row);
            } else if ("actionLink".equals(type)) {
                ActionLink[] actionLinks = items[i].actionLinks;
                if (actionLinks != null && actionLinks.length > 0) {
                    List<ActionLink> filteredActionLinks = ActionLinkUtils.filterActionLinks(actionLinks);
                    if (filteredActionLinks.size() > 0) {
                        // Placement 1 (the feed) is set on the filtered links before they reach
                        // the carousel.
                        ActionLinkUtils.setPlacementIds(filteredActionLinks, 1);
                        FeedFragment$FeedRow row = new FeedFragment$FeedRow(this);
                        row.viewType = FeedFragment$FeedAdapter.VIEW_TYPE_ACTION_LINK_HORIZONTAL_PICTURE;
                        row.actionLinks = filteredActionLinks;
                        rows.add(row);
                    }
                }
            }
        }
        return rows;
    }

    private void startLoader(int id, Bundle args) {
        // restartLoader replaces a running loader with the same id, so a new request of one kind
        // drops an unfinished one of that kind.
        getLoaderManager().restartLoader(id, args, this);
    }

    /**
     * A swipe refresh shows the layout's spinner and other requests use the activity's progress,
     * so only the one in use is hidden.
     */
    private void finishRefresh() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            hideProgress();
        }
    }

    /**
     * The host activity must be a BaseActivity, or this cast throws.
     */
    final void showProgress() {
        ((BaseActivity) getActivity()).showProgress();
    }

    private void hideProgress() {
        ((BaseActivity) getActivity()).hideProgress();
    }

    /**
     * The snackbar is indefinite, so it stays until the user retries or it is dismissed.
     */
    private void showRetrySnackbar(View.OnClickListener clickListener) {
        Snackbar snackbar = Snackbar.make(getView(), R.string.tv_connection_error,
                Snackbar.LENGTH_INDEFINITE).setAction(R.string.label_bt_retry, clickListener)
                .setActionTextColor(getResources().getColor(R.color.connection_error_bg));
        snackbar.show();
    }

    public boolean isFeedScrollable() {
        return ViewUtils.canScroll(recyclerView);
    }

    final void cancelSlideShow() {
        // Relies on startSlideShow having run; onResume always comes before onPause.
        slideShowTimer.cancel();
    }

    final void startSlideShow(int delay, int period) {
        FeedFragment$SlideShowTimerTask slideShowTimerTask = new FeedFragment$SlideShowTimerTask(this);
        slideShowTimer = new Timer();
        slideShowTimer.schedule(slideShowTimerTask, delay, period);
    }

    private BroadcastReceiver contentChangedReceiver = new FeedFragment$ContentChangedReceiver(this);

    private BroadcastReceiver longOperationReceiver = new FeedFragment$LongOperationReceiver(this);

    private BroadcastReceiver addressFoundReceiver = new FeedFragment$AddressFoundReceiver(this);
}
