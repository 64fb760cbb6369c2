package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Adapts Promotion to Parcelable.Creator. Each method forwards to a helper that calls the public
 * Parcel constructor or allocates an array of nulls.
 */
final class PromotionCreator implements Parcelable.Creator<Promotion> {

    @Override
    public Promotion createFromParcel(Parcel source) {
        return createPromotion(source);
    }

    @Override
    public Promotion[] newArray(int i) {
        return createPromotionArray(i);
    }

    public Promotion createPromotion(Parcel source) {
        return new Promotion(source);
    }

    public Promotion[] createPromotionArray(int size) {
        return new Promotion[size];
    }
}
