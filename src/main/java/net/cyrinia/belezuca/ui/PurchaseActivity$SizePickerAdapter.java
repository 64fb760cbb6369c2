/*
 * Binds a product's sizes into the cells of the purchase size grid. Each cell is inflated once,
 * and its views are cached in a holder stored as the view tag. Every bind resets the enabled
 * state, text, check mark and click listener from the size at that position.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import net.cyrinia.belezuca.model.Size;

class PurchaseActivity$SizePickerAdapter extends ArrayAdapter<Size> {

  final PurchaseActivity activity;

  public PurchaseActivity$SizePickerAdapter(PurchaseActivity activity, Context context, Size[] sizes)
  {
    // Passes 0 as the row resource because this getView inflates its own layout.
    super(context, 0, sizes);
    this.activity = activity;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    PurchaseActivity$SizePickerAdapter$ViewHolder holder;
    if (convertView == null)
    {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_size, parent, false);
      holder = new PurchaseActivity$SizePickerAdapter$ViewHolder(this);
      holder.nameView = ((CheckedTextView) convertView.findViewById(R.id.item_name));
      holder.rowView = convertView.findViewById(R.id.row);
      convertView.setTag(holder);
    }
    else
    {
      holder = (PurchaseActivity$SizePickerAdapter$ViewHolder) convertView.getTag();
    }
    Size size = getItem(position);
    holder.rowView.setEnabled(size.available);
    holder.nameView.setEnabled(size.available);
    holder.nameView.setText(size.name);
    // The match is by sizeId, so an equal size held in another object still shows checked. A null
    // selection leaves every cell unchecked.
    holder.nameView.setChecked(this.activity.selectedSize != null && this.activity.selectedSize.sizeId == size.sizeId);
    // A new listener is set on every bind because a recycled row would otherwise still carry the
    // size from its previous position.
    holder.rowView.setOnClickListener(new PurchaseActivity$SizePickerAdapter$SizeClickListener(this, size));
    return convertView;
  }
}
