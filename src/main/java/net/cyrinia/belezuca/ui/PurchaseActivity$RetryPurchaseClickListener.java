/*
 * Retry handler that calls lockSubmitButton and then submitPurchase, in that order, so the button
 * is locked before resubmitting.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class PurchaseActivity$RetryPurchaseClickListener
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$RetryPurchaseClickListener(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.lockSubmitButton();
    this.activity.submitPurchase();
  }
}
