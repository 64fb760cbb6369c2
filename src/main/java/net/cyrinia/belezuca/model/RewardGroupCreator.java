package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator behind RewardGroup.CREATOR: createFromParcel calls the RewardGroup Parcel
 * constructor, and newArray returns an empty array of the requested size.
 */
final class RewardGroupCreator implements Parcelable.Creator<RewardGroup> {

	@Override
	public RewardGroup createFromParcel(Parcel source) {
		return createRewardGroup(source);
	}

	@Override
	public RewardGroup[] newArray(int size) {
		return createRewardGroupArray(size);
	}
	
	public RewardGroup createRewardGroup(Parcel parcel) {
		return new RewardGroup(parcel);
	}
	
	public RewardGroup[] createRewardGroupArray(int size) {
		return new RewardGroup[size];
	}
	
}
