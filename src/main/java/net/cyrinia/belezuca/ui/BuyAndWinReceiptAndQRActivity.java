package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.InteractivityResponse;
import net.cyrinia.belezuca.data.HelpHintsStore;
import net.cyrinia.belezuca.model.Interactivity;
import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.ui.scan.client.CaptureActivity;
import net.cyrinia.belezuca.ui.utils.BuyAndWinRequestHelper;
import net.cyrinia.belezuca.ui.utils.BuyAndWinRequestHelper$Listener;
import net.cyrinia.belezuca.utils.AnalyticsUtils;
import net.cyrinia.belezuca.utils.FacebookEventsUtils;
import net.cyrinia.belezuca.utils.StringFormatter;

/**
 * Contains the header, body and button call actions for
 * buy & win in receipt/qr mode.
 */
public class BuyAndWinReceiptAndQRActivity extends BuyAndWinActivity {

    /**
     * Anchor view for the Snackbar shown when a scanned QR code lacks the expected prefix.
     */
    private FrameLayout frameLayout;
    /**
     * Helper for the most recent scanned code; null until the first valid scan and replaced on
     * each later one.
     */
    private BuyAndWinRequestHelper requestHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.buy_and_win_receipt_qrcode);

        frameLayout = (FrameLayout) findViewById(R.id.frame_layout);

        // These three read getBuyAndWinInput() and views of the layout just set, so they must run
        // after setContentView.
        updateAmountText();
        populateRows();
        updateActionLabel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The hint appears only in QR mode and only while HelpHintsStore has not recorded it as
        // shown. The same key is used to look up the hint's inflated layout.
        if ("QR".equals(getBuyAndWinInput().mMode) && !HelpHintsStore.isHintShown(this, "deal_buy_and_win_shown")) {
            showHelpHint(R.layout.merchant_help_hint_step_0, "deal_buy_and_win_shown");

            TextView textView = (TextView) getHintLayout("deal_buy_and_win_shown").findViewById(R.id.hint_text_view);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textView.getText());
            // Matches a run of digits followed by a period at the start of any line, such as the
            // 1. and 2. that number hint steps. MULTILINE lets ^ match after each newline, not
            // just at the start of the text.
            Pattern numbers = Pattern.compile("^\\d+\\.",Pattern.MULTILINE);
            Matcher matcher = numbers.matcher(textView.getText());
            // Numbers are drawn at 1.5 times the current text size in pixels; for example 20 px
            // becomes 30 px, rounded to the nearest integer by rint.
            int largeNumber  = (int)Math.rint(textView.getTextSize()*1.5f);
            while(matcher.find()){
                // Fresh span objects are made for each match, because setting the same span
                // instance again would move it instead of adding a second range.
                final StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                final AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(largeNumber);
                final int begin = matcher.start();
                final int end = matcher.end();
                spannableStringBuilder.setSpan(styleSpan,begin, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(absoluteSizeSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannableStringBuilder);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestHelper != null) {
            requestHelper.detach();
        }
    }

    /**
     * Builds the headline from the primary interactivity. The quantity is amount divided by value
     * as a double, so amount 5 and value 2.0 give 2.5. The plural form is picked by the truncated
     * integer (2), while the formatted text keeps the fraction.
     */
    private void updateAmountText() {
        Interactivity interactivity = findPrimaryInteractivity();
        double quantity = interactivity.amount/interactivity.value;
        String quantityFormatted = StringFormatter.formatNumber(quantity);

        Resources res = getResources();
        String s = res.getQuantityString(R.plurals.lance_e_concorra_chocolates, (int)quantity, quantityFormatted);
        String chocolates = res.getQuantityString(R.plurals.chocolates_du_uni, (int)quantity, quantityFormatted);

        SpannableString ss = new SpannableString(s);
        ForegroundColorSpan red = new ForegroundColorSpan(res.getColor(R.color.red));
        // The first occurrence of the second plural string inside the headline is found with
        // indexOf and colored red up to its end.
        int begin = s.indexOf(chocolates);
        int end = begin + chocolates.length();
        ss.setSpan(red, begin, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        TextView ganheText = (TextView) findViewById(R.id.ganhe_ou_concorra);
        ganheText.setText(ss);
    }

    /**
     * Fills two side-by-side columns with one row per secondary interactivity, in ascending value
     * order. The left column shows the value as currency and the right shows the reward count.
     * When there are none, the four headers and both containers are hidden instead.
     */
    private void populateRows() {
        if (getSecondaryInteractivities().length==0) {
            findViewById(R.id.header1_text_view).setVisibility(View.GONE);
            findViewById(R.id.header2_text_view).setVisibility(View.GONE);
            findViewById(R.id.header3_text_view).setVisibility(View.GONE);
            findViewById(R.id.header4_text_view).setVisibility(View.GONE);
            findViewById(R.id.venha_comprar_list_container).setVisibility(View.GONE);
            findViewById(R.id.chocolates_list_container).setVisibility(View.GONE);
            return;
        }

        LinearLayout innerValuesContainer = (LinearLayout) findViewById(R.id.venha_comprar_list_container);
        LinearLayout innerRaffleContainer = (LinearLayout) findViewById(R.id.chocolates_list_container);
        // Clears rows from any earlier call so they are not appended twice.
        innerValuesContainer.removeAllViews();
        innerRaffleContainer.removeAllViews();

        Resources res = getResources();
        String vcFont = getString(R.string.bw_venha_comprar_font);
        String rewardFont = getString(R.string.bw_chocolate_font);

        // Every row uses the dual_large_text size in pixels; large_text is applied only to the
        // reward words through a span.
        final float smallFontSize = res.getDimension(R.dimen.dual_large_text);
        final int boldFontSize = res.getDimensionPixelSize(R.dimen.large_text);

        for (Interactivity bw : getSecondaryInteractivities()) {
            TextView valueText = new TextView(this);
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallFontSize);
            valueText.setTextColor(res.getColor(android.R.color.white));
            valueText.setTypeface(Typeface.createFromAsset(getAssets(), vcFont));
            valueText.setText(StringFormatter.formatCurrency(bw.value));
            innerValuesContainer.addView(valueText);

            TextView rewardText = new TextView(this);
            rewardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallFontSize);
            rewardText.setTextColor(res.getColor(R.color.dark_gray));
            rewardText.setTypeface(Typeface.createFromAsset(getAssets(), rewardFont));

            int amount = bw.amount;
            String number = String.valueOf(amount);
            // The plural form and its formatted argument both come from amount; the bare number is
            // also prepended separately.
            String words = res.getQuantityString(R.plurals.chocolate, amount, amount);

            SpannableStringBuilder ssb = new SpannableStringBuilder(number).append(" ").append(words);

            // The span range covers only the words after the number and its space. For number 3
            // and a 10-character word, the text has length 12 and the range is 2 to 12. The number
            // therefore stays dark gray at the smaller size, while the words turn white at
            // large_text size.
            TextAppearanceSpan span = new TextAppearanceSpan(null, Typeface.NORMAL, boldFontSize, null, null);
            ssb.setSpan(span, ssb.length() - words.length(), ssb.length() - words.length() + words.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(res.getColor(android.R.color.white)), ssb.length() - words.length(), ssb.length() - words.length() + words.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            rewardText.setText(ssb);
            innerRaffleContainer.addView(rewardText);
        }
    }

    private void updateActionLabel() {
        // Any mode other than QR is treated as receipt mode, the same split used by
        // onActionButtonClick.
        int resId = "QR".equals(getBuyAndWinInput().mMode) ? R.string.escaneie_o_qr_code : R.string.tire_foto_da_nota_fiscal;
        final String label = getString(resId);
        TextView actionLabel = (TextView) findViewById(R.id.action_label);
        actionLabel.setText(label);
    }

    /**
     * Returns the first interactivity whose operatorId is 1, or null when none has it.
     */
    private Interactivity findPrimaryInteractivity() {
        for (Interactivity interactivity : getBuyAndWinInput().mBWs) {
            if (interactivity.operatorId == 1) {
                return interactivity;
            }
        }
        return null;
    }

    /**
     * Collects interactivities with operatorId 2 and returns them sorted by ascending value.
     * sortedCopy leaves the collected list as it is and keeps equal values in their original
     * order. Each call rebuilds the array from the input.
     */
    private Interactivity[] getSecondaryInteractivities() {
        List<Interactivity> interactivities = new ArrayList<Interactivity>(getBuyAndWinInput().mBWs.length);
        for (Interactivity bw : getBuyAndWinInput().mBWs) {
            if (bw.operatorId == 2) {
                interactivities.add(bw);
            }
        }
        List<Interactivity> sorted = Ordering.natural().onResultOf(new Function<Interactivity, Double>() {
            public Double apply(final Interactivity bw) {
                return bw.value;
            }
        }).sortedCopy(interactivities);
        return sorted.toArray(new Interactivity[sorted.size()]);
    }

    public void onActionButtonClick(View v) {
        if ("QR".equals(getBuyAndWinInput().mMode)) {
            startQrScan();
        } else {
            startReceiptCapture();
        }
    }

    private void startQrScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // Limits the scanner to QR codes; its result returns to onActivityResult under request
        // code 666.
        intent.putExtra("SCAN_FORMATS", BarcodeFormat.QR_CODE.name());
        startActivityForResult(intent, 666);
    }

    private void startReceiptCapture() {
        // The receipt tutorial comes first while the user preference asks for it; otherwise
        // capture opens directly. In both cases an OK result under request code 667 finishes this
        // screen.
        Intent startIntent = UserPreferences.isShowReceiptTutorial(this)
                ? ReceiptTutorialActivity.createIntent(this, getBuyAndWinInput(), false)
                : CaptureReceiptActivity.createIntent(this, getBuyAndWinInput());
        startActivityForResult(startIntent, 667);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shared result-code handling runs for every request before the request-specific
        // branch.
        handleActivityResultCode(resultCode);

        switch (requestCode) {
            case 666:
                if (resultCode == RESULT_OK) {
                    // decode the results
                    final String result = data.getStringExtra("SCAN_RESULT");
                    if (result.toLowerCase().startsWith("buyandwin://")) {
                        if (requestHelper != null) {
                            // A previous helper is destroyed before the field is overwritten, so
                            // only one helper is held at a time.
                            requestHelper.destroy();
                        }
                        String code = result.substring("buyandwin://".length());
                        requestHelper = new BuyAndWinRequestHelper(this, code, new BuyAndWinRequestHelper$Listener() {
                            @Override
                            public void onResult(InteractivityResponse response) {
                                AnalyticsUtils.trackItemEvent(BuyAndWinReceiptAndQRActivity.this,
                                        getBuyAndWinInput().mStoreGroupName,
                                        getBuyAndWinInput().mStoreName,
                                        getBuyAndWinInput().mStoreGroupId,
                                        getBuyAndWinInput().mStoreId,
                                        response.amount);

                                FacebookEventsUtils.logPurchase(BuyAndWinReceiptAndQRActivity.this,
                                        getBuyAndWinInput().mStoreId,
                                        getBuyAndWinInput().mStoreName,
                                        response.amount);
                            }
                        });
                        requestHelper.execute();
                    } else {
                        Snackbar.make(frameLayout, R.string.qrcode_nao_lido, Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            case 667:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
