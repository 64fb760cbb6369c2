/*
 * Retry handler that reruns reloadPointsDiscount on the purchase activity, just like the discount
 * retry handlers, with no state of its own.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class PurchaseActivity$RetryPointsForbiddenClickListener
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$RetryPointsForbiddenClickListener(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.reloadPointsDiscount();
  }
}
