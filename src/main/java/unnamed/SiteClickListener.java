package unnamed;

import android.view.View;

import net.cyrinia.belezuca.ui.StoreInfoFragment;

/**
 * A tap on the store info sheet's site button: StoreInfoFragment.openStoreSite().
 */
public class SiteClickListener implements View.OnClickListener {

    private final StoreInfoFragment fragment;

    public SiteClickListener(StoreInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openStoreSite();
    }
}
