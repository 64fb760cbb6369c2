package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delegates to the Book parcel constructor. newArray only allocates, so each slot is null.
 */
final class BookCreator implements Parcelable.Creator<Book> {

    @Override
    public Book createFromParcel(Parcel source) {
        return new Book(source);
    }

    @Override
    public Book[] newArray(int size) {
        return new Book[size];
    }
}
