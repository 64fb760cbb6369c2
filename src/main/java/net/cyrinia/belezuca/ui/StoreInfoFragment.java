/*
 * Shows one store's details: logo, name, floor, description, address, distance with compass, a map
 * with a single pin, and contact buttons. It lets the user call, email, open the site or report a
 * problem. setStore can arrive before the view exists; it then sets pendingBind and
 * onActivityCreated does the binding. With several phones or emails a list dialog is shown, and
 * the choice comes back through onDialogItemSelected with request 1 or 2. A report runs through
 * loader 100, built from store and reportType; onReportResponse closes the progress dialog and
 * shows a thank-you or a popup.
 */
package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;

import java.util.Locale;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.model.ImageText;
import net.cyrinia.belezuca.model.Store;
import net.cyrinia.belezuca.model.StoreGroup;
import net.cyrinia.belezuca.ui.dialogs.ListDialogFragment;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.ui.widget.CompassView;
import net.cyrinia.belezuca.ui.widget.SnappableContainer$ChildrenStateChecker;
import net.cyrinia.belezuca.utils.LocationRetriever;
import net.cyrinia.belezuca.utils.LocationRetriever$LocationChangeListener;

import org.apache.http.HttpStatus;

import unnamed.AddressFormatter;
import unnamed.DialogCallback;
import unnamed.DialogHelper;
import unnamed.CompassClickListener;
import unnamed.EmailClickListener;
import unnamed.MapClickListener;
import unnamed.MapMarkers;
import unnamed.PhoneClickListener;
import unnamed.ReportActions;
import unnamed.SiteClickListener;
import unnamed.StoreLocationListener;
import unnamed.StoreReportRequest;

public class StoreInfoFragment extends Fragment
    implements ListDialogFragment.Callback, LoaderCallbacks<Response>,
               ObservableMapFragment.MapFragmentListener, ReportActions, SnappableContainer$ChildrenStateChecker {

    private ImageView logoView;
    private TextView nameView;
    private TextView floorView;
    private TextView distanceView;
    private CompassView compassView;
    private TextView descriptionView;
    private View descriptionRow;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    private View phoneButton;
    private View emailButton;
    private View siteButton;
    public Store store;
    /**
     * Registered only between onResume and onPause, so location updates stop while the fragment is
     * not in the foreground.
     */
    private LocationRetriever$LocationChangeListener locationListener;
    private ObservableMapFragment mapFragment;
    /**
     * True when setStore ran before the view existed; the bind is then done in onActivityCreated.
     */
    private boolean pendingBind;
    /**
     * Directions link from the last fix to the store. Stays null when no fix was known at bind
     * time.
     */
    public Uri mapUri;
    private StoreGroup storeGroup;
    private View mapContainer;
    /**
     * Set just before the report loader restarts, because onCreateLoader reads this field and not
     * the args bundle.
     */
    private int reportType;
    private DialogHelper popup;
    @Override public void onLoadFinished(
        Loader<Response> l, Response r) { onReportResponse(l, r); }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationListener = new StoreLocationListener(this, null);
        // Needed for onCreateOptionsMenu to be called, which shows the report item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.store_info, parent, false);
        progressBar = (ProgressBar)rootView.findViewById(android.R.id.progress);
        logoView = (ImageView)rootView.findViewById(R.id.storegroup_logo);
        nameView = (TextView)rootView.findViewById(R.id.store_name);
        floorView = (TextView)rootView.findViewById(R.id.floor);
        descriptionView = (TextView)rootView.findViewById(R.id.description);
        descriptionRow = rootView.findViewById(R.id.description_row);
        compassView = (CompassView)rootView.findViewById(R.id.compass);
        distanceView = (TextView)rootView.findViewById(R.id.distance);
        scrollView = (ScrollView)rootView.findViewById(R.id.scrollview);
        phoneButton = rootView.findViewById(R.id.icon_phone);
        emailButton = rootView.findViewById(R.id.icon_email);
        siteButton = rootView.findViewById(R.id.icon_site);
        mapContainer = rootView.findViewById(R.id.map_fragment_container);

        mapContainer.setOnClickListener(new MapClickListener(this));
        rootView.findViewById(R.id.compass_container)
                .setOnClickListener(new CompassClickListener(this));

        FragmentManager fm = getChildFragmentManager();
        // First creation adds the map child fragment under a tag. After recreation the restored
        // one is found by that tag instead of adding a duplicate.
        if (savedInstanceState == null) {
            mapFragment = ObservableMapFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.map_fragment_container, mapFragment, "mapFragmentTag");
            ft.commit();
        } else {
            mapFragment =
                (ObservableMapFragment) fm.findFragmentByTag("mapFragmentTag");
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views were looked up in onCreateView, so a bind that setStore deferred can run safely
        // here.
        if (pendingBind) bindStoreData();
    }

    @Override public void onPause() {
        super.onPause();
        // Paired with addListener in onResume, so each visible period registers the listener
        // exactly once.
        LocationRetriever.getInstance().removeListener(locationListener);
    }

    @Override public void onResume() {
        super.onResume();
        LocationRetriever.getInstance().addListener(locationListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.store_info_options, menu);
        MenuItem i = menu.findItem(R.id.menu_report_problem);
        i.setVisible(true);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.menu_report_problem:
            showProblemDialog();
            break;
        }
        // The handled item still goes on to super, whose return value is used for every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        // Built from the current store and the reportType set by startReport.
        StoreReportRequest request = new StoreReportRequest(store, reportType);
        return new RequestLoader<Response>(getActivity(), request);
    }

    @Override
    public void onLoaderReset(Loader<Response> loader) {}

    public void onReportResponse(Loader<Response> loader, Response response) {
        ((BaseActivity)getActivity()).hideProgressDialog();
        // OK shows a thank-you toast and destroys loader 100, so a later report starts fresh. Any
        // other status keeps the loader and shows the popup.
        switch (response.getStatus().getStatusCode()) {
          case HttpStatus.SC_OK:
            String message =
                getActivity().getString(R.string.store_problem_dialog_thanks);
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            getLoaderManager().destroyLoader(100);
            break;
          default:
            showPopup();
        }
    }

    @Override public boolean isChildAtTop() {
        // Reports the top only when the scroll view has not moved at all.
        return scrollView.getScrollY() == 0;
    }

    private void showPopup() {
        View root = getActivity().getWindow().getDecorView();
        popup = new DialogHelper(getActivity(), root, new DialogCallback(this));
        popup.show();
    }

    /**
     * Called by the host activity before the fragment is attached, when getView is still null;
     * binding then waits for onActivityCreated. If the view already exists, it binds at once.
     */
    void setStore(Store store, StoreGroup storeGroup) {
        this.store = store;
        this.storeGroup = storeGroup;
        if (getView() == null) {
            pendingBind = true;
        } else {
            bindStoreData();
        }
    }

    /**
     * Optional rows and buttons are only ever switched to VISIBLE here, never hidden, so their
     * hidden state has to come from the layout. Needs both store and storeGroup to be non-null.
     */
    private void bindStoreData() {
        String logoUrl = storeGroup.getThumbnail();
        String storeName = store.getName();
        double latitude = store.getLatitude();
        double longitude = store.getLongitude();
        String description = store.storeDescription;
        if (!TextUtils.isEmpty(description)) {
            descriptionRow.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }
        // The progress bar is handed to the image loader together with the logo view.
        new ImageLoaderWrapper().setProgressBar(progressBar).displayImage(logoUrl, logoView);
        nameView.setText(storeName);
        String floorName = store.floor;
        if (!TextUtils.isEmpty(floorName)) {
            floorView.setText(floorName);
            floorView.setVisibility(View.VISIBLE);
        }
        bindAddress();
        // Distance and directions use the last fix known at bind time. Without a fix, the compass
        // is hidden and mapUri stays null.
        showDistance(
            LocationRetriever.getInstance().getLastLocation(),
            latitude, longitude);
        if (store.phoneNumbers != null && store.phoneNumbers.length > 0) {
            phoneButton.setVisibility(View.VISIBLE);
            phoneButton.setOnClickListener(new PhoneClickListener(this));
        }
        if (store.emails != null && store.emails.length > 0) {
            emailButton.setVisibility(View.VISIBLE);
            emailButton.setOnClickListener(new EmailClickListener(this));
        }
        if (!TextUtils.isEmpty(store.url)) {
            siteButton.setVisibility(View.VISIBLE);
            siteButton.setOnClickListener(new SiteClickListener(this));
        }
    }

    @Override public void onMapReady(GoogleMap map) {
        // Fixes the map in place with scroll, zoom and tilt gestures off; only the location dot is
        // kept.
        map.setMyLocationEnabled(true);

        UiSettings settings = map.getUiSettings();
        settings.setCompassEnabled(false);
        settings.setScrollGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setZoomGesturesEnabled(false);
        settings.setMyLocationButtonEnabled(false);

        // The pin is drawn only if the store is already set when the map becomes ready.
        if (store != null) {
            Location location = store.getLocation();
            MapMarkers.showLocations(
                mapFragment, MapMarkers.getStoreStyle(), new Location[]{location});
        }
    }

    public void callStore() {
        // One number dials straight away; several open a chooser. Expects a non-null phone array.
        if (store.phoneNumbers.length == 1) {
            dialNumber(store.phoneNumbers[0]);
        } else {
            showPhoneChooser();
        }
    }

    private void dialNumber(String number) {
        // Removes every non-digit, so "(11) 3456-7890" becomes tel:1134567890. This also removes
        // the formatting the chooser adds. ACTION_DIAL opens the dialer without placing the call.
        String phoneUri = "tel:" + number.replaceAll("\\D", "");
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse(phoneUri));
        startActivity(i);
    }

    private void showPhoneChooser() {
        int phoneCount = store.phoneNumbers.length;
        ImageText items[] = new ImageText[phoneCount];
        for (int i = 0; i < phoneCount; ++i) {
            // Formats the digits as (DD) XXXX-XXXX when an area code is present.
            StringBuffer phoneBuffer =
                new StringBuffer(store.phoneNumbers[i].replaceAll("\\D", ""));
            // Ten or more digits count as having a two-digit area code. Inserting from the right
            // keeps the earlier offsets valid. Example: 1134567890 becomes 113456-7890, then 11)
            // 3456-7890, then (11) 3456-7890. 34567890 only gets the dash: 3456-7890.
            boolean hasAreaCode = phoneBuffer.length() >= 10;
            phoneBuffer.insert(phoneBuffer.length() - 4, '-');
            if (hasAreaCode) {
                phoneBuffer.insert(2, ") ");
                phoneBuffer.insert(0, "(");
            }
            items[i] = new ImageText(null, phoneBuffer.toString());
        }
        // Request code 1 is the value onDialogItemSelected matches to dial the chosen entry.
        ListDialogFragment.show(
                (BaseActivity)getActivity(), R.string.call, items)
            .setTargetFragment(this, 1);
    }

    public void emailStore() {
        if (store.emails.length == 1) {
            sendEmailTo(store.emails[0]);
        } else {
            showEmailChooser();
        }
    }

    private void sendEmailTo(String email) {
        // Uri.fromParts encodes the address as the mailto part, so characters in it are not read
        // as URI syntax.
        Intent i =
            new Intent(Intent.ACTION_SENDTO,
                       Uri.fromParts("mailto", email, null));
        startActivity(i);
    }

    private void showEmailChooser() {
        int emailCount = store.emails.length;
        ImageText items[] = new ImageText[emailCount];
        for (int i = 0; i < emailCount; ++i) {
            items[i] = new ImageText(null, store.emails[i]);
        }
        // Request code 2 routes the chosen entry to sendEmailTo.
        ListDialogFragment.show(
                (BaseActivity)getActivity(), R.string.email_to, items)
            .setTargetFragment(this, 2);
    }

    public void openStoreSite() {
        String siteUrl = store.url;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
        startActivity(i);
    }

    @Override
    public void onItemSelected(
            int request, int position, ImageText item) {
        // The item text is the displayed string: a formatted phone number or a raw email address.
        String text = item.getText();
        switch (request) {
          case 1:
            dialNumber(text);
            break;
          case 2:
            sendEmailTo(text);
            break;
        }
    }

    private void bindAddress() {
        Address address = buildAddress();
        View view = getView();
        // Needs a non-null view; it is called only from bindStoreData, after the views exist.
        TextView line1 = (TextView)view.findViewById(R.id.address1);
        TextView line2 = (TextView)view.findViewById(R.id.address2);
        String fullAddress = AddressFormatter.fullAddress(address);
        // No address at all: both lines are hidden and the no-address notice and invalid-address
        // icon are shown instead.
        if (TextUtils.isEmpty(fullAddress)) {
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            view.findViewById(R.id.no_address).setVisibility(View.VISIBLE);
            ImageView addressIcon =
                (ImageView)view.findViewById(R.id.address_icon);
            addressIcon.setImageResource(R.drawable.invalid_address_icon);
        } else {
            String firstLine = AddressFormatter.firstLine(address);
            if (TextUtils.isEmpty(firstLine)) {
                line1.setVisibility(View.GONE);
            } else {
                line1.setText(firstLine);
            }
            // Line two is the full address with the first line and its newline removed. Example:
            // full "Rua A, 10\nCentro" with first line "Rua A, 10" leaves "Centro". An empty first
            // line hides line one.
            String otherLines =
                fullAddress.replace(firstLine + "\n", "");
            if (TextUtils.isEmpty(otherLines)) {
                line2.setVisibility(View.GONE);
            } else {
                line2.setText(otherLines);
            }
        }
    }

    private Address buildAddress() {
        // Always uses the pt-BR locale and fills only street, complement, neighbourhood, city,
        // state, country and postal code.
        Address a = new Address(new Locale("pt", "BR"));
        a.setThoroughfare(store.getStreetName());
        a.setSubThoroughfare(store.getStreetComplement());
        a.setSubLocality(store.getNeighborhood());
        a.setLocality(store.getCity());
        a.setAdminArea(store.getState());
        a.setCountryName(store.getCountry());
        a.setPostalCode(store.getPostalCode());
        return a;
    }

    public void showDistance(Location l, double latitude, double longitude) {
        if (l == null) {
            compassView.setVisibility(View.GONE);
            getView().findViewById(R.id.compass_divider)
                     .setVisibility(View.GONE);
        } else {
            // A Location with no provider name, used only to give the compass its target.
            Location storeLocation = new Location("");
            storeLocation.setLatitude(latitude);
            storeLocation.setLongitude(longitude);
            compassView.setTarget(storeLocation);
            String distStr =
                AddressFormatter.formatDistance(
                    LocationRetriever.distanceBetween(
                        l.getLatitude(), l.getLongitude(),
                        latitude, longitude), 1);
            distanceView.setText(getResources().getString(
            R.string.distance, distStr));
            // Coordinates are written with Java's default double text and passed as the saddr and
            // daddr parameters of a Google Maps directions URL.
            String from = l.getLatitude() + "," + l.getLongitude();
            String to = latitude + "," + longitude;
            mapUri = Uri.parse("http://maps.google.com/maps?saddr=" +
                               from + "&daddr=" + to);
        }
    }

    private void showProblemDialog() {
        // Target request code 0 ties the problem dialog back to this fragment.
        StoreProblemDialogFragment.show(
                (BaseActivity)getActivity(), 0)
            .setTargetFragment(this, 0);
    }

    @Override public void reportSuggestion() {
        // Report type 3 is sent for a suggestion and 2 for a problem; StoreReportRequest receives
        // the value as it is.
        startReport(3);
    }

    @Override public void reportProblem() {
        startReport(2);
    }

    public void restartReportLoader() {
        // Id 100 is the same id destroyed after a successful report. Restarting replaces any
        // earlier report load.
        getLoaderManager().restartLoader(100, null, this);
    }

    private void startReport(int type) {
        ((BaseActivity)getActivity()).showProgressDialog();
        // The progress dialog stays up until onReportResponse hides it. reportType must be
        // assigned before the restart, because onCreateLoader reads it.
        reportType = type;
        restartReportLoader();
    }

    /**
     * Intercepts every touch, so the map inside never receives gestures. The events go to this
     * container itself, which can, for example, act on a click listener set on it.
     */
    public static class MapFrameLayout extends FrameLayout {

        public MapFrameLayout(Context context) {
            this(context, null);
        }

        public MapFrameLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public MapFrameLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent e) {
            // We don't allow children to receive touch events.
            return true;
        }
    }
}
