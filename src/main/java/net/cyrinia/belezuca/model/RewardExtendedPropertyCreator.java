package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delegates to the RewardExtendedProperty parcel constructor. newArray only allocates, so each slot is null.
 */
final class RewardExtendedPropertyCreator implements Parcelable.Creator<RewardExtendedProperty> {

    @Override
    public RewardExtendedProperty createFromParcel(Parcel source) {
        return new RewardExtendedProperty(source);
    }

    @Override
    public RewardExtendedProperty[] newArray(int size) {
        return new RewardExtendedProperty[size];
    }
}
