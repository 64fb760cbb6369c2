/*
 * Shows a reward group as a swipeable pager of image tiles and runs the redemption flow for the
 * selected tile. The group either comes from the launching intent or is fetched by reward id
 * through a loader. Selecting a page binds its text, makes its reward both the current and the
 * chosen reward, and sets the action button from the reward type or the stored points balance. A
 * click checks the stored session, sends the user to login or phone validation if needed, then to
 * a reward picker, an instructions screen or a type-specific redemption activity, whose results
 * return through onActivityResult by request code. A background redeem request updates the stored
 * balance and, on success, sets RESULT_OK so that finish() hands the chosen reward back to the
 * caller.
 */
package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.GetRewardsRequest;
import net.cyrinia.belezuca.api.GetRewardsResponse;
import net.cyrinia.belezuca.api.RedeemRewardRequest;
import net.cyrinia.belezuca.api.RedeemRewardResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.ResponseStatus;
import net.cyrinia.belezuca.authentication.AuthHelper;
import net.cyrinia.belezuca.authentication.belezuca.BelezucaSession;
import net.cyrinia.belezuca.authentication.belezuca.BelezucaSessionStore;
import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.model.RewardGroup;
import net.cyrinia.belezuca.model.RewardImage;
import net.cyrinia.belezuca.ui.dialogs.TwoButtonDialogFragment;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.ui.widget.RetryFixedToast;
import net.cyrinia.belezuca.utils.AnalyticsUtils;
import net.cyrinia.belezuca.utils.FacebookEventsUtils;
import net.cyrinia.belezuca.utils.StringFormatter;

/**
 * Acts as loader callback for the single-reward fetch and as listener for the reward picker
 * dialog.
 */
public class RewardDetailActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Response>, RewardSelectionFragment.Listener {

    /**
     * When this extra is present, no network load is needed and the pager is built at once.
     */
    public static final String EXTRA_REWARD_GROUP = "rewardGroup";
    /**
     * Picks the initial page, and is the lookup key when no group is passed; a missing or
     * non-positive id makes onCreateLoader throw.
     */
    public static final String EXTRA_REWARD_ID = "rewardId";

    /**
     * Bundle keys for the fields restored in onCreate and written in onSaveInstanceState.
     */
    private static final String STATE_REDEEMED_USER_REWARD_ID = "redeemedUserRewardId";
    private static final String STATE_RESULT_CODE = "resultCode";
    private static final String STATE_CHOSEN_REWARD = "chosenReward";
    private static final String STATE_REDEMPTION_SHARE_FAILED = "redemptionShareFailed";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so each must
     * stay distinct.
     */
    private static final int REQCODE_VALIDATE_PHONE = 2;
    private static final int REQCODE_UPDATE_ACCOUNT4REDEMPTION = 3;
    private static final int REQCODE_REDEEM_TASK = 4;
    private static final int REQCODE_REDEMPTION_CONFIRMED = 5;
    private static final int REQCODE_SUBSCRIPTION_REDEMPTION = 6;
    private static final int REQCODE_LOGIN = 8;
    private static final int REQCODE_FACEBOOK_SHARE = 9;

    /**
     * Dialog id built for status 504 and matched in onPositiveButton.
     */
    private static final int DLGID_LABEL_REWARD = 2;

    /**
     * Stays RESULT_CANCELED unless onRedeemed sets RESULT_OK; finish() always passes it to
     * setResult.
     */
    private int resultCode = RESULT_CANCELED;
    /**
     * Stays null unless a 502 redeem response builds one; finish() creates an empty intent
     * otherwise.
     */
    private Intent resultIntent = null;

    private FrameLayout rootLayout;

    private View contentView;

    private View loadingView;

    private View errorView;

    private View emptyView;

    ViewPager pager;

    private TextView titleView;

    private TextView subtitleView;

    private TextView descriptionView;

    private TextView actionLabel;

    private View actionButton;

    private View secondaryButton;

    private RewardGroup rewardGroup;

    /**
     * Balance last read from PointsStore by updateRedeemState, and handed to the reward picker.
     */
    private int userPoints;
    /**
     * Taken from the intent with default 0; it is the required amount and the subtitle figure for
     * tiles that have no reward.
     */
    private int cheapestRewardAmount;

    /**
     * Null until setupPager builds it; the adapter reads it through its activity reference, so
     * page count and images follow this list.
     */
    List<Tile> tiles;

    /**
     * Both are set by showTile; currentReward drives the menu and the button, while chosenReward
     * can be replaced by the picker or cleared on cancel, and it is saved across recreation.
     */
    private Reward currentReward;
    Reward chosenReward;

    /** Set when the user reward is successfully created from the chosen reward. */
    private long redeemedUserRewardId;

    /** Set to true if the Facebook share reported a failure. */
    private boolean redemptionShareFailed;

    /**
     * One pager page: display text, one image url and the reward it belongs to.
     */
    static class Tile {
        public String title, description, imageUrl;
        public Reward reward; // this will be null if it doesnt have a real reward
        final RewardDetailActivity activity;
        Tile(RewardDetailActivity activity) {
            this.activity = activity;
        }
    }


    /**
     * The pager height depends on its width, so it is recomputed whenever the layout changes.
     */
    @Override
    protected void onLayoutChanged() {
        super.onLayoutChanged();
        adjustPagerHeight();
    }


    /**
     * Saved fields are restored before any view work, so a recreated activity keeps its chosen
     * reward and result. Without a group in the intent, the reward is fetched by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            resultCode = savedInstanceState.getInt(STATE_RESULT_CODE);
            chosenReward = savedInstanceState.getParcelable(STATE_CHOSEN_REWARD);
            redeemedUserRewardId = savedInstanceState.getLong(STATE_REDEEMED_USER_REWARD_ID);
            redemptionShareFailed = savedInstanceState.getBoolean(STATE_REDEMPTION_SHARE_FAILED);
        }
        setContentView(R.layout.activity_reward_detail);
        rootLayout = (FrameLayout) findViewById(R.id.root);
        getSupportActionBar().setIcon(null);
        getSupportActionBar().setTitle(null);

        final Intent intent = getIntent();
        rewardGroup = intent.getParcelableExtra(EXTRA_REWARD_GROUP);
        cheapestRewardAmount = intent.getIntExtra("cheapestRewardAmount", 0);

        contentView = findViewById(R.id.content_view);
        errorView = findViewById(R.id.error_view);
        emptyView = findViewById(R.id.empty_view);
        // Tapping the error view restarts the loader for another attempt.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRewards();
            }
        });
        loadingView = findViewById(R.id.loading_progress);
        pager = (ViewPager) findViewById(R.id.pager);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        descriptionView = (TextView) findViewById(R.id.description);
        actionLabel = (TextView) findViewById(R.id.action_label);
        actionButton = findViewById(R.id.action_button_layout);
        secondaryButton = findViewById(R.id.secondary_action_button_layout);

        // rewardGroup must be non-null for setupPager, so the two paths are exclusive.
        if (rewardGroup != null) {
            setupPager();
        } else {
            loadRewards();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reward_detail, menu);

        // Hide the instructions menu item if it doesnt have a real reward or if it has neither a store amount nor instructions
        if (currentReward == null
                || (currentReward.storeAmount == 0 && TextUtils.isEmpty(currentReward.instructions))) {
            menu.findItem(R.id.action_instructions).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the instructions in plain view mode, without the redeem extras that
            // openRewardInstructions adds.
            case R.id.action_instructions: {
                Intent intent = new Intent(this, RewardInstructionsActivity.class);
                intent.putExtra("reward", (Parcelable) currentReward);
                startActivity(intent);
                break;
            }

            // Going through finish() ensures a result is set on the way out.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The pager's restored page is selected again through showTile, which clears the choice.
        Reward restoredChosenReward = savedInstanceState.getParcelable(STATE_CHOSEN_REWARD);
        if (restoredChosenReward != null) {
            chosenReward = restoredChosenReward;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_RESULT_CODE, resultCode);
        outState.putParcelable(STATE_CHOSEN_REWARD, chosenReward);
        outState.putLong(STATE_REDEEMED_USER_REWARD_ID, redeemedUserRewardId);
        outState.putBoolean(STATE_REDEMPTION_SHARE_FAILED, redemptionShareFailed);
    }


    @Override
    public void finish() {
        if (resultIntent == null) {
            resultIntent = new Intent();
        }

        if (resultCode == RESULT_OK) {
            resultIntent.putExtra("chosenReward", (Parcelable) chosenReward);
            resultIntent.putExtra("redemptionShareFailed", redemptionShareFailed);
        }
        setResult(resultCode, resultIntent);
        super.finish();
    }

    /**
     * Requires a non-null rewardGroup. It builds tiles before attaching the adapter, because
     * getCount reads them. Page changes are observed through the indicator once it is attached to
     * the pager, and the dot indicator is hidden when there is only one tile.
     */
    private void setupPager() {
        Reward restoredChosenReward = chosenReward;
        tiles = buildTiles(rewardGroup);
        pager.setAdapter(new RewardDetailAdapter(this, this));

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        circlePageIndicator.setViewPager(pager);
        if (tiles.size() == 1) {
            circlePageIndicator.setVisibility(View.GONE);
        }
        circlePageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTile(position);
            }
        });
        // Sets the pager to the position found from the reward id extra.
        int initialPosition = findInitialPosition();
        pager.setCurrentItem(initialPosition);

        // the onPageSelected callback is not called when the initial position is 0, so we handle
        // this case explicitly:
        if (initialPosition == 0) {
            showTile(0);
        }
        if (restoredChosenReward != null) {
            chosenReward = restoredChosenReward;
        }

        // A non-positive height means the layout gives no fixed height, so it waits for the first
        // pre-draw, when the width is known. Returning false cancels that frame so the new height
        // can be laid out. The listener removes itself and runs only once.
        if (pager.getLayoutParams().height <= 0) {
            pager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    adjustPagerHeight();
                    pager.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        }

        // Switches from the loading or error view to the content view.
        showContentState();
    }

    /**
     * The order matters: updateActionButton and the menu rebuild both read currentReward, so it
     * must be set before they run.
     */
    private void showTile(int position) {
        Tile tile = tiles.get(position);
        bindTile(tile);
        currentReward = tile.reward;
        chosenReward = tile.reward;
        updateActionButton();
        supportInvalidateOptionsMenu();
    }

    /**
     * Counts tiles until the first one whose reward id matches. For example, with one main tile
     * and reward 7 having two images at positions 1 and 2, id 7 gives 1. A missing or zero id
     * gives 0.
     */
    private int findInitialPosition() {
        final Intent intent = getIntent();
        long initialRewardId = intent.getLongExtra(EXTRA_REWARD_ID, 0);
        int position = 0;
        if (initialRewardId > 0) {
            for (Tile tile : tiles) {
                if (tile.reward != null && initialRewardId == tile.reward.rewardId) {
                    break;
                }
                position++;
            }
        }
        return position;
    }

    /**
     * Only acts when no positive height is set; it sets the height to half the width, so 1080 px
     * wide gives 540. A zero width means the pager has not been measured yet, so nothing changes.
     * Once a positive height is set, later calls return early.
     */
    final void adjustPagerHeight() {
        ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
        if (layoutParams.height > 0) {
            return;
        }

        int expectedHeight = pager.getWidth() / 2;
        if (layoutParams.height != expectedHeight && expectedHeight > 0) {
            layoutParams.height = expectedHeight;
            pager.requestLayout();
        }
    }

    /**
     * restartLoader with id 0 drops any earlier loader result, so each retry sends a new request.
     */
    final void loadRewards() {
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        showLoadingState();

        long rewardId = getIntent().getLongExtra(EXTRA_REWARD_ID, 0);
        if (rewardId <= 0) {
            throw new IllegalArgumentException("Invalid rewardId!");
        }

        GetRewardsRequest request = new GetRewardsRequest(null, null, rewardId);
        return new RequestLoader(this, request);
    }

    @Override
    public void onLoadFinished(Loader<Response> loader, Response response) {
        onRewardsLoaded(loader, response);
    }

    @Override
    public void onLoaderReset(Loader<Response> loader) {}

    /**
     * A 200 status uses only the first group of the response; a null or empty array shows a
     * snackbar and the empty view. Any other status shows the error view, which retries when
     * tapped.
     */
    public void onRewardsLoaded(final Loader<Response> loader, Response response) {

        final ResponseStatus status = response.getStatus();
        switch (status.getStatusCode()) {
            case 200:
                RewardGroup[] rewardGroups = ((GetRewardsResponse) response).rewardGroups;
                rewardGroup = rewardGroups != null && rewardGroups.length > 0 ? rewardGroups[0] : null;
                if (rewardGroup != null) {
                    setupPager();
                } else {
                    Snackbar.make(rootLayout, "Recompensa não disponível", Snackbar.LENGTH_LONG).show();
                    showEmptyState();
                }
                break;
            default:
                showErrorState();
        }
    }

    /**
     * Main tiles come first, only when hasMainTile is set and only for images with typeId 1; they
     * have a null reward. Then each reward adds one tile per image, so a reward without images
     * gets no page. Example: one matching main image plus rewards with 2 and 1 images gives 4
     * tiles, with the first reward at positions 1 and 2.
     */
    private List<Tile> buildTiles(RewardGroup group) {
        List<Tile> tiles = new ArrayList<Tile>();
        if (group.hasMainTile) {
            for (RewardImage image : group.images) {
                if (image.typeId == 1) {
                    Tile tile = new Tile(this);
                    tile.title = group.title;
                    tile.description = group.description;
                    tile.reward = null;
                    tile.imageUrl = image.url;
                    tiles.add(tile);
                }
            }
        }

        for (Reward reward : group.rewards) {
            for (RewardImage image : reward.images) {
                Tile tile = new Tile(this);
                tile.imageUrl = image.url;
                tile.title = reward.title;
                tile.description = reward.description;
                tile.reward = reward;
                tiles.add(tile);
            }
        }

        return tiles;
    }

    /**
     * Tiles without a reward show the cheapest-amount text. Reward tiles show their points, then "
     * - " and the expiry if the expiration date is positive; type 2 rewards omit the points and
     * show only the expiry. An empty result hides the subtitle view.
     */
    private void bindTile(Tile tile) {
        final boolean isSubscription = tile.reward != null && tile.reward.rewardType == 2;

        titleView.setText(tile.title);

        String subtitle = "";
        if (tile.reward == null && !isSubscription) {
            subtitle = getString(R.string.info_recompensas_a_partir_n, cheapestRewardAmount);
        } else {
            if (!isSubscription) {
                subtitle = getString(R.string.n_pontos, StringFormatter.formatNumber(tile.reward.amount));
            }

            long expirationDate = tile.reward.expirationDate;
            if (expirationDate > 0) {
                if (!TextUtils.isEmpty(subtitle)) {
                    subtitle += " - ";
                }
                subtitle += getString(R.string.info_expira_em_n,
                        StringFormatter.formatTimestamp(expirationDate));
            }
        }

        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        }

        descriptionView.setText(tile.description);
    }

    /**
     * Type 2 rewards always show the action button and return true, whatever the balance; the rest
     * depend on points.
     */
    private boolean updateActionButton() {
        if (currentReward != null && currentReward.rewardType == 2) {
            actionLabel.setText(R.string.aplicar_dal_linhas);
            actionButton.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.GONE);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMainActionClick();
                }
            });
            return true;
        } else {
            return updateRedeemState();
        }
    }

    /**
     * The required amount is the reward's amount, or cheapestRewardAmount for a main tile, checked
     * against a freshly read balance. For example, 800 points against 1000 removes the click
     * listener, hides the action and shows the secondary button. Animations run only when the
     * visibility actually changes, so swiping between tiles with the same affordability does not
     * flicker.
     */
    private boolean updateRedeemState() {
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        int amount = currentReward == null ? cheapestRewardAmount : currentReward.amount;

        userPoints = PointsStore.getBalance(this);
        boolean canRedeem = userPoints >= amount;

        if (canRedeem) {
            actionLabel.setText(R.string.aplicar_dal_linhas);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMainActionClick();
                }
            });

            if (actionButton.getVisibility() != View.VISIBLE) {
                // Only animate if state is changing
                actionButton.setVisibility(View.VISIBLE);
                secondaryButton.setVisibility(View.GONE);
                actionButton.startAnimation(fadeIn);
                secondaryButton.startAnimation(fadeOut);
            }
        } else {
            actionButton.setOnClickListener(null);

            if (actionButton.getVisibility() != View.GONE) {
                // Only animate if state is changing
                actionButton.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.VISIBLE);
                actionButton.startAnimation(fadeOut);
                secondaryButton.startAnimation(fadeIn);
            }
        }

        return canRedeem;
    }

    /**
     * Gates the flow in a fixed order: credentials first, then a valid phone, and only then
     * redemption.
     */
    final void onMainActionClick() {
        BelezucaSession session = AuthHelper.loadSession(this);
        if (session.hasCredentials()) {
            if (session.getHasValidPhoneNumber()) {
                redeemChosenReward();
            } else {
                startPhoneValidation();
            }
        } else {
            startLogin();
        }
    }

    private void startPhoneValidation() {
        Intent intent = new Intent(this, PhoneNumberValidationActivity.class);
        startActivityForResult(intent, REQCODE_VALIDATE_PHONE);
    }

    /**
     * An OK result goes to onLoginResult, which refreshes points and the button but does not
     * resume the redemption.
     */
    private void startLogin() {
        Intent intent = new Intent(this, LoginOptionsActivity.class);
        intent.putExtra("showForcedLoginMsg", true);
        intent.putExtra("forcedLoginMsg",
                getString(R.string.necessario_login_para_usar_recompensas));
        startActivityForResult(intent, REQCODE_LOGIN);
    }

    /**
     * OK results move the flow forward: a confirmed instructions screen starts the network redeem,
     * a validated phone retries the main action, and the redemption screens report the new id,
     * which defaults to 0 when absent. A non-OK account update clears the chosen reward, and the
     * share screen finishes the activity either way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQCODE_REDEEM_TASK:
                    startRedeemTask();
                    break;

                case REQCODE_VALIDATE_PHONE:
                    retryMainAction();
                    break;

                case REQCODE_REDEMPTION_CONFIRMED:
                    onRedeemed(data.getLongExtra("userRewardId", 0));
                    break;

                case REQCODE_SUBSCRIPTION_REDEMPTION:
                    onRedeemed(data.getLongExtra("userRewardId", 0));
                    break;

                case REQCODE_UPDATE_ACCOUNT4REDEMPTION:
                    redeemChosenReward();
                    break;

                case REQCODE_LOGIN:
                    onLoginResult();
                    break;

                case REQCODE_FACEBOOK_SHARE:
                    // A missing intent or extra counts as no failure.
                    redemptionShareFailed = data != null && data.getBooleanExtra(
                            "share failed", false);
                    finish();
                    break;
            }
        } else {
            switch (requestCode) {
                case REQCODE_UPDATE_ACCOUNT4REDEMPTION:
                    chosenReward = null;
                    break;

                case REQCODE_FACEBOOK_SHARE:
                    finish();
                    break;
            }
        }
    }

    /**
     * Marks the activity result OK and records the id. Analytics and the spent-credits event read
     * chosenReward, the redeemed one (a main tile has no current reward).
     */
    private void onRedeemed(long userRewardId) {
        resultCode = RESULT_OK;
        redeemedUserRewardId = userRewardId;

        AnalyticsUtils.trackStoreCount(this,
                chosenReward.legalEntityName, chosenReward.title, chosenReward.rewardId);

        trackRedemption();

        boolean loggedIntoFacebook = AccessToken.getCurrentAccessToken() != null;
        if (loggedIntoFacebook) {
            // offer to share the redemption; the screen closes when the share screen returns
            Intent intent = new Intent(this, FacebookShareActivity.class);
            intent.putExtra("reward", (Parcelable) chosenReward);
            intent.putExtra("user reward id", userRewardId);
            startActivityForResult(intent, REQCODE_FACEBOOK_SHARE);
        } else {
            // not logged into Facebook: close right away
            finish();
        }
    }

    private void trackRedemption() {
        // Logs the chosen reward's id, title and amount as spent credits.
        FacebookEventsUtils.logSpentCredits(this, chosenReward.rewardId, chosenReward.title, chosenReward.amount);
    }

    private void onLoginResult() {
        updateBalance(0, PointsStore.getBalance(this));
        updateActionButton();
    }

    /**
     * Posts to a Handler on the main thread so the click logic runs in a later message, after
     * onActivityResult has returned.
     */
    private void retryMainAction() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                onMainActionClick();
            }
        });
    }

    /**
     * Type 2 goes to its own screen; all other types go through openRewardInstructions, which
     * diverts type 4 again.
     */
    private void redeemChosenReward() {
        // No reward chosen yet: let the user pick one
        if (chosenReward == null) {
            showRewardSelection();
        } else {
            switch (chosenReward.rewardType) {
                case 2:
                    startIS2BRedemption();
                    break;

                default:
                    openRewardInstructions(chosenReward);
            }
        }
    }

    /**
     * Any earlier dialog with the same tag is removed first so only one picker is shown.
     * userPoints is whatever updateRedeemState last read.
     */
    private void showRewardSelection() {
        FragmentManager fm = getSupportFragmentManager();

        // Remove an old instance to avoid showing the dialog twice
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment old = fm.findFragmentByTag("redeem_reward_dialog");
        if (old != null) {
            try {
                transaction.remove(old);
            } catch (IllegalStateException e) {
                // Ignored
            }
        }

        // Create and show the dialog
        RewardSelectionFragment newFragment = new RewardSelectionFragment();
        final Bundle args = new Bundle();
        args.putParcelable("rewardGroup", rewardGroup);
        args.putInt("userPoints", userPoints);
        newFragment.setArguments(args);
        newFragment.setCancelable(true);
        newFragment.show(fm, "redeem_reward_dialog");
        transaction.commit();
    }

    @Override
    public void onRewardSelected(Reward reward) {
        chosenReward = reward;
        redeemChosenReward();
    }

    /**
     * Reads chosenReward rather than its parameter; the only caller passes that same reward.
     */
    public void openRewardInstructions(Reward reward) {
        if (chosenReward.rewardType == 4) {
            startSubscriptionRedemption();
        } else {
            Intent intent = new Intent(this, RewardInstructionsActivity.class);
            intent.putExtra("reward", (Parcelable) chosenReward);
            intent.putExtra("redeemMode", true);
            intent.putExtra("showRewardInfo", true);
            intent.putExtra("showAcceptabilityWarning", true);
            intent.putExtra("showPriceStripe", true);
            // An OK result comes back under REQCODE_REDEEM_TASK and triggers startRedeemTask.
            startActivityForResult(intent, REQCODE_REDEEM_TASK);
        }
    }

    private void startIS2BRedemption() {
        Intent intent = new Intent(this, IS2BActivity.class);
        intent.putExtra("reward", (Parcelable) chosenReward);
        startActivityForResult(intent, REQCODE_REDEMPTION_CONFIRMED);
    }

    private void startSubscriptionRedemption() {
        Intent intent = new Intent(this, SubscriptionRewardActivity.class);
        intent.putExtra("reward", (Parcelable) chosenReward);
        startActivityForResult(intent, REQCODE_SUBSCRIPTION_REDEMPTION);
    }

    @Override
    public void onPositiveButton(int dialogId, Bundle args) {
        super.onPositiveButton(dialogId, args);
        switch (dialogId) {
            case DLGID_LABEL_REWARD: {
                Intent intent = new Intent(this, SignupActivity.class);
                intent.putExtra("update_account", true);
                startActivityForResult(intent, REQCODE_UPDATE_ACCOUNT4REDEMPTION);
                break;
            }
        }
    }

    @Override
    public void onNegativeButton(int dialogId, Bundle args) {
        super.onNegativeButton(dialogId, args);
        chosenReward = null;
    }

    /**
     * Progress is shown before the request and hidden after it, unless the task was cancelled. The
     * request reads chosenReward on the background thread, so it must not be cleared while the
     * request runs.
     */
    final void startRedeemTask() {
        AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                return new RedeemRewardRequest(chosenReward.rewardId).execute();
            }

            @Override
            protected void onPostExecute(Response response) {
                if (! isCancelled()) {
                    hideProgress();
                    handleRedeemResponse(response);
                }
            }

            @Override
            protected void onPreExecute() {
                showProgress();
            }
        };
        registerTask(task);
        task.execute();
    }

    /**
     * 200 stores the new balance, then completes the redemption. 501 clears the stored phone-valid
     * flag and restarts validation, whose OK result retries the main action. 502 leaves a canceled
     * result carrying an invalid-reward flag without finishing. 503 stores the returned balance
     * and recomputes the button. -3 offers a retry that reruns the task.
     */
    private void handleRedeemResponse(Response resp) {
        ResponseStatus status = resp.getStatus();
        switch (status.getStatusCode()) {
            case 200:
                // Update the balance
                final RedeemRewardResponse redeemResp = (RedeemRewardResponse) resp;

                PointsStore.setBalance(this, redeemResp.balance);
                onRedeemed(redeemResp.userRewardId);
                break;

            case 501:
                Snackbar.make(rootLayout, status.getDisplayMessage(), Snackbar.LENGTH_LONG).show();
                BelezucaSessionStore.saveHasValidPhoneNumber(false, this);
                startPhoneValidation();
                break;

            case 502:
                // invalid reward
                Snackbar.make(rootLayout, status.getDisplayMessage(), Snackbar.LENGTH_LONG).show();
                resultCode = RESULT_CANCELED;
                resultIntent = new Intent();
                resultIntent.putExtra("invalid reward", true);
                break;

            case 503:
                // Update the balance
                final RedeemRewardResponse redeemResp1 = (RedeemRewardResponse) resp;
                Snackbar.make(rootLayout, status.getDisplayMessage(), Snackbar.LENGTH_LONG).show();
                PointsStore.setBalance(this, redeemResp1.balance);
                updateBalance(0, PointsStore.getBalance(this));
                updateActionButton();
                break;
            case 504:
                TwoButtonDialogFragment.newInstance(this, null,
                        getString(R.string.edicao_nao_permitida),
                        DLGID_LABEL_REWARD);
                break;

            case -3:
                RetryFixedToast.show(this, new RetryFixedToast.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        startRedeemTask();
                    }
                });
                break;

            default:
                Snackbar.make(rootLayout, status.getDisplayMessage(), Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Each state method sets the content, loading and error views together, so only one of them is
     * shown.
     */
    private void showLoadingState() {
        setViewVisibility(contentView, View.GONE, false);
        setViewVisibility(loadingView, View.VISIBLE, true);
        setViewVisibility(errorView, View.GONE, false);
    }

    private void showContentState() {
        setViewVisibility(contentView, View.VISIBLE, true);
        setViewVisibility(loadingView, View.GONE, false);
        setViewVisibility(errorView, View.GONE, false);
    }

    private void showErrorState() {
        setViewVisibility(contentView, View.GONE, false);
        setViewVisibility(loadingView, View.GONE, false);
        setViewVisibility(errorView, View.VISIBLE, true);
    }

    private void showEmptyState() {
        setViewVisibility(contentView, View.GONE, false);
        setViewVisibility(loadingView, View.GONE, false);
        setViewVisibility(emptyView, View.VISIBLE, true);
    }

    /**
     * Reads tiles through the activity at call time, so the count is 0 until setupPager builds
     * them.
     */
    static class RewardDetailAdapter extends ViewPagerAdapter {

        final RewardDetailActivity activity;

        public RewardDetailAdapter(RewardDetailActivity activity, Context context) {
            super(context);
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.tiles != null ? activity.tiles.size() : 0;
        }

        @Override
        protected View createPageView(LayoutInflater inflater, int position) {
            View view = inflater.inflate(R.layout.page_reward_detail_tile, null);
            ProgressBar progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            String imageUrl = activity.tiles.get(position).imageUrl;
            new ImageLoaderWrapper()
                    .setProgressBar(progressBar)
                    .displayImage(imageUrl, imageView);
            return view;
        }
    }
}
