/*
 * Holds one feed entry and its nested child entries, and writes it into an Android Parcel and
 * reads it back.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Subfeed implements Parcelable {

	public long subfeedId;
	public String name;
	public String imageUrl;
	public Subfeed[] subCategories;
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(subfeedId);
		dest.writeString(name);
		dest.writeString(imageUrl);
		dest.writeTypedArray(subCategories,0);
	}

	public static final Parcelable.Creator<Subfeed> CREATOR = new Subfeed$Creator();
	
	Subfeed(Parcel source) {
		// The reads must follow the order writeToParcel writes: id, name, image URL, then
		// children. If the two orders differ, each later field is read from the wrong bytes.
		subfeedId = source.readLong();
		name = source.readString();
		imageUrl = source.readString();
	    subCategories = source.createTypedArray(CREATOR);
	}
	
	public Subfeed() {
		
	}



}
