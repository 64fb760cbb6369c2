/*
 * Holds one store deal with its images, interactivity and reward nested inside it. It moves as a
 * Parcelable that DealCreator rebuilds through the parcel constructor, which reads the nested
 * objects through their own creators.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A deal of a store. type 2 is a surprise and type 3 a reward; dealModeId 2 shows the image
 * full size. Deals are listed in ascending order.
 */
public class Deal implements Parcelable, Serializable {

    public static final Parcelable.Creator<Deal> CREATOR = new DealCreator();

    public long dealId;
    public int order;
    public int type;
    public String title;
    public String subTitle;
    public String description;
    public String termAndCondition;
    public String categoryName;
    public long categoryId;
    public long dealModeId;
    public long endDateTime;
    public DealImage[] images;
    public Interactivity interactivity;
    public Reward reward;

    /**
     * Reads in the order writeToParcel writes.
     */
    public Deal(Parcel parcel) {
        // Reads field for field in the order and types writeToParcel writes; a mismatch shifts
        // every later value, nested objects included.
        dealId = parcel.readLong();
        order = parcel.readInt();
        type = parcel.readInt();
        title = parcel.readString();
        subTitle = parcel.readString();
        description = parcel.readString();
        termAndCondition = parcel.readString();
        categoryName = parcel.readString();
        categoryId = parcel.readLong();
        dealModeId = parcel.readLong();
        endDateTime = parcel.readLong();
        // createTypedArray reads the length and elements that writeTypedArray wrote, building each
        // DealImage with its CREATOR; a null array written comes back null.
        images = parcel.createTypedArray(DealImage.CREATOR);
        // readParcelable uses the class name written by writeParcelable to find the creator,
        // loaded through the nested type's class loader; a null written comes back null.
        interactivity = parcel.readParcelable(Interactivity.class.getClassLoader());
        reward = parcel.readParcelable(Reward.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dealId);
        dest.writeInt(order);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(description);
        dest.writeString(termAndCondition);
        dest.writeString(categoryName);
        dest.writeLong(categoryId);
        dest.writeLong(dealModeId);
        dest.writeLong(endDateTime);
        // The nested objects are written last and in the same order the constructor reads them,
        // each with flags 0.
        dest.writeTypedArray(images, 0);
        dest.writeParcelable(interactivity, 0);
        dest.writeParcelable(reward, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
