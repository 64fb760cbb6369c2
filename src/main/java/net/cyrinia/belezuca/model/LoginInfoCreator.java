/*
 * Rebuilds a LoginInfo from a Parcel, or allocates an empty LoginInfo array, on behalf of
 * Android's Parcelable machinery. The public helpers just call the package-private constructor or
 * create the array.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

final class LoginInfoCreator implements Parcelable.Creator<LoginInfo> {

    @Override
    public LoginInfo createFromParcel(Parcel source) {
        return createLoginInfo(source);
    }

    @Override
    public LoginInfo[] newArray(int i) {
        return createLoginInfoArray(i);
    }

    public LoginInfo createLoginInfo(Parcel source) {
        return new LoginInfo(source);
    }

    public LoginInfo[] createLoginInfoArray(int size) {
        // Every slot in the returned array starts out null.
        return new LoginInfo[size];
    }
}
