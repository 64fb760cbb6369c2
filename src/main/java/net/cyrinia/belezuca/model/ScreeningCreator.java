package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator behind Screening.CREATOR: createFromParcel passes the parcel to the Screening
 * Parcel constructor, and newArray returns an empty Screening array of the requested size.
 */
final class ScreeningCreator implements Parcelable.Creator<Screening> {

    @Override
    public Screening createFromParcel(android.os.Parcel source) {
        return createScreening(source);
    }

    @Override
    public Screening[] newArray(int size) {
        return createScreeningArray(size);
    }

    public Screening createScreening(Parcel parcel) {
        return new Screening(parcel);
    }

    public Screening[] createScreeningArray(int size) {
        return new Screening[size];
    }

}
