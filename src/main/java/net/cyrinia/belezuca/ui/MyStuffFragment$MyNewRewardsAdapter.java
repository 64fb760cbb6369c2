/*
 * Binds the fragment's newRewards list into reward rows, reading that list and the imagesPaused
 * and isScrolling flags straight from the owning fragment. Each bind picks an image, sets the
 * expired overlay and the date line, decides whether the action opens the reward, and then
 * animates the row in. getItemCount also reads newRewards, so that list must exist before this
 * adapter is attached to the list view.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.R;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.model.RewardImage;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.utils.StringFormatter;

class MyStuffFragment$MyNewRewardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final MyStuffFragment fragment;

    public MyStuffFragment$MyNewRewardsAdapter(MyStuffFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyStuffFragment$MyNewRewardsAdapter$ViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_reward, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyStuffFragment$MyNewRewardsAdapter$ViewHolder viewHolder = (MyStuffFragment$MyNewRewardsAdapter$ViewHolder) holder;
        // url stays null when no image has typeId 1; the first matching image wins.
        String url = null;
        Reward reward = (Reward) fragment.newRewards.get(position);
        for (RewardImage image : reward.images) {
            if (image.typeId == 1L) {
                url = image.url;
                break;
            }
        }
        boolean isVoucher = reward.rewardType == 2;
        boolean isTicket = reward.rewardType == 4;
        boolean isRedeemable = reward.rewardType == 3;
        boolean alreadyRedeemed = reward.alreadyRedeemed();
        // && binds tighter than ||, so a redeemed reward of type 3 shows the overlay, while a
        // redeemed voucher shows it only once hasExpired() is true.
        boolean expired = alreadyRedeemed && !isVoucher && !isTicket
                || reward.hasExpired();

        viewHolder.expiredOverlay.setVisibility(expired ? View.VISIBLE : View.GONE);
        new ImageLoaderWrapper()
                .setProgressBar(viewHolder.progressBar)
                .setFadeIn(!fragment.imagesPaused)
                .displayImage(url, viewHolder.imageView);
        viewHolder.descriptionView.setText(reward.shortDescription);
        // Reset to visible on every bind because a recycled row may have hidden it during an
        // earlier bind.
        viewHolder.dateView.setVisibility(View.VISIBLE);
        // The first matching case sets the date text: the redeem date, then the expiry date, then
        // nothing for an unredeemed voucher, then a valid-until date when expirationDate is
        // positive.
        if (alreadyRedeemed) {
            if (reward.redeemDate > 0) {
                String date = StringFormatter.formatTimestamp(reward.redeemDate);
                String text = fragment.getString(R.string.reward_redeemed_on_fmt, date);
                viewHolder.dateView.setText(text);
            } else {
                viewHolder.dateView.setVisibility(View.GONE);
            }
        } else if (reward.hasExpired()) {
            String date = StringFormatter.formatTimestamp(reward.expirationDate);
            String text =  fragment.getString(R.string.reward_expired_on_fmt, date);
            viewHolder.dateView.setText(text);
        } else if (isVoucher) {
            viewHolder.dateView.setVisibility(View.GONE);
        } else if (reward.expirationDate > 0) {
            String date = StringFormatter.formatTimestamp(reward.expirationDate);
            String text = fragment.getString(R.string.reward_valid_until_fmt, date);
            viewHolder.dateView.setText(text);
        } else {
            viewHolder.dateView.setVisibility(View.GONE);
        }
        // Only redeemed rewards whose type is none of 2, 3 or 4 get a disabled action; a redeemed
        // voucher, for instance, still gets a click listener.
        if (alreadyRedeemed && !isVoucher && !isTicket && !isRedeemable) {
            viewHolder.actionView.setEnabled(false);
        } else {
            viewHolder.actionView.setEnabled(true);
            viewHolder.actionView.setOnClickListener(new MyStuffFragment$MyNewRewardsAdapter$RewardClickListener(this, reward));
        }
        // Rows bound while the list scrolls slide in from below; all others slide in from above.
        fragment.animateIn(viewHolder.rootView, fragment.isScrolling);
    }

    @Override
    public int getItemCount() {
        return fragment.newRewards.size();
    }

    /**
     * The listener goes on the image's parent, not on the image, and the parent is cast to View,
     * so the image must already sit inside the inflated row.
     */
    void adjustParentHeight(final ImageView v) {
        final View view = (View) v.getParent();
        view.getViewTreeObserver().addOnPreDrawListener(new MyStuffFragment$MyNewRewardsAdapter$ParentHeightPreDrawListener(this, view));
    }
}
