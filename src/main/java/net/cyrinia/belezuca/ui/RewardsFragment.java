/*
 * Loads the reward catalogue through a loader and shows one row per RewardGroup with its title, a
 * "from N points" subtitle and its first image. onViewCreated and onContentReady both call
 * loadRewards, which calls showLoading and restarts the loader; onLoadFinished then calls
 * showError or installs a new adapter and calls showContent. Tapping a row starts
 * RewardDetailActivity for a result, passing the group and its cheapest amount. An OK result with
 * data hands any "chosenReward" to MainActivity and reloads the catalogue.
 */
package net.cyrinia.belezuca.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.GetRewardsRequest;
import net.cyrinia.belezuca.api.GetRewardsResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.model.RewardGroup;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;

/**
 * The rewards tab: the catalogue of reward groups. A tap opens the group in RewardDetailActivity;
 * a reward redeemed there is shown on the profile tab.
 */
public class RewardsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Response> {

    /**
     * The loader id and the request code; onActivityResult compares the request code to pick out
     * the detail screen's result.
     */
    private static final int LOADER_REWARDS = 7002;
    private static final int REQUEST_REWARD_DETAIL = 7003;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.rewards_empty));
        loadRewards();
    }

    private void loadRewards() {
        // restartLoader drops any load in progress, so every call sends a fresh GetRewardsRequest.
        showLoading();
        getLoaderManager().restartLoader(LOADER_REWARDS, null, this);
    }

    @Override
    protected void onContentReady(View view) {
        // Handled the same way as the first load.
        loadRewards();
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        return new RequestLoader<Response>(getActivity(), new GetRewardsRequest(null, null, null));
    }

    @Override
    public void onLoadFinished(Loader<Response> loader, Response response) {
        // Destroying the loader after delivery keeps this result from being delivered again.
        getLoaderManager().destroyLoader(loader.getId());
        // Any status other than 200 stops here, leaving the previous adapter in place.
        if (response.getStatus().getStatusCode() != 200) {
            showError();
            return;
        }
        RewardGroup[] groups = ((GetRewardsResponse) response).rewardGroups;
        // A null group array becomes empty, so the adapter is still replaced and the empty text
        // can show.
        setListAdapter(new RewardGroupsAdapter(groups != null ? groups : new RewardGroup[0]));
        showContent();
    }

    @Override
    public void onLoaderReset(Loader<Response> loader) {
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        RewardGroup group = (RewardGroup) getListAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), RewardDetailActivity.class);
        intent.putExtra(RewardDetailActivity.EXTRA_REWARD_GROUP, (Parcelable) group);
        // The cheapest amount is passed as an extra, computed with the same helper as the row
        // subtitle.
        intent.putExtra("cheapestRewardAmount", cheapestAmount(group));
        startActivityForResult(intent, REQUEST_REWARD_DETAIL);
    }

    /**
     * Returns the smallest reward amount in the group. The found flag lets the first reward set
     * the starting value whatever its amount: for 300, 150, 500 it starts at 300, drops to 150 and
     * ignores 500, giving 150. A null or empty list gives 0.
     */
    private static int cheapestAmount(RewardGroup group) {
        int cheapest = 0;
        boolean found = false;
        if (group.rewards != null) {
            for (Reward reward : group.rewards) {
                if (!found || reward.amount < cheapest) {
                    cheapest = reward.amount;
                    found = true;
                }
            }
        }
        return cheapest;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with a data intent acts here; a cancelled detail screen leaves the
        // list untouched.
        if (requestCode == REQUEST_REWARD_DETAIL && resultCode == Activity.RESULT_OK && data != null) {
            Reward reward = data.getParcelableExtra("chosenReward");
            // The host must be MainActivity for this cast. The catalogue is reloaded after any OK
            // result, even one with no chosenReward.
            if (reward != null) {
                ((MainActivity) getActivity()).showRedeemedReward(reward, true);
            }
            loadRewards();
        }
    }

    /**
     * Resource 0 is passed because getView inflates its own row layout and never uses the base
     * class's row creation.
     */
    private class RewardGroupsAdapter extends ArrayAdapter<RewardGroup> {

        RewardGroupsAdapter(RewardGroup[] groups) {
            super(getActivity(), 0, groups);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so every view below is reset on each bind to clear the
            // previous group's values.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_main_list, parent, false);
            }
            RewardGroup group = getItem(position);
            ((TextView) convertView.findViewById(R.id.main_item_title)).setText(group.title);
            TextView subtitle = (TextView) convertView.findViewById(R.id.main_item_subtitle);
            // Made visible on every bind, because a recycled row keeps whatever visibility it had
            // before.
            subtitle.setVisibility(View.VISIBLE);
            // Uses the same cheapest amount sent to the detail screen, e.g. "from 150 points" for
            // amounts 300, 150 and 500.
            subtitle.setText(getString(R.string.rewards_from_points_fmt, cheapestAmount(group)));
            ImageView image = (ImageView) convertView.findViewById(R.id.main_item_image);
            ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.main_item_progress);
            // Only the first image is shown; with no images the url is null and is passed on as
            // is.
            String imageUrl = group.images != null && group.images.length > 0 ? group.images[0].url : null;
            // A new wrapper is made for each bind, and this row's progress bar is handed to it
            // along with the image view.
            new ImageLoaderWrapper().setProgressBar(progress).displayImage(imageUrl, image);
            return convertView;
        }
    }
}
