// Stand-in for the Facebook Android SDK 4.x app request dialog (Facebook's friend picker can't be
// shown here): the request goes to the friends of the signed-in local test identity (the only
// identity the stand-in sign-in knows), answering the registered callback's onSuccess with their ids on the main thread;
// with no one signed in it answers onError.
package com.facebook.share.widget;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class GameRequestDialog {
    /** Facebook user ids of the local test identity's friends. */
    public static final List<String> TEST_FRIEND_IDS = Collections.unmodifiableList(
            Arrays.asList("100000000000002", "100000000000003"));

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(final GameRequestContent content) {
        final FacebookCallback<Result> target = callback;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token == null) {
                    target.onError(new FacebookException("not signed in to Facebook"));
                } else {
                    target.onSuccess(new Result(token.getUserId() + "-" + content.hashCode(), TEST_FRIEND_IDS));
                }
            }
        });
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
