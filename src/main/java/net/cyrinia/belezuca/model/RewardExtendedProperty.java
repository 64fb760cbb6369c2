/*
 * Holds a reward's name/value pair, which can travel as a Parcelable through CREATOR or by Java
 * serialization.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A named extra property of a reward.
 */
public class RewardExtendedProperty implements Parcelable, Serializable {

    public static final Parcelable.Creator<RewardExtendedProperty> CREATOR = new RewardExtendedPropertyCreator();

    public String name;
    public String value;

    /**
     * Reads in the order writeToParcel writes.
     */
    public RewardExtendedProperty(Parcel parcel) {
        // Name is read before value because writeToParcel writes them in that order. Swapping the
        // order on only one side would exchange the two strings.
        name = parcel.readString();
        value = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
