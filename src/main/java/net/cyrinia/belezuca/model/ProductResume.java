/*
 * Carries a product's detail view: text fields, like state, photos, price, nearest store, sizes
 * and whether in-app purchase is allowed. It crosses component boundaries as a Parcel. Nested
 * values are written either as typed arrays or as single Parcelables, and the constructor must
 * mirror writeToParcel's order exactly, reading each nested value with the matching method.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductResume implements Parcelable {

    public long productId;

    public String name;

    public String description;

    public String storeGroupName;

    public String storeGroupThumbnail;

    public String websiteUrl;

    public long likes;

    public boolean liked;

    public ProductPhoto[] photos;

    public Price price;

    public NearestStore nearestStore;

    public Size[] sizes;

    public boolean inAppPurchasable;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(productId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(storeGroupName);
        dest.writeString(storeGroupThumbnail);
        dest.writeString(websiteUrl);
        dest.writeLong(likes);
        dest.writeInt(liked ? 1 : 0);
        dest.writeTypedArray(photos, 0);
        // writeParcelable prefixes each object with its class name, which lets price or
        // nearestStore be null. They must therefore be read back with readParcelable, not through
        // a CREATOR.
        dest.writeParcelable(price, 0);
        dest.writeParcelable(nearestStore, 0);
        dest.writeTypedArray(sizes, 0);
        dest.writeInt(inAppPurchasable ? 1 : 0);
    }

    public static final Parcelable.Creator<ProductResume> CREATOR = new ProductResumeCreator();

    /**
     * The reads follow writeToParcel step by step, so a change to one method needs the same change
     * in the other.
     */
    ProductResume(Parcel in) {
        productId = in.readLong();
        name = in.readString();
        description = in.readString();
        storeGroupName = in.readString();
        storeGroupThumbnail = in.readString();
        websiteUrl = in.readString();
        likes = in.readLong();
        liked = in.readInt() == 1;
        photos = in.createTypedArray(ProductPhoto.CREATOR);
        // The class loader passed here must be able to load the class named in the Parcel, so each
        // read uses the loader of its own type.
        price = in.readParcelable(Price.class.getClassLoader());
        nearestStore = in.readParcelable(NearestStore.class.getClassLoader());
        sizes = in.createTypedArray(Size.CREATOR);
        inAppPurchasable = in.readInt() == 1;
    }
}
