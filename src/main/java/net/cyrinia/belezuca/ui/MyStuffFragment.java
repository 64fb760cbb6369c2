/*
 * Shows one of three lists chosen by filterType: unredeemed rewards, redeemed rewards, or
 * receipts. reload shows the progress view and restarts a loader; onLoadResult sorts and splits
 * the rewards or copies the receipts into the package-visible lists that the three adapters read,
 * and updateContent then attaches the matching adapter or shows an empty message. The adapters
 * share isScrolling and imagesPaused with this fragment and call animateIn to bring rows in. Every
 * visibility change goes through the hosting BaseActivity.
 */
package net.cyrinia.belezuca.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.GetReceiptsRequest;
import net.cyrinia.belezuca.api.GetReceiptsResponse;
import net.cyrinia.belezuca.api.ProfileRequest;
import net.cyrinia.belezuca.api.ProfileResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.Receipt;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.ui.utils.ViewUtils;
import net.cyrinia.belezuca.ui.widget.SnappableContainer$ChildrenStateChecker;
import net.cyrinia.belezuca.utils.AnalyticsUtils;

/**
 * The loader callbacks are raw-typed, so onLoadFinished casts each result to Response before
 * passing it to onLoadResult.
 */
public class MyStuffFragment extends Fragment implements LoaderManager.LoaderCallbacks,
        SnappableContainer$ChildrenStateChecker {
    /**
     * Filled by splitRewards in sorted order; null until the first profile load with rewards,
     * which updateContent counts as empty.
     */
    List<Reward> newRewards;
    List<Reward> usedRewards;
    /**
     * A growable copy of the receipts array from the last response that held any receipts.
     */
    List<Receipt> receiptList;

    /**
     * Raw arrays from the latest response; reload clears them before each request.
     */
    private Reward[] rewards;
    private Receipt[] receipts;

    private MyStuffFragment$MyNewRewardsAdapter newRewardsAdapter;
    private MyStuffFragment$MyUsedRewardsAdapter usedRewardsAdapter;
    private MyStuffFragment$MyReceiptsAdapter receiptsAdapter;

    /**
     * Read by the adapters on each bind: isScrolling picks the entry direction and imagesPaused
     * turns image fade-in off.
     */
    boolean isScrolling;
    boolean imagesPaused;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView emptyView;
    private View progressView;
    private View retryView;

    // 0: new rewards, 1: used rewards, 2: receipts
    private int filterType = 0;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadResult(loader, (Response) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is missing, so the default view is the new-rewards
            // list.
            filterType = getArguments().getInt("filter");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_stuff, container, false);
        newRewardsAdapter = new MyStuffFragment$MyNewRewardsAdapter(this);
        usedRewardsAdapter = new MyStuffFragment$MyUsedRewardsAdapter(this);
        receiptsAdapter = new MyStuffFragment$MyReceiptsAdapter(this);
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator set, row motion comes from the animateIn call each bind makes.
        recyclerView.setItemAnimator((RecyclerView.ItemAnimator) null);
        recyclerView.addOnScrollListener(new MyStuffFragment$ScrollStateListener(this));
        progressView = view.findViewById(android.R.id.progress);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        retryView = view.findViewById(R.id.error_retry);
        retryView.setOnClickListener(new MyStuffFragment$RetryClickListener(this));

        // The first load is posted to the list's queue, so it runs after onCreateView has
        // returned.
        recyclerView.post(new MyStuffFragment$InitialLoadRunnable(this));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("filter", filterType);
    }

    @Override
    public boolean isChildAtTop() {
        // Before the view exists there is no list, and the answer is true.
        return recyclerView != null ? ViewUtils.isScrolledToTop(recyclerView) : true;
    }

    /**
     * Clears the cached arrays so only the coming response fills them; the shared lists keep their
     * rows until then.
     */
    final void reload() {
        showLoading();
        rewards = null;
        receipts = null;

        // receipts use loader 948, both reward filters use loader 947
        if (filterType != 0 && filterType != 1) {
            getLoaderManager().restartLoader(948, null, this);
        } else {
            getLoaderManager().restartLoader(947, null, this);
        }
    }

    /**
     * Each id maps to one request type; any other id throws.
     */
    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        RequestLoader loader;
        switch (id) {
            case 947:
                loader = new RequestLoader(getActivity(), new ProfileRequest());
                break;
            case 948:
                loader = new RequestLoader(getActivity(), new GetReceiptsRequest());
                break;
            default:
                throw new IllegalStateException("unexpected loader id: " + id);
        }

        return loader;
    }

    public void onLoadResult(Loader<Response> loader, final Response response) {
        // any status but 200 (-3 no answer; 401/403 a refused session) shows the retry view
        if (response.getStatus().getStatusCode() != 200) {
            // showContent runs first, then showRetry hides the list again, leaving only the retry
            // view visible.
            showContent();
            showRetry();
        } else {
            // A 200 is handled as a result, and the response is cast by loader id.
            switch (loader.getId()) {
                case 947:
                    rewards = ((ProfileResponse) response).login.rewards;
                    // Sorting in place before the split means both lists keep the comparator's
                    // order; an empty array leaves the earlier lists and adapters untouched.
                    if (rewards.length > 0) {
                        sortRewards(rewards);
                        splitRewards(rewards);
                        newRewardsAdapter.notifyDataSetChanged();
                        usedRewardsAdapter.notifyDataSetChanged();
                    }
                    break;
                case 948:
                    receipts = ((GetReceiptsResponse) response).receipts;
                    if (receipts != null && receipts.length > 0) {
                        receiptList = new ArrayList<>(Arrays.asList(receipts));
                        receiptsAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }

            // After any 200, even an empty one, the list is shown first, and updateContent then
            // swaps it for an empty message when the chosen list has no rows.
            showContent();
            updateContent();
        }
    }

    /**
     * Returns the row count of the chosen list, or 0 when it was never loaded; a screen view is
     * logged only while the fragment is visible to the user.
     */
    private int updateContent() {
        switch (filterType) {
            case 0: {
                if (getUserVisibleHint()) {
                    AnalyticsUtils.trackScreen(getActivity(),
                            getString(R.string.screen_my_stuff_new));
                }
                int count = newRewards != null ? newRewards.size() : 0;
                if (count > 0) {
                    recyclerView.setAdapter(newRewardsAdapter);
                    showList();
                } else {
                    showEmptyMessage(R.string.empty_my_stuff_new);
                }
                return count;
            }
            case 1: {
                if (getUserVisibleHint()) {
                    AnalyticsUtils.trackScreen(getActivity(),
                            getString(R.string.screen_my_stuff_used));
                }
                int count = usedRewards != null ? usedRewards.size() : 0;
                if (count > 0) {
                    recyclerView.setAdapter(usedRewardsAdapter);
                    showList();
                } else {
                    showEmptyMessage(R.string.empty_my_stuff_used);
                }
                return count;
            }
            case 2: {
                if (getUserVisibleHint()) {
                    AnalyticsUtils.trackScreen(getActivity(),
                            getString(R.string.screen_my_stuff_receipts));
                }
                int count = receiptList != null ? receiptList.size() : 0;
                if (count > 0) {
                    recyclerView.setAdapter(receiptsAdapter);
                    showList();
                } else {
                    showEmptyMessage(R.string.empty_my_stuff_receipts);
                }

                return receiptList != null ? receiptList.size() : 0;
            }
            default:
                // A filterType outside 0 to 2, such as an argument of 3, throws here.
                throw new IllegalStateException("unexpected spinner selection: " + filterType);
        }
    }

    /**
     * Each reward goes into exactly one list according to alreadyRedeemed(); both lists are
     * rebuilt on each call, not appended to.
     */
    private void splitRewards(Reward[] rewards) {
        newRewards = new ArrayList<>();
        usedRewards = new ArrayList<>();
        for (Reward reward : rewards) {
            if (reward.alreadyRedeemed()) {
                usedRewards.add(reward);
            } else {
                newRewards.add(reward);
            }
        }
    }

    private void sortRewards(Reward[] rewards) {
        Arrays.sort(rewards, new MyStuffFragment$RewardComparator(this));
    }

    /**
     * The five show methods differ only in which of the list, retry, empty and progress views
     * stays visible; showList and showContent set the same state.
     */
    private void showList() {
        setViewVisibility(recyclerView, View.VISIBLE);
        setViewVisibility(retryView, View.GONE);
        setViewVisibility(emptyView, View.GONE);
        setViewVisibility(progressView, View.GONE);
    }

    private void showEmptyMessage(int messageId) {
        emptyView.setText(getString(messageId));
        setViewVisibility(recyclerView, View.GONE);
        setViewVisibility(retryView, View.GONE);
        setViewVisibility(emptyView, View.VISIBLE);
        setViewVisibility(progressView, View.GONE);
    }

    private void showRetry() {
        setViewVisibility(recyclerView, View.GONE);
        setViewVisibility(retryView, View.VISIBLE);
        setViewVisibility(emptyView, View.GONE);
        setViewVisibility(progressView, View.GONE);
    }

    private void showLoading() {
        setViewVisibility(recyclerView, View.GONE);
        setViewVisibility(retryView, View.GONE);
        setViewVisibility(emptyView, View.GONE);
        setViewVisibility(progressView, View.VISIBLE);
    }

    private void showContent() {
        setViewVisibility(recyclerView, View.VISIBLE);
        setViewVisibility(retryView, View.GONE);
        setViewVisibility(emptyView, View.GONE);
        setViewVisibility(progressView, View.GONE);
    }

    /**
     * Requires the host activity to be a BaseActivity; any other host makes this cast throw.
     */
    protected void setViewVisibility(View view, int visibility) {
        ((BaseActivity) getActivity()).setViewVisibility(view, visibility, true);
    }

    /**
     * Public entry point that does the same as reload.
     */
    public void refresh() {
        reload();
    }

    protected void animateIn(View v, boolean isScrolling) {
        // Below API 14, rows appear with no animation.
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }
        int direction = isScrolling ? 1 : -1;
        // The offset is 120 dp converted to pixels and truncated to an int, for example 240 px at
        // density 2.0.
        int offset = (int) (getActivity().getResources().getDisplayMetrics().density * 120.0F);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        // While scrolling, a row starts tilted 20 degrees and 240 px low (at density 2.0);
        // otherwise it starts at -20 degrees and 240 px high. Both properties settle to 0 together
        // over 300 ms.
        set.playTogether(
                ObjectAnimator.ofFloat(v, "rotationX", direction * 20, 0),
                ObjectAnimator.ofFloat(v, "translationY", direction * offset, 0));
        set.start();
    }
}
