/*
 * When Enter is pressed in the points input, reads the typed points and either shows a zero
 * discount at once or restarts loader 3 with the product id, the points and the quantity. Other
 * keys are not handled.
 */
package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import java.text.NumberFormat;

class PurchaseActivity$PointsEnterKeyListener implements View.OnKeyListener {

  final PurchaseActivity activity;

  PurchaseActivity$PointsEnterKeyListener(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public boolean onKey(View view, int keyCode, KeyEvent event)
  {
    // 66 is KeyEvent.KEYCODE_ENTER.
    if (keyCode == 66)
    {
      String text = this.activity.pointsInput.getText().toString();
      // an empty input counts as zero points
      int points;
      try
      {
        // Text that is not a valid int, such as "12a" or a value above Integer.MAX_VALUE, ends the
        // handling here, but Enter is still consumed.
        points = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
      }
      catch (NumberFormatException e)
      {
        return true;
      }
      Bundle bundle = new Bundle();
      bundle.putLong("productId", this.activity.product.productId);
      bundle.putInt("points", points);
      bundle.putInt("quantity", this.activity.quantity);
      // Zero points need no request: the discount shows 0 and the total is refreshed.
      if (points == 0)
      {
        this.activity.discountText.setText("" + NumberFormat.getCurrencyInstance().format(0L));
        this.activity.refreshTotal();
      }
      else
      {
        // restartLoader replaces any running loader 3, so the answer matches these values; the
        // activity serves as the loader callbacks.
        this.activity.getSupportLoaderManager().restartLoader(3, bundle, this.activity);
      }
      // Returning true consumes Enter.
      return true;
    }
    // Other keys return false, so the input handles them as usual.
    return false;
  }
}
