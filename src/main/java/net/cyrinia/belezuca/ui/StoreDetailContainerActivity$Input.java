/*
 * Parcelable carrier for a store screen's starting data. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order, and CREATOR rebuilds an instance through that
 * constructor.
 */
package net.cyrinia.belezuca.ui;

import android.os.Parcel;
import android.os.Parcelable;

import net.cyrinia.belezuca.model.Store;

/**
 * What a store screen is started with, under the "input" extra: the store and its group, and how
 * the deals of the store are shown. Subclasses write their own fields after these.
 */
public class StoreDetailContainerActivity$Input implements Parcelable {

    /**
     * Rebuilds an instance when the extra is read back from an intent or saved state.
     */
    public static final Parcelable.Creator<StoreDetailContainerActivity$Input> CREATOR =
            new Parcelable.Creator<StoreDetailContainerActivity$Input>() {
                @Override
                public StoreDetailContainerActivity$Input createFromParcel(Parcel source) {
                    return new StoreDetailContainerActivity$Input(source);
                }

                @Override
                public StoreDetailContainerActivity$Input[] newArray(int size) {
                    return new StoreDetailContainerActivity$Input[size];
                }
            };

    public Store mStore;
    public long mStoreId;
    public String mStoreName;
    public long mStoreGroupId;
    public String mStoreGroupName;
    public String mStoreGroupLogoUrl;
    public boolean mFavorite;
    public boolean mFromSurprise;
    public boolean mShowSurprises;

    /**
     * Leaves every field at its default: 0 for the ids, null for the references and false for the
     * flags.
     */
    public StoreDetailContainerActivity$Input() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Adding, removing or
     * reordering a field on one side only would shift every later value.
     */
    public StoreDetailContainerActivity$Input(Parcel in) {
        // Store's class loader is passed so the nested Parcelable class can be found when it is
        // unparcelled.
        mStore = in.readParcelable(Store.class.getClassLoader());
        mStoreId = in.readLong();
        mStoreName = in.readString();
        mStoreGroupId = in.readLong();
        mStoreGroupName = in.readString();
        mStoreGroupLogoUrl = in.readString();
        // Booleans travel as ints. Any non-zero value reads back as true.
        mFavorite = in.readInt() != 0;
        mFromSurprise = in.readInt() != 0;
        mShowSurprises = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null mStore is written as null and reads back as null.
        dest.writeParcelable(mStore, flags);
        dest.writeLong(mStoreId);
        dest.writeString(mStoreName);
        dest.writeLong(mStoreGroupId);
        dest.writeString(mStoreGroupName);
        dest.writeString(mStoreGroupLogoUrl);
        dest.writeInt(mFavorite ? 1 : 0);
        dest.writeInt(mFromSurprise ? 1 : 0);
        dest.writeInt(mShowSurprises ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are held in the parcel.
        return 0;
    }
}
