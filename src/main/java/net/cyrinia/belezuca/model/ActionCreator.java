package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delegates to the Action parcel constructor. newArray only allocates, so each slot is null.
 */
final class ActionCreator implements Parcelable.Creator<Action> {

    @Override
    public Action createFromParcel(Parcel source) {
        return new Action(source);
    }

    @Override
    public Action[] newArray(int size) {
        return new Action[size];
    }
}
