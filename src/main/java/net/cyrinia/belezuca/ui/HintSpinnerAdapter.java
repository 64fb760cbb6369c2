package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * ArrayAdapter implementation with an optional hint view, which is shown in the
 * collapsed spinner; the drop-down list shows an empty placeholder in its place.
 */
public class HintSpinnerAdapter<T>  extends EnhancedArrayAdapter<T> {

    /**
     * When set, the hint sits at position 0 and every data item moves down one.
     */
    private View hintView;
    private View placeholderView;

    public HintSpinnerAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        // One shared placeholder stands in for the hint row in the drop-down list.
        placeholderView = new View(context);
    }

    /**
     * Set the hint View. Set to null to remove the hint View.
     * @param v The hint View, or null.
     */
    public void setHintView(View v) { hintView = v; }

    @Override
    public int getCount() {
        final int wrappedCount = super.getCount();
        // Example: 3 items with a hint gives 4; without a hint it stays 3.
        return hintView == null ? wrappedCount : wrappedCount + 1;
    }

    @Override
    public T getItem(int position) {
        //noinspection SuspiciousMethodCalls
        return isHintPosition(position) ? null : super.getItem(toDataPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // -1 marks the hint row, which has no data item.
        return isHintPosition(position) ? -1 : super.getItemId(toDataPosition(position));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (isHintPosition(position)) {
            // Layout params are set on each call so the placeholder fits into a list parent.
            placeholderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return placeholderView;
        } else {
            //noinspection SuspiciousMethodCalls
            return super.getDropDownView(position,
                    //noinspection SuspiciousMethodCalls (lint bug)
                    convertView == placeholderView ? null : convertView, parent);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //noinspection SuspiciousMethodCalls (lint bug)
        return isHintPosition(position) ? hintView : super.getView(position, convertView == hintView ? null : convertView, parent);
    }

    /**
     * @return The data position corresponding to the specified outer API position.
     */
    public int toDataPosition(int position) {
        // With a hint, outer position 3 maps to data position 2; position 0 would map to -1, so
        // callers check isHintPosition first.
        return hasHint() ? position - 1 : position;
    }

    @SuppressWarnings("unused") // public api
    public boolean isHintPosition(int position) { return position == 0 && hasHint(); }

    private boolean hasHint() { return hintView != null; }

}
