package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator behind StoreGeofence.CREATOR: createFromParcel passes the parcel to the
 * StoreGeofence Parcel constructor, and newArray returns an empty array of the requested size,
 * with no elements filled in.
 */
final class StoreGeofenceCreator implements Parcelable.Creator<StoreGeofence> {

    @Override
    public StoreGeofence createFromParcel(Parcel source) {
        return createStoreGeofence(source);
    }

    @Override
    public StoreGeofence[] newArray(int size) {
        return createStoreGeofenceArray(size);
    }

    public StoreGeofence createStoreGeofence(Parcel parcel) {
        return new StoreGeofence(parcel);
    }

    public StoreGeofence[] createStoreGeofenceArray(int size) {
        return new StoreGeofence[size];
    }

}
