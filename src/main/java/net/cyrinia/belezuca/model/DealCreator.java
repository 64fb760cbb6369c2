package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delegates to the Deal parcel constructor. newArray only allocates, so each slot is null.
 */
final class DealCreator implements Parcelable.Creator<Deal> {

    @Override
    public Deal createFromParcel(Parcel source) {
        return new Deal(source);
    }

    @Override
    public Deal[] newArray(int size) {
        return new Deal[size];
    }
}
