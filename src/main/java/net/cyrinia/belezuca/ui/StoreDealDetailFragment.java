/*
 * Shows one deal's detail page and runs the flow that redeems its reward. onCreate reads the deal
 * from the arguments and any reward saved before recreation. onCreateView builds the used-deal
 * layout for type 2 and the full layout for other types; in the full layout a pre-draw listener
 * loads the picture through loadDealImage, and a failed load goes to showImageLoadError, which
 * offers a retry. Redeeming goes from redeemReward to processRedeem, which either opens another
 * activity for a result or runs the redeem task. onActivityResult picks the flow up again by
 * request code, and handleRedeemResponse acts on the server's status code.
 */
package net.cyrinia.belezuca.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.RedeemRewardResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.ResponseStatus;
import net.cyrinia.belezuca.authentication.AuthHelper;
import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.model.Deal;
import net.cyrinia.belezuca.model.DealImage;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.ui.dialogs.TwoButtonDialogFragment;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.ui.widget.DesaturationDrawable;
import net.cyrinia.belezuca.utils.StringFormatter;

public class StoreDealDetailFragment extends Fragment implements TwoButtonDialogFragment.Listener {
    /**
     * Read from the arguments in onCreate; all view-building code expects it to be non-null.
     */
    Deal deal;

    /**
     * URL of the deal's first image, or null when it has none; set in createDealView.
     */
    String imageUrl;
    /**
     * Set only by createDealView, so on used-deal pages it stays null; the image listener attaches
     * the full-screen click handler here.
     */
    View imageContainer;
    ImageView dealImage;
    ImageLoaderWrapper imageLoader;
    /**
     * Created lazily by loadDealImage and reused for retries; onDestroy detaches it from this
     * fragment.
     */
    StoreDealDetailFragment$ImageListener imageListener;
	/**
	 * The reward being redeemed; processRedeem sets it, and it is saved and restored so the result
	 * handlers and showRedeemedReward still have it after recreation.
	 */
	private Reward reward;
	private ProgressBar progressBar;
	
    /**
     * The deal travels in the argument bundle so the fragment gets it back when the system
     * recreates it.
     */
    public static StoreDealDetailFragment newInstance(Deal deal) {
        StoreDealDetailFragment f = new StoreDealDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("deal", deal);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Expects creation through newInstance; without arguments, args is null and this line
        // throws.
        deal = args.getParcelable("deal");
        
        // On first creation savedInstanceState is null, so reward stays null until processRedeem
        // sets it.
        if (savedInstanceState != null) {
            reward = savedInstanceState.getParcelable("reward");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Type 2 deals get the reduced used-deal layout; every other type gets the full detail
        // layout.
        if (deal.type == 2) {
            return createUsedDealView(inflater, container);
        } else {
            return createDealView(inflater, container);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hosting activity must implement StoreDealDetailFragment$Callback, or the cast below
        // throws ClassCastException.
        super.setUserVisibleHint(isVisibleToUser);
        // The pager makes a page visible before the page is attached to the activity.
        if (isVisibleToUser && getActivity() != null) {
            ((StoreDealDetailFragment$Callback) getActivity()).onDealVisible(deal);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Stored even when null; after recreation onCreate reads it back so an unfinished redeem
    	// flow keeps its reward.
    	outState.putParcelable("reward", reward);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Image loads still pending may call the listener after destruction; with its fragment set
    	// to null, those callbacks do nothing.
    	if (imageListener != null) {
    		imageListener.fragment = null; //break the reference cycle
    	}
    }
    
    private View createUsedDealView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with a null parent, so the root tag's layout parameters are not applied.
        View root = inflater.inflate(R.layout.detail_deal_used, null);

        TextView subTitleView = (TextView) root.findViewById(R.id.sub_title);
        subTitleView.setText(deal.subTitle);


        final ImageView picture = (ImageView) root.findViewById(R.id.used_deal_picture);
        // An already used deal shows the label and picture desaturated and gets no click handler;
        // otherwise tapping the picture is the page's only action.
        if (deal.interactivity.alreadyUsed) {
            ImageView bg = (ImageView) root.findViewById(R.id.red_label);

            setDesaturatedImage(bg, R.drawable.used_label);
            setDesaturatedImage(picture, R.drawable.superpct_img);
        } else {
            picture.setOnClickListener(new StoreDealDetailFragment$DealPictureClickListener(this));
        }

        return root;
    }

    private void setDesaturatedImage(final ImageView imageView, int drawableId) {
        // mutate() gives this drawable its own state, so desaturating it does not change other
        // drawables loaded from the same resource.
        Drawable d = getResources().getDrawable(drawableId).mutate();
        DesaturationDrawable dd = new DesaturationDrawable(getResources(), d);
        // The drawable is never set on imageView here; the callback, which holds imageView, links
        // the two, and start() runs only after the callback is attached.
        dd.setCallback(new StoreDealDetailFragment$DesaturationCallback(this, imageView));

        dd.start();
    }

    private View createDealView(LayoutInflater inflater, ViewGroup container) {
        DealImage[] dealImages = deal.images;
        // Only the first image is shown; a null or empty images array leaves imageUrl null, and
        // loadDealImage passes that on unchanged.
        imageUrl = dealImages == null || dealImages.length == 0 ? null :
                dealImages[0].imageUrl;

        View root = inflater.inflate(R.layout.detail_store_deal, null);

        final ScrollView scrollView = (ScrollView)root.findViewById(R.id.content_container);
        imageContainer = root.findViewById(R.id.picture_container);
        progressBar = (ProgressBar) root.findViewById(android.R.id.progress);
        dealImage = (ImageView) root.findViewById(R.id.picture);

        View readMore = root.findViewById(R.id.read_more);
        readMore.setOnClickListener(new StoreDealDetailFragment$ReadMoreClickListener(this, scrollView));
        
        // Type 3 deals carry a redeemable reward; apart from the checks below, nothing here makes
        // the redeem button visible.
        if (deal.type == 3) {
	        final Reward reward = deal.reward;
	        
	        View redeemButton = root.findViewById(R.id.redeem_button);
	        redeemButton.setOnClickListener(new StoreDealDetailFragment$RedeemClickListener(this, reward));
	        
	        // A reward limited to one per user is offered only while rewardStatusId is 0; other
	        // rewards always show the button.
	        if (reward.isUniquePerUser) {
	        	if (reward.rewardStatusId == 0L) {
	        		redeemButton.setVisibility(View.VISIBLE);
	        	}
	        } else {
	        	redeemButton.setVisibility(View.VISIBLE);
	        }
        }
            
        // The image container is sized and the image loaded once the root has been measured, in
        // StoreDealDetailFragment$ImageSizePreDrawListener.
        root.getViewTreeObserver().addOnPreDrawListener(new StoreDealDetailFragment$ImageSizePreDrawListener(this, root));

        TextView titleView;
        TextView categoryNameView;
        TextView subTitleView;
        // Deal mode 2 hides the normal info block and uses the hot block; title and subtitle come
        // from inside that block, and the category view from the root.
        if (deal.dealModeId == 2L) {
            root.findViewById(R.id.deal_info_normal).setVisibility(View.GONE);
            View infoHot = root.findViewById(R.id.deal_info_hot);
            infoHot.setVisibility(View.VISIBLE);

            titleView = (TextView) infoHot.findViewById(R.id.hot_title);
            subTitleView = (TextView) infoHot.findViewById(R.id.hot_sub_title);

            categoryNameView = (TextView) root.findViewById(R.id.category_name);
        } else {
            titleView = (TextView) root.findViewById(R.id.title);
            subTitleView = (TextView) root.findViewById(R.id.sub_title);
            categoryNameView = (TextView) root.findViewById(R.id.category_name_normal);
        }

        titleView.setText(deal.title);
        subTitleView.setText(deal.subTitle);

        // Category id 1 hides the category label; any other id shows the category name.
        if (deal.categoryId != 1L) {
            categoryNameView.setText(deal.categoryName);
        } else {
            categoryNameView.setVisibility(View.GONE);
        }

        // An end time of 0 means none; the end-date row is shown only for nonzero values.
        if (deal.endDateTime != 0L) {
            CharSequence endDateText = StringFormatter.formatDateTime(deal.endDateTime);
            TextView endDateTextView = (TextView) root.findViewById(R.id.end_date_text);

            endDateTextView.setText(endDateText);
            root.findViewById(R.id.end_date).setVisibility(View.VISIBLE);
        }

        // The description tab is shown only when there is description text; the terms tab below
        // follows the same rule.
        if (!TextUtils.isEmpty(deal.description)) {
            TextView descriptionView = (TextView) root.findViewById(R.id.description);
            descriptionView.setText(deal.description);
            View tabButton = root.findViewById(R.id.tab_description);
            tabButton.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(deal.termAndCondition)) {
            TextView termDescriptionView = (TextView) root.findViewById(R.id.term_description);
            termDescriptionView.setText(deal.termAndCondition);
            View termDescriptionTabView = root.findViewById(R.id.tab_term_description);
            termDescriptionTabView.setVisibility(View.VISIBLE);
        }

        return root;
    }
    
    /**
     * Called from the redeem click listener. Without stored credentials the user is sent to login,
     * and the redeem does not resume on its own afterwards.
     */
    final void redeemReward(Reward reward) {
    	if (AuthHelper.loadSession(getActivity()).hasCredentials()) {
    		processRedeem(reward);
    	} else {
    		openLoginOptions();
    	}
    }
    
    /**
     * Stores the reward before branching, so the later result handlers use it. Reward type 2 opens
     * IS2BActivity. A positive amount needs enough local points: with a balance of 150 and an
     * amount of 200, the insufficient-funds snackbar shows, while a balance of 200 opens the
     * instructions. An amount of 0 or less runs the redeem request at once.
     */
    private void processRedeem(Reward reward) {
    	this.reward = reward;
        if (reward.rewardType == 2) {
            openIS2B(this.reward);
        } else {
            boolean hasPrice = this.reward.amount > 0;
            if (hasPrice) {
                // Checks the locally stored balance only; the server still decides in
                // handleRedeemResponse.
                boolean canRedeem = PointsStore.getBalance(getActivity()) >= this.reward.amount;
                
                if (canRedeem)  {
                    openRewardInstructions(this.reward);
                } else {
                    String message = getString(R.string.error_insufficient_funds);
                    Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
                }
            } else {
                executeRedeemTask();
            }
        }        
    }
    
    /**
     * Started for a result, so a RESULT_OK comes back under INST_IS2B_CODE and shows the redeemed
     * reward.
     */
    private void openIS2B(Reward r) {
        Intent intent = new Intent(getActivity(), IS2BActivity.class);
        intent.putExtra("reward", (Parcelable) r);
        startActivityForResult(intent, INST_IS2B_CODE);
	}

	/**
	 * Opens the instructions in redeem mode; a RESULT_OK under INST_REWARD_CODE starts the actual
	 * redeem request.
	 */
	public void openRewardInstructions(Reward r) {
        Intent intent = new Intent(getActivity(), RewardInstructionsActivity.class);
        intent.putExtra("reward", (Parcelable) r);
        intent.putExtra("redeemMode", true);
        intent.putExtra("showRewardInfo", true);
        intent.putExtra("showAcceptabilityWarning", true);
        intent.putExtra("showPriceStripe", true);
        startActivityForResult(intent, INST_REWARD_CODE);
	}

    /**
     * Uses plain startActivity, so no result comes back to this fragment.
     */
    private void openLoginOptions() {
        Intent sign_in = new Intent(getActivity(), LoginOptionsActivity.class);
        sign_in.putExtra("showForcedLoginMsg", true);
        startActivity(sign_in);
    }
    
    private void onUserRewardIdReceived(long userRewardId) {
    }
    
    /**
     * These must differ from request codes 1 and 2, which onActivityResult uses for phone
     * validation and the account update.
     */
    private static final int INST_IS2B_CODE = 0x004;
    private static final int INST_REWARD_CODE = 0x003;
    
    /**
     * FLAG_ACTIVITY_CLEAR_TASK together with NEW_TASK starts MainActivity as the root of a cleared
     * task, carrying the redeemed reward.
     */
    private void showRedeemedReward() {
        final Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setAction("show_redeemed_reward");
        intent.putExtra("reward", (Parcelable) reward);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);    
    }
    
    private void executeRedeemTask() {
		// The hosting activity must be a BaseActivity; the task is registered with it before
		// execute starts it.
		AsyncTask<Void, Void, Response> createRedeemRequest = new StoreDealDetailFragment$RedeemRewardTask(this);

        ((BaseActivity) getActivity()).registerTask(createRedeemRequest);

        createRedeemRequest.execute();
	}
	
    /**
     * Acts on the server status code. 200 stores the returned balance. 501 asks for phone
     * validation. 502, 505, 506 and 511 hide the button and show the message. 504 warns about a
     * duplicated login, and every other code shows the server's message.
     */
    void handleRedeemResponse(Response response) {
    	BaseActivity activity = (BaseActivity) getActivity();
        ResponseStatus status = response.getStatus();
        switch (status.getStatusCode()) {
        case 200:
            RedeemRewardResponse redeemRewardResponse = (RedeemRewardResponse)response;
            // The server's balance replaces the local one, which processRedeem checks on the next
            // attempt.
            PointsStore.setBalance(getActivity(), redeemRewardResponse.balance);
            onUserRewardIdReceived(redeemRewardResponse.userRewardId);
            break;

        case 501:
            // Request code 1: a RESULT_OK from validation runs the redeem again in
            // onActivityResult.
            Intent smsConfimation = new Intent(activity, PhoneNumberValidationActivity.class);
            startActivityForResult(smsConfimation, 1);
            break;

        // These codes hide the redeem button and then fall through to default, which also shows
        // the server's message.
        case 502:
        case 505:
        case 506:
        case 511:
            activity.setViewVisibility(getView().findViewById(R.id.redeem_button), View.GONE, true);
            // no break;

        default:
            // Show the remote error message here.
            Snackbar
                    .make(getView(), status.getDisplayMessage(), Snackbar.LENGTH_LONG).show();
            break;

        // The dialog targets this fragment and passes 1, the only request code onPositiveButton
        // handles.
        case 504:
            TwoButtonDialogFragment.newInstance(activity, 
            			null, getString(R.string.login_duplicated_warning), 1)
                .setTargetFragment(this, 0);
            break;
        }
	}
    
    @Override
    public void onPositiveButton(int requestCode, Bundle arguments) {
        // Request code 1 opens SignupActivity in account-update mode under code 2; a RESULT_OK
        // from it runs the redeem again.
        switch(requestCode) {
        case 1:
            Intent signup =
                    new Intent(getActivity(), SignupActivity.class);
            signup.putExtra("update_account", true);
            startActivityForResult(signup, 2);
            break;            
        }
    }

    @Override
    public void onNegativeButton(int requestCode, Bundle arguments) {
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1, 2 and INST_REWARD_CODE each run the redeem request again on RESULT_OK;
		// INST_IS2B_CODE instead goes straight to the redeemed-reward screen without a request
		// from here.
		switch (requestCode) {
            case 1: // call to phone # verify
            case 2: // call to user data update
    		    if (resultCode == Activity.RESULT_OK) {
    		        executeRedeemTask();
                }
    		    break;
		    case INST_REWARD_CODE:
		    	if (resultCode == Activity.RESULT_OK) {
		    		executeRedeemTask();
		    	}
		    	break;
		    	
		    case INST_IS2B_CODE:
		    	if (resultCode == Activity.RESULT_OK) {
		            showRedeemedReward();
		    	}
		    	break;
   		}
		
	}
	
    /**
     * Takes the measured width and height. CENTER_CROP is used only for mode 2 with both sizes
     * positive, so 720x400 crops; a size of 0x0, or any other mode, fits the whole image inside
     * the view.
     */
    final void loadDealImage(long dealModeId, int width, int height) {
        ImageView.ScaleType scaleType = (dealModeId == 2L &&
                width > 0 && height > 0) ?
                ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER;
        dealImage.setScaleType(scaleType);
        // The listener and loader are created lazily and reused, so the retry in
        // StoreDealDetailFragment$RetryImageClickListener can call them again.
        if (imageListener == null)
        	imageListener = new StoreDealDetailFragment$ImageListener(this);
        
        if (imageLoader == null)
        	imageLoader = new ImageLoaderWrapper();
        
        // The progress bar is set again on the shared loader before each display call.
        imageLoader.setProgressBar(progressBar).
        		displayImageWithListener(imageUrl, dealImage, imageListener);
    }
    
    /**
     * Called from the image listener on a failed load; hides the picture and shows the error
     * container, whose click handler retries the load.
     */
    final void showImageLoadError() {
        dealImage.setVisibility(View.GONE);
        final View imageErrorContainer = getView().findViewById(R.id.picture_error_container);

        imageErrorContainer.setOnClickListener(new StoreDealDetailFragment$RetryImageClickListener(this, imageErrorContainer));
        imageErrorContainer.setVisibility(View.VISIBLE);
    }

	/**
	 * Returns the deal read from the arguments.
	 */
	public Deal getDeal() {
		return deal;
	}
}
