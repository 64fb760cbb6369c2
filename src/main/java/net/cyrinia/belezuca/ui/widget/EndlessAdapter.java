/*
 * Wraps a list adapter and can add one extra final row: either a disabled loading row or a
 * clickable pending row, chosen by pendingState. Counts, items, ids and view types pass through to
 * the wrapped adapter except at that last position, which isPendingPosition identifies. Observer
 * registration and change notifications go straight to the wrapped adapter, so setPendingState
 * reaches attached lists through it.
 */
package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import net.cyrinia.belezuca.R;

public class EndlessAdapter extends BaseAdapter implements WrapperListAdapter {

	private BaseAdapter wrappedAdapter;
	private LayoutInflater inflater;

	private View loadingView;
	private View pendingView;

	// 1: no extra row, 2: loading row, 3: pending row
	private int pendingState = 1;

	public EndlessAdapter(Context context, BaseAdapter adapter) {
		wrappedAdapter = adapter;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return wrappedAdapter;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		if (isPendingPosition(position)) {
			// Of the two extra rows, only the pending row can be clicked.
			return pendingState == 3;
		} else {
			return wrappedAdapter.isEnabled(position);
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrappedAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrappedAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetChanged() {
		wrappedAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		wrappedAdapter.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		int base = wrappedAdapter.getCount();
		// With 10 wrapped items and either extra row showing, the count is 11.
		return pendingState == 1 ? base : base + 1;
	}

	@Override
	public Object getItem(int position) {
		if (isPendingPosition(position)) {
			return null;
		}
		return wrappedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		if (isPendingPosition(position)) {
			return -1;
		}
		return wrappedAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrappedAdapter.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (isPendingPosition(position)) {
			switch (pendingState) {
			case 2:
				view = getLoadingView(inflater);
				break;
			case 3:
				view = getPendingView(inflater);
				break;
			default:
				// Reached when pendingState holds a value other than 1, 2 or 3, because
				// isPendingPosition only needs it to differ from 1.
				throw new IllegalStateException("Illegal state for EndlessAdapter!");
			}
		} else {
			view = wrappedAdapter.getView(position, convertView, parent);
		}

		return view;
	}

	/**
	 * Each extra-row view is inflated once and then returned on every later call, whatever
	 * convertView was.
	 */
	protected View getLoadingView(LayoutInflater inflater) {
		if (loadingView == null) {
			loadingView = inflater.inflate(R.layout.loading, null);
		}
		return loadingView;
	}

	protected View getPendingView(LayoutInflater inflater) {
		if (pendingView == null) {
			pendingView = inflater.inflate(R.layout.pending, null);
		}
		return pendingView;
	}

	@Override
	public int getItemViewType(int position) {
		int typeCount = wrappedAdapter.getViewTypeCount();
		// The extra row gets the type one past the wrapped adapter's last one. For example,
		// wrapped types 0 and 1 give the extra row type 2, and getViewTypeCount returns 3.
		return isPendingPosition(position) ? typeCount : wrappedAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrappedAdapter.getViewTypeCount() + 1;
	}

	@Override
	public boolean isEmpty() {
		return wrappedAdapter.isEmpty();
	}

	public void setPendingState(int state) {
		// Notifying is needed because getCount changes by one whenever the state moves to or from
		// 1.
		pendingState = state;
		notifyDataSetChanged();
	}

	public boolean isPendingPosition(int position) {
		// With 10 wrapped items and an extra row showing, position 10 is the extra row.
		return position == getCount() - 1 && pendingState != 1;
	}

}
