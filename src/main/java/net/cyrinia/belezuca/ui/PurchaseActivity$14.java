package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Retry after a forbidden answer; reloads the points discount again.
 */
class PurchaseActivity$14
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$14(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.reloadPointsDiscount();
  }
}
