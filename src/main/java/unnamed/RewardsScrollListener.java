package unnamed;

import net.cyrinia.belezuca.ui.MyRewardsFragment;
import net.cyrinia.belezuca.ui.utils.ScrollingStateManager;

/**
 * Scroll changes of MyRewardsFragment's list. The fragment keeps no state that follows them; its
 * pull-to-refresh asks canScrollUp when a pull starts.
 */
public class RewardsScrollListener implements ScrollingStateManager.OnScrollChangeListener {

    private final MyRewardsFragment fragment;

    public RewardsScrollListener(MyRewardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(boolean scrolledBack) {
    }
}
