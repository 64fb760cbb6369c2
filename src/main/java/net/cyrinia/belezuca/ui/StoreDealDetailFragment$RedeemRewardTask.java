package net.cyrinia.belezuca.ui;

import android.os.AsyncTask;

import net.cyrinia.belezuca.api.RedeemRewardRequest;
import net.cyrinia.belezuca.api.Response;

/**
 * Redeems the deal's reward on a background thread and shows the activity's progress indicator
 * meanwhile. Progress is shown in onPreExecute and hidden when the response arrives, and the
 * response then goes to the fragment's handleRedeemResponse.
 */
class StoreDealDetailFragment$RedeemRewardTask extends AsyncTask<Void, Void, Response> {
    final StoreDealDetailFragment fragment;

    StoreDealDetailFragment$RedeemRewardTask(StoreDealDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        ((BaseActivity) fragment.getActivity()).showProgress();
    }

    @Override
    protected Response doInBackground(Void... params) {
        // The reward id is read from the fragment's deal on the worker thread.
        RedeemRewardRequest req = new RedeemRewardRequest(fragment.deal.reward.rewardId);
        return req.execute();
    }

    @Override
    protected void onPostExecute(Response result) {
        onRedeemComplete(result);
    }

    /**
     * Runs on the main thread via onPostExecute; the host activity must be a BaseActivity for the
     * cast, and progress is hidden before the response is handled.
     */
    protected void onRedeemComplete(Response response) {
        ((BaseActivity) fragment.getActivity()).hideProgress();
        fragment.handleRedeemResponse(response);
    }
}
