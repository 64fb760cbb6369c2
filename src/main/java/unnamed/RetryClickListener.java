package unnamed;

import android.view.View;

import net.cyrinia.belezuca.ui.MyRewardsFragment;

/**
 * The error view of MyRewardsFragment: a tap loads the rewards again.
 */
public class RetryClickListener implements View.OnClickListener {

    private final MyRewardsFragment fragment;

    public RetryClickListener(MyRewardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onRefresh();
    }
}
