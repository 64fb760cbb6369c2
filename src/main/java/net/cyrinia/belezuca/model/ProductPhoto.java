/*
 * Wraps a single product photo URL so it can be passed in a Parcel. writeToParcel and the parcel
 * constructor each handle just this one string.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo of a product.
 */
public class ProductPhoto implements Parcelable {

    public static final Parcelable.Creator<ProductPhoto> CREATOR = new ProductPhotoCreator();

    public String url;

    /**
     * Reads in the order writeToParcel writes.
     */
    public ProductPhoto(Parcel parcel) {
        url = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
