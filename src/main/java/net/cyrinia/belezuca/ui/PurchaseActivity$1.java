package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Submit button listener; checks the security code and sends the purchase.
 */
class PurchaseActivity$1 implements View.OnClickListener {

  final PurchaseActivity activity;

  PurchaseActivity$1(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.readCvvAndSubmit();
  }
}
