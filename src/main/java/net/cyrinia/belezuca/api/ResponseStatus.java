/*
 * Status attached to every reply: a code, a message, and a title and message meant for display. It
 * crosses component boundaries as a Parcelable, so the field order written must match the order
 * read back. It is also Serializable.
 */
package net.cyrinia.belezuca.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Represents the Transaction Status returned by a request.
 */
public class ResponseStatus implements Parcelable, Serializable {

    /**
     * Filled from the server's reply. The two-argument constructor sets only the code and message,
     * leaving both display fields null.
     */
    private int statusCode;
    private String statusMessage;
    private String displayTitle;
    private String displayMessage;

    public ResponseStatus() {}

    public ResponseStatus(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    /**
     * @return the status code returned from the server.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @return the HTTP status message returned from the server.
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    /**
     * displayMessage is the only field with a setter, so it alone can be replaced after the status
     * is built.
     */
    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    /* DISPLAY METHODS */

    @Override
    public String toString() {
        // Builds a multi-line text with one field per line, and prints null for unset fields.
        return "statusCode: " + statusCode +
                "\nstatusMessage: " + statusMessage +
                "\ndisplayTitle" + displayTitle +
                "\ndisplayMessage" + displayMessage;
    }

    /* Parcelable implementation */

    ResponseStatus(Parcel in) {
        // The read order, an int and then three strings, must mirror writeToParcel. Swapping two
        // of the strings on one side would silently exchange their values.
        statusCode = in.readInt();
        statusMessage = in.readString();
        displayTitle = in.readString();
        displayMessage = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // writeString accepts null, so unset display fields survive the round trip as null.
        out.writeInt(statusCode);
        out.writeString(statusMessage);
        out.writeString(displayTitle);
        out.writeString(displayMessage);
    }

    public static final Parcelable.Creator<ResponseStatus> CREATOR = new ResponseStatusCreator();
}
