package net.cyrinia.belezuca.service;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.List;

import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.BuyAndWinRequest;
import net.cyrinia.belezuca.api.InteractivityResponse;
import net.cyrinia.belezuca.api.IntroCompletionRequest;
import net.cyrinia.belezuca.api.PushClickRequest;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.SendInvitedContactsRequest;
import net.cyrinia.belezuca.api.SendInvitedFacebookFriendsRequest;
import net.cyrinia.belezuca.api.ShareRewardRedemptionRequest;
import net.cyrinia.belezuca.api.WalkinQRRequest;
import net.cyrinia.belezuca.api.WalkinRequest;
import net.cyrinia.belezuca.api.WalkinResponse;
import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.data.utils.EmailInvitationsHelper;
import net.cyrinia.belezuca.data.utils.FacebookInvitationsHelper;
import net.cyrinia.belezuca.data.utils.PendingPushClickHelper;
import net.cyrinia.belezuca.data.utils.RewardRedemptionSharesHelper;
import net.cyrinia.belezuca.model.Contact;
import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.provider.BelezucaContract$BuyAndWin;
import net.cyrinia.belezuca.provider.BelezucaContract$EmailInvitations;
import net.cyrinia.belezuca.provider.BelezucaContract$FacebookInvitations;
import net.cyrinia.belezuca.provider.BelezucaContract$PushClicks;
import net.cyrinia.belezuca.provider.BelezucaContract$RewardRedemptionShares;
import net.cyrinia.belezuca.provider.BelezucaContract$Walkin;
import net.cyrinia.belezuca.utils.AnalyticsUtils;
import net.cyrinia.belezuca.utils.FacebookEventsUtils;
import net.cyrinia.belezuca.utils.IntentUtils;
import net.cyrinia.belezuca.utils.LoggingHelper;

/**
 * This class represents a service that handles the synchronization of offline requests,
 * sending requests that failed to execute as soon as it can be done successfully.
 */
public class SyncService extends RecurringService {

    private static final String SERVICE_NAME = "SyncService";

	/**
	 * Set by any sync step that must run again; it is checked and cleared once at the end of each
	 * run.
	 */
	private boolean retryPending;

    public SyncService() {
        super(SERVICE_NAME);
    }

    @Override
    public void onHandleIntent(Intent intent) {
	    LoggingHelper.logDebug(SERVICE_NAME, "Beginning sync...", getClass());

	    // sum the points earned by the syncing methods and send broadcast
		int earnedPoints = syncWalkins();
	    earnedPoints += syncBuyAndWin();
	    earnedPoints += syncRewardRedemptionShares();
	    earnedPoints += syncPushClicks();
	    earnedPoints += syncIntroCompletion();

	    // The walkin, buy-and-win, share, push-click and intro steps can earn points; invitation
	    // syncs add nothing to this total.
	    if (earnedPoints > 0) {
		    IntentUtils.sendNotifyUserBroadcast();
	    }

	    syncFacebookInvitations();
	    syncEmailInvitations();

        // start a new alarm if there are pending requests
        if (retryPending) {
            scheduleRetryAlarm();
            retryPending = false;
        }
    }

    /**
     * Send pending walkins.
     */
    private int syncWalkins() {
        final ContentResolver cr = getContentResolver();

        // retrieve pending walkins
        String[] projection = new String[] { "_id", "walkin_envelope",
                "walkin_timestamp", "walkin_latitude",
                "walkin_longitude", "walkin_accuracy",
                "walkin_mode" };
        Cursor cursor = cr.query(BelezucaContract$Walkin.contentUri, projection, null, null, null);

        // initialize internal variables
        int earnedPoints = 0;

        // send walkins
        if (cursor.getCount() > 0) {
            // initialize internal variables
            ArrayList<Long> rows = new ArrayList<Long>(cursor.getCount());

            while (cursor.moveToNext()) {
                Response response = null;

                // get values from result cursor
                long rowId = cursor.getLong(0);
                String envelope = cursor.getString(1);
                long timestamp = cursor.getLong(2);
                double latitude = cursor.getDouble(3);
                double longitude = cursor.getDouble(4);
                float accuracy = cursor.getFloat(5);
                int mode = cursor.getInt(6);

                // build request based on walkin mode
                AbstractRequest request;
                // Mode 0 is a location walkin and mode 1 is a QR walkin; any other stored mode
                // throws and ends the run before later rows and steps are processed.
                switch (mode) {
                case 0:
                    request = new WalkinRequest(envelope, timestamp, latitude, longitude, accuracy, true);
                    break;
                case 1:
                    request = new WalkinQRRequest(envelope, timestamp, true);
                    break;
                default:
                    throw new IllegalStateException("Invalid walkin mode!");
                }

                // send request
                response = request.execute();

                // discard registry if necessary
                switch (response.getStatus().getStatusCode()) {
                case 200:
                    // update local information
                    WalkinResponse walkinResponse = (WalkinResponse) response;

                    // Each success overwrites the balance, so after the loop it holds the balance
                    // from the last successful response.
                    PointsStore.setBalance(this, walkinResponse.balance);

                    earnedPoints += walkinResponse.amount;
                    AnalyticsUtils.trackOfflineView(this, walkinResponse.amount);
		            FacebookEventsUtils.logAddPaymentInfo(this);

                    // prepare row for deletion
                    rows.add(rowId);
                    break;
                // A 500 is treated as a final failure: the row is dropped and never retried.
                case 500:
                    // discard requests that failed with a server error
                    rows.add(rowId);
                    break;
                default:
                    // retry later
                    retryPending = true;
                    break;
                }
            }

            // delete processed rows
            cr.delete(BelezucaContract$Walkin.contentUri, "_id IN (" + TextUtils.join(",", rows) + ")", null);
        }

        cursor.close();

        return earnedPoints;
    }

    /**
     * Sends pending buy and win redemption notifications.
     */
    private int syncBuyAndWin() {
        final ContentResolver cr = getContentResolver();

        // retrieve pending buy and win redemptions
        String[] projection = new String[] { "_id",
                "buyandwin_envelope", "buyandwin_timestamp" };
        Cursor cursor = cr.query(BelezucaContract$BuyAndWin.contentUri, projection, null, null, null);

        // initialize internal variables
        int earnedPoints = 0;

        // send buy and win redemptions
        if (cursor.getCount() > 0) {
            // initialize internal variables
            ArrayList<Long> rows = new ArrayList<Long>(cursor.getCount());

            while (cursor.moveToNext()) {
                Response response = null;

                // get values from result cursor
                String envelope = cursor.getString(1);
                long timestamp = cursor.getLong(2);

                // send request
                response = new BuyAndWinRequest(envelope, timestamp, true).execute();

                // discard registry if necessary
                switch (response.getStatus().getStatusCode()) {
                case 200:
                    // update local information
                    InteractivityResponse interactivityResponse = (InteractivityResponse) response;

                    PointsStore.setBalance(this, interactivityResponse.balance);

                    earnedPoints += interactivityResponse.amount;
                    // With no break here, a 200 falls through so the successful row is also marked
                    // for deletion.
                    AnalyticsUtils.trackOfflineEvent(this, interactivityResponse.amount);
                    // discard successful requests
                case 500:
                    // discard requests that failed with a server error
                    rows.add(cursor.getLong(0));
                    break;
                default:
                    // retry later
                    retryPending = true;
                    break;
                }
            }

            // delete processed rows
            cr.delete(BelezucaContract$BuyAndWin.contentUri, "_id IN (" + TextUtils.join(",", rows) + ")", null);
        }

        cursor.close();

            return earnedPoints;
    }

	/**
	 * Sends pending Facebook invitations and clears their records.
	 */
	private void syncFacebookInvitations() {
		// retrieve and prepare Facebook invitations
		final String[] projection = { "facebook_invitation_user_id" };
		final ContentResolver cr = getContentResolver();
		final Cursor cursor = cr.query(BelezucaContract$FacebookInvitations.contentUri, projection, null, null, null);

		final List<Long> facebookIds = new ArrayList<Long>();
		while (cursor.moveToNext()) {
			facebookIds.add(cursor.getLong(0));
		}
		cursor.close();

		if (!facebookIds.isEmpty()) {
			// convert list to long array and send request with it
			final long[] facebookIdArray = Longs.toArray(facebookIds);
			final Response response = new SendInvitedFacebookFriendsRequest(facebookIdArray).execute();

			switch (response.getStatus().getStatusCode()) {
			// Status -3 is the only one kept for retry; every other status, errors included,
			// deletes the invitations.
			case -3:
				retryPending = true;
				break;
			default:
				// delete sent invitations
				FacebookInvitationsHelper.deleteFacebookInvitations(facebookIdArray);
				AnalyticsUtils.trackLabelValue(this, "Facebook", facebookIds.size());
				break;
			}
		}
	}

	/**
	 * Sends pending e-mail invitations and clears their records.
	 */
	private void syncEmailInvitations() {
		// retrieve and prepare e-mail invitations
		final String[] projection = { "email_invitation_contact_name",
				"email_invitation_email_address" };
		final ContentResolver cr = getContentResolver();
		final Cursor cursor = cr.query(BelezucaContract$EmailInvitations.contentUri, projection, null, null, null);

		final List<Contact> contacts = new ArrayList<Contact>(cursor.getCount());
		while (cursor.moveToNext()) {
			final Contact contact = new Contact();
			contact.name = cursor.getString(0);
			contact.email = cursor.getString(1);
			contacts.add(contact);
		}
		cursor.close();

		if (!contacts.isEmpty()) {
			// convert list to contact array and send request with it
			Contact[] contactArray = new Contact[contacts.size()];
			contacts.toArray(contactArray);
			final Response response = new SendInvitedContactsRequest(contactArray).execute();

			switch (response.getStatus().getStatusCode()) {
			case -3:
				retryPending = true;
				break;
			// Invitations are deleted on any status but -3, so a server rejection discards them.
			default:
				// delete sent invitations
				EmailInvitationsHelper.deleteEmailInvitations(contactArray);
				AnalyticsUtils.trackLabelValue(this, "Email", contacts.size());
				break;
			}
		}
	}

	/**
	 * Sends pending reward redemption shares.
	 */
	private int syncRewardRedemptionShares() {
		// retrieve pending shares
		final String[] projection = { "_id",
											"reward_redemption_share_user_reward_id" };
		final ContentResolver cr = getContentResolver();
		final Cursor cursor = cr.query(
				BelezucaContract$RewardRedemptionShares.contentUri, projection, null, null, null);

		// initialize internal variables
		int earnedPoints = 0;

		// send pending shares
		while (cursor.moveToNext()) {
			final long dbId = cursor.getLong(0);

			final long userRewardId = cursor.getLong(1);
			final Response response = new ShareRewardRedemptionRequest(userRewardId).execute();

			switch (response.getStatus().getStatusCode()) {
			case -3:
				retryPending = true;
				break;
			case 200:
				// update local information
				InteractivityResponse interactivityResponse = (InteractivityResponse) response;
				PointsStore.setBalance(this, interactivityResponse.balance);

				earnedPoints += interactivityResponse.amount;
				AnalyticsUtils.trackOfflineAction(this, interactivityResponse.amount);
			// A 200 falls through to delete its local entry; any status other than -3 deletes it
			// as well.
			default:
				// delete local entry
				RewardRedemptionSharesHelper.deleteShare(dbId);
				break;
			}
		}
		cursor.close();

		return earnedPoints;
	}

	/**
	 * Sends pending push clicks.
	 */
	private int syncPushClicks() {
		// retrieve pending push clicks
		final String[] projection = { "_id",
				"push_click_push_id" };
		final ContentResolver cr = getContentResolver();
		final Cursor cursor = cr.query(
				BelezucaContract$PushClicks.contentUri, projection, null, null, null);

		// initialize internal variables
		int earnedPoints = 0;

		// send pending push clicks
		while (cursor.moveToNext()) {
			final long dbId = cursor.getLong(0);
			final String pushId = cursor.getString(1);
			final Response response = new PushClickRequest(pushId, true).execute();

			switch (response.getStatus().getStatusCode()) {
				case -3:
				// Both -3 and 201 keep the push click for a retry.
				case 201:
					retryPending = true;
					break;
				case 200:
					// update local information
					InteractivityResponse interactivityResponse = (InteractivityResponse) response;
					PointsStore.setBalance(this, interactivityResponse.balance);

					earnedPoints += interactivityResponse.amount;
					AnalyticsUtils.trackValueEvent(this, pushId, interactivityResponse.amount);
				// Any status other than -3 or 201, 200 included, deletes the stored click.
				default:
					// delete local entry
					PendingPushClickHelper.deletePushClick(dbId);
					break;
			}
		}
		cursor.close();

		return earnedPoints;
	}

	/**
	 * Sends a pending intro completion award request.
	 */
	private int syncIntroCompletion() {
		int count = 0;

		if (UserPreferences.isPendingIntroAward(this)) {
			final Response response = new IntroCompletionRequest().execute();

			switch (response.getStatus().getStatusCode()) {
			case -3:
			// The pending flag stays set on -3 or 201, so the award request is sent again next
			// run.
			case 201:
				retryPending = true;
				break;
			case 200:
				// update local information
				InteractivityResponse interactivityResponse = (InteractivityResponse) response;
				count = interactivityResponse.amount;
				PointsStore.setBalance(this, interactivityResponse.balance);

				AnalyticsUtils.trackCountEvent(this, interactivityResponse.amount);
			// A 200 falls through to clear the flag; any other status clears it too, without an
			// award.
			default:
				// put flag down
				UserPreferences.setPendingIntroAward(this, false);
				break;
			}
		}

		return count;
	}

}
