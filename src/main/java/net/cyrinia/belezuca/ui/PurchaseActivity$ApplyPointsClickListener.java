/*
 * Commits the points the user picked by copying the pending discount and point count into the
 * applied fields.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class PurchaseActivity$ApplyPointsClickListener
  implements View.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseActivity$ApplyPointsClickListener(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.pointsApplied = Boolean.valueOf(true);
    this.activity.appliedDiscount = this.activity.discountValue;
    this.activity.appliedPoints = this.activity.pointsToUse;
    // The applied fields are set first so the recomputed total includes them; the picker is closed
    // afterwards.
    this.activity.refreshTotal();
    this.activity.togglePointsPicker();
  }
}
