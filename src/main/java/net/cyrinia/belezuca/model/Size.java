/*
 * Describes one product size and its stock as a Parcelable. The parcel constructor mirrors
 * writeToParcel field by field.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A size a product is sold in, and its stock.
 */
public class Size implements Parcelable {

    public static final Parcelable.Creator<Size> CREATOR = new SizeCreator();

    public long sizeId;
    public String name;
    public boolean available;
    public int quantityInStock;

    /**
     * Reads in the order writeToParcel writes.
     */
    public Size(Parcel parcel) {
        // sizeId is a long, so it is read with readLong to keep the read in step with the bytes
        // written.
        sizeId = parcel.readLong();
        name = parcel.readString();
        // available travels as an int written as 1 or 0. The read treats only 1 as true.
        available = parcel.readInt() == 1;
        quantityInStock = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sizeId);
        dest.writeString(name);
        dest.writeInt(available ? 1 : 0);
        dest.writeInt(quantityInStock);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
