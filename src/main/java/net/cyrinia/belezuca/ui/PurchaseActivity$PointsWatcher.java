/*
 * Re-queries the points discount whenever the points field changes, sending product id, points and
 * quantity in a bundle to loader 3 with the activity as callbacks.
 */
package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class PurchaseActivity$PointsWatcher implements TextWatcher {

  final PurchaseActivity activity;

  PurchaseActivity$PointsWatcher(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void afterTextChanged(Editable editable)
  {
    // Drops whichever loader pendingLoaderId names before a new request starts.
    this.activity.getSupportLoaderManager().destroyLoader(this.activity.pendingLoaderId);
    Bundle bundle = new Bundle();
    bundle.putLong("productId", this.activity.product.productId);
    // An empty field is sent as 0 points rather than skipped.
    if (TextUtils.isEmpty(this.activity.pointsInput.getText().toString())) {
      bundle.putInt("points", 0);
    } else {
      // Text that is not a valid int is not sent.
      try {
        bundle.putInt("points", Integer.parseInt(this.activity.pointsInput.getText().toString()));
      } catch (NumberFormatException e) {
        // Text Integer.parseInt rejects, e.g. "99999999999" which overflows int, stops the current
        // load and sends nothing.
        this.activity.getSupportLoaderManager().destroyLoader(3);
        return;
      }
    }
    bundle.putInt("quantity", this.activity.quantity);
    // restartLoader replaces any load running under id 3, so only the latest text's result reaches
    // the activity.
    this.activity.getSupportLoaderManager().restartLoader(3, bundle, this.activity);
  }
  
  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
  
  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {}
}
