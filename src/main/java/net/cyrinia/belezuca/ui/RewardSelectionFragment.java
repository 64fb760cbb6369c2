/*
 * Shows a dialog listing the rewards of one RewardGroup taken from the fragment arguments, and
 * greys out and disables each reward whose amount exceeds "userPoints". onCreateDialog builds an
 * ArrayAdapter that both decides which rows are enabled and renders each row, then passes it to an
 * AlertDialog with a cancel button. Tapping an enabled row sends the reward at that index to the
 * host activity, but only when the host implements Listener.
 */
package net.cyrinia.belezuca.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.model.RewardGroup;

/**
 * Lets the user pick one reward of a group; rewards costing more than the user's points
 * ("userPoints") can't be picked. The pick goes to the host activity, the Listener.
 */
public class RewardSelectionFragment extends DialogFragment {

    /**
     * Implemented by the host activity to receive the picked reward; a host that doesn't implement
     * it never hears of the pick.
     */
    public interface Listener {
        void onRewardSelected(Reward reward);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RewardGroup rewardGroup = (RewardGroup) getArguments().getParcelable("rewardGroup");
        final int userPoints = getArguments().getInt("userPoints");
        // A null reward list becomes an empty array, so neither the adapter nor the click
        // handler's index lookup sees null.
        final Reward[] rewards = rewardGroup.rewards == null ? new Reward[0] : rewardGroup.rewards;

        ArrayAdapter<Reward> adapter = new ArrayAdapter<Reward>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, rewards) {
            @Override
            public boolean areAllItemsEnabled() {
                // Returning false makes the list ask isEnabled for each row instead of treating
                // every row as clickable.
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                // Equal counts as affordable: with 500 points, a 500-point reward is enabled and a
                // 501-point one is not.
                return getItem(position).amount <= userPoints;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base call inflates or recycles the two-line row; the title and points text
                // are then written over it.
                View row = super.getView(position, convertView, parent);
                Reward reward = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(reward.title);
                ((TextView) row.findViewById(android.R.id.text2)).setText(getResources().getQuantityString(
                        R.plurals.reward_selection_points, reward.amount, reward.amount));
                // Enabled state and alpha are set on every bind because recycled rows keep the
                // previous item's state; 0.4 marks a disabled row.
                row.setEnabled(isEnabled(position));
                row.setAlpha(isEnabled(position) ? 1f : 0.4f);
                return row;
            }
        };

        return new AlertDialog.Builder(getActivity())
                .setTitle(rewardGroup.title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "which" is the adapter position, and the adapter wraps this same array,
                        // so rewards[which] is the tapped reward.
                        if (getActivity() instanceof Listener) {
                            ((Listener) getActivity()).onRewardSelected(rewards[which]);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
