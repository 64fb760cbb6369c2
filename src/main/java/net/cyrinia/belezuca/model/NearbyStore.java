/*
 * Describes one store near the user, with location, distance, interaction totals and
 * shopping-centre categories, and can travel both as a Parcel and through Java serialization.
 * writeToParcel and the public Parcel constructor list the fields in the same fixed order.
 * getPreferentialCategoryName selects a single category label from the nested
 * ShoppingCenterCategory array, and hasBelezucas is derived from amount.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NearbyStore implements Parcelable, Serializable {

    public long storeGroupId;

    public long storeId;

    public String name;

    public String storeName;

    public String thumbnail;

    public double latitude;

    public double longitude;

    public float distance;

    public int amount;

    public boolean hasInstantSurprise;

    public int totalWalkinInteractivity;

    public int totalSellInteractivity;

    public int totalScan;

    public int totalQuiz;

    public int totalPoll;

    /**
     * This is a boxed Integer, so it can be null, unlike the int counters above it.
     */
    public Integer callToActionImageId;

    public String callToActionPhrase;

    public ShoppingCenterCategory[] shoppingCenterCategories;

    public String floor;

    public long storeGroupCategoryId;

    public String storeGroupCategoryName;

    public boolean isShoppingCenter;

    public boolean isShoppingCenterStore;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(storeGroupId);
        dest.writeLong(storeId);
        dest.writeString(name);
        dest.writeString(storeName);
        dest.writeString(thumbnail);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(distance);
        dest.writeInt(amount);
        dest.writeInt(hasInstantSurprise ? 1 : 0);
        dest.writeInt(totalWalkinInteractivity);
        dest.writeInt(totalSellInteractivity);
        dest.writeInt(totalScan);
        dest.writeInt(totalQuiz);
        dest.writeInt(totalPoll);
        // writeSerializable is used instead of writeInt so that a null id survives the round trip.
        dest.writeSerializable(callToActionImageId);
        dest.writeString(callToActionPhrase);
        dest.writeTypedArray(shoppingCenterCategories, 0);
        dest.writeString(floor);
        dest.writeLong(storeGroupCategoryId);
        dest.writeString(storeGroupCategoryName);
        dest.writeInt(isShoppingCenter ? 1 : 0);
        dest.writeInt(isShoppingCenterStore ? 1 : 0);
    }

    public static Creator<NearbyStore> CREATOR = new NearbyStoreCreator();

    /**
     * This must read fields in the same order writeToParcel writes them. A single mismatch
     * misaligns every field after it.
     */
    public NearbyStore(Parcel in) {
        storeGroupId = in.readLong();
        storeId = in.readLong();
        name = in.readString();
        storeName = in.readString();
        thumbnail = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        distance = in.readFloat();
        amount = in.readInt();
        hasInstantSurprise = in.readInt() == 1;
        totalWalkinInteractivity = in.readInt();
        totalSellInteractivity = in.readInt();
        totalScan = in.readInt();
        totalQuiz = in.readInt();
        totalPoll = in.readInt();
        // The cast is back to the boxed Integer written above, and it yields null when null was
        // written.
        callToActionImageId = (Integer)in.readSerializable();
        callToActionPhrase = in.readString();
        shoppingCenterCategories = in.createTypedArray(ShoppingCenterCategory.CREATOR);
        floor = in.readString();
        storeGroupCategoryId = in.readLong();
        storeGroupCategoryName = in.readString();
        isShoppingCenter = in.readInt() == 1;
        isShoppingCenterStore = in.readInt() == 1;
    }

    /**
     * Returns the name of the first category flagged as preferential, scanning in array order. If
     * none is flagged, it falls back to the name of the first category. For example, with
     * categories [A, B preferential, C preferential] it returns B; with [A, B] and no flag it
     * returns A.
     */
    public String getPreferentialCategoryName() {
        // Without this guard, a null or empty array would fail on the fallback index 0. Such an
        // array yields null.
        if (shoppingCenterCategories == null || shoppingCenterCategories.length == 0) {
            return null;
        }
        for (ShoppingCenterCategory category : shoppingCenterCategories) {
            if (category.isPreferential == true) {
                return category.shoppingCenterCategoryName;
            }
        }

        return shoppingCenterCategories[0].shoppingCenterCategoryName;
    }

    /**
     * True when the store gives points (belezucas) for any interactivity.
     */
    public boolean hasBelezucas() {
        // Zero or negative amounts count as none, so amount 5 gives true and amount 0 gives false.
        return amount > 0;
    }
}
