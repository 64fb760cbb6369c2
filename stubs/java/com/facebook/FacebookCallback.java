// Stand-in for the Facebook Android SDK 4.x: the result callback of sign-in and share dialogs.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
