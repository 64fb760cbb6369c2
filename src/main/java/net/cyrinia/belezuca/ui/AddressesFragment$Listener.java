/*
 * Callback contract: a host receives view clicks, selected addresses and refresh requests.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

import net.cyrinia.belezuca.model.Address;

public interface AddressesFragment$Listener {
	public void onViewClick(View v);
	public void onAddressSelected(Address address);
	public void onRefresh();

}
