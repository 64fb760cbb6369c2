/*
 * Describes one reward and its state, and moves between components either as a Parcelable or
 * through Java serialization. hasExpired and alreadyRedeemed work out status from expirationDate
 * and rewardStatusId. writeToParcel and the Parcel constructor must list the fields in exactly the
 * same order, which is not the declaration order, and booleans travel as 1/0 ints.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Reward implements Parcelable, Serializable {

    /**
     * The four rewardType values listed as supported, held as boxed Integers; no method in this
     * class checks rewardType against them.
     */
    public static final Integer[] SUPPORTED_REWARD_TYPES = { 1, 2, 3, 4 };

    public static final Parcelable.Creator<Reward> CREATOR = new RewardCreator();

    // Reward data
    public long rewardId;
    public long userRewardId;

    public int rewardType;
    public String title;
    public String description;
    public String shortDescription;
    public String instructions;
    public String legalEntityName;

    public Address rewardAddress;
    public int amount;
    public boolean isActive;
    public boolean isNew;

    public long rewardStatusId;
    public long createDate;
    public long expirationDate;
    public long redeemDate;

    public boolean isUniquePerUser;

    public String rewardKey;

    public String receipt;
    public int storeAmount;

    // Extra info
    public RewardImage[] images;
    public RewardExtendedProperty[] extendedProperties;

    /**
     * True only when an expiry is set (positive), the current epoch-millisecond time has reached
     * it, and the reward is not redeemed. For example, expirationDate 1000 with now at 1000 gives
     * true unless rewardStatusId is 2, and expirationDate 0 always gives false.
     */
    public boolean hasExpired() {
        return expirationDate > 0 && System.currentTimeMillis() >= expirationDate
                && !alreadyRedeemed();
    }

    /**
     * Status id 2 counts as redeemed; any other value, including the default 0, counts as not
     * redeemed.
     */
    public boolean alreadyRedeemed() {
        return rewardStatusId == 2;

    }
    @Override
    public int describeContents() {
        return 0;
    }



    /**
     * This sequence is the wire format, and the Parcel constructor reads it step for step: receipt
     * comes right after legalEntityName and before rewardAddress, for example. Moving one write
     * without the matching read shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(rewardId);
        dest.writeLong(userRewardId);
        dest.writeInt(rewardType);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(shortDescription);
        dest.writeString(instructions);
        dest.writeString(legalEntityName);
        dest.writeString(receipt);
        // Writes the Address together with its class name so that the reader can rebuild it; a
        // null address is allowed.
        dest.writeParcelable(rewardAddress, 0);
        dest.writeInt(amount);
        dest.writeInt(isActive ? 1 : 0);
        dest.writeInt(isNew ? 1 : 0);
        dest.writeTypedArray(images, 0);
        dest.writeString(rewardKey);
        dest.writeLong(createDate);
        dest.writeLong(redeemDate);
        dest.writeLong(expirationDate);
        dest.writeLong(rewardStatusId);
        dest.writeInt(storeAmount);
        dest.writeInt(isUniquePerUser ? 1 : 0);
        dest.writeTypedArray(extendedProperties, 0);
    }

    public Reward(Parcel parcel) {

        rewardId = parcel.readLong();
        userRewardId = parcel.readLong();
        rewardType = parcel.readInt();
        title = parcel.readString();
        description = parcel.readString();
        shortDescription = parcel.readString();
        instructions = parcel.readString();
        legalEntityName = parcel.readString();
        receipt = parcel.readString();
        // Address's class loader lets readParcelable resolve the written class name; a null that
        // was written reads back as null.
        rewardAddress = parcel.readParcelable(Address.class.getClassLoader());
        amount = parcel.readInt();
        // Any stored int other than 1 decodes as false.
        isActive = parcel.readInt() == 1;
        isNew = parcel.readInt() == 1;
        images = parcel.createTypedArray(RewardImage.CREATOR);
        rewardKey = parcel.readString();
        createDate = parcel.readLong();
        redeemDate = parcel.readLong();
        expirationDate = parcel.readLong();
        rewardStatusId = parcel.readLong();
        storeAmount = parcel.readInt();
        isUniquePerUser = parcel.readInt() == 1;
        extendedProperties = parcel.createTypedArray(RewardExtendedProperty.CREATOR);
    }

}
