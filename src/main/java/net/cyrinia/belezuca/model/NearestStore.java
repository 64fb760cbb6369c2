/*
 * Summarises the store closest to something being shown, by id, name, group, distance, coordinates
 * and thumbnail, for transfer as a Parcel. It is nested inside ProductResume through
 * writeParcelable. The Parcel constructor reads the seven fields in the same order that
 * writeToParcel writes them.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NearestStore implements Parcelable {

    public long storeId;

    public String storeName;

    public long storeGroupId;

    public double distance;

    public double latitude;

    public double longitude;

    public String thumbnail;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(storeId);
        dest.writeString(storeName);
        dest.writeLong(storeGroupId);
        dest.writeDouble(distance);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(thumbnail);
    }

    public static final Parcelable.Creator<NearestStore> CREATOR = new NearestStoreCreator();

    /**
     * Any change to the order of reads must be mirrored in writeToParcel.
     */
    NearestStore(Parcel in) {
        storeId = in.readLong();
        storeName = in.readString();
        storeGroupId = in.readLong();
        distance = in.readDouble();
        latitude = in.readDouble();
        longitude = in.readDouble();
        thumbnail = in.readString();
    }
}
