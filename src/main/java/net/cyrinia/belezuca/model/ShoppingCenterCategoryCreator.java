package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator behind ShoppingCenterCategory.CREATOR: createFromParcel calls the
 * ShoppingCenterCategory Parcel constructor, and newArray returns an empty array of the requested
 * size, with no elements created.
 */
final class ShoppingCenterCategoryCreator implements Parcelable.Creator<ShoppingCenterCategory> {

	@Override
	public ShoppingCenterCategory createFromParcel(Parcel source) {
		return createShoppingCenterCategory(source);
	}

	@Override
	public ShoppingCenterCategory[] newArray(int size) {
		return createShoppingCenterCategoryArray(size);
	}

	public ShoppingCenterCategory createShoppingCenterCategory(Parcel parcel) {
		return new ShoppingCenterCategory(parcel);
	}

	public ShoppingCenterCategory[] createShoppingCenterCategoryArray(int size) {
		return new ShoppingCenterCategory[size];
	}

}
