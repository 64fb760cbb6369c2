/*
 * Groups rewards and their images under a title and description, with flags for a main tile and
 * for newness. It supports both Parcelable and Serializable. writeToParcel and the Parcel
 * constructor share one field order. The rewards array is written with writeTypedArray, so each
 * Reward is flattened by its own writeToParcel and rebuilt through Reward.CREATOR.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RewardGroup implements Parcelable, Serializable {

    public static final Parcelable.Creator<RewardGroup> CREATOR = new RewardGroupCreator();

    public long rewardGroupId;

    public boolean hasMainTile;
    public boolean isNew;

    public String title;

    public String description;

    public RewardImage[] images;
    public Reward[] rewards;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rewardGroupId);
        dest.writeInt(hasMainTile ? 1 : 0);
        dest.writeInt(isNew ? 1 : 0);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeTypedArray(images, 0);
        // Nested rewards come last; their whole field lists sit inside this parcel, so a change to
        // Reward's order also affects reading a group.
        dest.writeTypedArray(rewards, 0);
    }

    public RewardGroup(Parcel parcel) {
        rewardGroupId = parcel.readLong();
        hasMainTile = parcel.readInt() == 1;
        isNew = parcel.readInt() == 1;
        title = parcel.readString();
        description = parcel.readString();
        images = parcel.createTypedArray(RewardImage.CREATOR);
        rewards = parcel.createTypedArray(Reward.CREATOR);
    }

    public RewardGroup() { }

}
