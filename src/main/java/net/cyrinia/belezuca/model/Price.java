package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The price of a product; type (1 to 4) says how value and otherValue are shown.
 */
public class Price implements Parcelable {

    public static final Parcelable.Creator<Price> CREATOR = new PriceCreator();

    public int type;
    public double value;
    public double otherValue;
    public String featuredOn;
    public String source;

    /**
     * Reads in the order writeToParcel writes.
     */
    public Price(Parcel parcel) {
        type = parcel.readInt();
        value = parcel.readDouble();
        otherValue = parcel.readDouble();
        featuredOn = parcel.readString();
        source = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeDouble(value);
        dest.writeDouble(otherValue);
        dest.writeString(featuredOn);
        dest.writeString(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
