/*
 * Holds one selectable option: an id, a display value and an image URL, all read-only through
 * getters. The Parcel constructor and writeToParcel keep the long-then-two-strings order in step.
 * OptionCreator supplies the CREATOR.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Option implements Parcelable {

    private long optionId;
    private String optionValue;
    private String imageUrl;

    /**
     * Leaves optionId at 0 and both strings null, and no setter exists.
     */
    public Option() {
    }

    /**
     * Reads the id first and then the two strings, mirroring writeToParcel.
     */
    public Option(Parcel parcel) {
        optionId = parcel.readLong();
        optionValue = parcel.readString();
        imageUrl = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(optionId);
        dest.writeString(optionValue);
        dest.writeString(imageUrl);
    }

    public static final Parcelable.Creator<Option> CREATOR = new OptionCreator();

    public long getOptionId() {
        return optionId;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
