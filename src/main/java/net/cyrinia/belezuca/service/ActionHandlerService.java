/*
 * Handles an Action delivered as an intent extra on an IntentService worker thread: it records a
 * push click when a push id is present, turns the action's numeric code into an activity launch,
 * then sends an analytics event. Handlers that need store data call GetStoreRequest synchronously
 * through executeRequest, which brackets the call with LONG_OPERATION_STARTED and
 * LONG_OPERATION_FINISHED broadcasts. Every launch adds FLAG_ACTIVITY_NEW_TASK because it starts
 * from a service rather than an activity. Some targets are not started directly but are passed as
 * the "redirect intent" extra of AssertLoggedActivity. When store data shows every interactivity
 * of the requested kind already used, INTERACTIVITY_ALREADY_USED is broadcast instead of opening a
 * screen.
 */
package net.cyrinia.belezuca.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;

import org.apache.http.HttpStatus;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.GetStoreRequest;
import net.cyrinia.belezuca.api.GetStoreResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.data.utils.PendingPushClickHelper;
import net.cyrinia.belezuca.model.Action;
import net.cyrinia.belezuca.model.Deal;
import net.cyrinia.belezuca.model.Interactivity;
import net.cyrinia.belezuca.model.InteractivitySummary;
import net.cyrinia.belezuca.ui.AssertLoggedActivity;
import net.cyrinia.belezuca.ui.BookActivity;
import net.cyrinia.belezuca.ui.DealsActivity;
import net.cyrinia.belezuca.ui.InviteFriendsActivity;
import net.cyrinia.belezuca.ui.MainActivity;
import net.cyrinia.belezuca.ui.OrderDetailActivity;
import net.cyrinia.belezuca.ui.PollActivity;
import net.cyrinia.belezuca.ui.PromoCodeActivity;
import net.cyrinia.belezuca.ui.QuizActivity;
import net.cyrinia.belezuca.ui.RewardDetailActivity;
import net.cyrinia.belezuca.ui.ScansActivity;
import net.cyrinia.belezuca.ui.ScansActivity$Input;
import net.cyrinia.belezuca.ui.StoreDetailActivity;
import net.cyrinia.belezuca.utils.AnalyticsUtils;
import net.cyrinia.belezuca.utils.SyncHelper;

public class ActionHandlerService extends IntentService {

	public ActionHandlerService() {
		super("ActionHandlerService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The intent is expected to carry this extra; both dispatchAction and the analytics step
		// read its fields directly.
		Action action = intent.getParcelableExtra("action");
		// A tapped push notification (NotificationUtils.showNotification) also carries its push id:
		// the click is queued and sent by SyncService.
		String pushId = intent.getStringExtra("pushId");
		if (pushId != null) {
			PendingPushClickHelper.insertPushClick(pushId);
			// The click is stored first and the sync service is started afterwards, so the sync
			// can find it.
			SyncHelper.startSyncService();
		}
		// Exceptions inside dispatch are caught and logged there, so the analytics step below
		// still runs when a handler fails.
		dispatchAction(action);
		// analytics
        if (action.placementId != 1000) {
            AnalyticsUtils.trackSimpleEvent(this, getActionLabel(action.placementId), String.valueOf(action.action));
        }
	}

	private void dispatchAction(Action action) {
		try {
			int actionType = action.action;
			// Case order has no effect. Code 13 is accepted but opens nothing, and an unknown code
			// is only logged.
			switch (actionType) {
				case 1:
					openMainTabOne();
					break;
				case 2:
					openUrl(action.url);
					break;
				case 3:
					openDeals(action.storeGroupId, action.storeId, action.dealId);
					break;
				case 10:
					openPoll(action.storeGroupId, action.storeId);
					break;
				case 11:
					openQuiz(action.storeGroupId, action.storeId);
					break;
				case 12:
					openScans(action.storeGroupId, action.storeId);
					break;
				case 13:
					break;
				case 14:
					openMainTabTwo();
					break;
				case 5:
					openRewardDetail(action.rewardId);
					break;
				case 6:
					openInviteFriends();
					break;
				case 8:
					openPromoCode();
					break;
				case 4:
					openStoreDetail(action.storeGroupId, action.storeId);
					break;
				case 9:
					openMainTabThree();
					break;
				case 15:
					openOrderDetail(action.orderId);
					break;
				case 7:
					openBook(action.bookId, action.productId);
					break;
				default:
					Crashlytics.log("unexpected action: " + actionType);
					break;
			}
		} catch (Exception ex) {
            Crashlytics.logException(ex);
		}
	}

	private void openMainTabOne() {
		Intent intent = new Intent(this, MainActivity.class);
		// Tab index 0; the other main-screen helpers pass 2 and 3.
		intent.putExtra("tab", 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void openInviteFriends() {
		Intent inviteFriendsIntent = new Intent(this, InviteFriendsActivity.class);

		// Only the AssertLoggedActivity wrapper is started and given NEW_TASK; the invite screen
		// travels inside it as the "redirect intent" extra.
		Intent intent = new Intent(this, AssertLoggedActivity.class);
		intent.putExtra("redirect intent", inviteFriendsIntent);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void openDeals(long storeGroupId, long storeId, long dealId) {
		Response response = executeRequest(new GetStoreRequest(storeGroupId, storeId));
		// A null response or any non-200 status opens nothing, and the user sees no error.
		if (response != null && response.getStatus().getStatusCode() == HttpStatus.SC_OK) {
			GetStoreResponse getStoreResponse = (GetStoreResponse) response;
			Deal[] deals = getStoreResponse.getDeals();
			Intent intent = new Intent(this, DealsActivity.class);
			intent.putExtra("deals", deals);
			// The full deal list is sent along with dealId, so the requested deal is picked out on
			// the deals screen.
			intent.putExtra("dealId", dealId);
			intent.putExtra("subtitle", getStoreResponse.storeGroup.getName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	private void openBook(long bookId, long productId) {
        Intent intent = new Intent(this, BookActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("product_id", productId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}

	private void openPoll(long storeGroupId, long storeId) {
		openInteractivity("POLL", storeGroupId, storeId);
	}

	private void openQuiz(long storeGroupId, long storeId) {
		openInteractivity("QUIZ", storeGroupId, storeId);
	}

	/**
	 * Uses the first summary whose type matches. If every interactivity in it is used, or the
	 * array is empty, it broadcasts INTERACTIVITY_ALREADY_USED and stops. Otherwise it opens the
	 * first unused one: for [used, unused, unused] the second entry's id is sent. If no summary
	 * has the type, nothing happens.
	 */
	private void openInteractivity(final String interactivityType, long storeGroupId, long storeId) {
		Response response = executeRequest(new GetStoreRequest(storeGroupId, storeId));
		if (response != null && response.getStatus().getStatusCode() == HttpStatus.SC_OK) {
			GetStoreResponse getStoreResponse = (GetStoreResponse) response;

			for (int i = 0; i < getStoreResponse.interactivitySummaries.length; i++) {
				InteractivitySummary interactivitySummary = getStoreResponse.interactivitySummaries[i];
				if (interactivityType.equals(interactivitySummary.interactivityType)) {
					if (allInteractivitiesUsed(interactivitySummary.interactivities)) {
                        sendBroadcast(new Intent("net.cyrinia.belezuca.action.INTERACTIVITY_ALREADY_USED"));
                        return;
                    }
					for (int j = 0; j < interactivitySummary.interactivities.length; j++) {
						Interactivity interactivity = interactivitySummary.interactivities[j];
						if (!interactivity.alreadyUsed) {

							Class<?> target;
							// Any type other than "QUIZ" goes to PollActivity.
							if ("QUIZ".equals(interactivityType)) {
								target = QuizActivity.class;
							} else {
								target = PollActivity.class;
							}
							Intent intent = new Intent(this, target);
							intent.putExtra("storeGroupId", storeGroupId);
							intent.putExtra("storeGroupName", getStoreResponse.storeGroup.getName());
							// storeId comes from the fetched store, while storeGroupId is the
							// value passed in.
							intent.putExtra("storeId", getStoreResponse.store.getStoreId());
							intent.putExtra("storeName", getStoreResponse.store.getName());
							intent.putExtra("interactivityId", interactivity.interactivityId);

							// A quiz opens directly. A poll is wrapped in AssertLoggedActivity
							// with a reason message and the "force complete profile" flag.
							if ("QUIZ".equals(interactivityType)) {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} else {
								Intent assertLoggedIntent = new Intent(this, AssertLoggedActivity.class);
								assertLoggedIntent.putExtra("redirect intent", intent);
								assertLoggedIntent.putExtra("reason msg", getString(R.string.poll_completeprofile_reason));
								assertLoggedIntent.putExtra("force complete profile", true);
								assertLoggedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(assertLoggedIntent);
							}

							// Returns after the first launch, so at most one screen opens.
							return;
						}
					}
				}
			}
		}
	}

	private void openMainTabThree() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("tab", 3);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void openRewardDetail(long rewardId) {
		Intent intent = new Intent(this, RewardDetailActivity.class);
		intent.putExtra("rewardId", rewardId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void openScans(long storeGroupId, long storeId) {
		Response response = executeRequest(new GetStoreRequest(storeGroupId, storeId));
		if (response != null && response.getStatus().getStatusCode() == HttpStatus.SC_OK) {
			GetStoreResponse getStoreResponse = (GetStoreResponse) response;

			// Unlike openInteractivity, this loop keeps going after a launch, so each SCAN summary
			// that has an unused scan starts its own ScansActivity. A fully used summary
			// broadcasts and returns, which skips any later summaries.
			for (int i = 0; i < getStoreResponse.interactivitySummaries.length; i++) {
				InteractivitySummary interactivitySummary = getStoreResponse.interactivitySummaries[i];
				if ("SCAN".equals(interactivitySummary.interactivityType)) {
					Interactivity[] scans = interactivitySummary.interactivities;

					if (allInteractivitiesUsed(scans)) {
                        sendBroadcast(new Intent("net.cyrinia.belezuca.action.INTERACTIVITY_ALREADY_USED"));
                        return;
					}

					ScansActivity$Input input = new ScansActivity$Input();
					// The whole array is passed on, including scans that are already used.
					input.mScans = scans;
					input.mStoreId = getStoreResponse.store.getStoreId();
					input.mStoreName = getStoreResponse.store.getName();
					input.mStoreGroupName = getStoreResponse.storeGroup.getName();
					input.mStoreGroupThumbnail = getStoreResponse.storeGroup.getThumbnail();
					input.mStore = getStoreResponse.store;
					Intent intent = new Intent(this, ScansActivity.class);
					intent.putExtra("input", input);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}

		}
	}

	private void openStoreDetail(long storeGroupId, long storeId) {
		Intent intent = new Intent(this, StoreDetailActivity.class);
		intent.putExtra("storeGroupId", storeGroupId);
		intent.putExtra("storeId", storeId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void openPromoCode() {
		Intent promoIntent = new Intent(this, PromoCodeActivity.class);

		Intent intent = new Intent(this, AssertLoggedActivity.class);
		intent.putExtra("redirect intent", promoIntent);
		intent.putExtra("reason msg", getString(R.string.promo_code_reason));
		// Unlike the other wrapped targets, the promo screen sets the "force valid number" flag.
		intent.putExtra("force valid number", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void openMainTabTwo() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("tab", 2);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void openOrderDetail(long orderId) {
		Intent orderDetail = new Intent(this, OrderDetailActivity.class);
		// The key here is "order id", with a space, not the camel-case style used by rewardId.
		orderDetail.putExtra("order id", orderId);

		Intent intent = new Intent(this, AssertLoggedActivity.class);
		intent.putExtra("redirect intent", orderDetail);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);	}

	/**
	 * The finally block sends FINISHED even when execute throws; the exception then reaches the
	 * catch in dispatchAction.
	 */
	private Response executeRequest(AbstractRequest request)  {
		try {
			sendBroadcast(new Intent("net.cyrinia.belezuca.action.LONG_OPERATION_STARTED"));
			Response response = request.execute();
			return response;
		} finally {
			sendBroadcast(new Intent("net.cyrinia.belezuca.action.LONG_OPERATION_FINISHED"));
		}
	}

	/**
	 * Stops at the first unused entry. An empty array counts as all used and returns true.
	 */
	private boolean allInteractivitiesUsed(Interactivity[] interactivities) {
		boolean allUsed = true;
		for (int j = 0; j < interactivities.length; j++) {
			if (!interactivities[j].alreadyUsed) {
				allUsed = false;
				break;
			}
		}
		return allUsed;
	}

	private String getActionLabel(int placementId) {
		// Placement values outside 1 to 5 keep this default label.
		String label = "desconhecido";
		switch (placementId) {
			case 1:
				label = getString(R.string.action_placement_label_1);
				break;
			case 2:
				label = getString(R.string.action_placement_label_2);
				break;
			case 3:
				label = getString(R.string.action_placement_label_3);
				break;
			case 4:
				label = getString(R.string.action_placement_label_4);
				break;
			case 5:
				label = getString(R.string.action_placement_label_5);
				break;
		}
		return label;
	}

}
