package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for Option. createFromParcel calls the public Parcel constructor through
 * createOption, and newArray returns an array of nulls of the given size.
 */
final class OptionCreator implements Parcelable.Creator<Option> {

    @Override
    public Option createFromParcel(Parcel source) {
        return createOption(source);
    }

    @Override
    public Option[] newArray(int i) {
        return createOptionArray(i);
    }

    public Option createOption(Parcel source) {
        return new Option(source);
    }

    public Option[] createOptionArray(int size) {
        return new Option[size];
    }
}
