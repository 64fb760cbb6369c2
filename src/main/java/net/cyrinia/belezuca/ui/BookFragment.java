/*
 * Shows a book as a paged list of products in a RecyclerView and handles the actions taken on that
 * list. Each server request runs through a loader: its id picks the request in onCreateLoader and
 * the handler in handleResponse. Handlers update the flat items list and rebuild the rows the
 * adapter draws, and they share the rows, items and position fields with the adapter-side
 * callbacks. Opening a product starts the resume and exchange requests together, and the resume
 * row goes in only after both have returned. Receiver registration follows onStart/onStop, and the
 * slideshow timer follows onResume/onPause.
 */
package net.cyrinia.belezuca.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.BookInteractivityRequest;
import net.cyrinia.belezuca.api.BookLikeRequest;
import net.cyrinia.belezuca.api.GetBookRequest;
import net.cyrinia.belezuca.api.GetBookResponse;
import net.cyrinia.belezuca.api.GetBookShareContentRequest;
import net.cyrinia.belezuca.api.GetExchangeRequest;
import net.cyrinia.belezuca.api.GetExchangeResponse;
import net.cyrinia.belezuca.api.GetProductListRequest;
import net.cyrinia.belezuca.api.GetProductResumeRequest;
import net.cyrinia.belezuca.api.GetProductResumeResponse;
import net.cyrinia.belezuca.api.GetProductShareContentRequest;
import net.cyrinia.belezuca.api.InteractivityResponse;
import net.cyrinia.belezuca.api.ProductLikeRequest;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.ShareContentResponse;
import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.ActionLink;
import net.cyrinia.belezuca.model.Book;
import net.cyrinia.belezuca.model.Exchange;
import net.cyrinia.belezuca.model.Interactivity;
import net.cyrinia.belezuca.model.NearestStore;
import net.cyrinia.belezuca.model.Product;
import net.cyrinia.belezuca.model.ProductResume;
import net.cyrinia.belezuca.model.ShareContent;
import net.cyrinia.belezuca.service.ActionHandlerService;
import net.cyrinia.belezuca.service.ProductLeadLogService;
import net.cyrinia.belezuca.ui.dialogs.ShareChooserDialogFragment;
import net.cyrinia.belezuca.ui.utils.ActionBarUtils;
import net.cyrinia.belezuca.ui.utils.ViewUtils;
import net.cyrinia.belezuca.utils.ActionLinkUtils;
import net.cyrinia.belezuca.utils.AnalyticsUtils;
import net.cyrinia.belezuca.utils.ContentUtils;
import net.cyrinia.belezuca.utils.EventsHelper;
import net.cyrinia.belezuca.utils.FacebookEventsUtils;
import net.cyrinia.belezuca.utils.ShareHelper;

public class BookFragment extends Fragment implements LoaderManager.LoaderCallbacks<Response>, LoadablePictureFragment.Listener,
        ShareChooserDialogFragment.Listener {

    /**
     * Book whose feed is loaded. It is taken from the first URI path segment and can be overridden
     * by the "bookId" argument.
     */
    long bookId;
    /**
     * Product to scroll to and open once a page containing it arrives; 0 means none. It is also
     * compared against each inserted resume to choose between a jump and a smooth scroll.
     */
    long productId;

    int pendingIndex;

    /**
     * Filter values read from the arguments. A value above 0 switches loadFeed to the filtered
     * list loader 21 and is sent as a request parameter.
     */
    private long storeGroupId;
    private long subfeedId;

    /**
     * Set once the target productId has been found and opened, or once every page has loaded
     * without it, so later pages stop searching for it.
     */
    private boolean productFocused = false;
    /**
     * Keeps the action links row to a single insertion, even when later pages also return links.
     */
    private boolean actionLinksAdded = false;

    /**
     * Book captured when its header is shared. It is kept across recreation through
     * onSaveInstanceState and onCreate.
     */
    private Book book;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Rows the adapter draws, built from items by buildRows. Positions passed in from the adapter
     * index into this list.
     */
    List<BookFragment$BookRow> rows;

    /**
     * Flat item list that rows are built from; null until the first page arrives.
     * handleBookResponse and insertResumeRow refresh it from rows so inserted resumes survive
     * later rebuilds.
     */
    private List<BookFragment$RowItem> items;
    private BookFragment$BookAdapter adapter;
    ViewPager viewPager;
    /**
     * Discount for the product being opened. loadProductData resets it to 0 and
     * handleExchangeResponse sets it from the exchange status.
     */
    float discount;

    /**
     * Row and item of the last clicked element. The like, share and retry paths read it back after
     * their request returns.
     */
    private BookFragment$Position position;

    /**
     * A new Timer is created on each resume, because a cancelled java.util.Timer cannot schedule
     * again.
     */
    private Timer slideShowTimer;

    private BookFragment$Listener listener;

    private ShareDialog shareDialog;
    /**
     * Tri-state filter: null means no like filter. When it is null and both ids are 0, loadFeed
     * uses the unfiltered book loader 15.
     */
    private Boolean liked;
    /**
     * Chosen share channel: 1 shares a link through the Facebook dialog, 2 sends plain text. It is
     * set by the chooser callbacks before loadShareContent runs.
     */
    private int shareType;

    /**
     * True once a page returns fewer than 20 products. This stops scroll-triggered paging and lets
     * the interactivity item be appended.
     */
    boolean endReached = false;
    Exchange exchange;
    /**
     * These flags join the two requests started by loadProductData. Whichever handler runs second
     * sees the other's flag set and inserts the resume row, using loadedResume when the exchange
     * arrives last.
     */
    private boolean resumeLoaded = false;
    private boolean exchangeLoaded = false;
    private ProductResume loadedResume;

    /**
     * One receiver handles three broadcasts: the long-operation start and finish broadcasts drive
     * the activity progress indicator, and the interactivity-used broadcast drops the
     * interactivity row.
     */
    private BroadcastReceiver operationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("net.cyrinia.belezuca.action.LONG_OPERATION_STARTED".equals(action)) {
                showProgress();
            } else if ("net.cyrinia.belezuca.action.LONG_OPERATION_FINISHED".equals(action)) {
                hideProgress();
            } else if ("net.cyrinia.belezuca.action.INTERACTIVITY_ALREADY_USED".equals(action)) {
                removeInteractivityRow();
            }
        }
    };

    /**
     * A nested fragment reports to its parent fragment, otherwise to the activity. A
     * ClassCastException is thrown here if that host does not implement the listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment parent = getParentFragment();
        if (parent != null) {
            listener = (BookFragment$Listener) parent;
        } else {
            listener = (BookFragment$Listener) activity;
        }
    }

    /**
     * Resolves the ids in two steps. First come the intent URI path segments, so "/42/7" gives
     * bookId 42 and productId 7. Then the arguments override them, using the URI values as
     * defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            List<String> segments = uri.getPathSegments();
            bookId = Long.parseLong(segments.get(0));
            if (segments.size() > 1) {
                productId = Long.parseLong(segments.get(1));
            }
        }
        Bundle args = getArguments();
        if (args != null) {
            bookId = args.getLong("bookId", bookId);
            productId = args.getLong("productId", productId);
            storeGroupId = args.getLong("storeGroupId");
            subfeedId = args.getLong("subfeedId");
            if (args.containsKey("liked")) {
                liked = args.getBoolean("liked");
            }
        }
        // The Facebook SDK must be initialized before the ShareDialog below is constructed.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        }
        shareDialog = new ShareDialog(this);
        // Restores the book captured in onShareClicked, if the fragment is being recreated.
        if (savedInstanceState != null) {
            book = savedInstanceState.getParcelable("sharedBook");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book, null);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        adapter = new BookFragment$BookAdapter(this);
        recyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // A null animator makes rows rebuilt through notifyDataSetChanged appear without item
        // animations.
        recyclerView.setItemAnimator((RecyclerView.ItemAnimator) null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView1, final int dx, final int dy) {
                // Pages in more products when the last visible row is the final row and is not a
                // header (type 5) or action links (type 6) row, and more pages remain.
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (rows.get(lastVisibleItemPosition).viewType < 5) {
                    if (lastVisibleItemPosition == rows.size() - 1 && !endReached) {
                        loadFeed();
                    }
                }
            }
        });
        // Requests the first page. Its response creates items and fades the list in.
        loadFeed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same receiver is registered for three filters. The single unregisterReceiver call in
        // onStop removes all three registrations.
        getActivity().registerReceiver(operationReceiver, new IntentFilter("net.cyrinia.belezuca.action.LONG_OPERATION_STARTED"));
        getActivity().registerReceiver(operationReceiver, new IntentFilter("net.cyrinia.belezuca.action.LONG_OPERATION_FINISHED"));
        getActivity().registerReceiver(operationReceiver, new IntentFilter("net.cyrinia.belezuca.action.INTERACTIVITY_ALREADY_USED"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Slides advance every 5 seconds after a 5 second delay, only while the fragment is
        // resumed.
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
        getActivity().unregisterReceiver(operationReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("sharedBook", book);
    }


    /**
     * restartLoader discards any running loader with the same id, so a repeated tap replaces the
     * earlier request instead of reusing its result.
     */
    private void startLoader(int id, Bundle args) {
        getLoaderManager().restartLoader(id, args, this);
    }

    /**
     * Turns a loader id and its argument bundle into an API request wrapped in a RequestLoader.
     * Any id not listed throws.
     */
    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        AbstractRequest request;
        switch (id) {
            case 15: // book page
                long bookId = args.getLong("bookId");
                int limit = args.getInt("limit");
                int offset = args.getInt("offset");
                request = new GetBookRequest(bookId, limit, offset);
                break;
            case 16: // product resume
                long productId = args.getLong("productId");
                request = new GetProductResumeRequest(productId);
                break;
            case 17: // book interactivity
                long bookId1 = args.getLong("bookId");
                request = new BookInteractivityRequest(bookId1);
                break;
            case 18: // product like
                long productId1 = args.getLong("productId");
                boolean liked = args.getBoolean("liked");
                // The request asks for the opposite of the current like state, so the server
                // toggles it.
                request = new ProductLikeRequest(productId1, !liked);
                break;
            case 19: // book like
                long bookId2 = args.getLong("bookId");
                boolean liked1 = args.getBoolean("liked");
                request = new BookLikeRequest(bookId2, !liked1);
                break;
            case 20: // share content
                int typeId = args.getInt("typeId");
                long bookId3 = args.getLong("bookId");
                long productId2 = args.getLong("productId");
                // The book header passes no productId, so getLong returns 0 and a book share
                // request is built instead of a product one.
                if (productId2 > 0) {
                    request = new GetProductShareContentRequest(bookId3, productId2, typeId);
                } else {
                    request = new GetBookShareContentRequest(bookId3, typeId);
                }
                break;
            case 22: // exchange
                long productId3 = args.getLong("productId");
                // Sends the user's stored points balance so the server can price the exchange for
                // a quantity of 1.
                int balance = args.getInt("points");
                int quantity = args.getInt("quantity");
                request = new GetExchangeRequest(productId3, balance, quantity);
                break;
            case 21: // filtered product list
                int limit1 = args.getInt("limit");
                int offset1 = args.getInt("offset");
                // Only keys placed by buildListArguments become non-null, so filters left unset
                // are passed as null.
                Boolean liked2 = args.containsKey("liked") ? args.getBoolean("liked") : null;
                Long storeGroupId = args.containsKey("storeGroupId") ? args.getLong("storeGroupId") : null;
                Long subfeedId = args.containsKey("subfeedId") ? args.getLong("subfeedId") : null;
                request = new GetProductListRequest(limit1, offset1, liked2, storeGroupId, subfeedId);
                break;
            default:
                throw new IllegalStateException("unexpected loader id: " + id);
        }
        return new RequestLoader(getActivity(), request);
    }

    @Override
    public void onLoadFinished(Loader<Response> loader, Response response) {
        handleResponse(loader, response);
    }

    @Override
    public void onLoaderReset(Loader<Response> loader) {
    }

    /**
     * Routes a finished loader to the handler for its id. Loaders 15 and 21 share one handler
     * because both return a book page.
     */
    public void handleResponse(Loader<Response> loader, Response response) {
        int id = loader.getId();
        // The finished loader is destroyed before dispatch, so its result is handled once and the
        // id is free for the next request.
        getLoaderManager().destroyLoader(id);
        switch (id) {
            case 15:
            case 21:
                handleBookResponse(response);
                break;
            case 16:
                handleResumeResponse(response);
                break;
            case 17:
                handleInteractivityResponse(response);
                break;
            case 18:
                handleProductLikeResponse(response);
                break;
            case 19:
                handleBookLikeResponse(response);
                break;
            case 20:
                handleShareResponse(response);
                break;
            case 22:
                handleExchangeResponse(response);
                break;
        }
    }

    /**
     * Maps the exchange status code to the discount shown for the product. 200 uses the offered
     * discount, 501 and 503 use the maximum discount, and 403, 500 and 502 clear it. Any other
     * code (such as a connection error) leaves the discount at 0, as loadProductData set it. In
     * every case the exchange is stored and marked as loaded, and the resume row goes in if the
     * resume came first.
     */
    private void handleExchangeResponse(Response response) {
        // exchange is null when the response is not a GetExchangeResponse.
        Exchange exchange = response instanceof GetExchangeResponse ? ((GetExchangeResponse) response).exchange : null;
        switch (response.getStatus().getStatusCode()) {
            case 200:
                discount = exchange.discount;
                break;
            case 403:
                discount = 0F;
                break;
            case 500:
                discount = 0;
                break;
            case 501:
                discount = exchange.maxDiscount;
                break;
            case 502:
                discount = 0;
                break;
            case 503:
                discount = exchange.maxDiscount;
                break;
        }
        exchangeLoaded = true;
        this.exchange = exchange;
        // If the resume has not arrived yet, handleResumeResponse inserts the row when it comes.
        if (resumeLoaded) insertResumeRow(loadedResume);
    }

    /**
     * On success, merges a page of products into items, places action links and interactivity,
     * rebuilds rows and continues the search for productId. On status -3 it offers a retry; any
     * other status shows the server's message.
     */
    private void handleBookResponse(Response response) {
        List<BookFragment$RowItem> productItems;
        List<BookFragment$RowItem> actionLinkItems;
        switch (response.getStatus().getStatusCode()) {
            case 200:
                // A null items means this is the first page, so the list fades in and the header
                // is added only here.
                if (items == null) animateContentIn();
                GetBookResponse bookResponse = (GetBookResponse) response;
                // The toolbar title comes from the book's real field whenever a response carries a
                // book.
                if (bookResponse.book != null) ActionBarUtils.setTitle(getActivity(), ((BaseActivity) getActivity()).getToolbar(), bookResponse.book.real);
                final BookFragment$RowItem headerItem = createHeaderItem(bookResponse);
                productItems = createProductItems(bookResponse);
                actionLinkItems = createActionLinkItems(bookResponse);
                BookFragment$RowItem interactivityItem = createInteractivityItem(bookResponse);
                if (items == null) {
                    items = new ArrayList<>();
                    if (headerItem != null) {
                        items.add(headerItem);
                    }
                } else {
                    // Later pages start from the current rows flattened back to items, so resume
                    // rows inserted since the last page stay in place.
                    items = flattenRows(rows);
                }
                items.addAll(productItems);
                // Action links go in only once; their index counts the header and every product
                // already loaded.
                if (actionLinkItems != null && actionLinkItems.size() > 0 && !actionLinksAdded) {
                    int index = findActionLinksPosition(items);
                    items.addAll(index, actionLinkItems);
                    actionLinksAdded = true;
                }
                // A page of fewer than 20 products, the page size set in buildListArguments, is
                // taken as the last one.
                endReached = bookResponse.products.length < 20;
                if (endReached && interactivityItem != null) items.add(interactivityItem);
                rows = buildRows(items);
                adapter.notifyDataSetChanged();
                // Searches page by page for the product named in the URI or arguments. When this
                // page has it, its data is opened. Otherwise the next page is requested, or the
                // search stops once no pages remain.
                if (productId > 0 && !productFocused) {
                    boolean contains = containsProduct(productItems, productId);
                    if (contains) {
                        productFocused = true;
                        // Posting defers the new loader start until this loader callback has
                        // returned.
                        new Handler().post(new Runnable() {
                            public void run() {
                                loadProductData(productId);
                            }
                        });
                    } else if (!endReached) {
                        new Handler().post(new Runnable() {
                            public void run() {
                                loadFeed();
                            }
                        });
                    } else {
                        productFocused = true;
                    }
                }
                // Reports the total count from the response to the host listener on every
                // successful page.
                listener.onFragmentSelected(this, bookResponse.count);
                break;
            // Status -3 gets an indefinite snackbar whose retry action reloads the same page
            // offset.
            case -3:
                showRetrySnackbar(new View.OnClickListener() {
                    public void onClick(View view) {
                        loadFeed();
                    }
                });
                break;
            default:
                String error = response.getStatus().getDisplayMessage();
                Snackbar.make(getView(), error, Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    private void handleResumeResponse(Response response) {
        switch (response.getStatus().getStatusCode()) {
            case -3:
                hideProgress();
                Snackbar.make(getView(), R.string.book_network_error, Snackbar.LENGTH_LONG).show();
                break;
            case 200:
                hideProgress();
                GetProductResumeResponse resumeResponse = (GetProductResumeResponse) response;
                ProductResume resume = resumeResponse.product;
                resumeLoaded = true;
                loadedResume = resume;
                // Both requests are started together in loadProductData. The resume row is added
                // by whichever of the two results arrives last.
                if (exchangeLoaded) insertResumeRow(resume);
                // Analytics fire for every loaded resume, whether or not the row was inserted yet.
                AnalyticsUtils.trackUserAction(getActivity(), resume.productId, resume.name, bookId);
                FacebookEventsUtils.logSearch(getActivity(), resume.productId, resume.name);
                break;
            default:
                hideProgress();
                String error = response.getStatus().getDisplayMessage();
                Snackbar.make(getView(), error, Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    private void handleInteractivityResponse(Response response) {
        switch (response.getStatus().getStatusCode()) {
            case 200:
                hideProgress();
                InteractivityResponse interactivityResponse = (InteractivityResponse) response;
                ((BaseActivity) getActivity()).showPointsEarned(interactivityResponse.amount, interactivityResponse.balance);
                break;
            case -3:
                hideProgress();
                showRetrySnackbar(new View.OnClickListener() {
                    public void onClick(View view) {
                        loadInteractivity();
                    }
                });
                break;
            default:
                hideProgress();
                String errorMsg = response.getStatus().getDisplayMessage();
                Snackbar.make(getView(), errorMsg, Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    private void handleProductLikeResponse(Response response) {
        switch (response.getStatus().getStatusCode()) {
            case 200:
                hideProgress();
                // Toggles the like on the item saved by onLikeClicked and redraws only that row.
                // The count changes locally only after the server accepted the change.
                boolean liked = toggleLike(rows.get(position.rowIndex).items.get(position.itemIndex));
                adapter.notifyItemChanged(position.rowIndex);
                // The rating prompt is offered only when the item became liked, not on unlike.
                if (liked) EventsHelper.promptRateIfEligible(getActivity());
                break;
            case -3:
                hideProgress();
                showRetrySnackbar(new View.OnClickListener() {
                    public void onClick(View view) {
                        loadProductLike();
                    }
                });
                break;
            default:
                hideProgress();
                String errorMsg = response.getStatus().getDisplayMessage();
                Snackbar.make(getView(), errorMsg, Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    private void handleBookLikeResponse(Response response) {
        switch (response.getStatus().getStatusCode()) {
            case 200:
                hideProgress();
                // The book header is read at row 0, item 0, so this relies on the header row being
                // first.
                toggleLike(getItem(createPosition(0, 0)));
                adapter.notifyItemChanged(0);
                break;
            case -3:
                hideProgress();
                showRetrySnackbar(new View.OnClickListener() {
                    public void onClick(View view) {
                        loadBookLike();
                    }
                });
                break;
            default:
                hideProgress();
                String errorMsg = response.getStatus().getDisplayMessage();
                Snackbar.make(getView(), errorMsg, Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    private void handleShareResponse(Response response) {
        switch (response.getStatus().getStatusCode()) {
            case 200:
                hideProgress();
                ShareContentResponse shareContentResponse = (ShareContentResponse) response;
                // The server's share payload is handed to the channel chosen earlier in shareType.
                shareContent(shareContentResponse.channel);
                break;
            case -3:
                hideProgress();
                showRetrySnackbar(new View.OnClickListener() {
                    public void onClick(View view) {
                        loadShareContent();
                    }
                });
                break;
            default:
                hideProgress();
                String errorMsg = response.getStatus().getDisplayMessage();
                Snackbar.make(getView(), errorMsg, Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Expects product items, as built by createProductItems, with a non-null product on each.
     */
    private boolean containsProduct(List<BookFragment$RowItem> rowItems, long productId) {
        for (BookFragment$RowItem item : rowItems) {
            if (item.product.productId == productId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the opened product's cell with a full-width resume row. The product's row partner
     * and all later items are re-paired below it, and the list then scrolls to the new row.
     */
    private void insertResumeRow(ProductResume resume) {
        BookFragment$Position p = null;
        List<BookFragment$BookRow> newRows = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            BookFragment$BookRow row = rows.get(i);
            for (int j = 0; j < row.items.size(); j++) {
                BookFragment$RowItem item = row.items.get(j);
                // The conditional keeps the last product whose id matches the resume, and only
                // product cells (type 0) are checked.
                p = item.viewType == 0 && item.product.productId == resume.productId ? createPosition(i, j) : p;
            }
        }
        if (p == null) {
            throw new IllegalStateException("unexpected resume id: " + resume.productId);
        }
        // Rows above the product's row are kept unchanged, so the resume row lands at the same row
        // index the product had.
        for (int i = 0; i < p.rowIndex; i++) {
            newRows.add(rows.get(i));
        }
        BookFragment$RowItem newItem = new BookFragment$RowItem(this);
        newItem.viewType = 1;
        newItem.resume = resume;
        BookFragment$BookRow newRow = new BookFragment$BookRow(this);
        newRow.viewType = 1;
        newRow.items = new ArrayList<>(1);
        newRow.items.add(newItem);
        newRows.add(newRow);
        List<BookFragment$RowItem> pendingItems = new ArrayList<>();
        // Picks the partner cell of a two-item row. Example: rows [header, (A,B), (C,D)] and a
        // resume for B at (1,1) give header, resume, then [A,C,D] rebuilt as (A,C) and D alone. A
        // single-item row has no partner, so nothing is carried.
        int index = p.itemIndex == 0 ? 1 : 0;
        List<BookFragment$RowItem> remainingOnPrevRow = rows.get(p.rowIndex).items;
        if (index < remainingOnPrevRow.size()) {
            pendingItems.add(remainingOnPrevRow.get(index));
        }
        for (int i = p.rowIndex + 1; i < rows.size(); i++) {
            pendingItems.addAll(rows.get(i).items);
        }
        // Re-pairing shifts every later item by one cell, so pairs below the resume can differ
        // from before.
        newRows.addAll(buildRows(pendingItems));
        // items is rebuilt from the new rows so later pages and countProducts see the resume in
        // place of the product.
        items = flattenRows(newRows);
        rows = newRows;
        adapter.notifyDataSetChanged();
        // The product requested through the URI or arguments jumps straight to its row; a product
        // the user tapped scrolls there smoothly.
        boolean scroll = productId == resume.productId;
        int newRowPosition = p.rowIndex;
        if (scroll) {
            recyclerView.scrollToPosition(newRowPosition);
        } else {
            recyclerView.smoothScrollToPosition(newRowPosition);
        }
    }

    // Groups items into rows: resumes and action links get a row of their own, other items are paired.
    private List<BookFragment$BookRow> buildRows(List<BookFragment$RowItem> items) {
        BookFragment$RowItem currentItem;
        BookFragment$RowItem nextItem;
        List<BookFragment$BookRow> newRows = new ArrayList<>();
        int currentIndex = 0;
        // A header item (type 4) can only open the list; it gets a row of type 5.
        if (items.size() > 0 && (currentItem = items.get(0)).viewType == 4) {
            BookFragment$BookRow headerRow = new BookFragment$BookRow(this);
            headerRow.viewType = 5;
            headerRow.items = new ArrayList<>(1);
            headerRow.items.add(currentItem);
            newRows.add(headerRow);
            currentIndex++;
        }
        while (currentIndex < items.size()) {
            int nextIndex = currentIndex + 1;
            currentItem = items.get(currentIndex);
            BookFragment$BookRow currentRow = null;
            // Items of type 1 or 2 become single rows of type 1, links (type 5) become rows of
            // type 6, and everything else tries to pair with the next item.
            switch (currentItem.viewType) {
                case 1:
                case 2:
                    currentRow = new BookFragment$BookRow(this);
                    currentRow.viewType = 1;
                    currentRow.items = new ArrayList<>(1);
                    currentRow.items.add(currentItem);
                    newRows.add(currentRow);
                    break;
                case 5:
                    currentRow = new BookFragment$BookRow(this);
                    currentRow.viewType = 6;
                    currentRow.items = new ArrayList<>(1);
                    currentRow.items.add(currentItem);
                    newRows.add(currentRow);
                    break;
                // Example for [header, p, p, p, links, p]: a header row, a pair of type 0, p alone
                // as type 3 because links follow, a links row of type 6, and the final p as type
                // 3.
                default:
                    currentRow = new BookFragment$BookRow(this);
                    currentRow.items = new ArrayList<>();
                    currentRow.items.add(currentItem);
                    newRows.add(currentRow);
                    // A last unpaired item gets type 3 if it is a product and type 4 otherwise.
                    if (nextIndex >= items.size()) {
                        currentRow.viewType = currentItem.viewType == 0 ? 3 : 4;
                        break;
                    } else {
                        // nextIndex moves past the partner so the outer loop resumes after it. If
                        // the partner takes a row of its own, the current item is left alone as
                        // type 3.
                        nextIndex = nextIndex + 1;
                        nextItem = items.get(nextIndex - 1);
                        switch (nextItem.viewType) {
                            case 1:
                            case 2:
                                BookFragment$BookRow nextRow = new BookFragment$BookRow(this);
                                nextRow.viewType = 1;
                                nextRow.items = new ArrayList<>(1);
                                nextRow.items.add(nextItem);
                                newRows.add(nextRow);
                                currentRow.viewType = 3;
                                break;
                            case 5:
                                BookFragment$BookRow nextRow1 = new BookFragment$BookRow(this);
                                nextRow1.viewType = 6;
                                nextRow1.items = new ArrayList<>(1);
                                nextRow1.items.add(nextItem);
                                newRows.add(nextRow1);
                                currentRow.viewType = 3;
                                break;
                            default:
                                // Two products make row type 0. A product next to any other paired
                                // item, such as an interactivity item, makes row type 2.
                                currentRow.viewType = nextItem.viewType == 0 ? 0 : 2;
                                currentRow.items.add(nextItem);
                                break;
                        }
                    }
            }
            currentIndex = nextIndex;
        }
        return newRows;
    }

    /**
     * Returns null when the response carries no book. handleBookResponse then starts the list
     * without a header.
     */
    private BookFragment$RowItem createHeaderItem(GetBookResponse response) {
        BookFragment$RowItem headerItem = null;
        if (response.book != null) {
            Book book = response.book;
            BookFragment$Header header = new BookFragment$Header(this);
            header.book = book;
            headerItem = new BookFragment$RowItem(this);
            headerItem.viewType = 4;
            headerItem.header = header;
        }
        return headerItem;
    }

    /**
     * Returns null when there is no interactivity or it was already used, so no claim row is
     * offered.
     */
    private BookFragment$RowItem createInteractivityItem(GetBookResponse response) {
        Interactivity interactivity = response.interactivity;
        BookFragment$RowItem interactivityItem = null;
        if (interactivity != null && !interactivity.alreadyUsed) {
            interactivityItem = new BookFragment$RowItem(this);
            interactivityItem.viewType = 3;
            interactivityItem.interactivity = interactivity;
        }
        return interactivityItem;
    }

    private List<BookFragment$RowItem> createProductItems(GetBookResponse response) {
        Product[] responseProducts = response.products;
        List<BookFragment$RowItem> productItems = new ArrayList<>(responseProducts.length);
        for (int i = 0; i < responseProducts.length; i++) {
            Product product = responseProducts[i];
            BookFragment$RowItem productItem = new BookFragment$RowItem(this);
            productItem.viewType = 0;
            productItem.product = product;
            productItems.add(productItem);
        }
        return productItems;
    }

    /**
     * Packs every link that survives filtering into one item of type 5. Returns null when none
     * remain, which the caller checks for.
     */
    private List<BookFragment$RowItem> createActionLinkItems(GetBookResponse response) {
        List<BookFragment$RowItem> actionLinkItems = null;
        ActionLink[] actionLinks = response.actionLinks;
        if (actionLinks != null && actionLinks.length != 0) {
            List<ActionLink> actionLinkList = ActionLinkUtils.filterActionLinks(actionLinks);
            if (actionLinkList.size() != 0) {
                // Placement ids are stamped on the filtered links before they are stored.
                ActionLinkUtils.setPlacementIds(actionLinkList, 2);
                actionLinkItems = new ArrayList<>(1);
                BookFragment$RowItem actionLinkItem = new BookFragment$RowItem(this);
                actionLinkItem.viewType = 5;
                actionLinkItem.links = actionLinkList;
                actionLinkItems.add(actionLinkItem);
            }
        }
        return actionLinkItems;
    }

    // Action links go after the fourth product, or at the end of a shorter list.
    private int findActionLinksPosition(List<BookFragment$RowItem> items) {
        // Examples: [header, p1..p20] gives index 5, right after p4. [header, p1, p2] gives 3, the
        // end. An empty list reaches the throw.
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            BookFragment$RowItem row = items.get(i);
            if (row.viewType == 0) count++;
            boolean last = i == items.size() - 1;
            if (count == 4 || last) return i + 1;
        }
        throw new IllegalStateException("can't find actionLinks position");
    }

    /**
     * Stores the clicked position for the later callbacks. A product cell opens its resume and the
     * interactivity cell claims points; other item types are ignored.
     */
    void onItemClicked(BookFragment$Position position) {
        this.position = position;
        BookFragment$RowItem item = getItem(position);
        switch (item.viewType) {
            case 0:
                loadProduct(item.product);
                break;
            case 3:
                loadInteractivity();
                break;
        }
    }

    BookFragment$RowItem getItem(BookFragment$Position position) {
        return rows.get(position.rowIndex).items.get(position.itemIndex);
    }

    /**
     * rowNumber indexes rows and index picks one link from that row's single links item. The
     * link's action is handed to ActionHandlerService, but only if that row really holds links.
     */
    @Override
    public void onActionLinkClicked(int rowNumber, int index) {
        BookFragment$RowItem row = rows.get(rowNumber).items.get(0);
        if (row.viewType == 5) {
            ActionLink link = (row.links.get(index));
            Intent intent = new Intent(getActivity(), ActionHandlerService.class);
            intent.putExtra("action", link.action);
            getActivity().startService(intent);
        }
    }

    private void loadProduct(Product product) {
        loadProductData(product.productId);
    }

    /**
     * Starts the resume and exchange requests together after clearing both join flags and the
     * discount. A stale result from the previous product therefore cannot insert a row early.
     */
    private void loadProductData(long productId) {
        showProgress();
        resumeLoaded = false;
        exchangeLoaded = false;
        discount = 0;
        Bundle args = new Bundle();
        args.putLong("productId", productId);
        startLoader(16, args);
        Bundle args2 = new Bundle();
        args2.putLong("productId", productId);
        args2.putInt("points", PointsStore.getBalance(getActivity()));
        args2.putInt("quantity", 1);
        startLoader(22, args2);
    }

    final void loadInteractivity() {
        showProgress();
        Bundle args = new Bundle();
        args.putLong("bookId", bookId);
        startLoader(17, args);
    }

    void onLikeClicked(BookFragment$Position position) {
        this.position = position;
        loadProductLike();
    }

    /**
     * For the header, the book is captured here so it is saved with the instance state. The
     * chooser dialog then calls back with the channel.
     */
    void onShareClicked(BookFragment$Position position) {
        this.position = position;
        BookFragment$RowItem item = getItem(position);
        if (item.viewType == 4) book = item.header.book;
        ShareHelper.showShareDialog(getChildFragmentManager());
    }

    @Override
    public void onShareToAppsSelected() {
        shareType = 1;
        loadShareContent();
    }

    @Override
    public void onCopyLinkSelected() {
        shareType = 2;
        loadShareContent();
    }

    void onBookLikeClicked(BookFragment$Position position) {
        this.position = position;
        loadBookLike();
    }

    /**
     * A resume that can be bought in the app goes to the purchase screen behind a sign-in gate,
     * which requires a complete profile and a valid number. Any other resume opens its website
     * URL. Both paths then log analytics and a product lead.
     */
    void openProduct(BookFragment$RowItem item) {
        Intent intent;
        ProductResume resume = item.resume;
        if (resume.inAppPurchasable) {
            intent = new Intent(getActivity(), PurchaseActivity.class);
            intent.putExtra("resume", resume);
            Intent nextIntent = new Intent(getActivity(), AssertLoggedActivity.class);
            nextIntent.putExtra("redirect intent", intent);
            nextIntent.putExtra("reason msg", getString(R.string.signin_buy_warning));
            nextIntent.putExtra("force complete profile", true);
            nextIntent.putExtra("force valid number", true);
            startActivity(nextIntent);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(resume.websiteUrl));
            startActivity(intent);
        }
        AnalyticsUtils.trackUserPair(getActivity(), bookId, resume.productId, resume.name);
        // A missing price is logged as 0.
        double price = resume.price != null ? resume.price.value : 0;
        FacebookEventsUtils.logAddToCart(getActivity(), resume.productId, resume.name, price);
        Intent serviceIntent = new Intent(getActivity(), ProductLeadLogService.class);
        serviceIntent.putExtra("product id", resume.productId);
        getActivity().startService(serviceIntent);
    }


    public void openStoreDetail(NearestStore store, ProductResume resume) {
        Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
        intent.putExtra("storeGroupId", store.storeGroupId);
        intent.putExtra("storeId", store.storeId);
        startActivity(intent);
        AnalyticsUtils.trackUserComplex(getActivity(), bookId, resume.productId, resume.name, store.storeId, store.storeName);
    }

    /**
     * The unfiltered book loader is used only when no store group, subfeed or like filter is set.
     * Any filter switches to the product list loader 21.
     */
    final void loadFeed() {
        int loaderId;
        loaderId = storeGroupId <= 0 && subfeedId <= 0 && liked == null ? 15 : 21;
        Bundle args = buildListArguments();
        startLoader(loaderId, args);
    }

    /**
     * Sends the current like state of the saved item, which may be a product cell or a resume. The
     * request then asks for the opposite state.
     */
    final void loadProductLike() {
        showProgress();
        BookFragment$RowItem item = getItem(position);
        Bundle args = new Bundle();
        // Any item type other than 0 is read as a resume here.
        long productId = item.viewType == 0 ? item.product.productId : item.resume.productId;
        boolean liked = item.viewType == 0 ? item.product.liked : item.resume.liked;
        args.putLong("productId", productId);
        args.putBoolean("liked", liked);
        startLoader(18, args);
    }

    /**
     * Reads the like state from the header at row 0, item 0, so a header row must exist and come
     * first.
     */
    final void loadBookLike() {
        showProgress();
        BookFragment$RowItem item = rows.get(0).items.get(0);
        Bundle args = new Bundle();
        args.putLong("bookId", bookId);
        args.putBoolean("liked", item.header.book.liked);
        startLoader(19, args);
    }

    /**
     * Attaches productId for product cells and resumes (types 1 and 2). For the header no
     * productId is sent, which yields a book share.
     */
    final void loadShareContent() {
        showProgress();
        Bundle args = new Bundle();
        args.putInt("typeId", shareType);
        args.putLong("bookId", bookId);
        BookFragment$RowItem item = getItem(position);
        if (item.viewType == 0) {
            args.putLong("productId", item.product.productId);
        } else if (item.viewType == 1 || item.viewType == 2) {
            args.putLong("productId", item.resume.productId);
        }
        startLoader(20, args);
    }

    /**
     * Delivers the share through the chosen channel, then logs it under the id and name of the
     * product, resume or book that was shared.
     */
    private void shareContent(ShareContent shareContent) {
        switch (shareType) {
            case 1:
                shareLink(shareContent);
                break;
            case 2:
                shareText(shareContent);
                break;
        }
        BookFragment$RowItem item = getItem(position);
        switch (item.viewType) {
            case 0:
                Product product = item.product;
                AnalyticsUtils.trackUserChoice(getActivity(), product.productId, product.name, bookId, shareType);
                break;
            case 1:
            case 2:
                ProductResume resume = item.resume;
                AnalyticsUtils.trackUserChoice(getActivity(), resume.productId, resume.name, bookId, shareType);
                break;
            case 4:
                Book book = item.header.book;
                AnalyticsUtils.trackUserChoiceInt(getActivity(), book.bookId, book.real, shareType);
                break;
        }

    }

    private void shareLink(ShareContent shareContent) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareContent.link))
                .setContentDescription(shareContent.desc)
                .setContentTitle(shareContent.name)
                .setImageUrl(Uri.parse(shareContent.picture))
                .build();
        // When the Facebook dialog cannot show link content, nothing is shared and no message is
        // shown.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(content);
        }
    }

    /**
     * Hands the plain-text message to whatever app the system chooser offers for ACTION_SEND.
     */
    private void shareText(ShareContent shareContent) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent.message);
        startActivity(shareIntent);
    }

    /**
     * Flips the like flag and adjusts the like count by one on the product, resume or book behind
     * the item. It returns the new state, which stays false for any other type.
     */
    private boolean toggleLike(BookFragment$RowItem item) {
        boolean liked = false;
        switch (item.viewType) {
            case 0:
                Product product = item.product;
                product.liked = !product.liked;
                if (product.liked) {
                    product.likes++;
                } else {
                    product.likes--;
                }
                liked = product.liked;
                AnalyticsUtils.trackUserFlagAlt(getActivity(), product.productId, product.liked);
                if (product.liked) {
                    FacebookEventsUtils.logLevelAchieved(getActivity(), product.name);
                }
                break;
            case 1:
            case 2:
                ProductResume resume = item.resume;
                resume.liked = !resume.liked;
                if (resume.liked) {
                    resume.likes++;
                } else {
                    resume.likes--;
                }
                liked = resume.liked;
                AnalyticsUtils.trackUserFlagAlt(getActivity(), resume.productId, resume.liked);
                if (resume.liked) {
                    FacebookEventsUtils.logLevelAchieved(getActivity(), resume.name);
                }
                break;
            case 4:
                Book book = item.header.book;
                book.liked = !book.liked;
                if (book.liked) {
                    book.likes++;
                } else {
                    book.likes--;
                }
                liked = book.liked;
                AnalyticsUtils.trackUserFlag(getActivity(), bookId, book.liked);
                if (book.liked) {
                    FacebookEventsUtils.logAddToWishlist(getActivity(), book.bookId, book.real);
                }
                break;
        }
        // Announces the change on every call so other screens can refresh their like state.
        ContentUtils.sendContentChanged(getActivity());
        return liked;
    }

    /**
     * Removes every interactivity item (type 3) from items and rebuilds the rows. The iterator's
     * remove avoids concurrent modification while looping.
     */
    public void removeInteractivityRow() {
        Iterator<BookFragment$RowItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            BookFragment$RowItem item = iterator.next();
            if (item.viewType == 3) {
                iterator.remove();
            }
        }
        rows = buildRows(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Paging arguments. The limit of 20 matches the endReached test, and filters are added only
     * when set, so onCreateLoader sees missing keys as null.
     */
    private Bundle buildListArguments() {
        Bundle args = new Bundle();
        args.putLong("bookId", bookId);
        args.putInt("limit", 20);
        // A null items before the first page gives offset 0.
        args.putInt("offset", countProducts(items));
        if (liked != null) {
            args.putBoolean("liked", liked);
        }
        if (storeGroupId > 0) {
            args.putLong("storeGroupId", storeGroupId);
        }
        if (subfeedId > 0) {
            args.putLong("subfeedId", subfeedId);
        }
        return args;
    }

    /**
     * The paging offset counts products and resumes (types 1 and 2, either face). A resume replaces its product, so opening a
     * product does not shift the offset. Example: 20 products with one opened gives 19 + 1 = 20.
     */
    private int countProducts(List<BookFragment$RowItem> items) {
        int offset = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BookFragment$RowItem item = items.get(i);
                if (item.viewType == 0 || item.viewType == 1 || item.viewType == 2) {
                    offset++;
                }
            }
        }
        return offset;
    }

    /**
     * Fades the list in from transparent while the progress view fades out. The progress view is
     * set to GONE once its fade ends, so it no longer takes layout space.
     */
    private void animateContentIn() {
        View list = getView().findViewById(android.R.id.list);
        list.setAlpha(0f);
        list.setVisibility(View.VISIBLE);
        list.animate().alpha(1f).setListener(null);
        final View progress = getView().findViewById(R.id.progress);
        progress.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void showProgress() {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.showProgress();
    }

    private void hideProgress() {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.hideProgress();
    }

    final BookFragment$Position createPosition(int rowIndex, int itemIndex) {
        BookFragment$Position position = new BookFragment$Position(this);
        position.rowIndex = rowIndex;
        position.itemIndex = itemIndex;
        return position;
    }

    /**
     * Reverses buildRows, giving the items in on-screen order.
     */
    private List<BookFragment$RowItem> flattenRows(List<BookFragment$BookRow> rows) {
        List<BookFragment$RowItem> items = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            items.addAll(rows.get(i).items);
        }
        return items;
    }

    /**
     * The snackbar stays until it is dismissed or its retry action is tapped.
     */
    private void showRetrySnackbar(View.OnClickListener onClickListener) {
        Snackbar.make(getView(),
                R.string.result_connection_error,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.snackbar_retry, onClickListener)
                .setActionTextColor(getResources().getColor(R.color.snackbar_action))
                .show();
    }

    /**
     * Delegates to ViewUtils for the RecyclerView's scroll state.
     */
    public boolean canScrollList() {
        return ViewUtils.canScroll(recyclerView);
    }

    /**
     * Relies on onResume having created the timer before onPause calls this.
     */
    final void cancelSlideShow() {
        slideShowTimer.cancel();
    }

    /**
     * Each call builds a fresh Timer, because the previous one was cancelled in onPause.
     */
    final void startSlideShow(int delay, int period) {
        BookFragment$SlideShowTimerTask slideShowTask = new BookFragment$SlideShowTimerTask(this);
        slideShowTimer = new Timer();
        slideShowTimer.schedule(slideShowTask, delay, period);
    }

}
