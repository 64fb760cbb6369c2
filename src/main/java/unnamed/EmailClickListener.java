package unnamed;

import android.view.View;

import net.cyrinia.belezuca.ui.StoreInfoFragment;

/**
 * A tap on the store info sheet's email button: StoreInfoFragment.emailStore().
 */
public class EmailClickListener implements View.OnClickListener {

    private final StoreInfoFragment fragment;

    public EmailClickListener(StoreInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.emailStore();
    }
}
