/*
 * Forwards clicks on the card row to the purchase activity's onCardRowClick; the listener keeps
 * nothing else.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class PurchaseActivity$CardRowClickListener
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$CardRowClickListener(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.onCardRowClick();
  }
}
