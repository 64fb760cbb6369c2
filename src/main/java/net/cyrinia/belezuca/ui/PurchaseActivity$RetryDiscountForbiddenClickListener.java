/*
 * Retry handler that calls reloadPointsDiscount on the purchase activity; it shares that call with
 * the other three points and discount retries.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class PurchaseActivity$RetryDiscountForbiddenClickListener
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$RetryDiscountForbiddenClickListener(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.reloadPointsDiscount();
  }
}
