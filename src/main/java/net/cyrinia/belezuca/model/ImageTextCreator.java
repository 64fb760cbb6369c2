package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delegates to the ImageText parcel constructor. newArray only allocates, so each slot is null.
 */
final class ImageTextCreator implements Parcelable.Creator<ImageText> {

    @Override
    public ImageText createFromParcel(Parcel source) {
        return new ImageText(source);
    }

    @Override
    public ImageText[] newArray(int size) {
        return new ImageText[size];
    }
}
