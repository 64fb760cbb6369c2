/*
 * Base reply type holding only a ResponseStatus. It can be passed between Android components as a
 * Parcelable or serialized, and Gson fills status from the JSON key of the same name.
 */
package net.cyrinia.belezuca.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Response implements Parcelable, Serializable {

    private ResponseStatus status;

    public Response() { }

    public Response(ResponseStatus status) {
        this.status = status;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    /* Parcelable implementation */

    protected Response(Parcel in) {
        // Reads the status exactly as writeToParcel writes it. It uses ResponseStatus's class
        // loader so that its CREATOR can be found.
        status = in.readParcelable(ResponseStatus.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The incoming flags are not forwarded; 0 is passed for the nested status.
        out.writeParcelable(status, 0);
    }

    public static final Parcelable.Creator<Response> CREATOR = new ResponseCreator();
}
