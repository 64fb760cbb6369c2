// Stand-in for the Facebook Android SDK 4.x: the token of the signed-in identity. The stand-in
// sign-in (LoginButton) sets a local test identity as current; LoginManager.logOut clears it.
package com.facebook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Current token sits in a static field; the Facebook SDK also caches it across restarts,
 * broadcasts changes and parcels more than token and user id.
 */
public final class AccessToken implements Parcelable {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(userId);
    }

    public static final Parcelable.Creator<AccessToken> CREATOR = new Parcelable.Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(Parcel source) {
            String token = source.readString();
            String userId = source.readString();
            return new AccessToken(token, userId);
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };
}
