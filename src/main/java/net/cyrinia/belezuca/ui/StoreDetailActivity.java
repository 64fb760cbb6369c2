/*
 * Shows one store of a store group. It fetches the store details and the carousel action links in
 * parallel through loaders, and builds the page only once both have arrived. The page is a list
 * header holding a picture carousel, a deals banner, in-store interactivity buttons,
 * shopping-center sections, product and book teasers and a map, with the group's other stores
 * paged into the list below it. Every request starts in onCreateLoader and comes back through
 * handleLoadResult, which dispatches on the loader id. Book like and share requests act on the
 * book field set by the click that started them. The header carousel auto-advances on a Timer
 * started in onResume and cancelled in onPause or when the user leaves its first page.
 */
package net.cyrinia.belezuca.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.paging.listview.PagingBaseAdapter;
import com.paging.listview.PagingListView;
import com.tobishiba.circularviewpager.library.CircularViewPagerHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.BookLikeRequest;
import net.cyrinia.belezuca.api.GetActionLinksRequest;
import net.cyrinia.belezuca.api.GetActionLinksResponse;
import net.cyrinia.belezuca.api.GetBookShareContentRequest;
import net.cyrinia.belezuca.api.GetStoreRequest;
import net.cyrinia.belezuca.api.GetStoreResponse;
import net.cyrinia.belezuca.api.GetStoresRequest;
import net.cyrinia.belezuca.api.GetStoresResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.ShareContentResponse;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.Action;
import net.cyrinia.belezuca.model.ActionLink;
import net.cyrinia.belezuca.model.Book;
import net.cyrinia.belezuca.model.Deal;
import net.cyrinia.belezuca.model.DealImage;
import net.cyrinia.belezuca.model.InteractivitySummary;
import net.cyrinia.belezuca.model.MarketingContent;
import net.cyrinia.belezuca.model.NearbyStore;
import net.cyrinia.belezuca.model.Product;
import net.cyrinia.belezuca.model.ShareContent;
import net.cyrinia.belezuca.model.Store;
import net.cyrinia.belezuca.model.StoreGroup;
import net.cyrinia.belezuca.model.StoreImage;
import net.cyrinia.belezuca.ui.dialogs.ShareChooserDialogFragment;
import net.cyrinia.belezuca.ui.utils.CarouselAdapter;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.ui.utils.ViewUtils;
import net.cyrinia.belezuca.ui.widget.RetryFixedToast;
import net.cyrinia.belezuca.service.ActionHandlerService;
import net.cyrinia.belezuca.utils.ActionLinkUtils;
import net.cyrinia.belezuca.utils.AnalyticsUtils;
import net.cyrinia.belezuca.utils.EventsHelper;
import net.cyrinia.belezuca.utils.FacebookEventsUtils;
import net.cyrinia.belezuca.utils.LocationRetriever;
import net.cyrinia.belezuca.utils.ShareHelper;
import net.cyrinia.belezuca.utils.StringFormatter;

/**
 * The activity is the callback target for all five loaders. It receives the share chooser's choice
 * through ShareChooserDialogFragment.Listener and is handed carousel taps through
 * onActionLinkClicked.
 */
public class StoreDetailActivity extends BaseActivity implements
    LoaderManager.LoaderCallbacks, ShareChooserDialogFragment.Listener, LoadablePictureFragment.Listener {

  /**
   * Loader ids shared by onCreateLoader and handleLoadResult. onCreateLoader throws
   * IllegalStateException for any id without a case, so a new request type needs a case in both
   * switches.
   */
  private static final int LOADER_STOREDETAIL = 1;
  private static final int LOADER_ACTIONLINKS = 2;
  private static final int LOADER_STORES = 3;
  private static final int LOADER_BOOKLIKE = 4;
  private static final int LOADER_BOOKSHARECONTENT = 5;

  /**
   * Request code passed with the BookActivity launch in openBookDetail.
   */
  private static final int BOOK_REQUEST_CODE = 100;

  /**
   * Sent as the limit of every LOADER_STORES request, so the paging offset grows by at most this
   * much per page.
   */
  private static final int PAGE_SIZE = 20;

  /**
   * When set, the next onStart clears it and reloads the store and its action links.
   */
  boolean pendingReload = false;
  boolean hasMoreStores = false;

  /**
   * Taken from the store response in populateViews. The whole array is handed to the
   * instant-surprise screen and to DealsActivity.
   */
  private Deal[] deals;
  /**
   * Deals that own a "Banner" image, in the same order as the deals banner pages, so a banner page
   * position indexes straight into this list.
   */
  private List<Deal> bannerDeals;
  /**
   * The filtered and limited links behind the header carousel pages, in page order;
   * onActionLinkClicked indexes it by page position.
   */
  private List<ActionLink> actionLinks;

  /**
   * Both responses stay null until their loader returns status 200. populateViews does nothing
   * while either is null, and that is how the two parallel requests are joined.
   */
  private GetStoreResponse storeResponse;
  private GetActionLinksResponse actionLinksResponse;
  private MapView mapView;

  /**
   * Copied out of storeResponse by populateViews. Most binders, click handlers and loadStores read
   * these fields, so they must not run before populateViews has passed its null check.
   */
  StoreGroup storeGroup;
  Store store;
  /**
   * Number of nearby stores received so far, used as the offset of the next page. For example,
   * after two pages of 20 the next request asks for offset 40.
   */
  private int storesLoaded = 0;

  /**
   * The book and view targeted by the last open, like or share click. Like and share responses and
   * their retry actions read these fields rather than a value captured at click time.
   */
  private Book book;
  private View bookView;

  /**
   * Cached tile width for product sections; zero means not yet computed.
   */
  private float productWidth;

  /**
   * Inflated once in onCreate and added to the list as its header in populateViews. Every page
   * section and the map live inside it, so lookups on it work before it is attached.
   */
  View headerView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_store_detail);

    getSupportActionBar().setBackgroundDrawable(null);
    getSupportActionBar().setTitle(null);
    headerView = View.inflate(this, R.layout.include_store_detail, null);

    // The MapView lives in the header rather than the content view. Google Maps requires its
    // lifecycle calls to be forwarded from the host, which this method and the lifecycle overrides
    // below do.
    mapView = (MapView) headerView.findViewById(R.id.map_view);
    mapView.onCreate(savedInstanceState);

    // The Facebook SDK must be initialized before the ShareDialog on the next line is built.
    if (!FacebookSdk.isInitialized()) {
      FacebookSdk.sdkInitialize(getApplicationContext());
    }

    shareDialog = new ShareDialog(this);

    // Starts the store and action-link loaders; nothing else on the page is bound until both
    // return.
    loadStoreData();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Auto-advance starts after 5 s and repeats every 5 s. onPause cancels it, so the Timer does
    // not keep firing while the page is hidden.
    startSlideShow(5000, 5000);
    mapView.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    cancelSlideShow();
    mapView.onPause();
  }

  @Override
  public void onDestroy() {
    // Unregistered before super.onDestroy, pairing with the registration in onStart.
    unregisterReceiver(contentChangedReceiver);
    super.onDestroy();
    mapView.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mapView.onSaveInstanceState(outState);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    mapView.onLowMemory();
  }

  @Override
  public void onStart() {
    super.onStart();
    // The receiver is registered here and stays registered until onDestroy.
    registerReceiver(contentChangedReceiver, new IntentFilter("net.cyrinia.belezuca.events.CONTENT_CHANGED"));
    // The flag is cleared before reloading, so one setting of it causes exactly one reload.
    if (pendingReload) {
      pendingReload = false;
      loadStoreData();
    }
  }

  @Override
  public void finish() {
    super.finish();
    // The exit animation is replaced only when the launching intent set "animate exit".
    // overridePendingTransition is called right after finish so that it applies to this
    // transition.
    if (getIntent().getBooleanExtra("animate exit", false)) {
      overridePendingTransition(
          R.anim.activity_out_to_bottom, R.anim.activity_out_to_bottom_full);
    }
  }

  /**
   * On a content-changed broadcast the slideshow is stopped only when the carousel is off its
   * first page; on page 0 the timer keeps running.
   */
  private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (((ViewPager) headerView.findViewById(R.id.imgpager)).getCurrentItem() != 0) {
        cancelSlideShow();
      }
    }
  };

  /**
   * Builds the request for each loader id from its args bundle. The keys must match those written
   * by loadStoreData, loadStores, requestBookLike and requestBookShareContent.
   */
  @Override
  public Loader<Response> onCreateLoader(int i, Bundle args) {
    AbstractRequest request;
    switch (i) {
      case LOADER_STOREDETAIL:
        long storeGroupId = args.getLong("storeGroupId");
        long storeId = args.getLong("storeId");
        request = new GetStoreRequest(storeGroupId, storeId);
        break;
      case LOADER_ACTIONLINKS:
        // The action-links request takes the store id, read from the same "storeId" key as the
        // store request.
        long analyticsId = args.getLong("storeId");
        request = new GetActionLinksRequest(4, analyticsId);
        break;
      case LOADER_STORES:
        long rStoreGroupId = args.getLong("storeGroupId");
        long rStoreId = args.getLong("storeId");
        int limit = args.getInt("limit");
        int offset = args.getInt("offset");
        request = new GetStoresRequest(rStoreGroupId, rStoreId, limit, offset);
        break;
      case LOADER_BOOKLIKE:
        long likeBookId = args.getLong("bookId");
        // The request asks for the opposite of the current state: a liked book yields an unlike
        // request, and an unliked one a like request. The local book is flipped only after the
        // server answers with 200.
        boolean toLike = !args.getBoolean("liked");
        request = new BookLikeRequest(likeBookId, toLike);
        break;
      case LOADER_BOOKSHARECONTENT:
        long shareBookId = args.getLong("bookId");
        int typeId = args.getInt("typeId");
        request = new GetBookShareContentRequest(shareBookId, typeId);
        break;
      default: throw new IllegalStateException("unexpected loader id: " + i);
    }
    // RequestLoader runs the request, and its Response comes back through onLoadFinished.
    return new RequestLoader(this, request);
  }

  @Override
  public void onLoadFinished(Loader loader, Object o) {
    // The cast is needed because the raw LoaderCallbacks type delivers a plain Object.
    handleLoadResult(loader, (Response) o);
  }

  @Override
  public void onLoaderReset(Loader loader) {
  }

  public void handleLoadResult(Loader<Response> response, Response data) {
    int loaderId = response.getId();
    // Destroying the loader before handling the result means LoaderManager will not deliver this
    // result again, and the next restartLoader with the same id runs a fresh request.
    getSupportLoaderManager().destroyLoader(loaderId);
    switch (loaderId) {
      case LOADER_STOREDETAIL:
        handleStoreResponse(data);
        break;
      case LOADER_ACTIONLINKS:
        handleActionLinksResponse(data);
        break;
      case LOADER_STORES:
        handleStoresResponse(data);
        break;
      case LOADER_BOOKLIKE:
        handleBookLikeResponse(data);
        break;
      case LOADER_BOOKSHARECONTENT:
        handleShareContentResponse(data);
        break;
      default:
        break;
    }
  }

  private void handleStoreResponse(Response response) {
    // Status -3 shows the app's connection-error string; any other non-200 status shows the
    // server's display message. In all cases populateViews is called, but it returns early until
    // both responses have succeeded.
    switch (response.getStatus().getStatusCode()) {
      case -3:
        String displayMessage = getString(R.string.api_connection_error);
        Snackbar.make(findViewById(R.id.root_layout), displayMessage, Snackbar.LENGTH_LONG).show();
        break;
      case 200:
        storeResponse = (GetStoreResponse) response;
        break;
      default:
        displayMessage = response.getStatus().getDisplayMessage();
        Snackbar.make(findViewById(R.id.root_layout), displayMessage, Snackbar.LENGTH_LONG).show();
        break;
    }
    populateViews();
  }

  private void handleActionLinksResponse(Response response) {
    // Same handling as the store response. While either response is missing, the progress view
    // stays up and the list is never filled.
    switch (response.getStatus().getStatusCode()) {
      case -3:
        String displayMessage = getString(R.string.api_connection_error);
        Snackbar.make(findViewById(R.id.root_layout), displayMessage, Snackbar.LENGTH_LONG).show();
        break;
      case 200:
        actionLinksResponse = (GetActionLinksResponse) response;
        break;
      default:
        displayMessage = response.getStatus().getDisplayMessage();
        Snackbar.make(findViewById(R.id.root_layout), displayMessage, Snackbar.LENGTH_LONG).show();
        break;
    }
    populateViews();
  }

  private void handleStoresResponse(Response response) {
    // Status -3 is ignored here with no message, unlike the other handlers.
    switch (response.getStatus().getStatusCode()) {
      case -3:
        break;
      case 200:
        NearbyStore[] stores = ((GetStoresResponse) response).stores;
        hasMoreStores = stores.length >= PAGE_SIZE ? false : true;
        // This running total doubles as the offset that loadStores sends next.
        storesLoaded += stores.length;
        // The in-stores callout is hidden only when the total is still zero after this page,
        // meaning the group returned no other stores at all.
        if (storesLoaded == 0) headerView.findViewById(R.id.callout_in_stores).setVisibility(View.GONE);
        ((PagingListView)findViewById(android.R.id.list))
            .onFinishLoading(!hasMoreStores, Arrays.asList(stores));
        break;
      default:
        String displayMessage = response.getStatus().getDisplayMessage();
        Snackbar.make(findViewById(R.id.root_container), displayMessage, Snackbar.LENGTH_LONG).show();
        break;
    }
  }

  private void handleBookLikeResponse(Response response) {
    switch (response.getStatus().getStatusCode()) {
      case -3:
        hideProgress();
        // The retry calls requestBookLike again, which reads the book field at that moment, so it
        // targets whichever book was clicked last.
        RetryFixedToast.show(this, new RetryFixedToast.OnRetryListener() {
          @Override
          public void onRetry() {
            requestBookLike();
          }
        });
        break;
      case 200:
        hideProgress();
        // Worked example: an unliked book with 10 likes sent a like request; on 200 it becomes
        // liked with 11 likes, and the view stored in bookView is redrawn.
        if (book.liked) {
          book.liked = false;
          book.likes -= 1;
        } else {
          book.liked = true;
          book.likes += 1;
        }
        updateBookLikeView(bookView, book);
        // Analytics always get the new state. The Facebook wishlist event and the rate prompt fire
        // only for a new like, never for an unlike.
        AnalyticsUtils.trackUserFlag(this, book.bookId, book.liked);
        if (book.liked)
          FacebookEventsUtils.logAddToWishlist(this, book.bookId, book.real);
        if (book.liked)
          EventsHelper.promptRateIfEligible(this);
        break;
      default:
        hideProgress();
        String displayMessage = response.getStatus().getDisplayMessage();
        Snackbar.make(headerView, displayMessage, Snackbar.LENGTH_LONG).show();
        break;
    }
  }

  private void handleShareContentResponse(Response response) {
    switch (response.getStatus().getStatusCode()) {
      case -3:
        hideProgress();
        RetryFixedToast.show(this, new RetryFixedToast.OnRetryListener() {
          @Override
          public void onRetry() {
            requestBookShareContent();
          }
        });
        break;
      case 200:
        hideProgress();
        // The response channel goes to handleShareContent, which picks Facebook or plain text from
        // the shareType chosen before the request.
        handleShareContent(((ShareContentResponse) response).channel);
        break;
      default:
        hideProgress();
        String displayMessage = response.getStatus().getDisplayMessage();
        Snackbar.make(headerView, displayMessage, Snackbar.LENGTH_LONG).show();
        break;
    }

  }

  private void populateViews() {
    // Called after each of the two initial loads; only the call made once both responses are
    // present gets past this check.
    if (actionLinksResponse == null || storeResponse == null)
      return;

    storeGroup = storeResponse.storeGroup;
    store = storeResponse.store;
    deals = storeResponse.getDeals();
    ActionLink[] fetchedActionLinks = actionLinksResponse.actionLinks;
    List<ActionLink> aLinks = new ArrayList<ActionLink>();

    // Store pictures go into the carousel ahead of the fetched action links
    for (StoreImage image : store.images) {
      // Only store images with typeId 1 become carousel entries. Each is wrapped in a synthetic
      // ActionLink carrying its picture URL and action code 13.
      if (1L == image.typeId) {
        ActionLink link = new ActionLink();
        link.action = new Action();
        link.pictureUrl = image.url;
        link.action.action = 13;
        aLinks.add(link);
      }
    }

    // Store pictures precede the fetched links in the list given to setupCarousel, so they take
    // the lowest carousel positions that survive filtering.
    aLinks.addAll(Arrays.asList(fetchedActionLinks));

    InteractivitySummary[] interactivitySummaries = storeResponse.interactivitySummaries;
    MarketingContent marketingContent = storeResponse.marketingContent;

    // Order matters: the carousel and sections are bound before the header is attached to the list
    // and before the first page of stores is requested.
    setupCarousel(aLinks.toArray(new ActionLink[aLinks.size()]));

    bindStoreSections(interactivitySummaries, marketingContent);
    bindStoreLocation();
    PagingListView list = (PagingListView) findViewById(android.R.id.list);
    // The adapter is set only after the header is added. setHasMoreItems(true) lets the list ask
    // for more rows, and the Pagingable callback turns that into another loadStores call.
    list.addHeaderView(headerView);
    list.setAdapter(new StoresAdapter(this));
    list.setHasMoreItems(true);
    list.setPagingableListener(new PagingListView.Pagingable() {
      @Override
      public void onLoadMoreItems() {
        loadStores();
      }
    });

    // Swaps the progress spinner for the filled list.
    ViewUtils.crossfade(findViewById(R.id.progress), findViewById(android.R.id.list));

    // The first page is requested explicitly; later pages come from the paging listener.
    loadStores();

  }

  private void bindStoreLocation() {
    View storeLocation = headerView.findViewById(R.id.see_in_location);
    // Online stores show no location block, map, address or phone.
    if (store.isOnline) {
      storeLocation.setVisibility(View.GONE);
    } else {
      final LatLng position = new LatLng(store.getLatitude(), store.getLongitude());
      // The map loads asynchronously. Once ready, it gets a marker at the store, a camera at zoom
      // 17 and its toolbar, my-location button and zoom controls turned off; a tap on the map
      // opens Street View.
      mapView.getMapAsync(new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
          googleMap.addMarker(new MarkerOptions().position(position));
          googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
          googleMap.getUiSettings().setMapToolbarEnabled(false);
          googleMap.getUiSettings().setMyLocationButtonEnabled(false);
          googleMap.getUiSettings().setZoomControlsEnabled(false);
          googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
              openStreetView();
            }
          });
        }
      });

      View storeAddressView = storeLocation.findViewById(R.id.location_address);
      String streetAddress = String.format("%s, %s",
          store.getStreetName(), store.getStreetComplement());
      ((TextView) storeAddressView.findViewById(R.id.place_name)).setText(streetAddress);
      // Distance from the device's last known location to the store, formatted through
      // StringFormatter.
      Location l = LocationRetriever.getInstance().getLastLocation();
      float distance = LocationRetriever.distanceBetween(l.getLatitude(), l.getLongitude(),
          store.getLatitude(), store.getLongitude());
      ((TextView) storeAddressView.findViewById(R.id.distance)).setText(
          StringFormatter.formatDistance(distance, 1)
      );

      storeLocation.findViewById(R.id.see_in_streetview).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openStreetView();
        }
      });

      String[] phones = store.phoneNumbers;
      // Only the first phone number is shown and dialled. With no numbers, the call row keeps
      // whatever visibility the layout gives it.
      if (phones != null && phones.length > 0) {

        TextView tv = (TextView) storeLocation.findViewById(R.id.text_phone_number);
        tv.setText(phones[0]);

        View callToStore = storeLocation.findViewById(R.id.call_to_store);
        callToStore.setVisibility(View.VISIBLE);

        callToStore.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialPhone(phones[0]);
          }
        });
      }
    }
  }

  private void setupCarousel(ActionLink[] fetchedActionLinks) {

    ViewPager imgpager = (ViewPager) headerView.findViewById(R.id.imgpager);
    ImageView placeholder = (ImageView) headerView.findViewById(R.id.logoPlaceholder);

    // A null or empty array, or nothing left after filterActionLinks, hides the pager.
    if (fetchedActionLinks == null || fetchedActionLinks.length == 0) {
      imgpager.setVisibility(View.GONE);
    } else {
      List<ActionLink> actionLinks = ActionLinkUtils.filterActionLinks(fetchedActionLinks);

      if (actionLinks.size() == 0) {
        imgpager.setVisibility(View.GONE);
      } else {

        // The limited list is stored and also supplies the adapter's picture URLs, so page
        // position i always maps to actionLinks.get(i).
        ActionLinkUtils.limit(actionLinks, 3);
        this.actionLinks = actionLinks;
        // Carousel id 1 marks this pager in onActionLinkClicked; the deals banner uses 2.
        imgpager.setAdapter(CarouselAdapter.create(this.getSupportFragmentManager(), 1,
            ActionLinkUtils.extractPictureUrls(this.actionLinks)));

        // CircularViewPagerHandler is registered as the pager's listener and forwards page changes
        // to the listener set on it here.
        CircularViewPagerHandler handler = new CircularViewPagerHandler(imgpager);
        handler.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
          }

          @Override
          public void onPageSelected(int position) {
            // Returning to page 0 restarts the slideshow with a 4 s delay and period; moving to
            // any other page cancels it.
            if (position == 0) {
              // The running timer is cancelled first, as startSlideShow builds a new one and keeps
              // only that one in the field.
              cancelSlideShow();
              startSlideShow(4000, 4000);
            } else {
              cancelSlideShow();
            }
          }

          @Override
          public void onPageScrollStateChanged(int state) {
          }
        });
        imgpager.addOnPageChangeListener(handler);
        // Pager and logo placeholder get the root layout's measured width and half of it as
        // height; for example, a width of 1080 gives 1080 x 540.
        int imageWidth = findViewById(R.id.root_layout).getMeasuredWidth();
        imgpager.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, (int) (imageWidth / 2)));
        ((ImageView) headerView.findViewById(R.id.logoPlaceholder)).setLayoutParams(new FrameLayout.LayoutParams(imageWidth, (int) (imageWidth / 2)));
      }
    }
  }


private void bindStoreSections(InteractivitySummary[] interactivitySummaries, MarketingContent marketingContent) {

  bindStoreHeader();
  bindInteractivityButtons(interactivitySummaries);
  bindDealsBanner();

  StoreGroup storeGroup = this.storeGroup;

  View storesInformationSection = headerView.findViewById(R.id.storesInformationSection);
  View storesCalloutSection = headerView.findViewById(R.id.storesCalloutSection);
  // The stores, dining and cinema callouts appear only for shopping centers; other stores hide
  // both sections.
  if (store.isShoppingCenter) {
    bindStoresItem(storesInformationSection.findViewById(R.id.storesInformationSection));

    bindDiningItem(storesInformationSection.findViewById(R.id.callout_in_dining));

    bindCinemaItem(storesCalloutSection);

  } else {
    storesInformationSection.setVisibility(View.GONE);
    storesCalloutSection.setVisibility(View.GONE);
  }

  // Without marketing content, the product and book sections are left as the layout defines them.
  if (marketingContent == null)
    return;


  // Both the "see all" link and a tap on any product open the same list screen. The screen
  // receives the title in its original case, while the section header shows it upper-cased.
  View likedProducts = headerView.findViewById(R.id.likedProducts);
  String likesProductTitle = getString(R.string.like_products);
  bindProductSection(likedProducts, marketingContent.likedProducts,
      likesProductTitle.toUpperCase(),
      marketingContent.likedProductsCount,
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(LikedProductsActivity.createIntent(StoreDetailActivity.this,
              storeGroup, store, likesProductTitle));
        }
      },
      new ProductClickListener() {
        @Override
        public void onProductClicked(Product product) {
          startActivity(LikedProductsActivity.createIntent(StoreDetailActivity.this,
              storeGroup, store, likesProductTitle));
        }
      }
  );

  View latestProducts = headerView.findViewById(R.id.latestProducts);
  String latestProductTitle = getString(R.string.latest_products);
  bindProductSection(latestProducts, marketingContent.latestProducts,
      latestProductTitle.toUpperCase(),
      marketingContent.latestProductsCount,
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(LatestProductsActivity.createIntent(StoreDetailActivity.this,
              storeGroup, store, latestProductTitle));
        }
      },
      new ProductClickListener() {
        @Override
        public void onProductClicked(Product product) {
          startActivity(LatestProductsActivity.createIntent(StoreDetailActivity.this,
              storeGroup, store, latestProductTitle));
        }
      }
  );

  // Passes the local storeGroup copy, which the listeners above also capture.
  bindSpotlightBook(
      marketingContent.spotlightBook, marketingContent.bookCount, storeGroup);
}

  private void bindStoreHeader() {

    View view = headerView.findViewById(R.id.store_header);
    StoreGroup storeGroup = this.storeGroup;
    Store store = this.store;
    // The response URL becomes a tappable link only when it is non-empty; a tap opens it with
    // ACTION_VIEW.
    String fbLink = storeResponse.url;
    String imageUrl = storeGroup.getThumbnail();

    ImageView logoImageView = (ImageView) view.findViewById(R.id.store_logo);
    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.store_logo_progress);
    // The wrapper shows the progress bar while the group thumbnail loads into the logo view.
    new ImageLoaderWrapper().setProgressBar(progressBar)
        .displayImage(imageUrl, logoImageView);

    ((TextView) view.findViewById(R.id.store_group_name)).setText(storeGroup.getName());

    if (!TextUtils.isEmpty(fbLink)) {
      TextView facebookLink = (TextView) view.findViewById(R.id.facebook_page);
      facebookLink.setText(fbLink);
      facebookLink.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fbLink)));
            }
          });
    }
  }

  private void bindInteractivityButtons(InteractivitySummary[] allInteractivities) {


    ViewGroup interactivityLayout = (ViewGroup) headerView.findViewById(R.id.interactivities_callout);
    // With no summaries the whole callout is hidden. Otherwise each of six fixed types gets its
    // own row, and bindInteractivityButton hides a row whose type is missing.
    if (allInteractivities == null || allInteractivities.length == 0) {
      interactivityLayout.setVisibility(View.GONE);
    } else {

      View sell = interactivityLayout.findViewById(R.id.sellItem);
      View walkIn = interactivityLayout.findViewById(R.id.walkinItem);
      View instant = interactivityLayout.findViewById(R.id.instantItem);
      View scan = interactivityLayout.findViewById(R.id.scanItem);
      View quiz = interactivityLayout.findViewById(R.id.quizItem);
      View poll = interactivityLayout.findViewById(R.id.pollItem);
      bindInteractivityButton(findSummaryByType(allInteractivities, "SELL"), sell);
      bindInteractivityButton(findSummaryByType(allInteractivities, "WALKIN"), walkIn);
      bindInteractivityButton(findSummaryByType(allInteractivities, "INSTANT"), instant);
      bindInteractivityButton(findSummaryByType(allInteractivities, "SCAN"), scan);
      bindInteractivityButton(findSummaryByType(allInteractivities, "QUIZ"), quiz);
      bindInteractivityButton(findSummaryByType(allInteractivities, "POLL"), poll);
    }
  }

  private void bindInteractivityButton(final InteractivitySummary summary, View view) {
    if (summary == null) {
      view.setVisibility(View.GONE);
    } else if (summary.availableInStore() && !summary.alreadyCollected()) {

      Resources resources = this.getResources();
      ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
      switch (summary.interactivityType) {
        case "SELL":
          icon.setImageDrawable(resources.getDrawable(R.drawable.ic_instore_buyandwinheader));
          break;
        case "WALKIN":
          icon.setImageDrawable(resources.getDrawable(R.drawable.ic_instore_walk_in));
          break;
        case "INSTANT":
          icon.setImageDrawable(resources.getDrawable(R.drawable.ic_instore_instantsurprise));
          break;
        case "SCAN":
          icon.setImageDrawable(resources.getDrawable(R.drawable.ic_instore_scan_stroke));
          break;
        case "QUIZ":
          icon.setImageDrawable(resources.getDrawable(R.drawable.ic_instore_quiznoface));
          break;
        case "POLL":
          icon.setImageDrawable(resources.getDrawable(R.drawable.ic_instore_poll));
          break;
      }
      ((TextView) view.findViewById(android.R.id.title)).setText(summary.label);
      ((TextView) view.findViewById(R.id.sub_title)).setText(summary.callToAction);
      ((TextView) view.findViewById(R.id.interactivity_amount)).setText(String.valueOf(summary.amount));
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
         onInteractivityClicked(summary);
        }
      });
    } else {
      view.setVisibility(View.GONE);
    }
  }

  private void onInteractivityClicked(InteractivitySummary summary) {

    // SELL and POLL are launched through AssertLoggedActivity, which gets the real intent under
    // "redirect intent", a reason message and "force complete profile". SCAN, WALKIN, INSTANT and
    // QUIZ start directly, and any other type does nothing.
    switch (summary.interactivityType) {
      case "SCAN":
        Intent scan = new Intent(StoreDetailActivity.this, ScansActivity.class);
        ScansActivity$Input scanInput = new ScansActivity$Input();
        scanInput.mScans = summary.interactivities;
        scanInput.mStoreId = store.getStoreId();
        scanInput.mStore = store;
        scanInput.mStoreName = store.getName();
        scanInput.mStoreGroupName = storeGroup.getName();
        scanInput.mStoreGroupThumbnail = storeGroup.getThumbnail();
        scan.putExtra("input", scanInput);
        startActivity(scan);
        break;
      case "WALKIN":
        startActivity(new Intent(StoreDetailActivity.this, WalkInActivity.class));
        break;
      case "SELL":
        Intent buyAndWin = new Intent(this, BuyAndWinReceiptAndQRActivity.class);
        BuyAndWinActivity$Input input = new BuyAndWinActivity$Input();
        input.mBWs = summary.interactivities;
        input.mMode = summary.sellInteractivityMode;
        input.mStoreGroupId = storeGroup.getStoreGroupId();
        input.mStoreGroupName = storeGroup.getName();
        input.mStore = store;
        input.mStoreId = store.getStoreId();
        input.mStoreName = store.getName();
        buyAndWin.putExtra("input", input);

        Intent backToBuyAndWin = new Intent(this, AssertLoggedActivity.class);
        backToBuyAndWin.putExtra("redirect intent", buyAndWin);
        backToBuyAndWin.putExtra("reason msg", getString(R.string.buyandwin_not_logged));
        backToBuyAndWin.putExtra("force complete profile", true);
        this.startActivity(backToBuyAndWin);
        break;
      case "INSTANT":
        Intent instant = new Intent(this, StoreDealDetailActivity.class);
        StoreDealDetailActivity.Input instantInput = new StoreDealDetailActivity.Input();
        // The instant screen receives all of the store's deals with both surprise flags set.
        instantInput.mDeals = deals;
        instantInput.mFromSurprise = true;
        instantInput.mShowSurprises = true;
        instantInput.mStoreGroupId = storeGroup.getStoreGroupId();
        instantInput.mStoreGroupName = storeGroup.getName();
        instantInput.mStoreGroupLogoUrl = storeGroup.getThumbnail();
        instantInput.mStoreId = store.getStoreId();
        instantInput.mStoreName = store.getName();
        instant.putExtra("input", instantInput);
        startActivity(instant);
        break;
      case "POLL":
        Intent poll = new Intent(this, PollActivity.class);
        // POLL and QUIZ pass only the id of the first interactivity not yet collected.
        poll.putExtra("interactivityId", summary.getFirstNotCollectedInteractivity().interactivityId);
        poll.putExtra("storeId", store.getStoreId());
        poll.putExtra("storeGroupId", storeGroup.getStoreGroupId());
        poll.putExtra("storeName", store.getName());
        poll.putExtra("storeGroupName", storeGroup.getName());
        Intent backToPoll = new Intent(this, AssertLoggedActivity.class);
        backToPoll.putExtra("redirect intent", poll);
        backToPoll.putExtra("reason msg", getString(R.string.poll_not_logged));
        backToPoll.putExtra("force complete profile",  true);
        startActivity(backToPoll);
        break;
      case "QUIZ":
        Intent quiz = new Intent(this, QuizActivity.class);
        quiz.putExtra("interactivityId", summary.getFirstNotCollectedInteractivity().interactivityId);
        quiz.putExtra("storeId", store.getStoreId());
        quiz.putExtra("storeGroupId", storeGroup.getStoreGroupId());
        quiz.putExtra("storeName", store.getName());
        quiz.putExtra("storeGroupName", storeGroup.getName());
        startActivity(quiz);
        break;
      default:
        break;
    }

  }

  private void bindDealsBanner() {

    bannerDeals = new ArrayList<Deal>();
    List<String> dealUrls = new ArrayList<String>();
    // Each deal contributes at most its first "Banner" image, and the deal is added together with
    // its URL, so dealUrls and bannerDeals share indexes. Example: of three deals, if only the
    // second has a banner, there is one page and position 0 maps to that deal.
    for (Deal deal : deals) {
      for (DealImage image : deal.images) {
        if ("Banner".equals(image.type)) {
          dealUrls.add(image.imageUrl);
          bannerDeals.add(deal);
          break;
        }
      }
    }

    View dealsBanner = headerView.findViewById(R.id.dealsBanner);

    if (dealUrls.size() > 0) {

      ViewPager pager = (ViewPager) dealsBanner.findViewById(R.id.pager);
      int size = findViewById(R.id.root_layout).getMeasuredWidth();
      // The banner is sized width by half width, like the header carousel.
      pager.setLayoutParams(new LinearLayout.LayoutParams(size, size / 2));

      // The dimension is negated, so adjacent pages overlap by that margin.
      int offsetPixels = -(int) this.getResources().getDimension(R.dimen.pager_page_margin);
      pager.setPageMargin(offsetPixels);
      // Carousel id 2 marks the deals banner in onActionLinkClicked.
      pager.setAdapter(CarouselAdapter.create(this.getSupportFragmentManager(), 2, dealUrls));
      pager.addOnPageChangeListener(new CircularViewPagerHandler(pager));

    } else {
      dealsBanner.setVisibility(View.GONE);
    }
  }


  /**
   * Returns the first summary whose type matches, or null when none does. Calling equals on the
   * constant side allows a null interactivityType. The array must not be null;
   * bindInteractivityButtons checks this before calling.
   */
  private InteractivitySummary findSummaryByType(
      InteractivitySummary[] array, String type){
    for (InteractivitySummary item: array) {
      if (type.equals(item.interactivityType)) return item;
    }
    return null;
  }

  private void bindStoresItem(View storesItem) {

    View confItem = storesItem.findViewById(R.id.storesInformationSection);

    ((ImageView) confItem.findViewById(android.R.id.icon))
        .setImageDrawable(
            getResources().getDrawable(R.drawable.ic_instore_location));
    ((TextView) confItem.findViewById(android.R.id.title))
        .setText(R.string.stores_section_title);
    ((TextView) confItem.findViewById(R.id.sub_title)
        ).setText(R.string.stores_section_subtitle);
    ((TextView) confItem.findViewById(R.id.interactivity_amount)).setText(String.valueOf(store.amountInStores));

    // A tap opens the list of stores inside this shopping center; the count comes from
    // store.amountInStores.
    storesItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(StoresInStoreActivity.createIntent(StoreDetailActivity.this, store, storeGroup.getName()));
      }
    });
  }

  private void bindDiningItem(View diningItem) {

    // Hidden unless the store reports a dining venue; its count comes from amountInDiningVenues.
    if (!store.hasDiningVenue) {
      diningItem.setVisibility(View.GONE);
    } else {

      View dinItem = diningItem.findViewById(R.id.callout_in_dining);

      ((ImageView) dinItem.findViewById(android.R.id.icon))
          .setImageDrawable(
              getResources().getDrawable(R.drawable.ic_instore_dinning));
      ((TextView) dinItem.findViewById(android.R.id.title))
          .setText(R.string.dinings_venue_title);
      ((TextView) dinItem.findViewById(R.id.sub_title))
          .setText(R.string.dinings_venue_subtitle);
      ((TextView) dinItem.findViewById(R.id.interactivity_amount)).setText(String.valueOf(store.amountInDiningVenues));


      diningItem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(DiningActivity.createIntent(StoreDetailActivity.this, store, storeGroup.getName()));
        }
      });
    }
  }

  private void bindCinemaItem(View cinemaItem) {

    if (!store.hasCinema) {
      cinemaItem.setVisibility(View.GONE);
    } else {

      View cinItem = cinemaItem.findViewById(R.id.callout_in_cinemas);

      ((ImageView) cinItem.findViewById(android.R.id.icon))
          .setImageDrawable(
              getResources().getDrawable(R.drawable.ic_instore_cinemas));
      ((TextView) cinItem.findViewById(android.R.id.title))
          .setText(R.string.cinemas_section_title);
      ((TextView) cinItem.findViewById(R.id.sub_title)
      ).setText(R.string.cinemas_section_subtitle);
      // The cinema row hides its count container, unlike the stores and dining rows.
      cinItem.findViewById(R.id.amount_container).setVisibility(View.GONE);

      cinemaItem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(CinemasActivity.createIntent(StoreDetailActivity.this, storeGroup));
        }
      });
    }

  }

  private void bindProductSection(View detailSection, Product[] products, final String sectionTitle,
      long amount, View.OnClickListener onMoreClicked, final ProductClickListener listener) {
    // With no products the section is hidden. Otherwise up to three square tiles are shown, each
    // getProductWidth on a side, and tiles beyond products.length are hidden; for example, two
    // products show the first and second tiles and hide the third.
    if (products == null || products.length == 0) {
      detailSection.setVisibility(View.GONE);
    } else {
      View header = detailSection.findViewById(R.id.includeHeaded);
      TextView tvHeaderTitle = (TextView) header.findViewById(R.id.headerTitle);
      tvHeaderTitle.setText(sectionTitle);
      TextView seeAll = (TextView) header.findViewById(R.id.seeAll);
      // The "see all" text is built from the products_amount format string with the total count.
      seeAll.setText(getString(R.string.products_amount, amount));
      seeAll.setOnClickListener(onMoreClicked);

      float productWidth = this.getProductWidth();
      int size = (int) productWidth;

      View firstItem = detailSection.findViewById(R.id.productFirst);
      firstItem.setLayoutParams(new LinearLayout.LayoutParams(size, size));
      bindProductItem(firstItem, products[0], listener);

      View secondItem = detailSection.findViewById(R.id.productSecond);
      if (products.length > 1) {
        secondItem.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        bindProductItem(secondItem, products[1], listener);
      } else {
        secondItem.setVisibility(View.GONE);
      }
      View thirdItem = detailSection.findViewById(R.id.productThird);
      if (products.length > 2) {
        thirdItem.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        bindProductItem(thirdItem, products[2], listener);
      } else {
        thirdItem.setVisibility(View.GONE);
      }
    }
  }

  private void bindProductItem(View productItem, final Product product, final ProductClickListener listener) {

    ImageView imageView = (ImageView) productItem.findViewById(R.id.productImage);
    ProgressBar progressBar = (ProgressBar) productItem.findViewById(R.id.productProgress);

    new ImageLoaderWrapper().setProgressBar(progressBar)
        .displayImage(product.pictureUrl, imageView);

    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onProductClicked(product);
      }
    });
  }

  private float getProductWidth() {
    if (productWidth == 0) {
      // The measured root width is divided by three in integer arithmetic, so 1080 gives 360. A
      // result of 0 leaves the cache unset, and the next call measures again.
      productWidth = findViewById(R.id.root_layout).getMeasuredWidth() / 3;
    }
    return productWidth;
  }

  private void bindSpotlightBook(Book book, long amount, final StoreGroup storeGroup) {

    View spotlight = headerView.findViewById(R.id.spotlightBooks);
    // A null spotlight book hides the whole section.
    if (book == null) {
      spotlight.setVisibility(View.GONE);
    } else {

      View header = spotlight.findViewById(R.id.includeHeaded);
      TextView tvHeaderTitle = (TextView) header.findViewById(R.id.headerTitle);
      tvHeaderTitle.setText(getString(R.string.spotlight_books).toUpperCase());
      TextView seeAll = (TextView) header.findViewById(R.id.seeAll);
      seeAll.setText(getString(R.string.products_amount, amount));
      seeAll.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(BooksActivity.createIntent(StoreDetailActivity.this, storeGroup));
        }
      });

      View spotlightBook = spotlight.findViewById(R.id.spotlightBook);
      // In this section the book layout loses its padding and its header row.
      spotlightBook.setPadding(0, 0, 0, 0);
      spotlight.findViewById(R.id.bookHeader).setVisibility(View.GONE);

      int size = findViewById(R.id.root_layout).getMeasuredWidth();

      View bookContent = spotlight.findViewById(R.id.bookContent);
      // The book content is sized width by half width.
      bookContent.setLayoutParams(new LinearLayout.LayoutParams(size, size / 2));

      ProgressBar progressBar = (ProgressBar) spotlight.findViewById(android.R.id.progress);

      ImageView bookImage = (ImageView) spotlight.findViewById(R.id.bookImage);

      new ImageLoaderWrapper().setProgressBar(progressBar).displayImage(book.pictureUrl, bookImage);
      bookImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        // Open, like and share all go through methods that record the book, and for open and like
        // also the spotlight view, so later responses can update them.
        openBookDetail(book, spotlight);
        }
      });

      ((TextView) spotlight.findViewById(R.id.aspirational)).setText(book.aspirational);
      ((TextView) spotlight.findViewById(R.id.functional)).setText(book.functional);

      Resources resources = getResources();
      ((ImageView) spotlight.findViewById(R.id.likedIcon)).setImageDrawable(
          book.liked ? resources.getDrawable(R.drawable.ic_instore_heart)
              : resources.getDrawable(R.drawable.ic_instore_unliked));
      ((TextView) spotlight.findViewById(R.id.numberOfLikes)).setText(String.valueOf(book.likes));

      spotlight.findViewById(R.id.reactContainer).setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onBookLikeClicked(book, spotlight);
            }
          });
      spotlight.findViewById(R.id.shareContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            showShareChooser(book);
            }
          });

      ((ImageView) spotlight.findViewById(R.id.newBadge)).setImageDrawable(
          book.hasBeenViewed ? resources.getDrawable(R.drawable.badge_visited)
              : resources.getDrawable(R.drawable.ic_book_new));
    }
  }

  private void loadStoreData() {
    Bundle args = new Bundle();
    // Both ids come from intent extras and default to 0 when absent; both loaders get the same
    // bundle. restartLoader discards any running load with the same id.
    args.putLong("storeGroupId", getIntent().getLongExtra("storeGroupId", 0));
    args.putLong("storeId", getIntent().getLongExtra("storeId", 0));
    getSupportLoaderManager().restartLoader(LOADER_STOREDETAIL, args, this);
    getSupportLoaderManager().restartLoader(LOADER_ACTIONLINKS, args, this);
  }

  private void openBookDetail(Book book, View bookView) {
    // The book and view are recorded before BookActivity starts; the launch then carries the book
    // id and title, and analytics and Facebook view events are logged.
    this.book = book;
    this.bookView = bookView;
    Bundle bundle = new Bundle();
    bundle.putLong("book_id", book.bookId);
    bundle.putString("title", book.real);
    Intent i = new Intent(this, BookActivity.class);
    i.putExtras(bundle);
    startActivityForResult(i, BOOK_REQUEST_CODE);
    AnalyticsUtils.trackUserEvent(this, book.bookId, book.real);
    FacebookEventsUtils.logContentView(this, book.bookId, book.real);
  }

  private void onBookLikeClicked(Book book, View bookView) {
    this.book = book;
    this.bookView = bookView;
    requestBookLike();
  }

  private void showShareChooser(Book book) {

    // Only the book is recorded here; bookView keeps its earlier value, which share handling does
    // not read.
    this.book = book;

    ShareHelper.showShareDialog(getSupportFragmentManager());
  }

  private void dialPhone(String phone) {
    // Every non-digit is stripped, so "(11) 5555-1234" becomes "tel:1155551234". ACTION_DIAL only
    // opens the dialer prefilled and does not place the call.
    String dial = "tel:" + phone.replaceAll("\\D", "");
    Intent intent = new Intent(Intent.ACTION_DIAL);
    intent.setData(Uri.parse(dial));
    startActivity(intent);
  }


  final void openStreetView() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Locale.US keeps a dot as the decimal separator in the coordinates, whatever the device's
    // locale.
    Uri uri = Uri.parse(String.format(Locale.US, "google.streetview:cbll=%f,%f", store.getLatitude(), store.getLongitude()));
    intent.setData(uri);
    // When no installed app handles the Street View URI, a toast is shown instead of starting an
    // activity that cannot be resolved.
    if (intent.resolveActivity(getPackageManager()) != null){
      startActivity(intent);
    } else {
      Toast.makeText(this, R.string.instore_map_error, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Reads storeGroup and store, so it works only after populateViews has filled them.
   */
  final void loadStores() {
    Bundle bundle = new Bundle();
    bundle.putLong("storeGroupId", storeGroup.getStoreGroupId());
    bundle.putLong("storeId", store.getStoreId());
    bundle.putInt("limit", PAGE_SIZE);
    bundle.putInt("offset", storesLoaded);
    getSupportLoaderManager().restartLoader(LOADER_STORES, bundle, StoreDetailActivity.this);
  }


  private void updateBookLikeView(View bookView, Book book) {
    ((ImageView) bookView.findViewById(R.id.likedIcon)).setImageDrawable(
        book.liked ? getResources().getDrawable(R.drawable.ic_instore_heart)
            : getResources().getDrawable(R.drawable.ic_instore_unliked));
    ((TextView) bookView.findViewById(R.id.numberOfLikes)).setText(String.valueOf(book.likes));
  }

  final void requestBookLike() {
    // Shows progress before the request; every branch of handleBookLikeResponse hides it again.
    // The book field must already be set.
    showProgress();
    Bundle bundle = new Bundle();
    bundle.putLong("bookId", book.bookId);
    bundle.putBoolean("liked", book.liked);
    getSupportLoaderManager().restartLoader(LOADER_BOOKLIKE, bundle, this);
  }

  final void requestBookShareContent() {
    showProgress();
    Bundle bundle = new Bundle();
    bundle.putLong("bookId", book.bookId);
    bundle.putInt("typeId", shareType);
    getSupportLoaderManager().restartLoader(LOADER_BOOKSHARECONTENT, bundle, this);
  }


  /**
   * Share channel chosen in the chooser, read by handleShareContent when the content arrives: 1
   * shares a link through the Facebook dialog, 2 sends the message as plain text.
   */
  private int shareType;

  /**
   * Created in onCreate after the Facebook SDK is initialized.
   */
  private ShareDialog shareDialog;

  @Override
  public void onShareToAppsSelected() {
    shareType = 1;
    requestBookShareContent();
  }

  @Override
  public void onCopyLinkSelected() {
    shareType = 2;
    requestBookShareContent();
  }

  private void handleShareContent(ShareContent shareContent) {
    switch (shareType) {
      case 1:
        shareViaFacebook(shareContent);
        break;
      case 2:
        shareViaText(shareContent);
        break;
      default:
        break;
    }
  }

  private void shareViaFacebook(ShareContent shareContent){
    ShareLinkContent content = new ShareLinkContent.Builder()
        .setContentUrl(Uri.parse(shareContent.link))
        .setContentDescription(shareContent.desc)
        .setContentTitle(shareContent.name)
        .setImageUrl(Uri.parse(shareContent.picture))
        .build();
    // If the dialog cannot show link content, the share silently does nothing.
    if (shareDialog.canShow(ShareLinkContent.class)) {
      shareDialog.show(content);
    }
  }

  private void shareViaText(ShareContent shareContent){
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    // Hands the message text to any app that accepts ACTION_SEND with text/plain.
    sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent.message);
    startActivity(sendIntent);
  }

  /**
   * Replaced by each startSlideShow call; cancelSlideShow cancels whichever timer is current. A
   * cancelled java.util.Timer cannot schedule again, so every start needs a new one.
   */
  private Timer slideShowTimer;

  /**
   * The extras that open a store page; the page reads storeGroupId and storeId.
   */
  public static Bundle createArguments(long storeId, String storeName, long storeGroupId,
                                       String storeGroupName, String thumbnail) {
    Bundle args = new Bundle();
    args.putLong("storeId", storeId);
    args.putString("storeName", storeName);
    args.putLong("storeGroupId", storeGroupId);
    args.putString("storeGroupName", storeGroupName);
    args.putString("storeGroupThumbnail", thumbnail);
    return args;
  }
  /**
   * Static task that holds the pager only through a WeakReference, so the timer thread does not
   * keep the pager or activity alive.
   */
  public static final class SlideShowTimerTask extends TimerTask {

    private WeakReference<ViewPager> pagerRef;

    public SlideShowTimerTask(StoreDetailActivity activity) {
      pagerRef = new WeakReference<ViewPager>((ViewPager) activity.headerView.findViewById(R.id.imgpager));
    }

    @Override
    public void run() {
      // Runs on the Timer thread. It reads the current item there and posts the page change to the
      // main looper, because views must be changed on the UI thread.
      ViewPager imgpager = pagerRef.get();

      if (imgpager == null) {
        cancel();
        return;
      }
      // Wraps at index 3: current 1 moves to 2, current 3 goes back to 0.
      final int lastIndex = 3;
      final int currentIndex = imgpager.getCurrentItem();
      final int nextIndex = currentIndex + 1;

      final Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable() {
        @Override
        public void run() {
          ViewPager imgpager = pagerRef.get();
          if (imgpager == null) {
            // This cancel() belongs to the enclosing TimerTask, since Runnable has none, so a
            // cleared pager stops further runs.
            cancel();
          } else if (currentIndex == lastIndex) {
            imgpager.setCurrentItem(0, true);
          } else {
            imgpager.setCurrentItem(nextIndex, true);
          }
        }
      });
    }

  }

  final void cancelSlideShow() {
    slideShowTimer.cancel();
  }

  /**
   * Both values are in milliseconds; Timer.schedule with a period repeats with a fixed delay
   * between runs.
   */
  final void startSlideShow(int delay, int timer) {
    SlideShowTimerTask slideShowTask = new SlideShowTimerTask(this);

    slideShowTimer = new Timer();
    slideShowTimer.schedule(slideShowTask, delay, timer);
  }

  /**
   * A tap on the header carousel (1) runs that link's action; on the deals banner (2) it opens the
   * store's deals at the tapped one.
   */
  @Override
  public void onActionLinkClicked(int carouselId, int position) {
    // Banner positions index bannerDeals and header positions index actionLinks. Each list was
    // built alongside the picture list for its pager, so the indexes line up.
    if (carouselId == 2) {
      Intent intent = new Intent(this, DealsActivity.class);
      intent.putExtra("deals", deals);
      intent.putExtra("dealId", bannerDeals.get(position).dealId);
      intent.putExtra("subtitle", storeGroup.getName());
      startActivity(intent);
    } else {
      Intent intent = new Intent(this, ActionHandlerService.class);
      intent.putExtra("action", actionLinks.get(position).action);
      startService(intent);
    }
  }

  /**
   * Callback for taps on a product tile, passed into bindProductSection.
   */
  public interface ProductClickListener {
    void onProductClicked(Product product);
  }

  /**
   * The other stores of the group, one row each with the store name and its distance from the
   * device; PagingListView appends each page it is handed.
   */
  static class StoresAdapter extends PagingBaseAdapter<NearbyStore> {

    /**
     * Kept for its layout inflater when rows are created.
     */
    final StoreDetailActivity activity;

    StoresAdapter(StoreDetailActivity activity) {
      this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Recycled rows are reused, and only a missing row is inflated from the platform two-line
      // layout.
      if (convertView == null) {
        convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
      }
      NearbyStore store = getItem(position);
      ((TextView) convertView.findViewById(android.R.id.text1)).setText(store.storeName);
      ((TextView) convertView.findViewById(android.R.id.text2)).setText(
          StringFormatter.formatDistance(store.distance, 1));
      return convertView;
    }
  }
}
