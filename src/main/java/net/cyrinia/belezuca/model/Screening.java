/*
 * Describes one screening as five strings: cinema, screen, time, language and date restrictions.
 * Times and dates stay as text and are not parsed. The Parcel constructor reads the strings in the
 * order writeToParcel writes them, and ScreeningCreator calls it.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Screening implements Parcelable {

    public static final Parcelable.Creator<Screening> CREATOR = new ScreeningCreator();

    public String cinemaName;
    public String screen;
    public String screeningTime;
    public String language;
    public String dateRestrictions;

    public Screening() { }

    /**
     * Any of the five strings may come back null if null was written.
     */
    public Screening(Parcel parcel) {
        cinemaName = parcel.readString();
        screen = parcel.readString();
        screeningTime = parcel.readString();
        language = parcel.readString();
        dateRestrictions = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cinemaName);
        dest.writeString(screen);
        dest.writeString(screeningTime);
        dest.writeString(language);
        dest.writeString(dateRestrictions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
