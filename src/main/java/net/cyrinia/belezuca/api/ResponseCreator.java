/*
 * Parcelable factory for Response, installed as Response.CREATOR. Each interface method delegates
 * to a public helper that does the work.
 */
package net.cyrinia.belezuca.api;

import android.os.Parcel;
import android.os.Parcelable;

final class ResponseCreator implements Parcelable.Creator<Response> {
    public Response createFromParcel(Parcel in) {
        // Goes through the protected Parcel constructor, which is reachable because both classes
        // share the package.
        return createResponse(in);
    }

    public Response createResponse(Parcel in) {
        return new Response(in);
    }

    public Response[] newArray(int size) {
        return newResponseArray(size);
    }

    public Response[] newResponseArray(int size) {
        return new Response[size];
    }
}
