package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of a store; typeId 1 is shown as an action link picture.
 */
public class StoreImage implements Parcelable {

    public static final Parcelable.Creator<StoreImage> CREATOR = new StoreImageCreator();

    public String url;
    public long typeId;

    /**
     * Reads in the order writeToParcel writes.
     */
    public StoreImage(Parcel parcel) {
        url = parcel.readString();
        typeId = parcel.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeLong(typeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
