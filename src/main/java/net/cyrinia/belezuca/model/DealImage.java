package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A picture of a deal; type names its use, e.g. "Banner".
 */
public class DealImage implements Parcelable, Serializable {

    public static final Parcelable.Creator<DealImage> CREATOR = new DealImageCreator();

    public String imageUrl;
    public String type;

    /**
     * Reads in the order writeToParcel writes.
     */
    public DealImage(Parcel parcel) {
        imageUrl = parcel.readString();
        type = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
