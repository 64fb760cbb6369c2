/*
 * Sorts rewards for display: those with a redeemDate of 0 go first, then redeemed ones, each group
 * newest first. compare casts both arguments to Reward, so the comparator only works on
 * collections of Reward.
 */
package net.cyrinia.belezuca.ui;

import java.util.Comparator;

import net.cyrinia.belezuca.model.Reward;

class MyStuffFragment$RewardComparator implements Comparator {
    final MyStuffFragment fragment;

    MyStuffFragment$RewardComparator(MyStuffFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Either element not being a Reward throws a ClassCastException here.
        return compareRewards((Reward) lhs, (Reward) rhs);
    }

    /**
     * Rewards with a redeemDate of 0 come first, newest createDate first. Redeemed rewards follow,
     * latest redeemDate first.
     */
    public int compareRewards(Reward lhs, Reward rhs) {
        if (lhs.redeemDate == 0 && rhs.redeemDate != 0) {
            return -1;
        }
        if (lhs.redeemDate != 0 && rhs.redeemDate == 0) {
            return 1;
        }
        if (lhs.redeemDate == 0 && rhs.redeemDate == 0) {
            // The arguments are swapped so the larger createDate sorts first: lhs 200 and rhs 100
            // give Long.compare(100, 200) = -1, which puts lhs first.
            return Long.compare(rhs.createDate, lhs.createDate);
        }
        return Long.compare(rhs.redeemDate, lhs.redeemDate);
    }
}
