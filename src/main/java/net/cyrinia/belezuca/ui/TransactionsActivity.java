/*
 * Shows the user's points transactions as a list grouped into day sections, fetched page by page.
 * loadTransactions starts a RequestLoader whose offset is the adapter's current item count.
 * handleResponse appends each page to the transactions list, rebuilds every section from the whole
 * list, and destroys the loader so the next page can start. Further pages are requested when the
 * scrolling manager reports the load point or the footer row is tapped, until a short page sets
 * allLoaded. Whether any rows are already listed decides between the full-screen loading, error or
 * empty views and a footer state change.
 */
package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.ListTransactionsRequest;
import net.cyrinia.belezuca.api.ListTransactionsResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.Transaction;
import net.cyrinia.belezuca.ui.widget.EndlessAdapter;
import net.cyrinia.belezuca.ui.widget.EndlessListScrollingManager;
import net.cyrinia.belezuca.ui.widget.EndlessListScrollingManager$OnLoadPointReachedListener;
import net.cyrinia.belezuca.ui.widget.EnhancedListView;
import net.cyrinia.belezuca.utils.StringFormatter;

public class TransactionsActivity extends BaseActivity implements LoaderCallbacks<Response>, EndlessListScrollingManager$OnLoadPointReachedListener {

	/**
	 * Fixed id for the single transactions loader; loadTransactions starts a load only while no
	 * loader with this id exists.
	 */
	private static int LOADER_ID = 2345;

	/**
	 * Sent as the size of each request and compared with the returned count: a page of 25 means
	 * more may follow, while a page of 18 sets allLoaded.
	 */
	private static int PAGE_SIZE = 25;

	private EnhancedListView listView;
	private View loadingView, errorView, emptyView;

	/**
	 * Holds the day sections shown in the list; endlessAdapter wraps it and adds the footer row
	 * whose state is set through setPendingState.
	 */
	private TransactionsAdapter adapter;
	EndlessAdapter endlessAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the stored pending-notifications flag as soon as the screen opens.
		PointsStore.setPendingNotifications(this, false);

		setContentView(R.layout.activity_transactions);

		errorView = findViewById(R.id.errorview);
		// Tapping the full-screen error view retries the same page, because the offset is still
		// the unchanged item count.
		errorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				loadTransactions();
			}
		});
		emptyView = findViewById(android.R.id.empty);
		loadingView = findViewById(R.id.progressbar);

		listView = (EnhancedListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the footer row added by the endless adapter reacts to taps, retrying or
				// fetching the next page; the adapter disables transaction rows and headers.
				if (endlessAdapter.isPendingPosition(position)) {
					loadTransactions();
				}
			}
		});

		adapter = new TransactionsAdapter(this);
		endlessAdapter = new EndlessAdapter(this, adapter);
		listView.setAdapter(endlessAdapter);

		// Calls onLoadPointReached, which requests the next page unless allLoaded is set.
		new EndlessListScrollingManager().attachTo(listView, this);

		// A loader kept from before a recreation holds the old screen's page; it is dropped so
		// this empty list starts again.
		getSupportLoaderManager().destroyLoader(LOADER_ID);
		// The first request uses offset 0 because the adapter is still empty.
		loadTransactions();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button closes the screen; super still runs afterwards.
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every close, including the home button, so the screen always leaves with the
		// slide-out-bottom animation.
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	@Override
	protected boolean isTitleEnabled() {
		return false;
	}

	@Override
	public Loader<Response> onCreateLoader(int id, Bundle args) {
		// The offset is read when the loader is created, so each restart asks for the rows after
		// those already listed; with 50 rows listed the request is offset 50, size 25.
		int offset = adapter.getItemCount();
		ListTransactionsRequest request = new ListTransactionsRequest(offset, PAGE_SIZE);
		RequestLoader loader = new RequestLoader(TransactionsActivity.this, request);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Response> loader, Response response) {
		handleResponse(loader, response);
	}

	@Override
	public void onLoaderReset(Loader<Response> loader) {
	}

	public void handleResponse(Loader<Response> loader, Response response) {
		// Destroying the loader at once lets the null check in loadTransactions pass for the next
		// page; with the loader kept, no further page would start.
		getSupportLoaderManager().destroyLoader(LOADER_ID);

		// Only 200 and -3 are handled; any other status leaves the current loading state on
		// screen.
		switch (response.getStatus().getStatusCode()) {
		case 200:
			ListTransactionsResponse transactionsResponse = (ListTransactionsResponse) response;
			// Pages accumulate in transactions; the adapter itself is rebuilt from this full list
			// below.
			Collections.addAll(transactions, transactionsResponse.transactions);
			// A page shorter than PAGE_SIZE marks the end; when the last page is exactly full, one
			// more empty request is needed before allLoaded becomes true.
			allLoaded = (transactionsResponse.transactions.length < PAGE_SIZE);

			groupTransactionsBySection();

			// An empty page still shows the list when earlier rows exist; only an empty first page
			// shows the empty view.
			if (transactionsResponse.transactions.length > 0 || adapter.getItemCount() > 0) {
				showList();
			} else {
				showEmptyView();
			}

			// Resets the footer to state 1 after a successful page; showLoadingState and
			// showErrorState set 2 and 3.
			endlessAdapter.setPendingState(1);
			break;
		case -3:
			// Shows the full error view when nothing is listed yet, otherwise sets footer state 3
			// so earlier rows stay visible.
			showErrorState();
			break;
		}
	}

	final void loadTransactions() {
		LoaderManager lm = getSupportLoaderManager();
		// A non-null loader means a request is already running, so scroll events and taps during a
		// load start no duplicate request.
		if (lm.getLoader(LOADER_ID) == null) {
			showLoadingState();
			// restartLoader builds a fresh loader through onCreateLoader, which picks up the
			// current offset.
			lm.restartLoader(LOADER_ID, null, this);
		}
	}

	private void groupTransactionsBySection() {
		// Sections are rebuilt from scratch each time because a new page can extend the last day
		// section of the previous one.
		adapter.clear();

		List<Transaction> currentList = new ArrayList<Transaction>();

		Calendar lastCalendar = null, currentCalendar = Calendar.getInstance();
		// Expects transactions ordered by time so same-day entries are adjacent; a day that
		// reappears later in the list starts a second section.
		for (Transaction transaction : transactions) {
			currentCalendar.setTimeInMillis(transaction.timestamp);
			// A day change closes the collected list as a section titled by the previous
			// transaction's day.
			if (lastCalendar != null && !isSameDay(lastCalendar, currentCalendar)) {
				adapter.addSection(getSectionTitle(lastCalendar), currentList);
				currentList = new ArrayList<Transaction>();
			}
			currentList.add(transaction);
			lastCalendar = currentCalendar;
			// A new Calendar is needed because lastCalendar now refers to the old one; reusing it
			// would overwrite the previous day before the next comparison.
			currentCalendar = Calendar.getInstance();
		}

		// Adds the last open day; an empty transactions list adds no section at all.
		if (lastCalendar != null) {
			adapter.addSection(getSectionTitle(lastCalendar), currentList);
		}
	}

	private String getSectionTitle(Calendar transactionCalendar) {
		String sectionTitle = null;

		Calendar today = Calendar.getInstance();

		Calendar transactionDay = Calendar.getInstance();
		// Works on a copy so stepping days forward leaves the caller's calendar unchanged.
		transactionDay.setTimeInMillis(transactionCalendar.getTimeInMillis());

		if (isSameDay(transactionDay, today)) {
			sectionTitle = getString(R.string.today);
		} else {
			// Steps the copy forward one day at a time: for a transaction on the 3rd viewed on the
			// 5th, +1 gives the 4th, no match, and +2 gives the 5th, so the title is the
			// day-before-yesterday string.
			transactionDay.add(Calendar.DATE, 1);
			if (isSameDay(transactionDay, today)) {
				sectionTitle = getString(R.string.yesterday);
			} else {
				transactionDay.add(Calendar.DATE, 1);
				if (isSameDay(transactionDay, today)) {
					sectionTitle = getString(R.string.date_before_yesterday);
				} else {
					// Older dates, and any date after today, fall back to the formatted timestamp.
					sectionTitle = StringFormatter.formatTimestamp(transactionCalendar.getTimeInMillis());
				}
			}
		}

		return sectionTitle;
	}

	private boolean isSameDay(Calendar c1, Calendar c2) {
		// Compares calendar fields rather than milliseconds, so any two times within the same day
		// in the default time zone match.
		return c1.get(Calendar.DATE) == c2.get(Calendar.DATE) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
	}

	@Override
	public void onLoadPointReached() {
		// Once a short page has arrived, reaching the end of the list requests nothing more.
		if (!allLoaded) {
			loadTransactions();
		}
	}

	private void showList() {
		setViewVisibility(listView, View.VISIBLE, true);
		setViewVisibility(loadingView, View.GONE, true);

		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

	private void showLoadingState() {
		// With no rows yet the whole screen shows the spinner; otherwise the list stays and only
		// the footer changes to state 2.
		if (adapter.getItemCount() == 0) {
			showLoadingView();
		} else {
			endlessAdapter.setPendingState(2);
		}
	}

	private void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

	private void showErrorState() {
		if (adapter.getItemCount() == 0) {
			showErrorView();
		} else {
			endlessAdapter.setPendingState(3);
		}
	}

	private void showErrorView() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

	private void showEmptyView() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	private boolean allLoaded;

	private List<Transaction> transactions = new ArrayList<Transaction>();

	/**
	 * Maps transaction type strings to row icons; types not listed here get ic_default in
	 * getItemView.
	 */
	static Map<String, Integer> TYPE_ICONS = new HashMap<String, Integer>();

	static {
		TYPE_ICONS.put("SELL", R.drawable.ic_sell);
		TYPE_ICONS.put("WALKIN", R.drawable.ic_walkin);
		TYPE_ICONS.put("INSTANT", R.drawable.ic_instant);
		TYPE_ICONS.put("SCAN", R.drawable.ic_scan);
		TYPE_ICONS.put("INVITATION", R.drawable.ic_invitation);
		TYPE_ICONS.put("REWARD", R.drawable.ic_gift);
		TYPE_ICONS.put("RETURN", R.drawable.ic_return);
		TYPE_ICONS.put("SHARE", R.drawable.ic_share);
		TYPE_ICONS.put("PUSH", R.drawable.ic_push);
		TYPE_ICONS.put("FINISHED TUTORIAL", R.drawable.ic_tutorial);
		TYPE_ICONS.put("COMPLETED FORM", R.drawable.ic_completed_survey);
		TYPE_ICONS.put("QUIZ", R.drawable.ic_quiz);
		TYPE_ICONS.put("BOOK", R.drawable.ic_book);
	}

	/**
	 * Builds header and row views for SectionsListAdapter; a recycled view may come from the other
	 * kind, so each method checks the holder type in the tag before reusing it.
	 */
	private class TransactionsAdapter extends SectionsListAdapter<Transaction> {

		private LayoutInflater inflater;

		public TransactionsAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public boolean isEnabled(int position) {
			// Disable all items so even clicking on headers is disabled
			return false;
		}

		@Override
		protected View getSectionView(Section<Transaction> section, View convertView) {
			Object tag = convertView != null ? convertView.getTag() : null;

			HeaderHolder holder;

			// A recycled row view carries a RowHolder, so a fresh header view is inflated instead.
			if (tag instanceof HeaderHolder) {
				holder = (HeaderHolder) tag;
			} else {
				holder = new HeaderHolder();
				convertView = inflater.inflate(R.layout.transaction_list_header, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.transaction_list_item_header_title);
				holder.countView = (TextView) convertView.findViewById(R.id.transaction_list_item_header_subtitle);

				convertView.setTag(holder);
			}

			String sectionTitle = section.getTitle();

			// TextUtils.isEmpty also covers a null title, which is then set unchanged.
			if (!TextUtils.isEmpty(sectionTitle)) {
				sectionTitle = sectionTitle.toUpperCase();
			}

			holder.titleView.setText(sectionTitle);

			return convertView;
		}

		@Override
		protected View getItemView(Section<Transaction> section, Transaction item, View convertView) {
			Object tag = convertView != null ? convertView.getTag() : null;

			RowHolder holder;

			if (tag instanceof RowHolder) {
				holder = (RowHolder) tag;
			} else {
				holder = new RowHolder();
				convertView = inflater.inflate(R.layout.transaction_list_item, null);
				holder.iconView = (ImageView) convertView.findViewById(android.R.id.icon);
				holder.labelView = (TextView) convertView.findViewById(android.R.id.title);
				holder.amountView = (TextView) convertView.findViewById(R.id.amount);
				holder.dateView = (TextView) convertView.findViewById(R.id.timestamp);
				holder.storeGroupView = (TextView) convertView.findViewById(R.id.store_group_name);
				holder.storeNameView = (TextView) convertView.findViewById(R.id.store_name);

				convertView.setTag(holder);
			}

			Integer typeIconId = TYPE_ICONS.get(item.transactionType);
			// Unknown or null types fall back to the default icon.
			if (typeIconId == null) {
				typeIconId = R.drawable.ic_default;
			}
			holder.iconView.setImageResource(typeIconId);
			holder.labelView.setText(item.label);
			holder.amountView.setText(String.valueOf(item.amount));
			holder.dateView.setText(StringFormatter.formatTime(new Date(item.timestamp)));

			// Visibility is set on every bind because recycled rows keep the previous row's state;
			// store-based types show group and store name only when non-empty, while BOOK falls
			// through to default and every other type hides both.
			switch (item.transactionType != null ? item.transactionType : "") {
			case "SELL":
			case "WALKIN":
			case "INSTANT":
			case "SCAN":
			case "QUIZ":
			case "REWARD":
			case "RETURN":
				holder.storeGroupView.setVisibility(!TextUtils.isEmpty(item.storeGroupName) ? View.VISIBLE : View.GONE);
				holder.storeGroupView.setText(item.storeGroupName);
				holder.storeNameView.setVisibility(!TextUtils.isEmpty(item.storeName) ? View.VISIBLE : View.GONE);
				holder.storeNameView.setText(item.storeName);
				break;
			case "BOOK":
				holder.storeGroupView.setVisibility(View.GONE);
				holder.storeNameView.setVisibility(View.GONE);
			default:
				holder.storeGroupView.setVisibility(View.GONE);
				holder.storeNameView.setVisibility(View.GONE);
				break;
			}

			return convertView;
		}
	}

	static class HeaderHolder {
		TextView titleView;
		TextView countView;
	}

	static class RowHolder {
		ImageView iconView;
		TextView labelView;
		TextView amountView;
		TextView dateView;
		TextView storeGroupView;
		TextView storeNameView;
	}
}
