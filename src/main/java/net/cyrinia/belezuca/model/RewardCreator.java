/*
 * Parcelable.Creator behind Reward.CREATOR: createFromParcel calls the Reward Parcel constructor,
 * and newArray gives an empty array of the requested size.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

final class RewardCreator implements Parcelable.Creator<Reward> {

	@Override
	public Reward createFromParcel(Parcel source) {
		return createReward(source);
	}

	@Override
	public Reward[] newArray(int size) {
		return createRewardArray(size);
	}

	public Reward createReward(Parcel parcel) {
		return new Reward(parcel);
	}

	public Reward[] createRewardArray(int size) {
		return new Reward[size];
	}
}
