/*
 * Retry handler whose click calls reloadPointsDiscount on the purchase activity, the same reload
 * the other points and discount retries trigger.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class PurchaseActivity$RetryDiscountServerErrorClickListener
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$RetryDiscountServerErrorClickListener(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.reloadPointsDiscount();
  }
}
