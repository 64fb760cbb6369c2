/*
 * A shopping-centre category with an id, a name and a preferential flag, sent as a Parcelable or
 * through serialization. The flag travels as an int, 1 for true, and reads back as true only for
 * 1.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ShoppingCenterCategory implements Parcelable, Serializable {

	/**
	 * Android looks this field up by name when it unparcels the class.
	 */
	public static Parcelable.Creator<ShoppingCenterCategory> CREATOR = new ShoppingCenterCategoryCreator();
	
	public long shoppingCenterCategoryId;
	public String shoppingCenterCategoryName;
	public boolean isPreferential;
	
	public ShoppingCenterCategory (Parcel parcel) {
		shoppingCenterCategoryId = parcel.readLong();
		shoppingCenterCategoryName = parcel.readString();
		isPreferential = parcel.readInt() == 1; 
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(shoppingCenterCategoryId);
		dest.writeString(shoppingCenterCategoryName);
		dest.writeInt(isPreferential ? 1 : 0);
	}

}
