/*
 * Forwards clicks on the points row to the purchase activity's onPointsRowClick; no state is kept
 * here.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class PurchaseActivity$PointsRowClickListener
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$PointsRowClickListener(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.onPointsRowClick();
  }
}
