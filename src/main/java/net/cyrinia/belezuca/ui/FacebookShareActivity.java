/*
 * Lets the user share a Reward to Facebook as a link post and, once the share succeeds, records it
 * locally and reports it to the server. The Share button builds the link content and opens the
 * ShareDialog, and the SDK reports the outcome through callbackManager, which onActivityResult
 * feeds. On success a share row is inserted for userRewardId, its new id goes to a background
 * ShareRewardRedemptionRequest, and handleShareResponse then either shows the points screen or
 * ends this screen with a result. The callback is registered in onCreate, before any dialog can be
 * shown, so that a success is never missed.
 */
package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.InteractivityResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.ShareRewardRedemptionRequest;
import net.cyrinia.belezuca.data.utils.RewardRedemptionSharesHelper;
import net.cyrinia.belezuca.data.utils.RewardRedemptionSharesHelper$InsertionCallback;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.model.RewardImage;
import net.cyrinia.belezuca.utils.AnalyticsUtils;
import net.cyrinia.belezuca.utils.SyncHelper;

public class FacebookShareActivity extends BaseActivity {
    private Reward reward;
    long userRewardId;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_facebook_share);

        reward = getIntent().getParcelableExtra("reward");
        // Both values come from the launching intent; a missing id reads as 0 and is later sent to
        // the server as it is.
        userRewardId = getIntent().getLongExtra("user reward id", 0L);

        // The SDK must be initialised before the CallbackManager and ShareDialog below are
        // created.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        // Only onSuccess acts; a cancel or an error does nothing, so the screen stays open and the
        // user can share again or cancel.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                onShareResult(result);
            }

            public void onShareResult(Sharer.Result result) {
                onShareSucceeded();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook SDK first, so the registered share callback fires; the
        // switch then handles results from screens this activity started itself.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 2 is the one passed to PoppingPointsActivity after a 200 reply, so
            // coming back from the points screen ends this screen with RESULT_OK.
            case 2:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * The reward title is used as the post title and is also put into the description format
     * string; the link comes from a string resource and the image from getShareImageUrl. If
     * canShow reports that link content cannot be shown, nothing happens.
     */
    final void showShareDialog() {
        String title = reward.title;
        String description = getString(R.string.facebook_share_link_description_format, title);
        String contentUrl = getString(R.string.facebook_share_link);
        String imageUrl = getShareImageUrl();

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(contentUrl))
                .setImageUrl(Uri.parse(imageUrl))
                .build();

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(content);
        }
    }

    /** call back when success to share to facebook */
     final void onShareSucceeded() {
        insertRewardRedemptionShare();
    }

    private void insertRewardRedemptionShare() {
        // The share row is inserted asynchronously, and the server request starts only once the
        // row exists, using the new row id.
        RewardRedemptionSharesHelper.insertShareAsync(userRewardId, new RewardRedemptionSharesHelper$InsertionCallback() {
            @Override
            public void onInserted(long userRedemptionShareId) {
                startShareTask(userRedemptionShareId);
            }
        });
    }

    /**
     * insertedId is kept for handleShareResponse, while the request itself is built from the
     * activity's userRewardId field, which the local of the same name shadows inside this method.
     */
    private void startShareTask(long insertedId) {
        final long userRewardId = insertedId;

        AsyncTask<Void, Void, Response> t = new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {return doShareRequest(params);}
            @Override
            protected void onPostExecute(Response response) {handleResponse(response);}

            /** 实质性的网络请求环节：向服务器发分享请求*/
            protected Response doShareRequest(Void... params) {
                ShareRewardRedemptionRequest r = new ShareRewardRedemptionRequest(FacebookShareActivity.this.userRewardId);
                return r.execute();
            }

            /** 在startShareTask的网络请求结束之后执行*/
            protected void handleResponse(Response response){
                hideProgress();
                handleShareResponse(response, userRewardId);
            }
        };

        registerTask(t);

        t.execute();
    }

    /**
     * The status code picks the outcome. Example: a 200 reply deletes the local share row, shows
     * PoppingPointsActivity with the reply's amount and balance under request code 2 and logs a
     * store event, leaving this screen open until onActivityResult; a 201 or -3 reply sets
     * shareFailed and falls into the default branch.
     */
    private void handleShareResponse(Response response, long insertedId) {
        final long userRedemptionShareId = insertedId;
        boolean shareFailed = false;

        switch (response.getStatus().getStatusCode()) {

            case 200:
                RewardRedemptionSharesHelper.deleteShareAsync(userRedemptionShareId);
                // now, pop the points
                InteractivityResponse r = (InteractivityResponse) response;
                // A 200 reply is taken to be an InteractivityResponse that carries the amount and
                // balance.
                PoppingPointsActivity.startForResult(this, r.amount, r.balance, 2);

                AnalyticsUtils
                        .trackStoreEvent(FacebookShareActivity.this,
                                reward.legalEntityName,
                                reward.title,
                                reward.rewardId, r.amount);

                break;

            case -3:
            case 201:
                shareFailed = true;
                // falls through
            default:
                // Every non-200 code ends here: the share row is kept, a sync is started, and the
                // screen closes with RESULT_OK. The "share failed" flag is true only for -3 and
                // 201.
                SyncHelper.startSyncService();
                Intent data = new Intent();
                data.putExtra("share failed", shareFailed);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * Falls back to the app logo string when there are no images. Example: images of type 2 ("a"),
     * type 3 (empty) and type 2 ("b") give "b", because the empty url is skipped and the last
     * non-empty one wins; a type-1 image with a url wins at once and ends the loop.
     */
    private String getShareImageUrl() {

        // It is required to have an image when shared to facebook.
        String imageUrl = getString(R.string.app_logo);

        if (reward.images == null || reward.images.length == 0) {
            return imageUrl;
        }

        for (RewardImage image : reward.images) {
            if (TextUtils.isEmpty(image.url)) {
                continue;
            }

            // prefer the image of type 1
            if (image.typeId == 1L) {
                imageUrl = image.url;
                break;

                // otherwise, prefer the last non-empty image over the app logo
            } else {
                imageUrl = image.url;
            }
        }

        return imageUrl;
    }
}
