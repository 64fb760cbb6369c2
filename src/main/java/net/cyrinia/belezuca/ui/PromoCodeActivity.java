/*
 * Lets the user enter a promo code, sends it to the server through a RequestLoader and shows what
 * it earned: points, or a reward voucher with image, title and instructions. The Enter key,
 * okOnButtonClick and the retry button all end in submitCode, which restarts loader 0.
 * onCreateLoader builds the request from the code field rather than the text box, so code must be
 * set before submitCode runs. The result reaches handleResponse, which branches on the status
 * code. The fields code and rewardRedeemed are kept across recreation through the saved-instance
 * bundle, and rewardRedeemed decides whether leaving by Back reports a reward.
 */
package net.cyrinia.belezuca.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.PromoCodeRequest;
import net.cyrinia.belezuca.api.PromoCodeResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.ResponseStatus;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.RewardImage;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.utils.AnalyticsUtils;
import net.cyrinia.belezuca.utils.FacebookEventsUtils;
import net.cyrinia.belezuca.utils.LoggingHelper;

/**
 * Activity em que a usuária insere um código promocional.
 */
public class PromoCodeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Response> {

    /**
     * Last submitted or restored code. onCreateLoader reads this value, not the EditText, so the
     * text only counts once it has been copied here.
     */
    String code;

    EditText codeInput;

    /**
     * Set when a reward voucher is displayed. While it is true, Back returns RESULT_OK with the
     * reward extra.
     */
    private boolean rewardRedeemed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code);

        // Restored before the views are filled, so after recreation the input shows the previously
        // submitted code.
        if(savedInstanceState != null){
            code = savedInstanceState.getString("code");
            rewardRedeemed = savedInstanceState.getBoolean("rewardRedeemed");
        }

        getSupportActionBar().setIcon((Drawable)null);
        getSupportActionBar().setTitle(null);

        codeInput = (EditText) findViewById(R.id.code);
        if(code != null){
            codeInput.setText(code);
        }
        // Only the key-down of Enter submits. Returning true consumes that event so the field does
        // not handle it too, while every other key falls through to the default handling.
        codeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    code = codeInput.getText().toString();
                    submitCode();
                    return true;
                }
                return false;
            }
        });

        // Closes with the same RESULT_OK and reward=true extra that onBackPressed sends once
        // rewardRedeemed is set.
        findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("reward", true);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });

        // Hidden again before resubmitting, since handleResponse shows it only for status -3. It
        // resends the stored code, not whatever is now typed in the field.
        final View retryBt = findViewById(R.id.retry);
        retryBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryBt.setVisibility(View.GONE);
                submitCode();
            }
        });
    }

    /**
     * Copies the field into code before submitting, because onCreateLoader takes the value from
     * that field.
     */
    public void okOnButtonClick(View v) {
        // close soft keyboard
        code = codeInput.getText().toString();
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        submitCode();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written only when non-null. On restore getString then yields null, and the input is left
        // as inflated.
        if(code != null) {
            outState.putString("code", code);
        }

        outState.putBoolean("rewardRedeemed", rewardRedeemed);
    }

    /**
     * Faz o {@link RequestLoader} ser executado.
     */
    final void submitCode() {
        // Progress is shown here and hidden at the top of handleResponse, so every outcome clears
        // it.
        showProgress();
        LoaderManager m = getSupportLoaderManager();
        // restartLoader discards any previous loader 0 and calls onCreateLoader again, so each
        // submit sends the current code instead of reusing an earlier result.
        m.restartLoader(0, null, PromoCodeActivity.this);
    }

    /**
     * Serve para fazer o carregamento da utilização do código do usuário, que deverá funcionar
     * em uma thread de fundo.
     */
    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        // The request takes code at creation, so later edits do not change a running request.
        PromoCodeRequest r = new PromoCodeRequest(code);
        RequestLoader loader = new RequestLoader(this, r);

        return loader;
    }

    /**
     * Chamado quando o carregador termina de obter a resposta do servidor.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader<Response> responseLoader, Response data) {
        handleResponse(responseLoader, data);
    }

    /**
     * No loader data is held by this activity, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Response> loader) {

    }

    /**
     * Status -3 shows the retry button, 200 shows points or a reward, and anything else shows the
     * status display message in a Snackbar. The cast to PromoCodeResponse happens only in the 200
     * branch.
     */
    public void handleResponse(Loader<Response> responseLoader, Response response){
        View llRewardVoucher;

        hideProgress();
        final ResponseStatus status = response.getStatus();
        switch (status.getStatusCode()) {
            case -3:
                // permite tentar novamente
                findViewById(R.id.retry).setVisibility(View.VISIBLE);
                break;
            case 200: {
                PromoCodeResponse r = (PromoCodeResponse) response;
                // Points win. A response with amount > 0 and a reward shows only the points and
                // leaves rewardRedeemed false.
                if (r.amount > 0) {
                    // The third argument equals the request code matched in onActivityResult,
                    // where a result for it finishes this activity with RESULT_OK.
                    showPointsEarned(r.amount, r.balance, 8784);
                    AnalyticsUtils.trackNullableValue(this, this.code, r.amount);

                    // registra uso do código promocional
                    FacebookEventsUtils.logAchievementUnlocked(this, code);
                } else if (r.reward != null) {
                    // esconde o campo de inserção do código e mostra a recompensa
                    rewardRedeemed = true;
                    View llCode;
                    // The code input is hidden and the voucher block shown in its place.
                    llCode = findViewById(R.id.code);
                    llCode.setVisibility(View.GONE);
                    llRewardVoucher = findViewById(R.id.reward_voucher_block);
                    llRewardVoucher.setVisibility(View.VISIBLE);

                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.rewardImageLoading);

                    ImageView rewardImage = (ImageView) findViewById(R.id.rewardImage);
                    // Uses the image with typeId 1. findImageByType returns null when none
                    // matches, in which case a null url is passed to the loader.
                    RewardImage thumbImage = findImageByType(r.reward.images);
                    String rewardThumb = thumbImage != null ? thumbImage.url : null;
                    // The image container, title and instructions become visible from both the
                    // success and the failure callback. They therefore appear even when the image
                    // cannot be loaded, while start and cancel change nothing.
                    new ImageLoaderWrapper()
                            .setProgressBar(progressBar)
                            .displayImageWithListener(rewardThumb, rewardImage, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    showRewardViews();
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    showRewardViews();
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });

                    String rewardTitle = r.reward.title;
                    TextView tvTitle = (TextView) findViewById(R.id.rewardTitle);
                    tvTitle.setText(rewardTitle);

                    String instructions = r.reward.instructions;
                    TextView tvInstructions = (TextView) findViewById(R.id.rewardInstructions);
                    tvInstructions.setText(instructions);

                    // Tracked with a null value, unlike the points branch, which passes the
                    // amount.
                    AnalyticsUtils.trackNullableValue(this, this.code, null);

                    // registra uso do código promocional
                    FacebookEventsUtils.logAchievementUnlocked(this, code);
                } else {
                    // Algo deu muito errado no servidor
                    LoggingHelper.logError("PromoCodeActivity", "unexpected server response; no points or rewards", getClass());
                }
                break;
            }
            default: {
                // The cast requires R.id.container in this layout to be a FrameLayout.
                Snackbar.make((FrameLayout) findViewById(R.id.container), status.getDisplayMessage(), Snackbar.LENGTH_LONG).show();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Only this request code is handled. RESULT_OK is set whatever resultCode came back,
            // and results for other codes leave the activity open.
            case 8784: {
                setResult(Activity.RESULT_OK);
                finish();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without a redeemed reward, Back keeps whatever result was set before, or the default
        // RESULT_CANCELED if none was.
        if(rewardRedeemed) {
            Intent data = new Intent();
            data.putExtra("reward", true);
            setResult(Activity.RESULT_OK, data);
        }

        super.onBackPressed();
    }

    /**
     * Returns the first match in array order, so for typeIds [2, 1, 1] it returns the second
     * element.
     */
    private RewardImage findImageByType(RewardImage[] images) {
        for (RewardImage img : images) {
            if (img.typeId == 1) {
                return img;
            }
        }

        return null;
    }

    /**
     * Called from the image listener when loading completes or fails.
     */
    final void showRewardViews() {
        findViewById(R.id.rewardImageContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.rewardTitle).setVisibility(View.VISIBLE);
        findViewById(R.id.rewardInstructions).setVisibility(View.VISIBLE);
    }
}
