/*
 * Shows the user's delivery addresses in a ViewAnimator that switches among a progress view, a
 * retry view, the list and an edit form. Each network call goes through a RequestLoader whose id
 * selects both the request built in onCreateLoader and the handling in onLoadFinished.
 * onLoadFinished destroys the loader, so a later restartLoader starts fresh. Picking a row stores
 * the address through PaymentUtils and tells the listener. A save or delete reloads the list on
 * success, and a null selectedAddress means the form registers a new address.
 */
package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.Arrays;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.GetAddressesResponse;
import net.cyrinia.belezuca.api.GetAddressesRequest;
import net.cyrinia.belezuca.api.GetCepRequest;
import net.cyrinia.belezuca.api.GetCepResponse;
import net.cyrinia.belezuca.api.GetDeleteAddressRequest;
import net.cyrinia.belezuca.api.GetUpdateAddressRequest;
import net.cyrinia.belezuca.api.RegisterAddressRequest;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.Address;
import net.cyrinia.belezuca.ui.utils.ViewUtils;
import net.cyrinia.belezuca.utils.PaymentUtils;

/**
 * The user's delivery addresses: a list to pick one from, and a form to add, change or delete
 * one. The host (activity or parent fragment) is its AddressesFragment$Listener; a host that adds
 * it without a container gets its view through onViewClick and places it itself. The form's
 * button label comes from the argument "buttonText".
 */
public class AddressesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Response> {

    /**
     * Loader ids. Each one selects a request in onCreateLoader and a branch in onLoadFinished.
     */
    private static final int LOADER_LIST = 0;
    private static final int LOADER_SAVE = 1;
    private static final int LOADER_DELETE = 2;
    private static final int LOADER_CEP = 3;

    /** Set by the retry button, so a failed retry also tells why. */
    boolean retryRequested;
    /**
     * handleBackPressed compares the switcher's current child with detailsView to decide whether
     * the form is open.
     */
    ViewAnimator switcher;
    View detailsView;
    /**
     * Update and delete requests send this id. A value of 0 together with a null selectedAddress
     * means a new address.
     */
    long selectedAddressId;
    Address selectedAddress;

    private View progressView;
    private View retryView;
    private View listView;
    private TextView retryText;
    private AddressesFragment$AddressesAdapter adapter;
    private AddressesFragment$Listener listener;
    /**
     * Holds the arguments of the last reload(Bundle). reload() reuses them so the button label
     * survives a save, a delete or a refresh.
     */
    private Bundle reloadArgs;

    private EditText nameInput, recipientInput, phoneInput, postalCodeInput, streetInput, numberInput,
            complementInput, neighborhoodInput, cityInput, stateInput;
    private Button actionButton;
    private Button deleteButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is preferred over the activity. If neither implements
        // AddressesFragment$Listener, listener stays null and every callback is skipped.
        if (getParentFragment() instanceof AddressesFragment$Listener) {
            listener = (AddressesFragment$Listener) getParentFragment();
        } else if (context instanceof AddressesFragment$Listener) {
            listener = (AddressesFragment$Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach do not reach a host that is gone.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addresses, container, false);
        switcher = (ViewAnimator) view.findViewById(R.id.switcher);
        progressView = view.findViewById(android.R.id.progress);
        retryView = view.findViewById(R.id.retry_view);
        retryText = (TextView) view.findViewById(R.id.retry_text);
        listView = view.findViewById(R.id.list_view);
        detailsView = view.findViewById(R.id.details_view);

        adapter = new AddressesFragment$AddressesAdapter(this, getActivity(), new ArrayList<Address>());
        ListView list = (ListView) view.findViewById(android.R.id.list);
        // The empty view shows when the loaded array was null or had no entries.
        list.setEmptyView(view.findViewById(android.R.id.empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // A tap only picks the address. It does not open the form.
                selectAddress(adapter.getItem(position));
            }
        });

        nameInput = (EditText) view.findViewById(R.id.address_name);
        recipientInput = (EditText) view.findViewById(R.id.recipient_name);
        phoneInput = (EditText) view.findViewById(R.id.phone);
        postalCodeInput = (EditText) view.findViewById(R.id.postal_code);
        streetInput = (EditText) view.findViewById(R.id.street_name);
        numberInput = (EditText) view.findViewById(R.id.street_number);
        complementInput = (EditText) view.findViewById(R.id.street_complement);
        neighborhoodInput = (EditText) view.findViewById(R.id.neighborhood);
        cityInput = (EditText) view.findViewById(R.id.city);
        stateInput = (EditText) view.findViewById(R.id.state);
        postalCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The lookup runs only for an eight-digit code while the street field is empty, so
                // it never overwrites a street the user typed.
                if (!hasFocus) {
                    lookUpPostalCode();
                }
            }
        });

        actionButton = (Button) view.findViewById(R.id.action_button);
        actionButton.setOnClickListener(new AddressesFragment$ActionClickListener(this));
        deleteButton = (Button) view.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAddress();
            }
        });
        view.findViewById(R.id.retry_button).setOnClickListener(new AddressesFragment$RetryClickListener(this));
        view.findViewById(R.id.refresh_button).setOnClickListener(new AddressesFragment$RefreshClickListener(this));
        view.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.showChild(switcher, detailsView);
                // Both selection fields are cleared before showAddress(null), so the next save
                // registers a new address instead of updating the previous one.
                selectedAddressId = 0;
                selectedAddress = null;
                showAddress(null);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listener != null) {
            // The root view is handed over here, after it exists, so a host that added the
            // fragment without a container can place it.
            listener.onViewClick(getView());
        }
        // The first load uses the fragment's arguments, which also set the form's button label.
        reload(getArguments());
    }

    public void reload() {
        reload(reloadArgs);
    }

    /**
     * Loads the list again; the arguments carry the form's button label ("buttonText").
     */
    public void reload(Bundle args) {
        reloadArgs = args;
        // Null args, or a missing or empty buttonText, fall back to the save string.
        String buttonText = args == null ? null : args.getString("buttonText");
        actionButton.setText(TextUtils.isEmpty(buttonText) ? getString(R.string.save) : buttonText);
        ViewUtils.showChild(switcher, progressView);
        getLoaderManager().restartLoader(LOADER_LIST, null, this);
    }

    /**
     * Loads the list again and lets the host reload it with its own arguments.
     */
    public void refresh() {
        reload();
        if (listener != null) {
            // This call to the listener is the only difference from reload(). The host may reload
            // its own content here.
            listener.onRefresh();
        }
    }

    /**
     * Fills the form with the address, or empties it for a new one.
     */
    public void showAddress(Address address) {
        nameInput.setText(address == null ? null : address.addressName);
        recipientInput.setText(address == null ? null : address.recipientName);
        phoneInput.setText(address == null ? null : address.phone);
        postalCodeInput.setText(address == null ? null : address.postalCode);
        streetInput.setText(address == null ? null : address.streetName);
        numberInput.setText(address == null ? null : address.streetNumber);
        complementInput.setText(address == null ? null : address.streetComplement);
        neighborhoodInput.setText(address == null ? null : address.neighborhood);
        cityInput.setText(address == null ? null : address.city);
        stateInput.setText(address == null ? null : address.state);
        // A null address also hides the delete button, since there is nothing stored to delete.
        deleteButton.setVisibility(address == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Saves the form: a new address is registered, a shown one is updated.
     */
    public void onActionClick() {
        // Only name, postal code, street, number, city and state are required. Fields are trimmed,
        // so a field holding only whitespace counts as empty.
        if (isEmpty(nameInput) || isEmpty(postalCodeInput) || isEmpty(streetInput) || isEmpty(numberInput)
                || isEmpty(cityInput) || isEmpty(stateInput)) {
            Toast.makeText(getActivity(), R.string.error_address_incomplete, Toast.LENGTH_LONG).show();
            return;
        }
        ViewUtils.showChild(switcher, progressView);
        // onCreateLoader builds the request from the form's text, so it reads the fields as they
        // are at this call.
        getLoaderManager().restartLoader(LOADER_SAVE, null, this);
    }

    private void deleteAddress() {
        ViewUtils.showChild(switcher, progressView);
        getLoaderManager().restartLoader(LOADER_DELETE, null, this);
    }

    private void lookUpPostalCode() {
        // Non-digits are stripped, so 12345-678 becomes 12345678, which has 8 digits and
        // qualifies. 1234-567 gives 7 digits and is skipped.
        String cep = text(postalCodeInput).replaceAll("\\D", "");
        if (cep.length() == 8 && isEmpty(streetInput)) {
            getLoaderManager().restartLoader(LOADER_CEP, null, this);
        }
    }

    /**
     * Closes the form; true when Back was used for that.
     */
    public boolean handleBackPressed() {
        // switcher is null before the view exists, and then Back is not consumed.
        if (switcher != null && switcher.getCurrentView() == detailsView) {
            ViewUtils.showChild(switcher, listView);
            return true;
        }
        return false;
    }

    private void selectAddress(Address address) {
        selectedAddressId = address.addressId;
        selectedAddress = address;
        // The address is stored through PaymentUtils before the listener is told about it.
        PaymentUtils.setAddress(getActivity(), address);
        if (listener != null) {
            listener.onAddressSelected(address);
        }
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle bundle) {
        AbstractRequest request;
        switch (id) {
            case LOADER_LIST:
                request = new GetAddressesRequest();
                break;
            case LOADER_SAVE:
                // A null selectedAddress means a new address, so the register request is used.
                // Otherwise the update request sends selectedAddressId. The two requests take the
                // fields in different orders.
                if (selectedAddress == null) {
                    request = new RegisterAddressRequest(text(nameInput), text(recipientInput), text(phoneInput),
                            text(streetInput), text(numberInput), text(complementInput), text(postalCodeInput),
                            text(neighborhoodInput), text(cityInput), text(stateInput));
                } else {
                    request = new GetUpdateAddressRequest(selectedAddressId, text(streetInput), text(numberInput),
                            text(complementInput), text(postalCodeInput), text(cityInput), text(stateInput),
                            text(neighborhoodInput), text(phoneInput), text(recipientInput), text(nameInput));
                }
                break;
            case LOADER_DELETE:
                request = new GetDeleteAddressRequest(selectedAddressId);
                break;
            case LOADER_CEP:
                // Uses the same digit stripping as lookUpPostalCode, so the request carries only
                // digits.
                request = new GetCepRequest(text(postalCodeInput).replaceAll("\\D", ""));
                break;
            default:
                // Only the four id constants are passed to restartLoader, so any other id means
                // broken code.
                throw new IllegalStateException("unexpected loader id: " + id);
        }
        return new RequestLoader(getActivity(), request);
    }

    @Override
    public void onLoadFinished(Loader<Response> loader, Response response) {
        int id = loader.getId();
        // The finished loader is destroyed so it cannot deliver this result a second time. Every
        // call path uses restartLoader, so the next request creates a new loader.
        getLoaderManager().destroyLoader(id);
        // Status -3 gets the fixed could-not-connect text. Any other failure shows the server's
        // display message.
        int status = response.getStatus().getStatusCode();
        switch (id) {
            case LOADER_LIST:
                if (status == 200) {
                    retryRequested = false;
                    Address[] addresses = ((GetAddressesResponse) response).addresses;
                    adapter.clear();
                    // A null array leaves the adapter empty, so the list shows its empty view.
                    if (addresses != null) {
                        adapter.addAll(Arrays.asList(addresses));
                    }
                    ViewUtils.showChild(switcher, listView);
                } else {
                    // A toast appears only for a user-requested retry that fails with a status
                    // other than -3. For example, a retry failing with 500 shows a toast and the
                    // retry text, while a first load failing with -3 shows only the connection
                    // text.
                    if (retryRequested && status != -3) {
                        Toast.makeText(getActivity(), response.getStatus().getDisplayMessage(), Toast.LENGTH_LONG).show();
                    }
                    // Reset so that a later automatic load failure does not toast.
                    retryRequested = false;
                    retryText.setText(status == -3 ? getString(R.string.error_message_could_not_connect)
                            : response.getStatus().getDisplayMessage());
                    ViewUtils.showChild(switcher, retryView);
                }
                break;
            case LOADER_SAVE:
            case LOADER_DELETE:
                if (status == 200) {
                    // Deleting the address that PaymentUtils holds clears it there. A save, or
                    // deleting a different address, leaves the stored address as it is.
                    if (id == LOADER_DELETE && PaymentUtils.getAddress(getActivity()) != null
                            && PaymentUtils.getAddress(getActivity()).addressId == selectedAddressId) {
                        PaymentUtils.setAddress(getActivity(), null);
                    }
                    // The selection is cleared before reload, so a finished save or delete leaves
                    // no address selected for the next request.
                    selectedAddress = null;
                    selectedAddressId = 0;
                    reload();
                } else {
                    // On failure the form comes back with the user's input intact, so the user can
                    // try again.
                    ViewUtils.showChild(switcher, detailsView);
                    Toast.makeText(getActivity(), status == -3 ? getString(R.string.error_message_could_not_connect)
                            : response.getStatus().getDisplayMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case LOADER_CEP:
                // A failed lookup or a missing address leaves the fields untouched and shows no
                // error.
                if (status == 200 && ((GetCepResponse) response).address != null) {
                    Address found = ((GetCepResponse) response).address;
                    // Only street, neighborhood, city and state are overwritten. Name, recipient,
                    // phone, number and complement are kept.
                    streetInput.setText(found.streetName);
                    neighborhoodInput.setText(found.neighborhood);
                    cityInput.setText(found.city);
                    stateInput.setText(found.state);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Response> loader) {
    }

    private static String text(EditText input) {
        // Text is trimmed, so surrounding spaces are never sent and a field holding only spaces
        // reads as empty.
        return input.getText().toString().trim();
    }

    private static boolean isEmpty(EditText input) {
        return TextUtils.isEmpty(text(input));
    }
}
