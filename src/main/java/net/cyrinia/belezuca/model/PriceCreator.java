package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delegates to the Price parcel constructor. newArray only allocates, so each slot is null.
 */
final class PriceCreator implements Parcelable.Creator<Price> {

    @Override
    public Price createFromParcel(Parcel source) {
        return new Price(source);
    }

    @Override
    public Price[] newArray(int size) {
        return new Price[size];
    }
}
