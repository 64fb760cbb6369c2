package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Opens FullScreenDealActivity for the deal image, passing the fragment's imageUrl as "pictureUrl"
 * and an "isFull" flag.
 */
class StoreDealDetailFragment$ImageListener$FullScreenClickListener implements View.OnClickListener {
    final StoreDealDetailFragment$ImageListener listener;

    StoreDealDetailFragment$ImageListener$FullScreenClickListener(StoreDealDetailFragment$ImageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        String url = listener.fragment.imageUrl;
        // True only when dealModeId equals 2; any other mode id gives false.
        boolean isFull = listener.fragment.deal.dealModeId == 2L;
        // The activity serves only as the Intent's context; the fragment itself starts the
        // activity.
        FragmentActivity a = listener.fragment.getActivity();

        Intent intent = new Intent(a,
                FullScreenDealActivity.class);
        intent.putExtra("pictureUrl", url);
        intent.putExtra("isFull", isFull);

        listener.fragment.startActivity(intent);
    }
}
