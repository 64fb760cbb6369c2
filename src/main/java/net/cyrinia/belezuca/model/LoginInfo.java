/*
 * Holds a signed-in user's session and profile, as filled from JSON by Gson field names and passed
 * between Android components as a Parcel or through Java serialization. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, because a Parcel is read back
 * strictly in sequence. The Parcel form is also used by LoginInfoCreator, and nested AppInfo
 * entries are handled by LoginInfoAppInfoCreator.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginInfo implements Parcelable, Serializable {

    /**
     * Android looks up this static field by name to rebuild a LoginInfo, or an array of them, from
     * a Parcel.
     */
    public static final Creator<LoginInfo> CREATOR = new LoginInfoCreator();
    public String token;
    public String userId;
    public String username;
    public String name;
    public String lastName;
    public String picture;

    /**
     * Gson reads and writes this field under the JSON key "cep" rather than the field name.
     */
    @SerializedName("cep")
    public String postalCode;

    /**
     * Gson maps the JSON key "sex" onto this field.
     */
    @SerializedName("sex")
    public String gender;
    public String cpf;
    public String phoneNumber;
    public boolean hasCompleteProfile;
    public long birthDay;
    public AppInfo[] appInfos;
    public int balance;
    public boolean hasValidPhoneNumber;
    public Reward[] rewards;
    public boolean isAnonymous;
    public int currentSessionAppId;
    public StoreGeofence[] geofences;
    public boolean createdAccount;

    /**
     * This is private with no accessor in this class, yet it is still written to and read from the
     * Parcel as the last value.
     */
    private String mGCMToken;

    /**
     * Leaves every field at its Java default (null, 0, false), so the fields can be filled in
     * afterwards.
     */
    public LoginInfo() {

    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. Inserting, removing or
     * reordering a field in only one of the two methods shifts every later read and corrupts the
     * object.
     */
    LoginInfo(Parcel in) {
        token = in.readString();
        userId = in.readString();
        username = in.readString();
        name = in.readString();
        lastName = in.readString();
        picture = in.readString();
        postalCode = in.readString();
        gender = in.readString();
        cpf = in.readString();
        phoneNumber = in.readString();
        // Booleans travel as ints, so only the exact value 1 written by writeToParcel reads back
        // as true.
        hasCompleteProfile = in.readInt() == 1;
        birthDay = in.readLong();
        // createTypedArray returns null when writeTypedArray was given a null array, so a missing
        // list stays null instead of becoming empty.
        appInfos = in.createTypedArray(AppInfo.CREATOR);
        balance = in.readInt();
        hasValidPhoneNumber = in.readInt() == 1;
        rewards = in.createTypedArray(Reward.CREATOR);
        isAnonymous = in.readInt() == 1;
        currentSessionAppId = in.readInt();
        geofences = in.createTypedArray(StoreGeofence.CREATOR);
        createdAccount = in.readInt() == 1;
        mGCMToken = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(lastName);
        dest.writeString(picture);
        dest.writeString(postalCode);
        dest.writeString(gender);
        dest.writeString(cpf);
        dest.writeString(phoneNumber);
        dest.writeInt(hasCompleteProfile ? 1 : 0);
        dest.writeLong(birthDay);
        // With flag 0, each element is written through its own writeToParcel. A null array is
        // written as a length marker of -1.
        dest.writeTypedArray(appInfos, 0);
        dest.writeInt(balance);
        dest.writeInt(hasValidPhoneNumber ? 1 : 0);
        dest.writeTypedArray(rewards, 0);
        dest.writeInt(isAnonymous ? 1 : 0);
        dest.writeInt(currentSessionAppId);
        dest.writeTypedArray(geofences, 0);
        dest.writeInt(createdAccount ? 1 : 0);
        dest.writeString(mGCMToken);
    }

    /**
     * Per-app credentials nested in the login; it is both Parcelable and Serializable.
     */
    static class AppInfo implements Parcelable, Serializable {

        /**
         * Used by createTypedArray when LoginInfo reads its appInfos array.
         */
        public static final Creator<AppInfo> CREATOR = new LoginInfoAppInfoCreator();

        int authAppId;
        String token;
        String sToken;

        /**
         * Reads the id first, then the two strings, in the same order as writeToParcel.
         */
        AppInfo(Parcel in) {
            authAppId = in.readInt();
            token = in.readString();
            sToken = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(authAppId);
            dest.writeString(token);
            dest.writeString(sToken);
        }
    }
}
