/*
 * Parcelable screen input that adds an Interactivity array and a mode string to the parent's
 * fields. The Parcel constructor reads in the order writeToParcel writes: parent fields, then the
 * array, then the string, so any new field has to go in at the same point in both.
 */
package net.cyrinia.belezuca.ui;

import android.os.Parcel;
import android.os.Parcelable;

import net.cyrinia.belezuca.model.Interactivity;

public class BuyAndWinActivity$Input extends StoreDetailContainerActivity$Input {
	public static final Parcelable.Creator<BuyAndWinActivity$Input> CREATOR = new BuyAndWinActivity$Input$Creator();
	
	Interactivity[] mBWs;
	String mMode;
	
	public BuyAndWinActivity$Input () {
		super();
	}
	
	public BuyAndWinActivity$Input (Parcel src) {
		super(src);
		mBWs = src.createTypedArray(Interactivity.CREATOR);
		mMode = src.readString();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeTypedArray(mBWs, 0);
		out.writeString(mMode);
	}
}
