package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delegates to the Interactivity parcel constructor. newArray only allocates, so each slot is null.
 */
final class InteractivityCreator implements Parcelable.Creator<Interactivity> {

    @Override
    public Interactivity createFromParcel(Parcel source) {
        return new Interactivity(source);
    }

    @Override
    public Interactivity[] newArray(int size) {
        return new Interactivity[size];
    }
}
