package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an action link, deep link or push opens: the action code picks the screen and
 * the ids say which item. Handed to ActionHandlerService as a Parcelable extra.
 */
public class Action implements Parcelable {

    public static final Parcelable.Creator<Action> CREATOR = new ActionCreator();

    public int action;
    public int placementId;
    public String url;
    public long storeGroupId;
    public long storeId;
    public long dealId;
    public long rewardId;
    public long orderId;
    public long bookId;
    public long productId;
    public long interactivityId;

    public Action() { }

    /**
     * Reads in the order writeToParcel writes.
     */
    public Action(Parcel parcel) {
        action = parcel.readInt();
        placementId = parcel.readInt();
        url = parcel.readString();
        storeGroupId = parcel.readLong();
        storeId = parcel.readLong();
        dealId = parcel.readLong();
        rewardId = parcel.readLong();
        orderId = parcel.readLong();
        bookId = parcel.readLong();
        productId = parcel.readLong();
        interactivityId = parcel.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(action);
        dest.writeInt(placementId);
        dest.writeString(url);
        dest.writeLong(storeGroupId);
        dest.writeLong(storeId);
        dest.writeLong(dealId);
        dest.writeLong(rewardId);
        dest.writeLong(orderId);
        dest.writeLong(bookId);
        dest.writeLong(productId);
        dest.writeLong(interactivityId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
