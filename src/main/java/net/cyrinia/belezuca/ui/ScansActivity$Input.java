/*
 * Parcelable arguments for the scans screen: the scan items, an optional promotion and the store's
 * id, name, group name and group thumbnail, on top of the superclass's own fields. The Parcel
 * constructor reads the superclass part first and then each field in exactly the order
 * writeToParcel writes them, so adding or reordering a field means changing both places together,
 * or every later field reads back garbled.
 */
package net.cyrinia.belezuca.ui;

import android.os.Parcel;
import android.os.Parcelable;

import net.cyrinia.belezuca.model.Interactivity;
import net.cyrinia.belezuca.model.Promotion;

public class ScansActivity$Input extends StoreDetailContainerActivity$Input {

    public static final Parcelable.Creator<ScansActivity$Input> CREATOR = new ScansActivity$Input$Creator();
    public Interactivity mScans[];
    public Promotion mPromotion;
    public long mStoreId;
    public String mStoreName;
    public String mStoreGroupName;
    public String mStoreGroupThumbnail;

    public ScansActivity$Input() {
    }

    public ScansActivity$Input(Parcel parcel) {
        super(parcel);
        mScans = parcel.createTypedArray(Interactivity.CREATOR);
        mPromotion = (Promotion) parcel.readParcelable(Promotion.class.getClassLoader());
        mStoreId = parcel.readLong();
        mStoreName = parcel.readString();
        mStoreGroupName = parcel.readString();
        mStoreGroupThumbnail = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeTypedArray(mScans, 0);
        parcel.writeParcelable(mPromotion, 0);
        parcel.writeLong(mStoreId);
        parcel.writeString(mStoreName);
        parcel.writeString(mStoreGroupName);
        parcel.writeString(mStoreGroupThumbnail);
    }
}
