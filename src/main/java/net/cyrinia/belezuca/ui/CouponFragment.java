/*
 * Gets its Reward from the arguments in onCreate, so it must be built through newInstance.
 * onCreateView then fills every view from that reward and hides the parts the reward has no data
 * for.
 */
package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.utils.StringFormatter;

/**
 * The coupon of a redeemed reward: its picture, title, the code to show at the store, the
 * instructions and the expiry date.
 */
public class CouponFragment extends Fragment {

    private Reward reward;

    /**
     * The reward is stored as a Parcelable argument, which the fragment manager restores if the
     * fragment is recreated.
     */
    static CouponFragment newInstance(Reward reward) {
        Bundle args = new Bundle();
        args.putParcelable("reward", reward);

        CouponFragment fragment = new CouponFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reward = (Reward) getArguments().getParcelable("reward");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_coupon, container, false);

        ImageView image = (ImageView) v.findViewById(R.id.coupon_image);
        // Only the first image is used, and the progress bar view goes to the loader with it.
        if (reward.images != null && reward.images.length > 0) {
            new ImageLoaderWrapper().setProgressBar((ProgressBar) v.findViewById(R.id.image_progress))
                    .displayImage(reward.images[0].url, image);
        } else {
            // Without images, both the picture and its progress bar are removed from the layout.
            image.setVisibility(View.GONE);
            v.findViewById(R.id.image_progress).setVisibility(View.GONE);
        }
        ((TextView) v.findViewById(R.id.coupon_title)).setText(reward.title);
        TextView code = (TextView) v.findViewById(R.id.coupon_code);
        // A null or empty reward key shows the coupon_no_code text instead.
        code.setText(TextUtils.isEmpty(reward.rewardKey) ? getString(R.string.coupon_no_code) : reward.rewardKey);
        ((TextView) v.findViewById(R.id.coupon_instructions)).setText(reward.instructions);
        TextView expiration = (TextView) v.findViewById(R.id.coupon_expiration);
        // expirationDate is read as epoch milliseconds. A value of 0 or less counts as no expiry
        // and hides the line; otherwise the formatted date goes into coupon_expires_fmt.
        if (reward.expirationDate > 0) {
            expiration.setText(getString(R.string.coupon_expires_fmt,
                    StringFormatter.formatDate(new Date(reward.expirationDate))));
        } else {
            expiration.setVisibility(View.GONE);
        }
        return v;
    }
}
