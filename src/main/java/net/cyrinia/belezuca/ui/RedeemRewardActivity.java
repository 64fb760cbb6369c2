/*
 * Shows a reward passed in the launching intent as a set of swipeable tabs, picking which tabs to
 * show from the reward's type. onCreate reads the reward, titles the action bar, attaches a pager
 * adapter to the view pager, lets initFragments add one or two pages, and then binds the tab strip
 * to the pager. The tab fragments are kept in fields so that onSaveInstanceState can store them in
 * the bundle under their class names, and findFragment can get them back under the same keys on
 * the next onCreate.
 */
package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;

import java.util.Date;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.ui.utils.ActionBarUtils;
import net.cyrinia.belezuca.utils.StringFormatter;

public class RedeemRewardActivity extends BasePagerActivity {

    /**
     * Intent key for the Reward parcelable; the caller must set it, because the reward is used
     * without a null check.
     */
    public static String EXTRA_REWARD = "reward";

    private CouponFragment couponFragment;
    private RewardStoresFragment rewardStoresFragment;
    private ReceiptFragment receiptFragment;

    private SimpleFragmentPagerAdapter pagerAdapter;

    private Reward reward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra leaves reward null, and the action bar setup below then fails on
        // reward.shortDescription.
        reward = intent.getParcelableExtra(EXTRA_REWARD);

        setContentView(R.layout.activity_coupon_details);
        ActionBarUtils.setUp(this, getSupportActionBar(), reward.shortDescription);

        FragmentManager fragmentManager = getSupportFragmentManager();
        pagerAdapter = new SimpleFragmentPagerAdapter(fragmentManager);

        ViewPager viewPager = getViewPager();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // Pages are added before the tab strip is bound below, because setViewPager builds its
        // tabs from the adapter's pages at that moment.
        initFragments(savedInstanceState);

        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.accent));
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(viewPager);

        // A createDate of 0 means no date, so no subtitle is shown; any other value is read as
        // milliseconds since the epoch by new Date(long).
        if(reward.createDate != 0){
            String createDate = StringFormatter.formatDate(new Date(reward.createDate));
            getSupportActionBar().setSubtitle(getString(R.string.reward_redemption_date, createDate));
        }
    }

    /*
    Check the coupon type and initialize the fragments in the tabs.
     */
    private void initFragments(Bundle savedInstanceState) {
        // Type 2 gives a single receipt tab and type 4 a single coupon tab; any other type, for
        // example 1 or 3, gives two tabs: coupon first, then stores.
        if(reward.rewardType == 2){
            //Show only the Receipt fragment
            initReceiptFragment(savedInstanceState);
        } else if(reward.rewardType == 4){
            //Show only the Coupon fragment
            initCouponFragment(savedInstanceState);
        } else {
            // Show both Coupon fragment and Stores that redeem This coupon fragment
            initCouponFragment(savedInstanceState);
            initRewardStoresFragment(savedInstanceState);
        }
    }

    private void initReceiptFragment(Bundle savedInstanceState) {
        // Reuses a restored or tagged instance when one exists and only creates a new fragment
        // otherwise, so recreation does not add a duplicate; the two methods below follow the same
        // pattern.
        receiptFragment = (ReceiptFragment) findFragment(savedInstanceState, ReceiptFragment.class.getName());
        if(receiptFragment == null){
            receiptFragment = ReceiptFragment.newInstance(reward);
        }
        pagerAdapter.addFragmentWithTitle(receiptFragment, getString(R.string.purchase_receipt_tab));
    }


    private void initCouponFragment(Bundle savedInstanceState) {
        couponFragment = (CouponFragment) findFragment(savedInstanceState, CouponFragment.class.getName());
        if(couponFragment == null){
            couponFragment = CouponFragment.newInstance(reward);
        }
        // The coupon tab is titled with the coupon label only for type 4; when it sits beside the
        // stores tab it takes the receipt tab title string instead.
        if(reward.rewardType == 4) {
            pagerAdapter.addFragmentWithTitle(couponFragment, getString(R.string.activity_label_coupon));
        } else {
            pagerAdapter.addFragmentWithTitle(couponFragment, getString(R.string.purchase_receipt_tab));
        }
    }

    private void initRewardStoresFragment(Bundle savedInstanceState) {
        rewardStoresFragment = (RewardStoresFragment) findFragment(savedInstanceState,
                RewardStoresFragment.class.getName());
        if(rewardStoresFragment == null){
            rewardStoresFragment = RewardStoresFragment.newInstance(reward, true);
        }
        pagerAdapter.addFragmentWithTitle(rewardStoresFragment, getString(R.string.activity_label_stores_tab_label));
    }

    /**
     * With saved state, looks the fragment up in the bundle under the key written by
     * onSaveInstanceState; otherwise looks it up by tag. A null result makes the caller create a
     * new instance.
     */
    private Fragment findFragment(Bundle savedInstanceState, String fragmentClassName){
        FragmentManager fragmentManager = getSupportFragmentManager();

        if(savedInstanceState != null){
            return fragmentManager.getFragment(savedInstanceState, fragmentClassName);
        }
        return fragmentManager.findFragmentByTag(fragmentClassName);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Only the fragments created for this reward's type are non-null, so only those are
        // stored, each keyed by its class name to match findFragment.
        if(couponFragment != null){
            fragmentManager.putFragment(outState, CouponFragment.class.getName(), couponFragment);
        }

        if(rewardStoresFragment != null){
            fragmentManager.putFragment(outState, RewardStoresFragment.class.getName(),
                    rewardStoresFragment);
        }

        if(receiptFragment != null){
            fragmentManager.putFragment(outState, ReceiptFragment.class.getName(), receiptFragment);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The action bar home button just finishes this activity and consumes the event by
            // returning true.
            case android.R.id.home:
                result = true;
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
