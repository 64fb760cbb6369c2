/*
 * Parcelable factory for ResponseStatus, installed as its CREATOR. createFromParcel and newArray
 * delegate to public helpers.
 */
package net.cyrinia.belezuca.api;

import android.os.Parcel;
import android.os.Parcelable;

final class ResponseStatusCreator implements Parcelable.Creator<ResponseStatus> {
    public ResponseStatus createFromParcel(Parcel in) {
        return createResponseStatus(in);
    }

    public ResponseStatus createResponseStatus(Parcel in) {
        // Uses the package-private Parcel constructor, which is reachable because this class lives
        // in the same package.
        return new ResponseStatus(in);
    }

    public ResponseStatus[] newArray(int size) {
        return newResponseStatusArray(size);
    }

    public ResponseStatus[] newResponseStatusArray(int size) {
        return new ResponseStatus[size];
    }
}
