/*
 * Address form for redeeming a reward. onCreate fills the fields from the default address, then
 * submit checks the required fields and sends the request off the main thread. handleResponse
 * finishes the screen with the result on success, or shows a snackbar on failure. The progress
 * indicator is shown around the request and is always hidden before the response is handled.
 */
package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.SubscriptionRewardRequest;
import net.cyrinia.belezuca.api.SubscriptionRewardResponse;
import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.model.Address;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.utils.PaymentUtils;

/**
 * Redeems a subscription reward (extra "reward"): asks for the delivery address, prefilled with
 * the default one, and sends it with the redemption. On success it stores the new balance and
 * returns RESULT_OK with "userRewardId".
 */
public class SubscriptionRewardActivity extends BaseActivity {

    private Reward reward;
    private EditText postalCodeInput, streetInput, numberInput, complementInput, neighborhoodInput, cityInput, stateInput;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_reward);

        // The "reward" extra is required: setTitle reads its title right away.
        reward = (Reward) getIntent().getParcelableExtra("reward");
        setTitle(reward.title);

        rootView = findViewById(R.id.root_layout);
        ((TextView) findViewById(R.id.reward_title)).setText(reward.title);
        ((TextView) findViewById(R.id.reward_description)).setText(reward.description);
        postalCodeInput = (EditText) findViewById(R.id.postal_code);
        streetInput = (EditText) findViewById(R.id.street_name);
        numberInput = (EditText) findViewById(R.id.street_number);
        complementInput = (EditText) findViewById(R.id.street_complement);
        neighborhoodInput = (EditText) findViewById(R.id.neighborhood);
        cityInput = (EditText) findViewById(R.id.city);
        stateInput = (EditText) findViewById(R.id.state);

        Address address = PaymentUtils.getAddress(this);
        // The form is prefilled only on first creation. After recreation the EditTexts restore
        // what the user typed, which the default address must not overwrite.
        if (address != null && savedInstanceState == null) {
            postalCodeInput.setText(address.postalCode);
            streetInput.setText(address.streetName);
            numberInput.setText(address.streetNumber);
            complementInput.setText(address.streetComplement);
            neighborhoodInput.setText(address.neighborhood);
            cityInput.setText(address.city);
            stateInput.setText(address.state);
        }

        findViewById(R.id.action_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Postal code, street, number, city and state are required; complement and neighbourhood
        // may be blank. Values are trimmed first, so a field holding only spaces counts as empty.
        if (isEmpty(postalCodeInput) || isEmpty(streetInput) || isEmpty(numberInput) || isEmpty(cityInput)
                || isEmpty(stateInput)) {
            Snackbar.make(rootView, R.string.error_address_incomplete, Snackbar.LENGTH_LONG).show();
            return;
        }
        // Trimmed field values are passed in the order the request constructor takes them, which
        // differs from the order of the form.
        final SubscriptionRewardRequest request = new SubscriptionRewardRequest(reward.rewardId, text(streetInput),
                text(numberInput), text(complementInput), text(postalCodeInput), text(neighborhoodInput),
                text(cityInput), text(stateInput));
        AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected Response doInBackground(Void... params) {
                return request.execute();
            }

            @Override
            protected void onPostExecute(Response response) {
                // Progress is hidden first, whatever the status, so a failure never leaves the
                // indicator showing.
                hideProgress();
                handleResponse(response);
            }
        };
        registerTask(task);
        task.execute();
    }

    private void handleResponse(Response response) {
        int status = response.getStatus().getStatusCode();
        // Only 200 counts as success, and only then is the response cast to
        // SubscriptionRewardResponse.
        if (status == 200) {
            SubscriptionRewardResponse subscription = (SubscriptionRewardResponse) response;
            // The returned balance is stored locally before the screen closes.
            PointsStore.setBalance(this, subscription.balance);
            Intent data = new Intent();
            data.putExtra("userRewardId", subscription.userRewardId);
            setResult(RESULT_OK, data);
            finish();
        } else {
            // Status -3 shows the local could-not-connect message. Any other failure shows the
            // message carried in the response status.
            Snackbar.make(rootView, status == -3 ? getString(R.string.error_message_could_not_connect)
                    : response.getStatus().getDisplayMessage(), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Trims surrounding whitespace, so both the check and the request see the same value.
     */
    private static String text(EditText input) {
        return input.getText().toString().trim();
    }

    private static boolean isEmpty(EditText input) {
        return TextUtils.isEmpty(text(input));
    }
}
