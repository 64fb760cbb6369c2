/*
 * Retry handler that calls loadDeliveryCost on the purchase activity again; each click starts a
 * fresh delivery cost load.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class PurchaseActivity$RetryDeliveryClickListener
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$RetryDeliveryClickListener(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.loadDeliveryCost();
  }
}
