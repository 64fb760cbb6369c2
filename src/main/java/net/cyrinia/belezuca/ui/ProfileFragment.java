/*
 * Shows the user's profile screen in one of two states chosen from the stored session: a logged-in
 * header with three paged reward lists, or a logged-out screen with rotating images and sign-up,
 * email and Facebook login buttons. Facebook login runs from the button through a Graph "me"
 * request, an optional terms screen and a LoginController built with this fragment as its
 * callback, which leads to onAuthSuccess. The sign-up and email screens return their auth response
 * through onActivityResult. After authentication a chain of screens may follow (points animation,
 * phone validation, friend invitation), each started for a result whose handler starts the next
 * step or tells the hosting activity the flow is finished. The hosting activity is cast to
 * BaseActivity and to the nested Listener throughout, so it must be both.
 */
package net.cyrinia.belezuca.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.AuthResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.authentication.AuthHelper;
import net.cyrinia.belezuca.authentication.belezuca.BelezucaSession;
import net.cyrinia.belezuca.data.AcceptedTermsFacebookIdsStore;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.ui.utils.AuthController$Callback;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.ui.utils.LoginController;
import net.cyrinia.belezuca.ui.utils.ViewUtils;
import net.cyrinia.belezuca.ui.widget.SnappableContainer;
import net.cyrinia.belezuca.ui.widget.SnappableContainer$ChildrenStateChecker;
import net.cyrinia.belezuca.utils.AnalyticsUtils;

/**
 * Both interfaces are implemented so that LoginController, constructed with this, can report
 * authentication, and the paged MyStuffFragment lists can report a selected reward to
 * onRewardSelected.
 */
public class ProfileFragment extends Fragment implements AuthController$Callback,
        MyStuffFragment$Listener {

    private static final String TAG = MyStuffFragment.class.getName();

    /**
     * Facebook read permissions requested by the login button in the logged-out view.
     */
    public static final String[] LOGIN_PERMISSIONS = new String[] {
            "email", "user_birthday", "user_location", "user_hometown" };

    /**
     * Set from the arguments; when true the logged-out view shows a Snackbar asking the user to
     * log in, using forcedLoginPromptMsg or a default text when that is null.
     */
    private boolean forcedLoginPrompt;
    private String forcedLoginPromptMsg;
    /**
     * Reward passed in the arguments or stored by updateReward before the tabs exist; when set on
     * a fresh creation, onCreateView shows the redeem success message.
     */
    private Reward redeemedReward;

    private ProgressBar progressBar;
    private ImageView avatarView;
    private TextView nameView, detailsView;
    SnappableContainer snappableContainer;
    private ViewPager viewPager;
    /**
     * One MyStuffFragment per tab, its index matching the pager position; RewardsAdapter replaces
     * entries with the instances actually attached.
     */
    List<Fragment> stuffFragments;
    List<String> tabTitles;

    private View signupButton, emailLoginButton;
    private LoginButton facebookLoginButton;
    private CallbackManager callbackManager;
    private LoginController loginController;

    /**
     * Facebook user id and token of the pending Facebook login; saved in onSaveInstanceState so
     * the login can resume when the terms screen returns to a recreated fragment.
     */
    String userId;
    AccessToken accessToken;

    /**
     * Images cross-faded in a loop in the logged-out view; imageIndex counts steps and is reduced
     * modulo the array length on use.
     */
    ImageView[] rotatingImages;
    int imageIndex;
    private Timer rotationTimer;

    /**
     * True after the logged-in view was built, false after the logged-out one; onStart uses it to
     * decide whether to start the rotation.
     */
    private boolean loggedIn;

    /**
     * Tab to open when the tabs are built; read with getInt, so any arguments bundle yields 0 when
     * the key is absent.
     */
    private Integer stuffFilter;

    /**
     * When false, authentication ends without the phone validation step; when showUserProfile is
     * false, a successful login does not rebuild this view.
     */
    private boolean showCompleteFlow = true;
    private boolean showUserProfile = true;

    /**
     * Packs the flags into arguments read back in onCreate; the prompt message is stored only when
     * non-null, so onCreate then reads null and the logged-out view falls back to its default
     * text.
     */
    protected static ProfileFragment newInstance(boolean login, boolean promptFriendsInvitation,
            boolean showCompleteFlow, boolean showUserProfile, String loginPromptMsg) {

        Bundle args = new Bundle();
        args.putBoolean("forcedLoginPrompt", login);
        args.putBoolean("promptFriendsInvitation", promptFriendsInvitation);
        if (loginPromptMsg != null) {
            args.putString("forcedLoginPromptMsg", loginPromptMsg);
        }

        args.putBoolean("showCompleteFlow", showCompleteFlow);
        args.putBoolean("showUserProfile", showUserProfile);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);

        return fragment;
    }

    protected static ProfileFragment newInstanceWithDefaults(boolean login,
            boolean promptFriendsInvitation) {
        return newInstance(login, promptFriendsInvitation, true, true, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the pending Facebook login data, so a terms result delivered after recreation
        // still has the id and token.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("userId");
            accessToken = savedInstanceState.getParcelable("accessToken");
        }

        Bundle args = getArguments();
        if (args != null) {
            forcedLoginPrompt = args.getBoolean("forcedLoginPrompt");
            forcedLoginPromptMsg = args.getString("forcedLoginPromptMsg");
            redeemedReward = args.getParcelable("redeemedReward");

            // The true defaults apply only when a key is missing from a non-null bundle; without
            // arguments the field initializers keep both true.
            showCompleteFlow = args.getBoolean("showCompleteFlow", true);
            showUserProfile = args.getBoolean("showUserProfile", true);

            stuffFilter = args.getInt("stuffFilter");
        }

        // Must exist before the logged-out view registers the Facebook button callback;
        // onActivityResult forwards every result to it.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // A plain FrameLayout is the fragment's root, so getView() returns it and inflateContent
        // can later swap its only child between the logged-in and logged-out layouts.
        FrameLayout fl = new FrameLayout(getActivity());
        fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        inflateContent(inflater, fl);

        // Shown only on first creation, so recreating the fragment does not repeat the message;
        // false selects the constraints success text.
        if (savedInstanceState == null && redeemedReward != null) {
            showMessage(fl, false);
        }

        return fl;

    }

    @Override
    public void onStart() {
        super.onStart();

        // Rotation only exists in the logged-out layout, whose rotatingImages it cross-fades.
        if (!loggedIn) {
            startRotation();
        }

        setUserVisibleHint(true);

    }

    @Override
    public void onStop() {
        super.onStop();
        // The timer thread posts work to the activity, so it is cancelled whenever the fragment
        // stops; null marks it as not running.
        if (rotationTimer != null) {
            rotationTimer.cancel();
            rotationTimer = null;
        }

        setUserVisibleHint(false);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userId", userId);
        outState.putParcelable("accessToken", accessToken);
    }

    @Override
    public void onDestroy() {
        if (loginController != null) {
            loginController.release();
            loginController = null;
        }
        super.onDestroy();
    }

    /**
     * When still logged in with stored credentials only the header fields are rebound; otherwise
     * the whole content is rebuilt from the session, which may switch layouts. Does nothing while
     * the fragment is not attached.
     */
    public void refreshView() {
        if (isAdded()) {
            BelezucaSession session = getSession();
            if (isLoggedIn() && session.hasCredentials()) {
                bindSession(session);
            } else {
                inflateContent(LayoutInflater.from(getActivity()), (ViewGroup) getView());
            }
        }
    }

    /**
     * Entries are skipped when null or not attached, such as pages the pager has not created yet.
     */
    public void refreshStuffFragments(){
        for (Fragment fragment : stuffFragments) {
            if (fragment != null && fragment.isAdded()) {
                ((MyStuffFragment) fragment).refresh();
            }
        }
    }

    /**
     * Positions other than 0 to 2 leave the current page unchanged.
     */
    public void selectTab(int position) {
        switch (position) {
            case 0: viewPager.setCurrentItem(0); break;
            case 1: viewPager.setCurrentItem(1); break;
            case 2: viewPager.setCurrentItem(2); break;
        }
    }

    private void showMessage(ViewGroup parent, boolean updateBalance) {
        int messageRes = updateBalance ? R.string.msg_reward_redeem_points_success
                : R.string.msg_reward_redeem_constraints_success;

        Snackbar.make(parent, messageRes, Snackbar.LENGTH_LONG).show();

    }

    /**
     * With tabs built the lists are reloaded at once; otherwise the reward is kept in
     * redeemedReward. The Snackbar is shown on the current root view in both cases.
     */
    protected void updateReward(Reward reward, boolean updateBalance) {

        if (stuffFragments != null && stuffFragments.size() > 0) {
            refreshStuffFragments();
        } else {
            redeemedReward = reward;
        }

        showMessage((ViewGroup) getView(), updateBalance);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    private BelezucaSession getSession() {
        return AuthHelper.loadSession(getActivity());
    }

    /**
     * Chooses the layout from the stored session rather than from loggedIn, so it follows a login
     * or logout made elsewhere; the old child of parent is removed before the new one is added.
     */
    private void inflateContent(LayoutInflater inflater, ViewGroup parent) {
        BelezucaSession session = getSession();
        View inflated;
        if (session.hasCredentials()) {
            inflated = inflateLoggedInView(inflater, session);
            ((BaseActivity) getActivity()).hideProgress();
        } else {
            inflated = inflateLoggedOutView(inflater, parent);
        }

        parent.removeAllViews();
        parent.addView(inflated);
    }

    private View inflateLoggedInView(LayoutInflater inflater, BelezucaSession session) {
        loggedIn = true;

        // Inflated without a parent; inflateContent attaches it.
        View v = inflater.inflate(R.layout.fragment_profile_loggedin, null);
        progressBar = (ProgressBar) v.findViewById(android.R.id.progress);
        avatarView = (ImageView) v.findViewById(R.id.avatar);
        nameView = (TextView) v.findViewById(R.id.user_name);
        detailsView = (TextView) v.findViewById(R.id.user_details);

        snappableContainer = (SnappableContainer) v.findViewById(R.id.snappable_container);

        snappableContainer.setSnapEnabled(true);
        // Lets the container ask whether the list in the visible tab is scrolled to its top.
        snappableContainer.setChildrenStateChecker(new SnappableContainer$ChildrenStateChecker() {

            @Override
            public boolean isChildAtTop() {
                MyStuffFragment fragment = currentStuffFragment();
                return fragment.isChildAtTop();
            }
        });

        // bindSession needs the header views found above; setupTabs must run before the checker is
        // used, since currentStuffFragment reads the pager and list it builds.
        bindSession(session);
        setupTabs(v);

        // Snap past the header once its measured height is known
        final View header = v.findViewById(R.id.app_header);
        v.post(new Runnable() {

            @Override
            public void run() {
                snappableContainer.setSnapOffset(-header.getMeasuredHeight());
            }
        });

        return v;
    }

    /**
     * With a picture URL the loader fills avatarView and drives progressBar; without one the
     * progress bar is hidden and the app logo is shown. The name line joins first and last name
     * with a space, e.g. "Ana" and "Lima" give "Ana Lima", and the username goes below.
     */
    private void bindSession(BelezucaSession session) {
        if (!TextUtils.isEmpty(session.getPicture())) {
            new ImageLoaderWrapper().setProgressBar(progressBar).displayImage(
                    session.getPicture(),
                    avatarView);
        } else {
            progressBar.setVisibility(View. GONE ) ;
            avatarView.setVisibility(View. VISIBLE );
            avatarView.setImageDrawable(getResources().getDrawable(R.drawable.logo_footer_green));
        }

        String fullName = session.getName();
        fullName += " " + session.getLastName();
        nameView.setText(fullName);
        detailsView.setText(session.getUsername());
    }

    private View inflateLoggedOutView(LayoutInflater inflater, ViewGroup parent) {
        loggedIn = false;

        View v = inflater.inflate(R.layout.fragment_profile_loggedout, null);

        boolean displayNotificationIfNeeded = getArguments() != null && forcedLoginPrompt;
        if (displayNotificationIfNeeded) {
            // Posted: the Snackbar looks for its parent among the view's parents, which the view
            // has only once it is added.
            final View content = v;
            v.post(new Runnable() {
                @Override
                public void run() {
                    Snackbar.make(content, forcedLoginPromptMsg != null ? forcedLoginPromptMsg
                            : getString(R.string.msg_profile_stuff_login_required), Snackbar.LENGTH_LONG)
                            .show();
                }
            });
        }

        signupButton = v.findViewById(R.id.sign_up_button);
        emailLoginButton = v.findViewById(R.id.email_login_button);

        facebookLoginButton = (LoginButton) v.findViewById(R.id.facebook_login_button);
        // Makes the Facebook login deliver its result to this fragment's onActivityResult, which
        // forwards it to callbackManager and so to the callback registered below.
        facebookLoginButton.setFragment(this);
        facebookLoginButton.setReadPermissions(LOGIN_PERMISSIONS);

        signupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent signupIntent = new Intent(getActivity(), SignupActivity.class);
                // Sign-up and email login both use 5455; on success the result carries an
                // AuthResponse under "authResponse", handled like a LoginController success.
                startActivityForResult(signupIntent, 5455);
            }
        });

        emailLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(loginIntent, 5455);
            }
        });

        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            // The token comes from the login result, but the Facebook user id needs a Graph "me"
            // request; startLogin runs from that request's callback and only when it returned no
            // error.
            public void handleLoginResult(LoginResult loginResult) {
                accessToken = loginResult.getAccessToken();
                GraphRequest request = GraphRequest.newMeRequest(accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject fbUser, GraphResponse response) {
                                if (response.getError() == null) {
                                    userId = fbUser.optString("id");
                                    startLogin();
                                }
                            }

                        });

                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

        // Order is image3, image2, image1, so the first crossfade starts from rotating_image3.
        rotatingImages = new ImageView[] {
                (ImageView) v.findViewById(R.id.rotating_image3),
                (ImageView) v.findViewById(R.id.rotating_image2),
                (ImageView) v.findViewById(R.id.rotating_image1) };

        return v;
    }

    /**
     * Every 3000 ms after an initial 3000 ms wait, the timer thread posts one crossfade step,
     * passing a duration of 1500, to the UI thread, since views may only be touched there. With
     * three images, imageIndex 0 fades 0 to 1, 1 fades 1 to 2, 2 fades 2 to 0, then the cycle
     * repeats.
     */
    private void startRotation() {
        rotationTimer = new Timer();
        imageIndex = 0;
        TimerTask rotationTask = new TimerTask() {

            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        int total = rotatingImages.length;
                        int next = (imageIndex + 1) % total;
                        int current = imageIndex % total;

                        ViewUtils.crossfade(rotatingImages[current],
                                rotatingImages[next],
                                1500);

                        imageIndex++;

                    }
                });
            }
        };

        rotationTimer.schedule(rotationTask, 3000, 3000);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the switch so the Facebook SDK sees its own request codes; the switch
        // then handles this fragment's codes.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Terms screen: on acceptance the Facebook id is stored so startLogin skips the screen
            // next time, then the backend login runs; cancelling hides the spinner shown in
            // startLogin and drops the Facebook session.
            case 5454:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        AcceptedTermsFacebookIdsStore.markAccepted(getActivity(), userId);
                        loginWithFacebook();
                        break;
                    case Activity.RESULT_CANCELED:
                        ((BaseActivity) getActivity()).hideProgress();
                        logOutFacebook();
                        break;
                }
                break;
            case 5455:
                if (resultCode == Activity. RESULT_OK ) {
                    AuthResponse response = data.getParcelableExtra("authResponse");
                    onAuthSuccess(response);
                }
                break;
            // Redeem screen returned, whatever the result; the lists are reloaded to show the
            // reward's new state.
            case 5456:
                refreshStuffFragments();
                break;

            // Points animation finished: the balance from the result, or 0 when missing, goes to
            // the activity, then the phone step; if no screen was started the flow ends here.
            case 4783:
                int balance = data.getIntExtra("balance", 0);
                ((BaseActivity) getActivity()).updateBalance(0, balance);

                boolean phoneValidationStarted = ensurePhoneValidated();
                if (!phoneValidationStarted) {
                    ((Listener) getActivity()).onFlowFinished();
                }

                break;
            // An OK result opens the promo code screen, whose own result comes back as 5460.
            case 5459:
                if (resultCode == Activity. RESULT_OK ) {
                    openPromoCode();
                }
                break;

            // Phone validation returned: the next step is friend invitation, otherwise the flow
            // ends.
            case 5457:
                if (!checkInviteFriends()) {
                    ((Listener) getActivity()).onFlowFinished();
                }
                break;
            case 5458:
                ((Listener) getActivity()).onFlowFinished();
                break;
            // Promo code screen: when it reports a reward, the first tab is shown and the lists
            // are reloaded.
            case 5460:
                if (resultCode == Activity. RESULT_OK ) {
                    if (data != null && data.getBooleanExtra("reward", false )) {
                        viewPager.setCurrentItem(0);
                        refreshStuffFragments();
                    }
                }
                break;
        }
    }

    private void logOutFacebook() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Checks run in order: type 2 always opens the redeem screen, even if expired; any other
     * expired reward only shows a message; an already redeemed reward shows a message unless its
     * type is 3 or 4; everything else opens. E.g. an unexpired, already redeemed type 3 reward
     * passes the first three checks and opens.
     */
    @Override
    public void onRewardSelected(Reward reward) {

        if (reward.rewardType == 2) {
            openRedeemScreen(reward);
        } else if (reward.hasExpired()) {
            Snackbar.make(getView(), R.string.msg_reward_expired,
                    Snackbar.LENGTH_LONG).show();
        } else if (reward.alreadyRedeemed() && reward.rewardType != 3
                && reward.rewardType != 4) {
            Snackbar.make(getView(), R.string.msg_already_redeemed,
                    Snackbar.LENGTH_LONG).show();
        } else if (reward.rewardType == 4) {
            openRedeemScreen(reward);
        } else {
            openRedeemScreen(reward);
        }
    }

    /**
     * Started with 5456, so returning from the redeem screen reloads the lists.
     */
    private void openRedeemScreen(Reward reward) {
        Intent onClickIntent = new Intent(getActivity(), RedeemRewardActivity.class);
        onClickIntent.putExtra(RedeemRewardActivity.EXTRA_REWARD, (Parcelable) reward);
        onClickIntent.putExtra("showRewardInfo", true);

        startActivityForResult(onClickIntent, 5456);
    }

    /**
     * Runs from the asynchronous Graph callback, so it does nothing if the fragment is no longer
     * attached. The terms screen appears only for a Facebook id not yet marked as accepted;
     * otherwise the backend login starts at once.
     */
    final void startLogin() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showProgress();
            if (loginController == null) {
                loginController = new LoginController((BaseActivity) getActivity(), this);
            }
            if (AcceptedTermsFacebookIdsStore.isAccepted(getActivity(), userId)) {
                loginWithFacebook();
            } else {
                openDisclaimer();
            }
        }
    }

    /**
     * Also called from onActivityResult, where the controller may not exist after recreation, so
     * it is created on demand; relies on userId and accessToken set by the Facebook flow or
     * restored from saved state.
     */
    private void loginWithFacebook() {
        if (loginController == null) {
            loginController = new LoginController((BaseActivity) getActivity(), this);
        }
        loginController.login(1, userId, accessToken.getToken());
    }

    private void openPromoCode() {
        startActivityForResult(new Intent(getActivity(), PromoCodeActivity.class),
                5460);
    }

    /**
     * Opens the terms text named in resources with request code 5454; its result decides between
     * logging in and logging out of Facebook.
     */
    private void openDisclaimer() {
        Resources resources = getResources();

        String termsFile = resources.getString( R.string.terms_file);
        String title = resources.getString( R.string.terms_title);

        Intent disclaimer = new Intent(getActivity(), DisclaimerWebViewActivity. class );
        disclaimer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        disclaimer.putExtra("showFooter", true);
        disclaimer.putExtra("infoFile", termsFile);
        disclaimer.putExtra("title", title);

        startActivityForResult(disclaimer, 5454);
    }

    @Override
    public void onResponse(Response response) {

    }

    /**
     * Rebuilds the view from the new session only when showUserProfile is set, while the activity
     * is told the balance changed in every case. With earned points (amount above 0) the amount is
     * tracked and the points animation comes first, its result continuing the chain under 4783;
     * otherwise the phone step starts directly.
     */
    @Override
    public void onAuthSuccess(AuthResponse response) {
        BaseActivity context = (BaseActivity) getActivity();
        Listener listener = (Listener) context;

        if (showUserProfile) {
            inflateContent(LayoutInflater.from(context), (ViewGroup) getView());
            refreshStuffFragments();
        }

        listener.onBalanceChanged();

        if (response.amount > 0) {
            showPoppingPoints(context, response.amount, response.balance);
            AnalyticsUtils.trackValueOnly(getActivity(), response.amount);
        } else {
            boolean phoneValidationStarted = ensurePhoneValidated();
            if (!phoneValidationStarted) {
                listener.onFlowFinished();
            }
        }
    }

    /**
     * Started through context.post, so the activity launches after the current callback returns;
     * its result arrives under 4783.
     */
    private void showPoppingPoints(final BaseActivity context, final int amount, final int balance) {
        context.post(new Runnable() {

            @Override
            public void run() {
                PoppingPointsActivity.startForResult(ProfileFragment.this, amount, balance,
                        4783);
            }
        });
    }

    /**
     * Returns true when a next screen was started, whose result then continues the chain; false
     * tells the caller to end the flow. With showCompleteFlow off nothing starts; a session
     * without a valid phone number opens validation under 5457; otherwise the invitation check
     * decides.
     */
    private boolean ensurePhoneValidated() {
        boolean started;
        if (!showCompleteFlow) {
            started = false;
        } else {
            BaseActivity context = (BaseActivity) getActivity();
            BelezucaSession session = AuthHelper.loadSession(context);

            if (!session.getHasValidPhoneNumber()) {
                Intent intent = new Intent(context, PhoneNumberValidationActivity.class);
                startActivityForResult(intent, 5457);

                started = true;
            } else {
                started = checkInviteFriends();
            }
        }

        return started;
    }

    /**
     * Starts the invitation screen under 5458 when canInviteFriends allows it, and reports whether
     * it did.
     */
    private boolean checkInviteFriends() {
        boolean started;
        if (canInviteFriends()) {
            startActivityForResult(new Intent(getActivity(), InviteFriendsActivity.class),
                    5458);
            started = true;
        } else {
            started = false;
        }

        return started;
    }

    private boolean canInviteFriends() {
        return false;
    }

    /**
     * Pager adapter over stuffFragments and tabTitles, which must have matching sizes;
     * FragmentStatePagerAdapter keeps and restores page state through the child fragment manager.
     */
    class RewardsAdapter extends FragmentStatePagerAdapter {

        public RewardsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return stuffFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the adapter can return a restored instance instead of the one from
            // getItem; storing it keeps refreshStuffFragments and currentStuffFragment pointed at
            // the fragment on screen.
            Fragment shown = (Fragment) super.instantiateItem(container, position);
            stuffFragments.set(position, shown);
            return shown;
        }

        @Override
        public int getCount() {
            return stuffFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    /**
     * Builds three MyStuffFragment pages with filters 0, 1 and 2 and their titles in the same
     * order, so index, filter and title match. Runs each time the logged-in view is built,
     * replacing the earlier lists.
     */
    public void setupTabs(View fragment) {
        stuffFragments = new ArrayList(3);

        tabTitles = new ArrayList(3);
        tabTitles.add(getResources().getString(R.string.tab_my_stuff_available));
        MyStuffFragment fragment1 = new MyStuffFragment();
        Bundle args1 = new Bundle();
        args1.putInt("filter", 0);
        fragment1.setArguments(args1);
        stuffFragments.add(fragment1);

        tabTitles.add(getResources().getString(R.string.tab_my_stuff_upcoming));
        MyStuffFragment fragment2 = new MyStuffFragment();
        Bundle args2 = new Bundle();
        args2.putInt("filter", 1);
        fragment2.setArguments(args2);
        stuffFragments.add(fragment2);

        tabTitles.add(getResources().getString(R.string.tab_my_stuff_already));
        MyStuffFragment fragment3 = new MyStuffFragment();
        Bundle args3 = new Bundle();
        args3.putInt("filter", 2);
        fragment3.setArguments(args3);
        stuffFragments.add(fragment3);

        RewardsAdapter adapter = new RewardsAdapter(getChildFragmentManager());

        viewPager = (ViewPager) fragment.findViewById(R.id.pager);
        // With three pages, a limit of 2 keeps every page alive whichever is shown, so all of them
        // can be refreshed.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) fragment
                .findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabView(R.layout.item_tab, android.R.id.text1);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
                android.R.color.transparent));
        slidingTabLayout.setAutoPadding(true);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(viewPager);

        // Non-null whenever arguments existed in onCreate; 0 keeps the first tab.
        if (stuffFilter != null) {
            selectTab(stuffFilter);
        }
    }

    /**
     * Casts the entry at the pager's current index; valid only after setupTabs has run.
     */
    final MyStuffFragment currentStuffFragment() {
        MyStuffFragment fragment = (MyStuffFragment)stuffFragments.get(viewPager.getCurrentItem());
        return fragment;
    }

    /**
     * Implemented by the hosting activity: onBalanceChanged after each authentication,
     * onFlowFinished when the post-login chain has no further screen.
     */
    public interface Listener {
        void onBalanceChanged();

        void onFlowFinished();
    }
}
