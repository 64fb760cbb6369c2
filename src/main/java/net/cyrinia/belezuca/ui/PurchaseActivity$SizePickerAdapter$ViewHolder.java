/*
 * Caches the text and row views of one size-grid cell, so a recycled cell is rebound without
 * repeated findViewById lookups.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;
import android.widget.CheckedTextView;

class PurchaseActivity$SizePickerAdapter$ViewHolder {

  CheckedTextView nameView;
  View rowView;
  final PurchaseActivity$SizePickerAdapter adapter;

  PurchaseActivity$SizePickerAdapter$ViewHolder(PurchaseActivity$SizePickerAdapter adapter) {
    this.adapter = adapter;
  }
}
