package unnamed;

import android.view.View;

import net.cyrinia.belezuca.ui.StoreInfoFragment;

/**
 * A tap on the store info sheet's phone button: StoreInfoFragment.callStore().
 */
public class PhoneClickListener implements View.OnClickListener {

    private final StoreInfoFragment fragment;

    public PhoneClickListener(StoreInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.callStore();
    }
}
