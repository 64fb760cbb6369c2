package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator behind StoreGroup.CREATOR: createFromParcel calls the StoreGroup Parcel
 * constructor, and newArray returns an empty array of the requested size.
 */
final class StoreGroupCreator implements Parcelable.Creator<StoreGroup> {

	@Override
	public StoreGroup createFromParcel(Parcel source) {
		return createStoreGroup(source);
	}

	@Override
	public StoreGroup[] newArray(int size) {
		return createStoreGroupArray(size);
	}

	public StoreGroup createStoreGroup(Parcel parcel) {
		return new StoreGroup(parcel);
	}
	
	public StoreGroup[] createStoreGroupArray(int size) {
		return new StoreGroup[size];
	}

}
