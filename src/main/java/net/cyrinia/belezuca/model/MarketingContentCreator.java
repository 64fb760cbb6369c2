package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Adapts MarketingContent to Parcelable.Creator. createFromParcel calls the package-private Parcel
 * constructor through createMarketingContent, and newArray allocates an array whose entries are
 * all null.
 */
final class MarketingContentCreator implements Parcelable.Creator<MarketingContent> {

    @Override
    public MarketingContent createFromParcel(Parcel source) {
        return createMarketingContent(source);
    }

    @Override
    public MarketingContent[] newArray(int i) {
        return createMarketingContentArray(i);
    }

    public MarketingContent createMarketingContent(Parcel source) {
        return new MarketingContent(source);
    }

    public MarketingContent[] createMarketingContentArray(int size) {
        return new MarketingContent[size];
    }
}
