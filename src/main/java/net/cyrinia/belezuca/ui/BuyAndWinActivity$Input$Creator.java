/*
 * Parcelable creator for BuyAndWinActivity$Input: createFromParcel rebuilds an instance through
 * its Parcel constructor, and newArray gives the typed array that Parcel reading needs.
 */
package net.cyrinia.belezuca.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class BuyAndWinActivity$Input$Creator implements Parcelable.Creator<BuyAndWinActivity$Input> {
	@Override
	public BuyAndWinActivity$Input createFromParcel(Parcel in) {
		return new BuyAndWinActivity$Input(in);
	}

	@Override
	public BuyAndWinActivity$Input[] newArray(int size) {
		return new BuyAndWinActivity$Input[size];
	}
}
