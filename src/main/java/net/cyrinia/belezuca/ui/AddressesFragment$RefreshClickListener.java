/*
 * Click handler that ignores the clicked view and delegates each click to the fragment.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class AddressesFragment$RefreshClickListener implements View.OnClickListener {
    AddressesFragment$RefreshClickListener(AddressesFragment af) { 
    	fragment = af; 
    	}

    /**
     * Triggers a refresh.
     */
    public void onClick(final View view) {
        fragment.refresh();
    }
    /**
     * Fragment given at construction and never reassigned.
     */
    final AddressesFragment fragment;
}
