/*
 * Click handler that flags a retry on the fragment and then reloads it.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class AddressesFragment$RetryClickListener implements View.OnClickListener {
    AddressesFragment$RetryClickListener(AddressesFragment f) {
        this.fragment =f;
    }
    

    public void onClick(final View view) {
        // Set first, so the flag is already true while reload runs.
        this.fragment.retryRequested = true;
        this.fragment.reload();
    }
    
    final AddressesFragment fragment;
}
