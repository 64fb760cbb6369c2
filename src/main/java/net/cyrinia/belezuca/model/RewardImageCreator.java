package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator behind RewardImage.CREATOR: createFromParcel calls the RewardImage Parcel
 * constructor, and newArray returns an empty array of the requested size.
 */
final class RewardImageCreator implements Parcelable.Creator<RewardImage> {

	@Override
	public RewardImage createFromParcel(Parcel source) {
		return createRewardImage(source);
	}

	@Override
	public RewardImage[] newArray(int size) {
		return createRewardImageArray(size);
	}
	
	public RewardImage createRewardImage(Parcel parcel) {
		return new RewardImage(parcel);
	}
	
	public RewardImage[] createRewardImageArray(int size) {
		return new RewardImage[size];
	}
	
}
