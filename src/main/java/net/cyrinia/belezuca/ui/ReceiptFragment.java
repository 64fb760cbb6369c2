/*
 * Shows the receipt text of a Reward passed in as a parcelable argument. It must be built with
 * newInstance, because onCreate reads the reward from getArguments and onCreateView dereferences
 * it. On Honeycomb and later the card view is switched to a software layer.
 */
package net.cyrinia.belezuca.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Reward;

public class ReceiptFragment extends Fragment {

    private Reward reward;

    static ReceiptFragment newInstance(Reward reward) {
        Bundle args = new Bundle();
        args.putParcelable("reward", reward);

        ReceiptFragment fragment = new ReceiptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are kept by the fragment framework across recreation, so the reward is read
        // back here each time.
        reward = (Reward) getArguments().getParcelable("reward");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.receipt, container, false);

        TextView receipt = (TextView) v.findViewById(R.id.receipt);
        receipt.setText(reward.receipt);

        // setLayerType exists only from Honeycomb on. The check keeps older devices from calling
        // it, and @TargetApi tells lint the call is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View card = v.findViewById(R.id.card);
            card.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        return v;
    }
}
