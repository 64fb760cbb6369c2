package unnamed;

import net.cyrinia.belezuca.ui.MyRewardsFragment;

/**
 * Posted by MyRewardsFragment once its list is in place: the first load, skipped when the
 * fragment was removed meanwhile.
 */
public class RewardsPostRunnable implements Runnable {

    private final MyRewardsFragment fragment;

    public RewardsPostRunnable(MyRewardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            fragment.onRefresh();
        }
    }
}
