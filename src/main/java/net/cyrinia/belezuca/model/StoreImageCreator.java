package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delegates to the StoreImage parcel constructor. newArray only allocates, so each slot is null.
 */
final class StoreImageCreator implements Parcelable.Creator<StoreImage> {

    @Override
    public StoreImage createFromParcel(Parcel source) {
        return new StoreImage(source);
    }

    @Override
    public StoreImage[] newArray(int size) {
        return new StoreImage[size];
    }
}
