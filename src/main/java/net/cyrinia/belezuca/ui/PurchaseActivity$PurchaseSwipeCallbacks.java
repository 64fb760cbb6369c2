/*
 * Swipe-to-dismiss hooks for the purchase screen: a swipe may dismiss only when validateOrder()
 * returns true.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

import net.cyrinia.belezuca.ui.utils.SwipeDismissTouchListener;

class PurchaseActivity$PurchaseSwipeCallbacks
  implements SwipeDismissTouchListener.DismissCallbacks
{
  final PurchaseActivity activity;

  PurchaseActivity$PurchaseSwipeCallbacks(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public boolean canDismiss(Object token)
  {
    // Validation runs on each dismiss check.
    return this.activity.validateOrder();
  }
  
  @Override
  public void onDismiss(View view, Object token)
  {
    // After a completed dismissal the selected card is shown.
    this.activity.showSelectedCard();
  }
}
