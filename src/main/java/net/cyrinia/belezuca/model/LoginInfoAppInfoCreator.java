/*
 * Bridges Android's Parcelable.Creator interface to LoginInfo.AppInfo. createFromParcel and
 * newArray each delegate to a named helper, which calls the package-private Parcel constructor or
 * allocates an array.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

final class LoginInfoAppInfoCreator implements Parcelable.Creator<LoginInfo.AppInfo> {

    @Override
    public LoginInfo.AppInfo createFromParcel(Parcel source) {
        // LoginInfo.createTypedArray calls this once for each non-null array element.
        return createLoginInfoAppInfo(source);
    }

    @Override
    public LoginInfo.AppInfo[] newArray(int i) {
        return createLoginInfoAppInfoArray(i);
    }

    public LoginInfo.AppInfo createLoginInfoAppInfo(Parcel source) {
        return new LoginInfo.AppInfo(source);
    }

    public LoginInfo.AppInfo[] createLoginInfoAppInfoArray(int size) {
        // Returns an array of the requested size with every slot null.
        return new LoginInfo.AppInfo[size];
    }
}
