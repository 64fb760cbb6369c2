/*
 * Rebuilds Subfeed objects from a parcel through the Subfeed parcel constructor; newArray leaves
 * every slot null.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

final class Subfeed$Creator implements Parcelable.Creator {
   public Subfeed createFromParcel(Parcel source) {
      return new Subfeed(source);
   }

   public Subfeed[] newArray(int size) {
      return new Subfeed[size];
   }
}
