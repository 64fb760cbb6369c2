package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for NearbyStore. createFromParcel goes through createNearbyStore to the
 * public Parcel constructor, and newArray returns an array filled with nulls.
 */
final class NearbyStoreCreator implements Parcelable.Creator<NearbyStore> {

    @Override
    public NearbyStore createFromParcel(Parcel source) {
        return createNearbyStore(source);
    }

    @Override
    public NearbyStore[] newArray(int i) {
        return createNearbyStoreArray(i);
    }

    public NearbyStore createNearbyStore(Parcel source) {
        return new NearbyStore(source);
    }

    public NearbyStore[] createNearbyStoreArray(int size) {
        return new NearbyStore[size];
    }
}
