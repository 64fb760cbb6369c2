package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Address row tap; opens or closes the address list.
 */
class PurchaseActivity$5
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$5(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.onAddressRowClick();
  }
}
