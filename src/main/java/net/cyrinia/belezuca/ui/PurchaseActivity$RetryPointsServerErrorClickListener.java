/*
 * Retry handler that calls reloadPointsDiscount on the purchase activity; its click does the same
 * as the other points retry handler.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class PurchaseActivity$RetryPointsServerErrorClickListener
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$RetryPointsServerErrorClickListener(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.reloadPointsDiscount();
  }
}
