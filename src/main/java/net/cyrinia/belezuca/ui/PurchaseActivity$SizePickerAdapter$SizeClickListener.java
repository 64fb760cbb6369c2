/*
 * Each size cell gets its own listener that holds that cell's Size. A tap passes the size to
 * selectSize on the activity that owns the adapter.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

import net.cyrinia.belezuca.model.Size;

/**
 * Size cell tap; selects the size and closes the picker.
 */
class PurchaseActivity$SizePickerAdapter$SizeClickListener implements View.OnClickListener {

  final PurchaseActivity$SizePickerAdapter adapter;
  /**
   * Fixed when the listener is created for its cell.
   */
  final Size size;

  PurchaseActivity$SizePickerAdapter$SizeClickListener(PurchaseActivity$SizePickerAdapter adapter, Size size) {
    this.adapter = adapter;
    this.size = size;
  }
  
  @Override
  public void onClick(View view)
  {
    this.adapter.activity.selectSize(this.size);
  }
}
