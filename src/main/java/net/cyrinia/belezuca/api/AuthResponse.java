/*
 * Response that adds login info, balance and amount, and is Parcelable so it can travel in an
 * Intent or Bundle. Gson fills it through the private no-arg constructor. The Parcel constructor
 * must read login, balance and amount in the same order that writeToParcel writes them after the
 * parent's fields; changing one order without the other corrupts the read.
 */
package net.cyrinia.belezuca.api;

import android.os.Parcel;
import android.os.Parcelable;

import net.cyrinia.belezuca.model.LoginInfo;

public class AuthResponse extends Response {

    public int balance;
    public int amount;
    private LoginInfo login;

    // for serialization
    @SuppressWarnings("UnusedDeclaration")
    private AuthResponse() {
        super();
    }

    AuthResponse(Parcel in) {
        super(in);
        login = in.readParcelable(LoginInfo.class.getClassLoader());
        balance = in.readInt();
        amount = in.readInt();
    }

    public LoginInfo getLoginInfo() {
        return login;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(login, 0);
        out.writeInt(balance);
        out.writeInt(amount);
    }

    public static final Parcelable.Creator<AuthResponse> CREATOR = new Parcelable.Creator<AuthResponse>() {

        public AuthResponse createFromParcel(Parcel in) {
            return new AuthResponse(in);
        }

        public AuthResponse[] newArray(int size) {
            return new AuthResponse[size];
        }
    };
}
