package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Retry after a server error; reloads the points discount again.
 */
class PurchaseActivity$15
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$15(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.reloadPointsDiscount();
  }
}
