package net.cyrinia.belezuca.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A list entry of an optional picture and a text, handed to dialogs as a Parcelable.
 */
public class ImageText implements Parcelable {

    public static final Parcelable.Creator<ImageText> CREATOR = new ImageTextCreator();

    private Bitmap bitmap;
    private String text;

    public ImageText(Bitmap bitmap, String text) {
        this.bitmap = bitmap;
        this.text = text;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public ImageText(Parcel parcel) {
        bitmap = parcel.readParcelable(Bitmap.class.getClassLoader());
        text = parcel.readString();
    }

    /**
     * Null when the entry has no picture.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getText() {
        return text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bitmap, 0);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
