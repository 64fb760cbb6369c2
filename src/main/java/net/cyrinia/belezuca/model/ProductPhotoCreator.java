package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delegates to the ProductPhoto parcel constructor. newArray only allocates, so each slot is null.
 */
final class ProductPhotoCreator implements Parcelable.Creator<ProductPhoto> {

    @Override
    public ProductPhoto createFromParcel(Parcel source) {
        return new ProductPhoto(source);
    }

    @Override
    public ProductPhoto[] newArray(int size) {
        return new ProductPhoto[size];
    }
}
