package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Adapts Product to Parcelable.Creator. Both methods delegate to named helpers that call the
 * package-private constructor or allocate an array.
 */
final class ProductCreator implements Parcelable.Creator<Product> {

    @Override
    public Product createFromParcel(Parcel source) {
        return createProduct(source);
    }

    @Override
    public Product[] newArray(int i) {
        return createProductArray(i);
    }

    public Product createProduct(Parcel source) {
        return new Product(source);
    }

    public Product[] createProductArray(int size) {
        return new Product[size];
    }
}
