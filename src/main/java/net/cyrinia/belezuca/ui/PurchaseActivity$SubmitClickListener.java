/*
 * Submit button handler that delegates to readCvvAndSubmit; it holds nothing beyond the activity
 * reference.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class PurchaseActivity$SubmitClickListener implements View.OnClickListener {

  final PurchaseActivity activity;

  PurchaseActivity$SubmitClickListener(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.readCvvAndSubmit();
  }
}
