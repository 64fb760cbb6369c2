/*
 * Click listener tied to the purchase screen whose onClick body is empty, so a click runs no code
 * of its own.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class PurchaseActivity$DismissSnackbarClickListener
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$DismissSnackbarClickListener(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {}
}
