/*
 * Click handler that forwards every click to the fragment's onActionClick, whichever view was
 * clicked.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class AddressesFragment$ActionClickListener implements View.OnClickListener {
    AddressesFragment$ActionClickListener(AddressesFragment af) { 
    	this.fragment = af; 
    	}

    public void onClick(final View view) {
        this.fragment.onActionClick();
    }
    
    final AddressesFragment fragment;
}
