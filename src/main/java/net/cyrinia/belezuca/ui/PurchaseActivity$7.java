package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Points row tap; ignored while the exchange is disabled.
 */
class PurchaseActivity$7
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$7(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.onPointsRowClick();
  }
}
