/*
 * Shows the user's rewards from a profile request, with a spinner that switches between available
 * and redeemed rewards. The filter comes from the fragment arguments, then from saved state, and
 * is applied to the spinner once it exists. Loads restart the loader and reset the title to its
 * plain form. The response is sorted and then split into the two lists, and the list, title and
 * target fragment are updated from them. Four views stand for the loading, content, error and
 * empty states and are switched together through the hosting activity.
 */
package net.cyrinia.belezuca.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.ProfileRequest;
import net.cyrinia.belezuca.api.ProfileResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.ui.utils.ViewUtils;
import net.cyrinia.belezuca.ui.widget.ScrollObservableListView;

import unnamed.RetryClickListener;
import unnamed.RewardsAdapter;
import unnamed.RewardsPostRunnable;
import unnamed.RewardsScrollListener;
import unnamed.RewardsTargetListener;
import unnamed.ScrollRefreshListener;
import unnamed.SpinnerSelectListener;

public class MyRewardsFragment extends Fragment implements ScrollRefreshListener, LoaderManager.LoaderCallbacks<Response> {
    private TextView titleView;
    private RewardsAdapter rewardsAdapter;
    private ScrollObservableListView rewardsList;
    private boolean scrollable;
    private Spinner filterSpinner;
    private TextView emptyView;
    private boolean refreshing;
    private View progressView;
    private View errorView;
    /**
     * Filled by splitRewards on each successful load, in sorted order; null until the first load
     * succeeds.
     */
    private List<Reward> availableRewards;
    private List<Reward> redeemedRewards;
    /**
     * Spinner position: 0 selects available rewards and 1 redeemed, per getCurrentRewards.
     */
    private int filter = 0;

    @Override
    public void onLoadFinished(Loader<Response> loader, Response data) {
        onRewardsLoaded(loader, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment can be opened with a preset filter; without arguments it stays 0.
        if (getArguments() != null) {
            this.filter = getArguments().getInt("filter");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Resources r = getResources();
        View v = inflater.inflate(R.layout.my_rewards, container, false);
        this.filterSpinner = (Spinner) v.findViewById(R.id.sp);
        String[] values = r.getStringArray(R.array.my_rewards_filter);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.nav_spinner_row_holo, values);
        spinnerAdapter.setDropDownViewResource(R.layout.nav_spinner_row_dropdown_holo);
        this.filterSpinner.setAdapter(spinnerAdapter);
        this.filterSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this));
        // A saved filter overrides the one from the arguments.
        if (savedInstanceState != null) {
            this.filter = savedInstanceState.getInt("rewardsFilter");
        }
        // Needs the spinner and its adapter set first, since it selects a spinner position.
        applyFilter();
        this.rewardsList = (ScrollObservableListView) v.findViewById(16908298);
        this.rewardsList.setOnScrollChangeListener(new RewardsScrollListener(this));
        this.progressView = v.findViewById(16908301);
        this.emptyView = (TextView) v.findViewById(16908292);
        this.errorView = v.findViewById(R.id.network_error_msg);
        this.errorView.setOnClickListener(new RetryClickListener(this));
        this.titleView = (TextView) v.findViewById(16908308);
        TextView unitsView = (TextView) v.findViewById(16908309);
        unitsView.setText(R.string.show);
        this.emptyView.setText(r.getString(R.string.rewards_activity_no_user_rewards));
        // The posted runnable runs after the list has been attached and laid out.
        this.rewardsList.post(new RewardsPostRunnable(this));
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("rewardsFilter", this.filter);
    }

    @Override
    public boolean canScrollUp() {
        return !ViewUtils.isScrolledToTop(this.rewardsList);
    }

    private void refresh() {
        // Restarting always builds a fresh loader, so each refresh issues a new profile request.
        getLoaderManager().restartLoader(947, null, this);
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        updateTitle(null);
        showLoadingState();
        ProfileRequest request = new ProfileRequest();
        return new RequestLoader<Response>(getActivity(), request);
    }

    @Override
    public void onLoaderReset(Loader<Response> loader) {
    }

    /**
     * The content state is set first, and the -3 status then replaces it with the error view. Any
     * other status leaves the content state as it is.
     */
    public void onRewardsLoaded(Loader<Response> loader, Response response) {
        showContentState();
        switch (response.getStatus().getStatusCode()) {
            case -3:
                showErrorState();
                return;
            case 200:
                ProfileResponse profileResponse = (ProfileResponse) response;
                Reward[] rewards = profileResponse.login.rewards;
                sortRewards(rewards);
                splitRewards(rewards);
                // The title counts only the rewards under the current filter, while the target
                // fragment receives the total. Example: 5 rewards with 2 redeemed and filter 1
                // show a count of 2 and report 5.
                updateTitle(Integer.valueOf(getCurrentRewards().size()));
                if (rewards.length > 0) {
                    // A new adapter is made on every successful load, so no old data is kept. If
                    // rewards exist but none match the filter, the list is shown empty instead of
                    // the empty view.
                    this.rewardsAdapter = new RewardsAdapter(this, getActivity(), new ArrayList());
                    this.rewardsAdapter.setRewards(getCurrentRewards());
                    this.rewardsList.setAdapter(this.rewardsAdapter);
                } else {
                    showEmptyState();
                    updateTitle(0);
                }
                ((RewardsTargetListener) getTargetFragment()).setRewardCount(rewards.length);
                return;
            default:
                return;
        }
    }

    private List<Reward> getCurrentRewards() {
        List<Reward> rewards;
        // Reads the spinner's selected position, not the filter field. Any position other than 0
        // or 1, including none selected, throws.
        switch (this.filterSpinner.getSelectedItemPosition()) {
            case 0:
                rewards = this.availableRewards;
                break;
            case 1:
                rewards = this.redeemedRewards;
                break;
            default:
                throw new IllegalStateException("Invalid spinner position!");
        }
        return rewards;
    }

    /**
     * Rebuilds both lists from scratch, in the given order, so the sorted order carries into each.
     */
    private void splitRewards(Reward[] rewards) {
        this.availableRewards = new ArrayList();
        this.redeemedRewards = new ArrayList();
        for (Reward reward : rewards) {
            if (reward.alreadyRedeemed()) {
                this.redeemedRewards.add(reward);
            } else {
                this.availableRewards.add(reward);
            }
        }
    }

    private void sortRewards(Reward[] rewards) {
        // Sorts the response's array in place before it is split.
        Arrays.sort(rewards, new MyStuffFragment$RewardComparator(null));
    }

    private void updateTitle(Integer totalCount) {
        String title;
        // Null means no count is known yet and the plain title is shown; otherwise the plural form
        // is chosen from the count and shows it.
        if (totalCount == null) {
            title = getString(R.string.my_rewards_title);
        } else {
            int count = totalCount.intValue();
            title = getResources().getQuantityString(R.plurals.reward_count_title, count, Integer.valueOf(count));
        }
        this.titleView.setText(title);
    }

    private void showEmptyState() {
        setViewVisibility(this.rewardsList, 8);
        setViewVisibility(this.errorView, 8);
        setViewVisibility(this.emptyView, 0);
        setViewVisibility(this.progressView, 8);
    }

    private void showErrorState() {
        setViewVisibility(this.rewardsList, 8);
        setViewVisibility(this.errorView, 0);
        setViewVisibility(this.emptyView, 8);
        setViewVisibility(this.progressView, 8);
    }

    private void showLoadingState() {
        setViewVisibility(this.rewardsList, 8);
        setViewVisibility(this.errorView, 8);
        setViewVisibility(this.emptyView, 8);
        setViewVisibility(this.progressView, 0);
    }

    private void showContentState() {
        setViewVisibility(this.rewardsList, 0);
        setViewVisibility(this.errorView, 8);
        setViewVisibility(this.emptyView, 8);
        setViewVisibility(this.progressView, 8);
    }

    /**
     * Delegates to the hosting activity, which must be a BaseActivity.
     */
    protected void setViewVisibility(View v, int visibility) {
        ((BaseActivity) getActivity()).setViewVisibility(v, visibility, true);
    }

    public void onRefresh() {
        refresh();
    }

    protected void setFilter(int position) {
        // The value is applied at once only when the spinner exists; otherwise onCreateView
        // applies it when it builds the spinner.
        this.filter = position;
        if (this.filterSpinner != null) {
            applyFilter();
        }
    }

    private void applyFilter() {
        this.filterSpinner.setSelection(this.filter);
    }

    public void setRefreshing(boolean refreshing) {
        // Only stores the flag.
        this.refreshing = refreshing;
    }
}
