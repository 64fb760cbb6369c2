/*
 * Runs three loaders (list, register and delete), each restarted on demand and destroyed once its
 * result is handled. Each request first switches the ViewAnimator to the progress child, and
 * onLoadFinished picks what comes next: the list, the retry view, or the form again. Adding a card
 * goes from submitCard to CardHashService, whose broadcast reaches onCardHashResult; that method
 * stores cardHash before restarting the register loader that reads it. A successful register or
 * delete informs the listener and reloads the list.
 */
package net.cyrinia.belezuca.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import net.cyrinia.belezuca.api.GetCreditCardsRequest;
import net.cyrinia.belezuca.api.GetCreditCardsResponse;
import net.cyrinia.belezuca.api.GetDeleteCardRequest;
import net.cyrinia.belezuca.api.RegisterCreditCardRequest;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.Address;
import net.cyrinia.belezuca.model.CreditCard;
import net.cyrinia.belezuca.service.CardHashService;
import net.cyrinia.belezuca.ui.utils.ViewUtils;
import net.cyrinia.belezuca.utils.PaymentUtils;

/**
 * The user's credit cards: a list to pick one from (a long press deletes one) and a form to add
 * one. A new card is first turned into the payment processor's card hash by CardHashService, and
 * only that hash is registered, billed to the default delivery address. The host activity is its
 * Listener; a host that adds it without a container gets its view through onCardsViewClick.
 */
public class CreditCardsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Response> {

    /**
     * The host activity implements this, and onAttach takes it only then, so each call site checks
     * for null.
     */
    public interface Listener {
        /** The fragment's view, for a host that places it itself. */
        void onCardsViewClick(View view);

        /** The add button was pressed: the host opens the form with showAddCardForm. */
        void openAddCard();

        /** The form's action button was pressed. */
        void onActionClick(View view);

        void onCardSelected(CreditCard card);

        /** A card was added or deleted. */
        void onCardsUpdated();
    }

    /**
     * Loader ids that onCreateLoader and onLoadFinished switch on; any other id makes
     * onCreateLoader throw.
     */
    private static final int LOADER_LIST = 0;
    private static final int LOADER_REGISTER = 1;
    private static final int LOADER_DELETE = 2;

    private Listener listener;
    private ViewAnimator switcher;
    private View progressView, retryView, listView, formView;
    private TextView retryText;
    private ArrayAdapter<CreditCard> adapter;
    private EditText holderInput, numberInput, monthInput, yearInput, cvvInput;
    private Button formButton;
    /**
     * Hash from the last successful CardHashService result. The register loader reads it at
     * creation, so it is set before that loader restarts.
     */
    private String cardHash;
    /**
     * Set on long press just before the delete loader restarts. onCreateLoader sends it, and
     * onLoadFinished compares it with the stored card.
     */
    private long deletedCardId;

    /**
     * Registered for the action "result" between onStart and onStop, and only then hears the hash
     * service's answer.
     */
    private final BroadcastReceiver hashReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result code reads as 0, which onCardHashResult treats as failure, like any
            // code but 1.
            onCardHashResult(intent.getIntExtra("result code", 0), intent.getStringExtra("card hash"));
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_cards, container, false);
        switcher = (ViewAnimator) view.findViewById(R.id.switcher);
        progressView = view.findViewById(android.R.id.progress);
        retryView = view.findViewById(R.id.retry_view);
        retryText = (TextView) view.findViewById(R.id.retry_text);
        listView = view.findViewById(R.id.list_view);
        formView = view.findViewById(R.id.details_view);

        // Built over a new ArrayList, so clear and addAll in onLoadFinished can change it. getView
        // reuses the default TextView row and only rewrites its text and icon.
        adapter = new ArrayAdapter<CreditCard>(getActivity(), R.layout.list_item_credit_card, android.R.id.text1,
                new ArrayList<CreditCard>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                CreditCard card = getItem(position);
                // Only the last digits show; for example, lastDigits "1234" gives "**** 1234". The
                // brand icon goes on the left.
                row.setText("**** " + card.lastDigits);
                row.setCompoundDrawablesWithIntrinsicBounds(PaymentUtils.getCardIcon(getContext(), card.cardBrandId),
                        null, null, null);
                return row;
            }
        };
        ListView list = (ListView) view.findViewById(android.R.id.list);
        // The empty view shows when the loaded list has no cards, including when the cards array
        // is null.
        list.setEmptyView(view.findViewById(android.R.id.empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                CreditCard card = adapter.getItem(position);
                // Stored before the listener is told, so PaymentUtils already holds the card when
                // onCardSelected runs.
                PaymentUtils.setCard(getActivity(), card);
                if (listener != null) {
                    listener.onCardSelected(card);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                // A long press deletes at once, with no confirmation. The id is saved first
                // because onCreateLoader reads deletedCardId.
                deletedCardId = adapter.getItem(position).cardId;
                ViewUtils.showChild(switcher, progressView);
                getLoaderManager().restartLoader(LOADER_DELETE, null, CreditCardsFragment.this);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        holderInput = (EditText) view.findViewById(R.id.holder_name);
        numberInput = (EditText) view.findViewById(R.id.card_number);
        monthInput = (EditText) view.findViewById(R.id.expiration_month);
        yearInput = (EditText) view.findViewById(R.id.expiration_year);
        cvvInput = (EditText) view.findViewById(R.id.cvv);
        formButton = (Button) view.findViewById(R.id.action_button);
        formButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears of the press before submitCard runs, and the form is
                // submitted with or without a listener.
                if (listener != null) {
                    listener.onActionClick(v);
                }
                submitCard();
            }
        });
        view.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openAddCard();
                }
            }
        });
        view.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listener != null) {
            listener.onCardsViewClick(getView());
        }
        // The first list load starts once the activity exists, since the loaders use getActivity.
        reload();
    }

    @Override
    public void onStart() {
        super.onStart();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, so only intents from this
        // app reach the receiver.
        getActivity().registerReceiver(hashReceiver, new IntentFilter("result"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(hashReceiver);
    }

    private void reload() {
        ViewUtils.showChild(switcher, progressView);
        getLoaderManager().restartLoader(LOADER_LIST, null, this);
    }

    /**
     * Opens an empty form; its button label comes from "button text".
     */
    public void showAddCardForm(Bundle data) {
        // Null data, or a missing or empty "button text", falls back to the add_card string.
        String buttonText = data == null ? null : data.getString("button text");
        formButton.setText(TextUtils.isEmpty(buttonText) ? getString(R.string.add_card) : buttonText);
        // Each field is cleared so nothing from an earlier entry remains.
        holderInput.setText(null);
        numberInput.setText(null);
        monthInput.setText(null);
        yearInput.setText(null);
        cvvInput.setText(null);
        ViewUtils.showChild(switcher, formView);
    }

    /**
     * Closes the form; true when Back was used for that.
     */
    public boolean handleBackPressed() {
        // switcher is null before onCreateView. In that case, or when the form is not shown, Back
        // is left to the caller.
        if (switcher != null && switcher.getCurrentView() == formView) {
            ViewUtils.showChild(switcher, listView);
            return true;
        }
        return false;
    }

    private void submitCard() {
        // Drops every non-digit, so spaces and dashes are accepted; for example, "4111 1111-1111
        // 1111" becomes 16 digits.
        String number = numberInput.getText().toString().replaceAll("\\D", "");
        // parse returns -1 for an empty or non-numeric field, which the range check below rejects.
        int month = parse(monthInput);
        int year = parse(yearInput);
        String cvv = cvvInput.getText().toString().trim();
        // Checks only presence and ranges: a non-blank holder, 13 or more digits, month 1 to 12, a
        // year of 0 or more and a CVV of at least 3 characters. For example, month "13" fails and
        // the form stays open.
        if (TextUtils.isEmpty(holderInput.getText().toString().trim()) || number.length() < 13
                || month < 1 || month > 12 || year < 0 || cvv.length() < 3) {
            Toast.makeText(getActivity(), R.string.error_card_incomplete, Toast.LENGTH_LONG).show();
            return;
        }
        // The billing address is checked before hashing because the register loader reads its
        // fields directly.
        if (PaymentUtils.getAddress(getActivity()) == null) {
            Toast.makeText(getActivity(), R.string.error_card_billing_address, Toast.LENGTH_LONG).show();
            return;
        }
        // The progress view stays until the hash broadcast reaches onCardHashResult.
        ViewUtils.showChild(switcher, progressView);
        Intent intent = new Intent(getActivity(), CardHashService.class);
        intent.putExtra("holder name", holderInput.getText().toString().trim());
        intent.putExtra("number", number);
        intent.putExtra("expiration month", month);
        intent.putExtra("expiration year", year);
        intent.putExtra("cvv", cvv);
        getActivity().startService(intent);
    }

    private void onCardHashResult(int resultCode, String hash) {
        // Result code 1 with a non-null hash is the only success. Anything else returns to the
        // form with the entered values kept.
        if (resultCode == 1 && hash != null) {
            cardHash = hash;
            // restartLoader, not initLoader, so each submission builds a fresh request with the
            // current hash.
            getLoaderManager().restartLoader(LOADER_REGISTER, null, this);
        } else {
            ViewUtils.showChild(switcher, formView);
            Toast.makeText(getActivity(), R.string.error_card_hash, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle bundle) {
        AbstractRequest request;
        switch (id) {
            case LOADER_LIST:
                request = new GetCreditCardsRequest();
                break;
            case LOADER_REGISTER:
                Address billing = PaymentUtils.getAddress(getActivity());
                request = new RegisterCreditCardRequest(cardHash, holderInput.getText().toString().trim(), billing.phone,
                        billing.streetName, billing.streetNumber, billing.streetComplement, billing.postalCode,
                        billing.neighborhood, billing.city, billing.state);
                break;
            case LOADER_DELETE:
                request = new GetDeleteCardRequest(deletedCardId);
                break;
            default:
                throw new IllegalStateException("unexpected loader id: " + id);
        }
        return new RequestLoader(getActivity(), request);
    }

    @Override
    public void onLoadFinished(Loader<Response> loader, Response response) {
        int id = loader.getId();
        // Destroying each loader once it is handled keeps the same result from being delivered
        // again, for instance after the activity is recreated.
        getLoaderManager().destroyLoader(id);
        int status = response.getStatus().getStatusCode();
        // Status -3 gets the app's could-not-connect string; any other failure shows the
        // response's display message.
        String message = status == -3 ? getString(R.string.error_message_could_not_connect)
                : response.getStatus().getDisplayMessage();
        switch (id) {
            case LOADER_LIST:
                if (status == 200) {
                    CreditCard[] cards = ((GetCreditCardsResponse) response).cards;
                    // The list is replaced, not merged, and a null cards array leaves it empty.
                    adapter.clear();
                    if (cards != null) {
                        adapter.addAll(Arrays.asList(cards));
                    }
                    ViewUtils.showChild(switcher, listView);
                } else {
                    retryText.setText(message);
                    ViewUtils.showChild(switcher, retryView);
                }
                break;
            case LOADER_REGISTER:
            case LOADER_DELETE:
                if (status == 200) {
                    CreditCard saved = PaymentUtils.getCard(getActivity());
                    // Deleting the card that is stored as the selected one also clears that
                    // selection.
                    if (id == LOADER_DELETE && saved != null && saved.cardId == deletedCardId) {
                        PaymentUtils.setCard(getActivity(), null);
                    }
                    if (listener != null) {
                        listener.onCardsUpdated();
                    }
                    // Success always reloads the list, whose own result then chooses the next
                    // child.
                    reload();
                } else {
                    // A failed register goes back to the form with its fields kept; a failed
                    // delete goes back to the list.
                    ViewUtils.showChild(switcher, id == LOADER_REGISTER ? formView : listView);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Response> loader) {
    }

    private static int parse(EditText input) {
        try {
            return Integer.parseInt(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
