package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delegates to the Size parcel constructor. newArray only allocates, so each slot is null.
 */
final class SizeCreator implements Parcelable.Creator<Size> {

    @Override
    public Size createFromParcel(Parcel source) {
        return new Size(source);
    }

    @Override
    public Size[] newArray(int size) {
        return new Size[size];
    }
}
