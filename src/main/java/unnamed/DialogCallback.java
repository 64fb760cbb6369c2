package unnamed;

import net.cyrinia.belezuca.ui.widget.RetryFixedToast;
import net.cyrinia.belezuca.ui.StoreInfoFragment;

/**
 * Retry of StoreInfoFragment's failed problem report: sends the same report again.
 */
public class DialogCallback implements RetryFixedToast.OnRetryListener {

    private final StoreInfoFragment fragment;

    public DialogCallback(StoreInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry() {
        fragment.restartReportLoader();
    }
}
