/*
 * Holds one book with its like count and view state, and moves it as a Parcelable that BookCreator
 * rebuilds through the parcel constructor.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book (a themed page of products). real is its title; aspirational and functional are its
 * subtitles.
 */
public class Book implements Parcelable {

    public static final Parcelable.Creator<Book> CREATOR = new BookCreator();

    public long bookId;
    public String real;
    public String aspirational;
    public String functional;
    public String bookLogoUrl;
    public String pictureUrl;
    public boolean liked;
    public long likes;
    public boolean hasBeenViewed;

    /**
     * Reads in the order writeToParcel writes.
     */
    public Book(Parcel parcel) {
        // Reads field for field in the order and types writeToParcel writes.
        bookId = parcel.readLong();
        real = parcel.readString();
        aspirational = parcel.readString();
        functional = parcel.readString();
        bookLogoUrl = parcel.readString();
        pictureUrl = parcel.readString();
        // Booleans travel as ints: 1 reads back as true and anything else as false, matching the 1
        // or 0 written below.
        liked = parcel.readInt() == 1;
        likes = parcel.readLong();
        hasBeenViewed = parcel.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(bookId);
        dest.writeString(real);
        dest.writeString(aspirational);
        dest.writeString(functional);
        dest.writeString(bookLogoUrl);
        dest.writeString(pictureUrl);
        // The ints written for the two flags must stay in step with the reads in the parcel
        // constructor.
        dest.writeInt(liked ? 1 : 0);
        dest.writeLong(likes);
        dest.writeInt(hasBeenViewed ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
