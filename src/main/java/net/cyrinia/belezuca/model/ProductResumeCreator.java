package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for ProductResume. createFromParcel reaches the package-private Parcel
 * constructor through createProductResume, and newArray returns a null-filled array.
 */
final class ProductResumeCreator implements Parcelable.Creator<ProductResume> {

    @Override
    public ProductResume createFromParcel(Parcel source) {
        return createProductResume(source);
    }

    @Override
    public ProductResume[] newArray(int i) {
        return createProductResumeArray(i);
    }

    public ProductResume createProductResume(Parcel source) {
        return new ProductResume(source);
    }

    public ProductResume[] createProductResumeArray(int size) {
        return new ProductResume[size];
    }
}
