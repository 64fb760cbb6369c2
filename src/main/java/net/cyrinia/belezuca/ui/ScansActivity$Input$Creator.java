package net.cyrinia.belezuca.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds ScansActivity$Input through its Parcel constructor and
 * allocates typed arrays for the platform.
 */
final class ScansActivity$Input$Creator
        implements Parcelable.Creator<ScansActivity$Input> {

    ScansActivity$Input$Creator() {
    }

    @Override
    public ScansActivity$Input createFromParcel(Parcel parcel) {
        return new ScansActivity$Input(parcel);
    }

    @Override
    public ScansActivity$Input[] newArray(int i) {
        // Array slots start null; the caller fills them.
        return new ScansActivity$Input[i];
    }
}
