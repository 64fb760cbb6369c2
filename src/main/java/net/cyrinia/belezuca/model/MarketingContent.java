/*
 * Groups a featured book with two product lists and their counts, so they can be sent as a single
 * Parcel. writeToParcel and the Parcel constructor process the six fields in the same order, and
 * MarketingContentCreator is the CREATOR that invokes the constructor.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MarketingContent implements Parcelable {

    public Book spotlightBook;

    public long bookCount;

    public Product[] latestProducts;

    public long latestProductsCount;

    public Product[] likedProducts;

    public long likedProductsCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the object's class name before its contents, or a null marker,
        // so reading it back needs a class loader that can find Book.
        dest.writeParcelable(spotlightBook, 0);
        dest.writeLong(bookCount);
        dest.writeTypedArray(latestProducts, 0);
        dest.writeLong(latestProductsCount);
        dest.writeTypedArray(likedProducts, 0);
        dest.writeLong(likedProductsCount);
    }


    public static final Parcelable.Creator<MarketingContent> CREATOR = new MarketingContentCreator();

    /**
     * The order of reads must match writeToParcel exactly. Both product arrays are rebuilt through
     * Product.CREATOR.
     */
    MarketingContent(Parcel in) {
        spotlightBook = in.readParcelable(Book.class.getClassLoader());
        bookCount = in.readLong();
        latestProducts = in.createTypedArray(Product.CREATOR);
        latestProductsCount = in.readLong();
        likedProducts = in.createTypedArray(Product.CREATOR);
        likedProductsCount = in.readLong();
    }
}
