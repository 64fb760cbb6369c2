package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One interactivity of a store (scan, buy and win, quiz, poll...). For buy and win,
 * operatorId 1 is the primary and 2 a secondary entry, and amount/value the points per money.
 */
public class Interactivity implements Parcelable, Serializable {

    public static final Parcelable.Creator<Interactivity> CREATOR = new InteractivityCreator();

    public long interactivityId;
    public boolean alreadyUsed;
    public int amount;
    public double value;
    public int operatorId;
    public String scanProductName;
    public String scanProductDescription;
    public String scanProductImageUrl;
    public double scanGpsLimit;

    /**
     * Reads in the order writeToParcel writes.
     */
    public Interactivity(Parcel parcel) {
        interactivityId = parcel.readLong();
        alreadyUsed = parcel.readInt() == 1;
        amount = parcel.readInt();
        value = parcel.readDouble();
        operatorId = parcel.readInt();
        scanProductName = parcel.readString();
        scanProductDescription = parcel.readString();
        scanProductImageUrl = parcel.readString();
        scanGpsLimit = parcel.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(interactivityId);
        dest.writeInt(alreadyUsed ? 1 : 0);
        dest.writeInt(amount);
        dest.writeDouble(value);
        dest.writeInt(operatorId);
        dest.writeString(scanProductName);
        dest.writeString(scanProductDescription);
        dest.writeString(scanProductImageUrl);
        dest.writeDouble(scanGpsLimit);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
