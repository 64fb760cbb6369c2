/*
 * Models one store or shopping centre: identity, address, coordinates, contact data, images and an
 * optional StoreGroup, passed between components as a Parcelable. writeToParcel and the Parcel
 * constructor share one field order. When the write flags carry PARCELABLE_WRITE_RETURN_VALUE, the
 * group link is left out and written as 0 and null. getLocation builds an Android Location lazily
 * from latitude and longitude, and equals and hashCode both rest on storeId together with
 * storeGroupId.
 */
package net.cyrinia.belezuca.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Store implements Parcelable, IDomainObject {

    public static final Parcelable.Creator<Store> CREATOR = new StoreCreator();

    public long storeGroupId;
    public long storeId;
    public long shoppingCenterId;

    public String name;
    public String streetName;
    public String streetComplement;
    /**
     * Cached by getLocation and never parcelled; a Store rebuilt from a parcel creates it again
     * from latitude and longitude.
     */
    private Location location;

    public String neighborhood;
    public String postalCode;
    public String city;
    public String state;
    public String country;
    public String formattedAddress;

    public double latitude;
    public double longitude;

    public boolean isOnline;
    public String createdDateTime;
    public boolean isOfficial;
    public long categoryFacetId;

    /**
     * Parcelled with its class name; setStoreGroup keeps storeGroupId in step with it.
     */
    private StoreGroup storeGroup = null;

    /**
     * Parcelled through writeSerializable; apart from the Parcel constructor, no method in this
     * class assigns it.
     */
    private Date dateCreated;

    public String[] phoneNumbers;
    public String[] storePictureUrls;

    public StoreImage[] images;

    public int amountInStores;
    public int amountInDiningVenues;

    public boolean hasDiningVenue;
    public boolean hasCinema;

    public String[] emails;

    public String url;

    public String floor;

    public String storeDescription;

    public String gradientColor;

    public boolean isShoppingCenter;

    public Store() { }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; location is not among them.
     */
    public Store(Parcel parcel) {

        storeGroupId = parcel.readLong();
        storeId = parcel.readLong();
        shoppingCenterId = parcel.readLong();

        name = parcel.readString();
        streetName = parcel.readString();
        streetComplement = parcel.readString();

        neighborhood = parcel.readString();
        postalCode = parcel.readString();
        city = parcel.readString();
        state = parcel.readString();
        country = parcel.readString();
        formattedAddress = parcel.readString();

        latitude = parcel.readDouble();
        longitude = parcel.readDouble();

        isOnline = parcel.readInt() == 1;
        createdDateTime = parcel.readString();
        isOfficial = parcel.readInt() == 1;
        categoryFacetId = parcel.readLong();

        // StoreGroup's class loader lets readParcelable resolve the written class; a null written
        // for the group, including the return-value case, reads back as null.
        storeGroup = parcel.readParcelable(StoreGroup.class.getClassLoader());

        // The cast holds because only a Date or null is written at this position; null reads back
        // as null.
        dateCreated = (Date) parcel.readSerializable();

        // Each createStringArray mirrors a writeStringArray; a null array comes back as null.
        phoneNumbers = parcel.createStringArray();
        storePictureUrls = parcel.createStringArray();

        images = parcel.createTypedArray(StoreImage.CREATOR);

        amountInStores = parcel.readInt();
        amountInDiningVenues = parcel.readInt();

        hasDiningVenue = parcel.readInt() == 1;
        hasCinema = (parcel.readInt() == 1);

        emails = parcel.createStringArray();
        url = parcel.readString();

        floor = parcel.readString();

        storeDescription = parcel.readString();
        gradientColor = parcel.readString();
        isShoppingCenter = (parcel.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Tests the return-value bit. For example, flags equal to PARCELABLE_WRITE_RETURN_VALUE
        // give true, and flags 0 give false.
        boolean clearStoreGroup = ((flags & Parcelable.PARCELABLE_WRITE_RETURN_VALUE) == Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

        // With the bit set, the group id is written as 0 and the group further down as null, so
        // the reader gets a Store detached from its group.
        dest.writeLong(clearStoreGroup ? 0 : storeGroupId);
        dest.writeLong(storeId);
        dest.writeLong(shoppingCenterId);
        dest.writeString(name);
        dest.writeString(streetName);
        dest.writeString(streetComplement);

        dest.writeString(neighborhood);
        dest.writeString(postalCode);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(formattedAddress);

        dest.writeDouble(latitude);
        dest.writeDouble(longitude);

        dest.writeInt(isOnline ? 1 : 0);
        dest.writeString(createdDateTime);
        dest.writeInt(isOfficial ? 1 : 0);
        dest.writeLong(categoryFacetId);

        // The nested StoreGroup is written with flags 0, so its own write is never marked as a
        // return value.
        dest.writeParcelable(clearStoreGroup ? null : storeGroup, 0);

        dest.writeSerializable(dateCreated);

        dest.writeStringArray(phoneNumbers);
        dest.writeStringArray(storePictureUrls);

        dest.writeTypedArray(images, 0);

        dest.writeInt(amountInStores);
        dest.writeInt(amountInDiningVenues);

        dest.writeInt(hasDiningVenue ? 1 : 0);
        dest.writeInt(hasCinema ? 1 : 0);

        dest.writeStringArray(emails);
        dest.writeString(url);

        dest.writeString(floor);

        dest.writeString(storeDescription);
        dest.writeString(gradientColor);
        dest.writeInt(isShoppingCenter ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public long getStoreGroupId() {
        return storeGroupId;
    }

    public long getStoreId() {
        return storeId;
    }

    public String getName() {
        return name;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getStreetComplement() {
        return streetComplement;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Built on the first call and cached afterwards. Later changes to latitude or longitude do not
     * reach the returned Location, and callers share and can change the same instance.
     */
    public Location getLocation() {

        if(location == null) {
            location = new Location("");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
        }

        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public StoreGroup getStoreGroup() {
        return storeGroup;
    }

    /**
     * Sets the group and copies its id. A null argument throws NullPointerException while reading
     * the id, after storeGroup has already been set to null.
     */
    public void setStoreGroup(StoreGroup storeGroup) {
        this.storeGroup = storeGroup;
        this.storeGroupId = storeGroup.getStoreGroupId();
    }

    public boolean hasDiningVenue() {
        return hasDiningVenue;
    }

    public boolean hasCinema() {
        return hasCinema;
    }

    /**
     * Two stores are equal when both storeId and storeGroupId match; names, addresses and all
     * other fields are ignored. null and non-Store objects give false.
     */
    @Override
    public boolean equals(Object object) {
        boolean equals = false;

        if(object instanceof Store) {
            Store store = (Store) object;
            equals = (storeId == store.getStoreId() && storeGroupId == store.getStoreGroupId());
        }

        return equals;
    }

    /**
     * Matches equals: each 64-bit id is folded to 32 bits by XOR of its halves, then the results
     * are combined as 31 * h(storeId) + h(storeGroupId). For example, storeId 5 and storeGroupId 2
     * give 31 * 5 + 2 = 157.
     */
    @Override
    public int hashCode() {
        int result = (int) (storeId ^ (storeId >>> 32));
        result = 31 * result + (int) (storeGroupId ^ (storeGroupId >>> 32));
        return result;
    }
}
