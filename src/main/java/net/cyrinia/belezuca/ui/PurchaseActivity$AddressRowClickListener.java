/*
 * Forwards clicks on the address row to the purchase activity's onAddressRowClick, holding no
 * state of its own.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class PurchaseActivity$AddressRowClickListener
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$AddressRowClickListener(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.onAddressRowClick();
  }
}
