/*
 * Describes a circular area around a store: a centre in latitude and longitude with a radius, plus
 * store and group names and ids and a custom title and message. It supports both Parcelable and
 * Serializable. The Parcel constructor reads the fields in the same order writeToParcel writes
 * them, and StoreGeofenceCreator calls it.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class StoreGeofence implements Parcelable, Serializable {

    public static final Parcelable.Creator<StoreGeofence> CREATOR = new StoreGeofenceCreator();

    public String storeName;
    public String storeGroupName;

    public double latitude;
    public double longitude;
    /**
     * Carried through parcelling unchanged; no unit is fixed or converted here.
     */
    public double radius;

    public long storeId;
    public long storeGroupId;

    /**
     * May be null; writeString and readString carry null through intact.
     */
    public String customTitle;
    public String customMessage;

    /**
     * Leaves every field at its default: null strings, zero coordinates, radius and ids.
     */
    public StoreGeofence() { }

    public StoreGeofence(Parcel parcel) {
        storeName = parcel.readString();
        storeGroupName = parcel.readString();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        radius = parcel.readDouble();
        storeId = parcel.readLong();
        storeGroupId = parcel.readLong();
        customTitle = parcel.readString();
        customMessage = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(storeName);
        dest.writeString(storeGroupName);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(radius);
        dest.writeLong(storeId);
        dest.writeLong(storeGroupId);
        dest.writeString(customTitle);
        dest.writeString(customMessage);
    }
}
