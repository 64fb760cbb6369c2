/*
 * Holds a promotion's texts, images, progress counts and four colour strings, and exposes them
 * through getters. The colour getters parse their string with Color.parseColor on first use and
 * cache the resulting int in a matching Integer field. Only the raw strings and plain values go
 * into a Parcel, so a copy rebuilt by the Parcel constructor re-parses its colours on demand.
 * writeToParcel and that constructor share one fixed order of fourteen values.
 */
package net.cyrinia.belezuca.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Promotion implements Parcelable {

    private String tileBannerUrl;
    private long promotionTypeId;
    private String promotionPictureUrl;
    private String promotionDescription;
    private String promotionTips;
    private String promotionTitle;
    private String promotionSubTitle;
    private int progressNeeded;
    private int progressMade;
    private String promotionTipUrl;
    /**
     * The raw colour text as received. It is parsed lazily by the matching getter below.
     */
    private String backgroundColor;
    private String primaryColor;
    private String secondaryColor;
    private String contrastColor;
    /**
     * These are cache fields for the parsed colours. They are null until first requested, and they
     * are not parcelled.
     */
    private Integer primaryColorInt;
    private Integer backgroundColorInt;
    private Integer secondaryColorInt;
    private Integer contrastColorInt;

    /**
     * Leaves every field at its default, so every getter returns null or 0 until the fields are
     * set some other way.
     */
    public Promotion() {
    }

    /**
     * This reads only the fourteen values that writeToParcel writes, leaving the cached colour
     * ints null so that they are recomputed later.
     */
    public Promotion(Parcel parcel) {
        tileBannerUrl = parcel.readString();
        promotionTypeId = parcel.readLong();
        promotionPictureUrl = parcel.readString();
        promotionDescription = parcel.readString();
        promotionTips = parcel.readString();
        promotionTitle = parcel.readString();
        promotionSubTitle = parcel.readString();
        progressNeeded = parcel.readInt();
        progressMade = parcel.readInt();
        promotionTipUrl = parcel.readString();
        backgroundColor = parcel.readString();
        primaryColor = parcel.readString();
        secondaryColor = parcel.readString();
        contrastColor = parcel.readString();
    }

    public String getPromotionPictureUrl() {
        return promotionPictureUrl;
    }

    public String getPromotionDescription() {
        return promotionDescription;
    }

    public String getPromotionTips() {
        return promotionTips;
    }

    public String getPromotionTitle() {
        return promotionTitle;
    }

    public String getPromotionSubTitle() {
        return promotionSubTitle;
    }

    public String getTileBannerUrl() {
        return tileBannerUrl;
    }

    public long getPromotionTypeId() {
        return promotionTypeId;
    }

    public int getProgressNeeded() {
        return progressNeeded;
    }

    /**
     * Parses once and then returns the cached value. For example, "#FF0000" becomes 0xFFFF0000
     * (-65536). A null or empty string returns null and is checked again on every call.
     * Color.parseColor throws IllegalArgumentException for text it cannot parse, and in that case
     * nothing is cached.
     */
    public Integer getBackgroundColor() {
        if (backgroundColorInt == null && !TextUtils.isEmpty(backgroundColor)) {
            backgroundColorInt = Color.parseColor(backgroundColor);
        }

        return backgroundColorInt;
    }

    /**
     * Same lazy parse-and-cache as getBackgroundColor, applied to primaryColor.
     */
    public Integer getPrimaryColor() {
        if (primaryColorInt == null && !TextUtils.isEmpty(primaryColor)) {
            primaryColorInt = Color.parseColor(primaryColor);
        }

        return primaryColorInt;
    }

    /**
     * Same lazy parse-and-cache as getBackgroundColor, applied to secondaryColor.
     */
    public Integer getSecondaryColor() {
        if (secondaryColorInt == null && !TextUtils.isEmpty(secondaryColor)) {
            secondaryColorInt = Color.parseColor(secondaryColor);
        }

        return secondaryColorInt;
    }

    /**
     * Same lazy parse-and-cache as getBackgroundColor, applied to contrastColor.
     */
    public Integer getContrastColor() {
        if (contrastColorInt == null && !TextUtils.isEmpty(contrastColor)) {
            contrastColorInt = Color.parseColor(contrastColor);
        }

        return contrastColorInt;
    }

    public int getProgressMade() {
        return progressMade;
    }

    public String getPromotionTipUrl() {
        return promotionTipUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the colour strings rather than the cached ints, so the receiving copy starts
     * uncached. The order here must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tileBannerUrl);
        dest.writeLong(promotionTypeId);
        dest.writeString(promotionPictureUrl);
        dest.writeString(promotionDescription);
        dest.writeString(promotionTips);
        dest.writeString(promotionTitle);
        dest.writeString(promotionSubTitle);
        dest.writeInt(progressNeeded);
        dest.writeInt(progressMade);
        dest.writeString(promotionTipUrl);
        dest.writeString(backgroundColor);
        dest.writeString(primaryColor);
        dest.writeString(secondaryColor);
        dest.writeString(contrastColor);
    }

    public static final Parcelable.Creator<Promotion> CREATOR = new PromotionCreator();

}
