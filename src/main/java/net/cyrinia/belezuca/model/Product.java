/*
 * Holds a product's id, name, picture and like state for sending as a Parcel. Product arrays in
 * MarketingContent are rebuilt through this class's CREATOR. writeToParcel and the Parcel
 * constructor keep the same five-field order.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable {

    public long productId;

    public String name;

    public String pictureUrl;

    public long likes;

    public boolean liked;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(productId);
        dest.writeString(name);
        dest.writeString(pictureUrl);
        dest.writeLong(likes);
        dest.writeInt(liked ? 1 : 0);
    }

    public static final Parcelable.Creator<Product> CREATOR = new ProductCreator();

    /**
     * Reads fields in writeToParcel's order.
     */
    Product(Parcel in) {
        productId = in.readLong();
        name = in.readString();
        pictureUrl = in.readString();
        likes = in.readLong();
        // Only a stored value of 1 restores as true.
        liked = in.readInt() == 1;
    }
}
