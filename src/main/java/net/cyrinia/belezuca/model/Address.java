/*
 * Holds one user address and moves it between components as a Parcelable; AddressCreator rebuilds
 * it through the parcel constructor.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A delivery address of the user. The field names are the keys of the address requests.
 */
public class Address implements Parcelable, Serializable {

    public static final Parcelable.Creator<Address> CREATOR = new AddressCreator();

    public long addressId;
    public String addressName;
    public String recipientName;
    public String phone;
    public String streetName;
    public String streetNumber;
    public String streetComplement;
    public String postalCode;
    public String neighborhood;
    public String city;
    public String state;

    /**
     * Reads in the order writeToParcel writes.
     */
    public Address(Parcel parcel) {
        // Each field must be read in the same order and type as writeToParcel writes it; changing
        // one side alone shifts every later value.
        addressId = parcel.readLong();
        addressName = parcel.readString();
        recipientName = parcel.readString();
        phone = parcel.readString();
        streetName = parcel.readString();
        streetNumber = parcel.readString();
        streetComplement = parcel.readString();
        postalCode = parcel.readString();
        neighborhood = parcel.readString();
        city = parcel.readString();
        state = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added here needs the matching read at the same position in the constructor. Java
        // serialization works on the fields themselves and does not use this order.
        dest.writeLong(addressId);
        dest.writeString(addressName);
        dest.writeString(recipientName);
        dest.writeString(phone);
        dest.writeString(streetName);
        dest.writeString(streetNumber);
        dest.writeString(streetComplement);
        dest.writeString(postalCode);
        dest.writeString(neighborhood);
        dest.writeString(city);
        dest.writeString(state);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }
}
