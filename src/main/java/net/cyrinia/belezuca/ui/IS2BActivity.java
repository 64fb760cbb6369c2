/*
 * Runs the redemption of one reward, identified by a code and a phone number, in two server steps.
 * The code field needs a fixed length and the masked phone field needs a minimum length before the
 * action button is enabled. The first press fetches price options for the reward and code in a
 * background task and, on success, fills and shows a spinner. With the spinner visible, the same
 * button opens a confirmation dialog, and its positive answer sends the redeem request with the
 * selected price value. A successful redeem stores the new point balance and finishes with the
 * user reward id as the result, while any edit to the code discards the fetched prices and returns
 * to the first step.
 */
package net.cyrinia.belezuca.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.GetIS2BRewardPricesRequest;
import net.cyrinia.belezuca.api.GetIS2BRewardPricesResponse;
import net.cyrinia.belezuca.api.RedeemIS2BRewardRequest;
import net.cyrinia.belezuca.api.RedeemIS2BRewardResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.ResponseStatus;
import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.model.IS2BRewardPrice;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.model.RewardImage;
import net.cyrinia.belezuca.ui.dialogs.TwoButtonDialogFragment;
import net.cyrinia.belezuca.ui.utils.PhoneNumberMask;
import net.cyrinia.belezuca.utils.StringFormatter;

public class IS2BActivity extends BaseActivity implements
        TwoButtonDialogFragment.Listener {
    
    /**
     * Price options from the last successful fetch, in the same order as the spinner labels; null
     * before any fetch and after resetPriceState, which every code edit triggers.
     */
    private IS2BRewardPrice[] prices;

    EditText phoneField;
    private EditText codeField;
    private Spinner priceSpinner;
    private HintSpinnerAdapter<String> priceAdapter;
    private View actionButton;
    private ProgressBar progressBar;
    private TextView messageView;
    
    Reward reward;
    private FrameLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_is2b);
        
        codeField = (EditText) findViewById(R.id.code);
        phoneField = (EditText) findViewById(R.id.phone);
        priceSpinner = (Spinner) findViewById(R.id.prices);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        actionButton = findViewById(R.id.action_button);
        messageView = (TextView) findViewById(R.id.message);
        rootLayout = (FrameLayout) findViewById(R.id.top);
        
        // The keyboard action on the phone field starts the price fetch once the phone is long
        // enough; returning false leaves the default action handling in place.
        phoneField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(isPhoneComplete()) {
                    startRedeem();
                }
                return false;
            }
        });
        
        // The spinner shows a hint view, inflated from the same platform item layout, until prices
        // arrive; getSelectedPrice maps spinner positions through this adapter.
        priceAdapter = new HintSpinnerAdapter<String>(this, android.R.layout.simple_spinner_item, 0);
        TextView hintView = (TextView) getLayoutInflater().inflate(android.R.layout.simple_spinner_item, null);
        hintView.setHint(R.string.is2b_prices_hint);
        priceAdapter.setHintView(hintView);
        priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        priceSpinner.setAdapter(priceAdapter);
        
        codeField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A full-length code moves focus to the phone field, and any change to the code
                // drops the fetched prices, because they were priced for the previous code.
                if(isCodeComplete()) {
                    phoneField.requestFocus();
                }
                updateActionState();
                resetPriceState();
            }
            
        });

        phoneField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateActionState();
            }
        });
        // PhoneNumberMask formats the typed number, and getPhoneValue strips every non-digit
        // character again before parsing.
        phoneField.addTextChangedListener(new PhoneNumberMask());
        priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // force a dark text color on the selected item
                if(view != null) {
                    ((TextView)view).setTextColor(Color.BLACK);
                }
                // The selection decides whether the action is valid, so the button state is
                // recomputed; the view can be null, hence the check above.
                updateActionState();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        // The launching intent must carry the reward as a parcelable extra under "reward";
        // loadSlideshow and both requests read it without a null check.
        reward = getIntent().getParcelableExtra("reward");
        loadSlideshow();
        
        // Starts in the first step: no prices, spinner and progress bar hidden, and the help
        // message shown.
        resetPriceState();
    }

    /**
     * Only images with typeId 1 go to the slideshow, in their original order; the fragment
     * replaces the contents of R.id.top, the same container later used as the Snackbar anchor.
     */
    private void loadSlideshow() {
        List<String> imageList = new ArrayList<String>();
        for(RewardImage image : reward.images) {
            if(image.typeId == 1) {
                imageList.add(image.url);
            }
        }
        SlideshowFragment slideshowFragment = SlideshowFragment.newInstance(imageList.toArray(new String[imageList.size()]));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.top, slideshowFragment);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        
        // Home finishes the activity, and the item is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the soft keyboard with SHOW_FORCED; used after clearInputs moves focus back to the
     * code field.
     */
    private void showKeyboard() {
        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Clearing both fields fires their text watchers, so the code watcher resets the price state
     * once more.
     */
    private void clearInputs() {
        codeField.setText("");
        phoneField.setText("");
        codeField.requestFocus();
        showKeyboard();
    }
    
    /**
     * Returns to the first step; updateActionState then shows the help message because the spinner
     * is no longer visible.
     */
    final void resetPriceState() {
        setPrices(null);
        setViewVisibility(priceSpinner, View.GONE, false);
        setViewVisibility(progressBar, View.GONE, false);
        updateActionState();
    }
    
    /**
     * While prices load, only the progress bar shows; the action button stays hidden until
     * showPrices or resetPriceState runs updateActionState, which makes it visible again.
     */
    private void showLoading() {
        setViewVisibility(priceSpinner, View.GONE, false);
        setViewVisibility(progressBar, View.VISIBLE, true);
        setViewVisibility(actionButton, View.GONE, true);
    }
    
    private void showPrices() {
        setViewVisibility(progressBar, View.GONE, false);
        setViewVisibility(priceSpinner, View.VISIBLE, true);
        updateActionState();
    }
    
    private boolean isPriceListVisible() {
        return priceSpinner.getVisibility() == View.VISIBLE;
    }
    
    /**
     * A valid action needs a full code and a long-enough phone, and in the price step also a
     * selected price that the balance covers. The non-short-circuit & evaluates every check. The
     * message view follows the step: help text before prices, then the earn or not-enough-points
     * message. The button is made visible at the end in every case, which undoes showLoading.
     */
    final void updateActionState() {
        boolean actionValid = isCodeComplete() & isPhoneComplete();
        if(isPriceListVisible()) {
            boolean sufficientPoints = hasEnoughPoints();
            actionValid &= hasEnoughPoints() & hasSelectedPrice();
            if(sufficientPoints) {
                messageView.setText(R.string.is2b_points_earn);
            } else {
                messageView.setText(R.string.is2b_not_enough_points);
            }
        } else {
            messageView.setText(R.string.is2b_help);
        }
        setActionEnabled(actionValid);
        setViewVisibility(actionButton, View.VISIBLE, true);
    }

    /**
     * With nothing selected the amount counts as 0, so the comparison is 0 against the stored
     * balance.
     */
    private boolean hasEnoughPoints() {
        IS2BRewardPrice selectedPrice = getSelectedPrice();
        int priceAmount = selectedPrice != null ? selectedPrice.amount : 0;
        return priceAmount <= PointsStore.getBalance(this);
    }

    /**
     * The code must have exactly the configured number of characters; one more or one less keeps
     * the action disabled.
     */
    final boolean isCodeComplete() {
        int codeLength = getResources().getInteger(R.integer.is2b_code_length);
        return codeField.getText().length() == codeLength;
    }
    
    /**
     * The phone passes at one character below the configured length or more; with a configured
     * length of N, N-1 characters already count as complete.
     */
    final boolean isPhoneComplete() {
        int phoneLength = getResources().getInteger(R.integer.is2b_phone_length);
        return phoneField.getText().length() >= (phoneLength - 1);
    }
    
    private boolean hasSelectedPrice() {
        return getSelectedPrice() != null;
    }
    
    /**
     * Parses the code as an int, so the field must hold digits only; Integer.parseInt throws
     * NumberFormatException otherwise.
     */
    final int getCodeValue() {
        return Integer.parseInt(codeField.getText().toString());
    }
    
    /**
     * Removes every non-digit character before parsing; for example, "(12) 3456-7890" becomes
     * 1234567890.
     */
    final long getPhoneValue() {
    	String value = phoneField.getText().toString();
    	value = value.replaceAll("\\D", "");
        return Long.parseLong(value);
    }
    
    /**
     * The enabled state and the background drawable always change together, so a disabled button
     * also looks disabled.
     */
    private void setActionEnabled(boolean enabled) {
        int background = enabled ? R.drawable.normal_button_bg : R.drawable.disabled_button_bg;
        
        actionButton.setBackgroundResource(background);
        actionButton.setEnabled(enabled);
    }
    
    /**
     * The same button fetches prices in the first step and asks for confirmation in the second,
     * decided by whether the spinner is visible.
     */
    public void onMainActionClick(View sender) {
        if(isPriceListVisible()) {
            showConfirmDialog();
        } else {
            startRedeem();
        }
    }
    
    /**
     * Requires a selected price, which the enabled button guarantees, and embeds its formatted
     * point amount and money value in the message. This activity is passed as the dialog's
     * Listener with request code 0, and onPositiveButton answers it.
     */
    private void showConfirmDialog() {
        IS2BRewardPrice selectedPrice = getSelectedPrice();
        TwoButtonDialogFragment.newInstance(this, getString(R.string.is2b_confirm_title), getString(R.string.is2b_confirm_message,
                StringFormatter.formatNumber(selectedPrice.amount),
                StringFormatter.formatMoney(selectedPrice.value)), 0);
    }

    @Override
    public void onNegativeButton(int requestCode, Bundle extras) {
        super.onNegativeButton(requestCode, extras);
    }

    @Override
    public void onPositiveButton(int requestCode, Bundle extras) {
        // Confirmation sends the redeem request; the negative answer only delegates to the
        // superclass.
        super.onPositiveButton(requestCode, extras);
        
        redeemReward();
    }
    
    /**
     * Also reached from the phone field's keyboard action, so a fetch can restart while prices are
     * already shown.
     */
    final void startRedeem() {
        // only show the progress indicator
        showLoading();
        
        fetchPrices();
    }
    
    /**
     * The request uses the reward id and the current code; the result is handled on the main
     * thread in onPricesResponse.
     */
    private void fetchPrices() {
        executeTask(new AsyncTask<Void, Void, Response>() {

            private final String requestedCode = codeField.getText().toString();

            @Override
            protected Response doInBackground(Void... params) {
                return fetchPricesInBackground(params);
            }
            
            protected Response fetchPricesInBackground(Void... params) {
                GetIS2BRewardPricesRequest request = new GetIS2BRewardPricesRequest(reward.rewardId, getCodeValue());
                return request.execute();
            }

            @Override
            protected void onPostExecute(Response response) {
                if(!requestedCode.equals(codeField.getText().toString())) {
                    return;
                }
                onPricesFetched(response);
            }
            
            protected void onPricesFetched(Response response) {
                onPricesResponse(response);
            }
        });
    }
    
    /**
     * Sends the reward id, the code, the digits-only phone and the selected price value;
     * showProgress and hideProgress bracket the request, and onRedeemResponse handles the result.
     */
    private void redeemReward() {
        executeTask(new AsyncTask<Void, Void, Response>() {

            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected Response doInBackground(Void... params) {
                return redeemInBackground(params);
            }
            
            protected Response redeemInBackground(Void... params) {
                RedeemIS2BRewardRequest request = new RedeemIS2BRewardRequest(reward.rewardId,
                		getCodeValue(), 
                		getPhoneValue(),
                        getSelectedPrice().value);
                return request.execute();
            }

            @Override
            protected void onPostExecute(Response response) {
                onRedeemFinished(response);
            }
            
            protected void onRedeemFinished(Response response) {
                hideProgress();
                onRedeemResponse(response);
            }
        });
    }
    
    /**
     * Every task is passed to registerTask before it starts.
     */
    private void executeTask(AsyncTask<Void, Void, Response> task) {
        registerTask(task);
        task.execute();
    }
    
    /**
     * Status 200 stores the prices, rebuilds the labels and shows the spinner. Any other status
     * shows the server message, returns to the first step and clears both fields so the user
     * starts over.
     */
    private void onPricesResponse(Response response) {
        ResponseStatus status = response.getStatus();
        int statusCode = status.getStatusCode();
        switch(statusCode) {
            case 200: {
            	GetIS2BRewardPricesResponse realResponse = (GetIS2BRewardPricesResponse) response;
                setPrices(realResponse.prices);
                buildPriceLabels();
                showPrices();
            }
            break;
            
            default: {
                Snackbar.make(rootLayout, status.getDisplayMessage(), Snackbar.LENGTH_LONG).show();
                resetPriceState();
                clearInputs();
            }
            break;
        }
    }
    
    /**
     * Only status 200 leaves the screen: it stores the new balance and returns the user reward id
     * to the caller with RESULT_OK. Status 508 and all other statuses show the message and keep
     * the current inputs and prices, so the user can confirm again.
     */
    private void onRedeemResponse(Response response) {
        ResponseStatus status = response.getStatus();
        int statusCode = status.getStatusCode();
        switch(statusCode) {
            case 200: {
                // update point balance
                RedeemIS2BRewardResponse redeemResponse = (RedeemIS2BRewardResponse) response;
                PointsStore.setBalance(this, redeemResponse.balance);
                Intent data = new Intent();
                data.putExtra("userRewardId", redeemResponse.userRewardId);
                setResult(RESULT_OK, data);
                finish();
            }
            break;
            
            case 508: {
                Snackbar.make(rootLayout, status.getDisplayMessage(), Snackbar.LENGTH_LONG).show();
            }
            break;
            
            default: {
                Snackbar.make(rootLayout, status.getDisplayMessage(), Snackbar.LENGTH_LONG).show();
            }
            break;
        }
    }
    
    private void setPrices(IS2BRewardPrice[] prices) {
        this.prices = prices;
    }
    
    private IS2BRewardPrice[] getPrices() {
        return prices;
    }
    
    /**
     * Indexes prices directly, so the caller must pass a data position already checked against the
     * range.
     */
    private IS2BRewardPrice getPrice(int position) {
        return prices[position];
    }
    
    /**
     * Spinner positions are converted with the adapter's toDataPosition before prices are indexed;
     * a negative result, or one at or past the spinner count, gives null.
     */
    final IS2BRewardPrice getSelectedPrice() {
        int position = priceAdapter.toDataPosition(priceSpinner.getSelectedItemPosition());
        if(position < 0 || position >= priceSpinner.getCount()) {
            return null;
        }
        return getPrice(position);
    }
    
    /**
     * Labels line up one to one with prices, so data position i always refers to prices[i]. A
     * positive bonus picks the three-argument bonus string; otherwise the two-argument string is
     * used.
     */
    private void buildPriceLabels() {
        IS2BRewardPrice[] prices = getPrices();
        String[] labels = new String[prices.length];
        for(int i = 0; i < prices.length; i++) {
            IS2BRewardPrice price = prices[i];
            
            String strAmount = StringFormatter.formatNumber(price.amount);
            String strValue = StringFormatter.formatMoney(price.value);
            String strBonus = StringFormatter.formatMoney(price.bonus);
            String label = price.bonus > 0 ? 
                    getString(R.string.is2b_prices_bonus, strAmount, strValue, strBonus) :
                    getString(R.string.is2b_prices, strAmount, strValue);
            labels[i] = label;
        }
        
        priceAdapter.replaceItems(labels);

        // select the first item, which follows the hint row
        if(labels.length > 0) {
            priceSpinner.setSelection(1);
        }
    }
    
}
