/*
 * Exposes a SQLite database through a ContentProvider, with each of nine tables addressed by one
 * path URI. Query, update and delete turn the URI into a table through buildSelection, and insert
 * uses its own switch; each runs against BelezucaDatabase and notifies observers of that URI. A
 * static counter guarded by lock tracks operations in progress, so deleting the base content URI
 * waits until the count is zero and then resets the whole database. applyBatch runs its operations
 * in one transaction, and each operation calls back into this provider's own methods.
 */
package net.cyrinia.belezuca.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.common.base.Objects;

import java.util.ArrayList;

import net.cyrinia.belezuca.utils.SelectionBuilder;

public class BelezucaProvider extends ContentProvider {
	/**
	 * Created in onCreate; each operation gets its readable or writable handle from it.
	 */
	private BelezucaDatabase database;

	private static final UriMatcher uriMatcher = buildUriMatcher();

	/**
	 * Match codes that uriMatcher returns; they only choose a branch in the switches and are never
	 * stored.
	 */
	private static final int WALKINS = 100;
	private static final int BUY_AND_WINS = 200;
	private static final int FACEBOOK_INVITATIONS = 300;
	private static final int EMAIL_INVITATIONS = 400;
	private static final int GEOFENCES = 500;
	private static final int REWARD_REDEMPTION_SHARES = 600;
	private static final int PUSH_CLICKS = 700;
	private static final int BLACKLISTED_APPS = 800;
	private static final int ORDERS = 900;

	/**
	 * Maps each table path under the "net.cyrinia.belezuca" authority to its code; any other
	 * path, including item paths with an id, gives NO_MATCH and is rejected by the switches below.
	 */
	private static UriMatcher buildUriMatcher() {
		UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI("net.cyrinia.belezuca", "walkin", WALKINS);
		uriMatcher.addURI("net.cyrinia.belezuca", "buyandwin", BUY_AND_WINS);
		uriMatcher.addURI("net.cyrinia.belezuca", "facebook_invitations", FACEBOOK_INVITATIONS);
		uriMatcher.addURI("net.cyrinia.belezuca", "email_invitations", EMAIL_INVITATIONS);
		uriMatcher.addURI("net.cyrinia.belezuca", "store_geofences", GEOFENCES);
		uriMatcher.addURI("net.cyrinia.belezuca", "reward_redemption_shares", REWARD_REDEMPTION_SHARES);
		uriMatcher.addURI("net.cyrinia.belezuca", "push_clicks", PUSH_CLICKS);
		uriMatcher.addURI("net.cyrinia.belezuca", "blacklisted_apps", BLACKLISTED_APPS);
		uriMatcher.addURI("net.cyrinia.belezuca", "orders", ORDERS);

		return uriMatcher;
	}

	@Override
	public boolean onCreate() {
		database = new BelezucaDatabase(getContext());

		// Returning true reports that the provider loaded.
		return true;
	}

	// Number of operations in progress; the database is only reset once this drops to zero.
	private static volatile int pendingOperations = 0;

	/**
	 * Static monitor shared by every provider instance; it guards pendingOperations and wakes
	 * threads blocked in waitForIdleAndClear.
	 */
	private final static Object lock = new Object();

	/**
	 * Each call is paired with endOperation in a finally block; a missed pair would keep the count
	 * above zero and block any reset.
	 */
	private void beginOperation() {
		synchronized (lock) {
			pendingOperations++;
		}
	}

	private void endOperation() {
		synchronized (lock) {
			pendingOperations--;
			// Wakes any waiter in waitForIdleAndClear so it rechecks the count.
			lock.notifyAll();
		}
	}

	/**
	 * Loops because wait can return while the count is still above zero. The reset runs while
	 * holding lock, so a beginOperation on another thread blocks until the reset finishes.
	 */
	private void waitForIdleAndClear() {
		while (true) {
			synchronized (lock) {
				if (pendingOperations == 0) {
					BelezucaDatabase.resetDatabase(database.getReadableDatabase());
					return;
				}

				try {
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		String type;

		// Every table reports a directory type, since no item URIs are matched.
		switch (uriMatcher.match(uri)) {
			case WALKINS:
				type = "vnd.android.cursor.dir/vnd.belezuca.walkin";
				break;
			case BUY_AND_WINS:
				type = "vnd.android.cursor.dir/vnd.belezuca.buyandwin";
				break;
			case FACEBOOK_INVITATIONS:
				type = "vnd.android.cursor.dir/vnd.belezuca.facebook_invitation";
				break;
			case EMAIL_INVITATIONS:
				type = "vnd.android.cursor.dir/vnd.belezuca.email_invitation";
				break;
			case GEOFENCES:
				type = "vnd.android.cursor.dir/vnd.belezuca.store_geofence";
				break;
			case REWARD_REDEMPTION_SHARES:
				type = "vnd.android.cursor.dir/vnd.belezuca.reward_redemption_share";
				break;
			case PUSH_CLICKS:
				type = "vnd.android.cursor.dir/vnd.belezuca.push_click";
				break;
			case BLACKLISTED_APPS:
				type = "vnd.android.cursor.dir/vnd.belezuca.blacklisted_app";
				break;
			case ORDERS:
				type = "vnd.android.cursor.dir/vnd.belezuca.orders";
				break;
			default:
				throw new UnsupportedOperationException("unknown uri: " + uri);
		}

		return type;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor;

		// The count covers only building the cursor; reading the returned cursor happens after
		// endOperation.
		beginOperation();

		try {
			SQLiteDatabase database = this.database.getReadableDatabase();

			uriMatcher.match(uri);
			SelectionBuilder builder = buildSelection(uri);

			cursor = builder
			.where(selection, selectionArgs)
			.query(database, projection, sortOrder);
			// Ties the cursor to the same URI that insert, update and delete pass to notifyChange,
			// so observers of the cursor see those changes.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		} finally {
			endOperation();
		}

		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri;
		beginOperation();

		try {
			SQLiteDatabase database = this.database.getWritableDatabase();
			long id;

			switch (uriMatcher.match(uri)) {
				case WALKINS:
					// insertOrThrow throws on failure, which skips the notification and result URI
					// while the finally block still releases the count.
					id = database.insertOrThrow("walkin", null, values);
					getContext().getContentResolver().notifyChange(uri, null, false);

					// The returned URI is built from the new row id, for example id 42 gives that
					// table's item URI for 42.
					resultUri = BelezucaContract$Walkin.buildItemUri(id);
					break;
				case BUY_AND_WINS:
					id = database.insertOrThrow("buyandwin", null, values);
					getContext().getContentResolver().notifyChange(uri, null, false);

					resultUri = BelezucaContract$BuyAndWin.buildItemUri(id);
					break;
				case FACEBOOK_INVITATIONS:
					id = database.insertOrThrow("facebook_invitations", null, values);
					getContext().getContentResolver().notifyChange(uri, null, false);

					resultUri = BelezucaContract$FacebookInvitations.buildItemUri(id);
					break;
				case EMAIL_INVITATIONS:
					id = database.insertOrThrow("email_invitations", null, values);
					getContext().getContentResolver().notifyChange(uri, null, false);

					resultUri = BelezucaContract$EmailInvitations.buildItemUri(id);
					break;
				case GEOFENCES:
					// The URI path is store_geofences but the table is geofences; buildSelection
					// uses the same mapping.
					id = database.insertOrThrow("geofences", null, values);
					getContext().getContentResolver().notifyChange(uri, null, false);

					resultUri = BelezucaContract$StoreGeofences.buildItemUri(id);
					break;
				case REWARD_REDEMPTION_SHARES:
					id = database.insertOrThrow("reward_redemption_shares", null, values);
					getContext().getContentResolver().notifyChange(uri, null, false);

					resultUri = BelezucaContract$RewardRedemptionShares.buildItemUri(id);
					break;
				case PUSH_CLICKS:
					id = database.insertOrThrow("push_clicks", null, values);
					getContext().getContentResolver().notifyChange(uri, null, false);

					resultUri = BelezucaContract$PushClicks.buildItemUri(id);
					break;
				case BLACKLISTED_APPS:
					id = database.insertOrThrow("blacklisted_apps", null, values);
					getContext().getContentResolver().notifyChange(uri, null, false);

					resultUri = BelezucaContract$BlacklistedApps.buildItemUri(id);
					break;
				case ORDERS:
					id = database.insertOrThrow("orders", null, values);
					getContext().getContentResolver().notifyChange(uri, null, false);

					resultUri = BelezucaContract$Orders.buildItemUri(id);
					break;
				default:
					throw new UnsupportedOperationException("unknown uri: " + uri);
			}
		} finally {
			endOperation();
		}

		return resultUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final int retv;
		beginOperation();

		try {
			SQLiteDatabase database = this.database.getWritableDatabase();
			SelectionBuilder builder = buildSelection(uri);

			// Returns the number of rows changed; the notification is sent even when that number
			// is 0.
			retv = builder.where(selection, selectionArgs).update(database, values);
			getContext().getContentResolver().notifyChange(uri, null, false);
		} finally {
			endOperation();
		}

		return retv;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final int retv;
		// Deleting the base URI resets the whole database once no other operation is running.
		if (Objects.equal(uri, BelezucaContract.contentUri)) {
			// Blocks the caller until no other operation is counted, then resets.
			waitForIdleAndClear();
			getContext().getContentResolver().notifyChange(uri, null, false);
			// A fixed 1 is returned here rather than a count of removed rows.
			retv = 1;
		} else {
			beginOperation();

			try {
				SQLiteDatabase database = this.database.getWritableDatabase();
				SelectionBuilder builder = buildSelection(uri);

				// Returns the number of rows deleted.
				retv = builder.where(selection, selectionArgs).delete(database);
				getContext().getContentResolver().notifyChange(uri, null, false);
			} finally {
				endOperation();
			}
		}

		return retv;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		ContentProviderResult[] retv;
		beginOperation();

		try {
			SQLiteDatabase database = this.database.getWritableDatabase();

			// Synchronizing on the handle keeps two batches on the same handle from interleaving
			// their transactions.
			synchronized (database) {
				database.beginTransaction();

				try {
					int size = operations.size();
					retv = new ContentProviderResult[size];

					for (int i = 0; i < size; i++) {
						ContentProviderOperation operation = operations.get(i);
						// A reset waits for the count to reach zero, so the batch's own count is
						// released while it runs.
						boolean reset = Objects.equal(operation.getUri(), BelezucaContract.contentUri);

						if (reset) {
							endOperation();
						}

						try {
							// apply calls back into this provider's insert, update or delete,
							// which count themselves. The earlier results let an operation refer
							// to a previous one's outcome.
							retv[i] = operation.apply(this, retv, i);
						} finally {
							if (reset) {
								beginOperation();
							}
						}
					}

					// Reached only if every operation succeeded; an exception skips it, so
					// endTransaction rolls the batch back.
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
			}
		} finally {
			endOperation();
		}

		return retv;
	}

	/**
	 * Sets only the table; callers add the selection through where, and an unknown URI throws
	 * before any database work.
	 */
	private SelectionBuilder buildSelection(Uri uri) {
		SelectionBuilder builder = new SelectionBuilder();

		switch (uriMatcher.match(uri)) {
			case WALKINS:
				builder.setTable("walkin");
				break;
			case BUY_AND_WINS:
				builder.setTable("buyandwin");
				break;
			case FACEBOOK_INVITATIONS:
				builder.setTable("facebook_invitations");
				break;
			case EMAIL_INVITATIONS:
				builder.setTable("email_invitations");
				break;
			case GEOFENCES:
				builder.setTable("geofences");
				break;
			case REWARD_REDEMPTION_SHARES:
				builder.setTable("reward_redemption_shares");
				break;
			case PUSH_CLICKS:
				builder.setTable("push_clicks");
				break;
			case BLACKLISTED_APPS:
				builder.setTable("blacklisted_apps");
				break;
			case ORDERS:
				builder.setTable("orders");
				break;
			default:
				throw new UnsupportedOperationException("unknown uri: " + uri);
		}

		return builder;
	}
}
