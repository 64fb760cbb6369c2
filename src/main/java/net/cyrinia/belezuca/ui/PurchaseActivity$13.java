package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Retry after a connection error while loading discount; reloads the points discount.
 */
class PurchaseActivity$13
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$13(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.reloadPointsDiscount();
  }
}
