package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delegates to the Film parcel constructor. newArray only allocates, so each slot is null.
 */
final class FilmCreator implements Parcelable.Creator<Film> {

    @Override
    public Film createFromParcel(Parcel source) {
        return new Film(source);
    }

    @Override
    public Film[] newArray(int size) {
        return new Film[size];
    }
}
