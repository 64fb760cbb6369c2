package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Retry for the typed-points discount; reloads using the whole balance.
 */
class PurchaseActivity$16
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$16(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.reloadPointsDiscount();
  }
}
