package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A store group with an id, a name, a thumbnail, a price count, a category id and three flags.
 * Getters expose only the id, name, thumbnail and favourite flag. Its only constructor takes a
 * Parcel. Store nests one and keeps storeGroupId beside it. writeToParcel and the constructor
 * share one order, with booleans as 1/0 ints.
 */
public class StoreGroup implements Parcelable {

	public static final Parcelable.Creator<StoreGroup> CREATOR = new StoreGroupCreator();
	
	private long storeGroupId;
	private String name;
	private String thumbnail;
	private int numberOfPrices;
	private long storeGroupCategoryId;
	private boolean isGeneric;
	private boolean isFavoritable;
	private boolean isFavorite;

    public StoreGroup(Parcel parcel) {
		storeGroupId = parcel.readLong();
		name = parcel.readString();
		thumbnail = parcel.readString();
		numberOfPrices = parcel.readInt();
		storeGroupCategoryId = parcel.readLong();
		isGeneric = parcel.readInt() == 1;
		isFavoritable = parcel.readInt() == 1;
		isFavorite = parcel.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(storeGroupId);
		dest.writeString(name);
		dest.writeString(thumbnail);
		dest.writeInt(numberOfPrices);
		dest.writeLong(storeGroupCategoryId);
		dest.writeInt(isGeneric ? 1 : 0);
		dest.writeInt(isFavoritable ? 1 : 0);
		dest.writeInt(isFavorite ? 1 : 0);		
	}

	/**
	 * Store.setStoreGroup copies this value into Store.storeGroupId, and Store's equals and
	 * hashCode depend on that copy.
	 */
	public long getStoreGroupId() {
		return storeGroupId;
	}

	public String getName() {
		return name;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

}
