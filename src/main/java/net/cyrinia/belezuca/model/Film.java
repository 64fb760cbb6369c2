/*
 * Carries a film's text details and its screenings between Android components as a Parcelable. The
 * parcel constructor must read the fields in exactly the order writeToParcel writes them.
 * Screenings travel as a typed array that is rebuilt through Screening.CREATOR.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A film on show at a cinema store.
 */
public class Film implements Parcelable {

    public static final Parcelable.Creator<Film> CREATOR = new FilmCreator();

    public String title;
    public String genre;
    public String cast;
    public String posterUrl;
    public String rating;
    public Screening[] screenings;

    /**
     * Reads in the order writeToParcel writes.
     */
    public Film(Parcel parcel) {
        title = parcel.readString();
        genre = parcel.readString();
        cast = parcel.readString();
        posterUrl = parcel.readString();
        rating = parcel.readString();
        // createTypedArray pairs with writeTypedArray, so a null screenings array is written as a
        // marker and read back as null rather than as an empty array.
        screenings = parcel.createTypedArray(Screening.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(genre);
        dest.writeString(cast);
        dest.writeString(posterUrl);
        dest.writeString(rating);
        dest.writeTypedArray(screenings, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
