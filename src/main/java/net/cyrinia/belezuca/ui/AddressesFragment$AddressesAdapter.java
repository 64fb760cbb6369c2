/*
 * Binds a list of addresses to rows showing a name, a street line and an icon, reusing recycled
 * rows through a cached holder. Tapping a row's icon switches the fragment to its details view and
 * records that address as the selection.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.cyrinia.belezuca.model.Address;
import net.cyrinia.belezuca.ui.utils.ViewUtils;

class AddressesFragment$AddressesAdapter extends ArrayAdapter<Address> {

    public AddressesFragment$AddressesAdapter(final AddressesFragment addressesFragment, final Context context, final List list) {
    	// Resource id 0 is passed because getView always inflates its own row layout.
    	super(context, 0, list);
    	this.fragment = addressesFragment;
    }

    public View getView(final int n, final View view, final ViewGroup viewGroup) {
        AddressesFragment$AddressesAdapter$ViewHolder viewHolder;
        View inflate;
        // A null view means there is no recycled row, so one is inflated and its child lookups are
        // cached in its tag. Otherwise the tag must hold a holder made here.
        if (view == null) {
            inflate = LayoutInflater.from(this.getContext()).inflate(R.layout.list_item_address, viewGroup, false);
            viewHolder = new AddressesFragment$AddressesAdapter$ViewHolder(this);
            viewHolder.nameView = (TextView)inflate.findViewById(R.id.item_name);
            viewHolder.streetView = (TextView)inflate.findViewById(R.id.street);
            viewHolder.iconView = (ImageView)inflate.findViewById(R.id.address_icon);
            inflate.setTag(viewHolder);
        }
        else {
            viewHolder = (AddressesFragment$AddressesAdapter$ViewHolder) view.getTag();
            inflate = view;
        }
        final Address address = this.getItem(n);
        viewHolder.nameView.setText(address.addressName);
        // Joins street name and number, e.g. "Main" and "12" give "Main, 12".
        viewHolder.streetView.setText(String.format("%s, %s", address.streetName, address.streetNumber));
        viewHolder.iconView.setImageDrawable(this.fragment.getResources().getDrawable(R.drawable.ic_address));
        // A new listener is set on every bind, so a recycled icon acts on this row's address and
        // not on the one it showed before.
        viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	ViewUtils.showChild(fragment.switcher, fragment.detailsView);
                fragment.selectedAddressId = address.addressId;
                fragment.selectedAddress = address;
                fragment.showAddress(fragment.selectedAddress);
            }
        });
        return inflate;
    }
    
    final AddressesFragment fragment;
}
