/*
 * Holds the picture-selection state of AccountController: the image Uri, the temporary file path
 * and both request codes. It is a Parcelable so saveState and restoreState can carry it across
 * activity recreation.
 */
package net.cyrinia.belezuca.ui.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class AccountController$State implements Parcelable {

	Uri mUri;
	String mFilePath;

	int mCaptureReqCode;
	int mPickReqCode;

	AccountController$State() {
	}

	private AccountController$State(Parcel source) {
		// Fields are read in exactly the order writeToParcel writes them, so changing one side
		// without the other swaps the values.
		mUri = source.readParcelable(Uri.class.getClassLoader());
		mFilePath = source.readString();
		mCaptureReqCode = source.readInt();
		mPickReqCode = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mUri, 0);
		dest.writeString(mFilePath);
		dest.writeInt(mCaptureReqCode);
		dest.writeInt(mPickReqCode);
	}

	public static final Parcelable.Creator<AccountController$State> CREATOR = new Parcelable.Creator<AccountController$State>() {

		@Override
		public AccountController$State createFromParcel(Parcel source) {
			return new AccountController$State(source);
		}

		@Override
		public AccountController$State[] newArray(int size) {
			return new AccountController$State[size];
		}
	};
}
