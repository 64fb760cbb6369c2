package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delegates to the Address parcel constructor. newArray only allocates, so each slot is null.
 */
final class AddressCreator implements Parcelable.Creator<Address> {

    @Override
    public Address createFromParcel(Parcel source) {
        return new Address(source);
    }

    @Override
    public Address[] newArray(int size) {
        return new Address[size];
    }
}
