package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delegates to the DealImage parcel constructor. newArray only allocates, so each slot is null.
 */
final class DealImageCreator implements Parcelable.Creator<DealImage> {

    @Override
    public DealImage createFromParcel(Parcel source) {
        return new DealImage(source);
    }

    @Override
    public DealImage[] newArray(int size) {
        return new DealImage[size];
    }
}
