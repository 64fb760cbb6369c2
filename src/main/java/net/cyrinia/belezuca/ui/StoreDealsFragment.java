/*
 * Lists the store's deals passed in the "deals" argument, leaving out type 2 deals. The filtered
 * array is kept in deals, which feeds the adapter and maps a tapped position back to a dealId for
 * the activity. The adapter is emptied in onStop and refilled from deals in onStart. A screen view
 * is tracked only when the page is both visible and attached.
 */
package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Deal;
import net.cyrinia.belezuca.utils.AnalyticsUtils;

/**
 * Displays a list of the store's highlighted deals.
 */
public class StoreDealsFragment extends BaseListFragment {

    private StoreDealsFragment$StoreHighlightsAdapter adapter;
    /**
     * The filtered deals; list positions index into this array, so it must match the adapter's
     * contents.
     */
    private Deal[] deals;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Without arguments nothing is shown; with them, the "deals" array must be present or
        // parcelables.length throws.
        if (args != null) {
            //args have deals
            Parcelable[] parcelables = args.getParcelableArray("deals");
            Deal[] deals = new Deal[parcelables.length];
            // Copies because a Parcelable[] cannot be cast to Deal[]; every element must be a
            // Deal, or arraycopy throws ArrayStoreException.
            System.arraycopy(parcelables, 0, deals, 0, parcelables.length);
            showDeals(deals);
        }
    }

    private void showDeals(Deal[] deals) {
        List<Deal> list = new ArrayList<Deal>();
        for (Deal d : deals) {
            // Type 2 deals are left out; for example, 5 deals of which 2 are type 2 give a list of
            // 3 rows.
            if (d.type != 2)
                list.add(d);
        }
        this.deals = list.toArray(new Deal[list.size()]);

        // The adapter is created once; later calls replace its items, so the list keeps the same
        // adapter.
        if (this.adapter == null) {
            adapter = new StoreDealsFragment$StoreHighlightsAdapter(this, getActivity(), this.deals);
        } else {
            adapter.replaceItems(this.deals);
        }

        // Set only once, so repeat calls do not reset the list's adapter.
        if (getListAdapter() == null) {
            setListAdapter(adapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refills the rows that onStop cleared; a non-null deals means showDeals has already
        // created the adapter.
        if (deals != null)
            adapter.replaceItems(deals);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the adapter's rows are cleared; the deals array stays, so onStart can refill them.
        if (adapter != null)
            adapter.clear();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager makes a page visible before the page is attached to the activity.
        if (isVisibleToUser && getActivity() != null) {
            // Reported only when the page is visible and already attached, since getString and the
            // activity need one.
            AnalyticsUtils.trackScreen(getActivity(), getString(R.string.ga_the_store));
        }
    }

    /**
     * The position indexes the filtered deals array, which matches the adapter's rows; the
     * activity must implement StoreDealsFragment$OnStoreDealSelectedListener.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((StoreDealsFragment$OnStoreDealSelectedListener) getActivity()).onStoreDealSelected(deals[position].dealId);
    }
}
