/*
 * Parcelable.Creator behind Store.CREATOR: createFromParcel calls the Store Parcel constructor,
 * and newArray returns an empty array of the requested size.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

final class StoreCreator implements Parcelable.Creator<Store> {

	@Override
	public Store createFromParcel(Parcel source) {
		return createStore(source);
	}

	@Override
	public Store[] newArray(int size) {
		return createStoreArray(size);
	}

	public Store createStore(Parcel parcel) {
		return new Store(parcel);
	}
	
	public Store[] createStoreArray(int size) {
		return new Store[size];
	}

}
