package unnamed;

import java.util.Comparator;

import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.ui.MyRewardsFragment;

/**
 * The order of MyRewardsFragment's rewards: not yet redeemed first, newest first, then the
 * redeemed ones, latest redemption first.
 */
public class RewardComparator implements Comparator<Reward> {

    public RewardComparator(MyRewardsFragment fragment) {
    }

    @Override
    public int compare(Reward lhs, Reward rhs) {
        if ((lhs.redeemDate == 0) != (rhs.redeemDate == 0)) {
            return lhs.redeemDate == 0 ? -1 : 1;
        }
        if (lhs.redeemDate == 0) {
            return Long.compare(rhs.createDate, lhs.createDate);
        }
        return Long.compare(rhs.redeemDate, lhs.redeemDate);
    }
}
