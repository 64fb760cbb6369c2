package unnamed;

import android.view.View;
import android.widget.AdapterView;

import net.cyrinia.belezuca.ui.MyRewardsFragment;

/**
 * The filter spinner of MyRewardsFragment: picking available (0) or redeemed (1) loads the list
 * again, which then shows the rewards of the picked filter.
 */
public class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {

    private final MyRewardsFragment fragment;

    public SpinnerSelectListener(MyRewardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.isAdded() && fragment.getView() != null) {
            fragment.onRefresh();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
