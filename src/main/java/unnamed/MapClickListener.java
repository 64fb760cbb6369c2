package unnamed;

import android.content.Intent;
import android.view.View;

import net.cyrinia.belezuca.ui.StoreInfoFragment;

/**
 * A tap on the store info sheet's map: opens the directions from the last fix to the store,
 * when a fix was known (StoreInfoFragment.mapUri).
 */
public class MapClickListener implements View.OnClickListener {

    private final StoreInfoFragment fragment;

    public MapClickListener(StoreInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mapUri != null) {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, fragment.mapUri));
        }
    }
}
