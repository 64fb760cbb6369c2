package unnamed;

/**
 * Told by MyRewardsFragment, its target fragment, how many rewards the user has.
 */
public interface RewardsTargetListener {

    void setRewardCount(int count);
}
