/*
 * Hosts the addresses fragment and reacts to its callbacks. Choosing an address closes the screen,
 * a refresh reloads the fragment with a save-button label, and the back key goes to the fragment
 * first.
 */
package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.view.View;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Address;
import net.cyrinia.belezuca.ui.utils.ActionBarUtils;

public class AddressesActivity extends BaseActivity implements AddressesFragment$Listener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_addresses);
    ActionBarUtils.setTitle(this, getSupportActionBar(), getString(R.string.addresses));
  }

  @Override
  public void onAddressSelected(Address address) {
    finish();
  }

  @Override
  public void onViewClick(View view) {
  }

  @Override
  public void onRefresh() {
    Bundle args = new Bundle();
    args.putString("buttonText", getString(R.string.save));
    AddressesFragment addressFragment =
        (AddressesFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentAddresses);
    // Reload receives the button label under the "buttonText" key, and the fragment is looked up
    // by id on each call instead of being held in a field.
    addressFragment.reload(args);
  }

  @Override
  public void onBackPressed() {
    AddressesFragment addressFragment =
        (AddressesFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentAddresses);

    // Back closes the activity only when the fragment reports that it did not consume the press.
    if (!addressFragment.handleBackPressed()) {
      super.onBackPressed();
    }
  }
}
