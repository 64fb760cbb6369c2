/*
 * One reward image: a URL plus a numeric and a textual type, parcelled as string, long, string in
 * that order. It has no no-arg constructor, so parcel-based creation goes through the Parcel
 * constructor.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RewardImage implements Parcelable, Serializable {
	
	public static final Parcelable.Creator<RewardImage> CREATOR = new RewardImageCreator();	
	
	public String url;
	public long typeId;
	public String type;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeLong(typeId);
		dest.writeString(type);		
	}
	
	public RewardImage(Parcel parcel) {
		url = parcel.readString();
		typeId = parcel.readLong();
		type = parcel.readString();
	}
}
