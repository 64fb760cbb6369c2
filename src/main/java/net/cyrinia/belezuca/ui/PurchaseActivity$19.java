package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Dismiss action; empty, because the snackbar closes itself on action.
 */
class PurchaseActivity$19
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$19(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {}
}
