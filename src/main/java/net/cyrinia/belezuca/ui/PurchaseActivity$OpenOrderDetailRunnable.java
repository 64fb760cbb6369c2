/*
 * Deferred step that opens the order detail screen for one order, passing its id under the extra
 * key "order id".
 */
package net.cyrinia.belezuca.ui;

import android.content.Intent;

class PurchaseActivity$OpenOrderDetailRunnable
  implements Runnable
{
  final PurchaseActivity activity;
  final long orderId;

  PurchaseActivity$OpenOrderDetailRunnable(PurchaseActivity activity, long orderId) {
    this.activity = activity;
    this.orderId = orderId;
  }
  
  @Override
  public void run()
  {
    Intent intent = new Intent(this.activity, OrderDetailActivity.class);
    intent.putExtra("order id", this.orderId);
    this.activity.startActivity(intent);
    // Finishing after the start takes the purchase screen off the back stack.
    this.activity.finish();
  }
}
