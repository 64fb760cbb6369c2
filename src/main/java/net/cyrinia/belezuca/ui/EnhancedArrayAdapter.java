package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * ArrayAdapter over a list it owns, so the items can be replaced or removed at any time.
 */
public class EnhancedArrayAdapter<T> extends ArrayAdapter<T> {

    public EnhancedArrayAdapter(Context context) {
        super(context, 0, new ArrayList<T>());
    }

    public EnhancedArrayAdapter(Context context, T[] items) {
        super(context, 0, new ArrayList<T>(Arrays.asList(items)));
    }

    public EnhancedArrayAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId, new ArrayList<T>());
    }

    /**
     * Swaps the whole content for the given items and notifies once.
     */
    public void replaceItems(T[] items) {
        setNotifyOnChange(false);
        clear();
        if (items != null) {
            addAll(items);
        }
        notifyDataSetChanged();
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public LayoutInflater getInflater() {
        return LayoutInflater.from(getContext());
    }
}
