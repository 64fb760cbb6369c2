package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lets Android rebuild NearestStore objects from a Parcel. Each overridden method defers to a
 * helper that either calls the package-private constructor or makes an array of the given size.
 */
final class NearestStoreCreator implements Parcelable.Creator<NearestStore> {

    @Override
    public NearestStore createFromParcel(Parcel source) {
        return createNearestStore(source);
    }

    @Override
    public NearestStore[] newArray(int i) {
        return createNearestStoreArray(i);
    }

    public NearestStore createNearestStore(Parcel source) {
        return new NearestStore(source);
    }

    public NearestStore[] createNearestStoreArray(int size) {
        return new NearestStore[size];
    }
}
