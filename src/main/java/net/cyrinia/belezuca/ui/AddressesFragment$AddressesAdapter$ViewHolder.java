/*
 * Holds one row's name, street and icon views so a recycled row is rebound without repeating
 * findViewById lookups.
 */
package net.cyrinia.belezuca.ui;

import android.widget.ImageView;
import android.widget.TextView;

class AddressesFragment$AddressesAdapter$ViewHolder {
    TextView nameView;
    TextView streetView;
    ImageView iconView;
    
    /**
     * Owning adapter, set once by the constructor.
     */
    final AddressesFragment$AddressesAdapter adapter;

    AddressesFragment$AddressesAdapter$ViewHolder(final AddressesFragment$AddressesAdapter addressesFragment$AddressesAdapter) {
    	this.adapter = addressesFragment$AddressesAdapter;
    }
}
