/*
 * Fetches the list of orders from the server through a loader, writes each order's id and status
 * into a content provider, and shows the orders in a RecyclerView sorted by descending order id.
 * onCreate starts the load through loadOrders. The result passes from onLoadFinished through
 * handleLoadResult to handleOrdersResponse, which branches on the status code: 200 caches and
 * displays the orders, -3 offers a retry, and any other code shows a toast. The progress view
 * stays visible until showContentView crossfades it into the list or the empty overlay, and
 * tapping a row opens the order detail screen.
 */
package net.cyrinia.belezuca.ui;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.GetOrdersRequest;
import net.cyrinia.belezuca.api.GetOrdersResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.Order;
import net.cyrinia.belezuca.provider.BelezucaContract$Orders;
import net.cyrinia.belezuca.ui.utils.ActionBarUtils;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.ui.utils.ViewUtils;
import net.cyrinia.belezuca.utils.LoggingHelper;
import net.cyrinia.belezuca.utils.PaymentUtils;
import net.cyrinia.belezuca.utils.StringFormatter;

public class OrdersActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks signature forces these casts; the only loader this activity
        // creates is the RequestLoader built in onCreateLoader.
        handleLoadResult((Loader<Response>) loader, (Response) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_orders);

        ActionBarUtils.setUp(this, getToolbar(), getString(R.string.label_my_orders));

        // Loading runs on every creation, including recreation after a configuration change,
        // because loadOrders restarts the loader instead of reusing it.
        loadOrders();
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored because id 0 is the only one used, and each call builds a
        // fresh GetOrdersRequest.
        return new RequestLoader(this, new GetOrdersRequest());
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void handleLoadResult(Loader<Response> loader, Response response) {
        // Destroying the loader after its first result keeps the loader manager from delivering
        // the same response again; the next load must go through loadOrders, which creates a new
        // loader.
        getSupportLoaderManager().destroyLoader(loader.getId());
        handleOrdersResponse(response);
    }

    final void loadOrders() {
        // restartLoader discards any existing loader with id 0 and calls onCreateLoader again, so
        // each call sends a new request instead of returning a kept result.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    private void handleOrdersResponse(Response response) {
        // Only the status code picks the branch, and the response is cast to GetOrdersResponse
        // only in the 200 case.
        int statusCode = response.getStatus().getStatusCode();

        switch (statusCode) {
            case 200:
                Order[] orders = ((GetOrdersResponse) response).orders;
                // cacheOrders builds its operation list before showOrders sorts the array in
                // place, so the rows are inserted in the order the server returned them.
                cacheOrders(orders);
                showOrders(orders);
                break;

            // Status -3 is shown with the network-unavailable message. The snackbar stays until it
            // is dismissed or Retry is tapped; Retry hides the progress view and restarts the
            // load.
            case -3:
                Snackbar
                    .make(findViewById(R.id.root_layout), R.string.error_network_unavailable, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.action_retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideProgress();
                            loadOrders();
                        }
                    })
                    .setActionTextColor(getResources().getColor(R.color.network_unavailable_alert))
                    .show();
                break;


            default:
                // For any other status, nothing here hides the progress view or shows content.
                Toast.makeText(this, R.string.error_orders, Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void cacheOrders(Order[] orders) {
        // A null or empty result writes nothing and starts no background task.
        if (orders == null || orders.length == 0) return;

        // The batch holds one insert per order, carrying only its id and status id; three orders
        // produce a batch of three operations.
        final ArrayList<ContentProviderOperation> list = new ArrayList<>(orders.length);
        for (Order order : orders) {
            list.add(ContentProviderOperation.newInsert(BelezucaContract$Orders.contentUri)
                    .withValue("order_id", order.orderId)
                    .withValue("order_status_id", order.statusId)
                    .build());
        }

        // applyBatch does provider I/O, so it runs in doInBackground instead of on the main
        // thread.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    getContentResolver().applyBatch("net.cyrinia.belezuca", list);
                } catch (Exception ex) {
                    LoggingHelper.logException("OrdersActivity", ex, OrdersActivity.class);
                }
                return null;
            }
        };
        registerTask(task);
        task.execute();
    }

    private void showOrders(Order[] orders) {
        // A null or empty array crossfades to the no-orders overlay, so the adapter is only built
        // with at least one order.
        if (orders != null && orders.length > 0) {
            sortOrders(orders);

            RecyclerView recyclerView = (RecyclerView) findViewById(android.R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new OrdersAdapter(this, orders));

            recyclerView.setHasFixedSize(true);

            showContentView(android.R.id.list);
        } else {
            showContentView(R.id.no_orders_overlay);
        }
    }

    private void sortOrders(Order[] orders) {
        // The orders are sorted by orderId, largest first. compare compares order2's id to
        // order1's, so compare(5, 9) is positive and the order with id 9 comes first.
        Arrays.sort(orders, new Comparator<Order>() {
            @Override
            public int compare(Order order1, Order order2) {
                Long id1 = order1.orderId;
                return Long.valueOf(order2.orderId).compareTo(id1);
            }
        });
    }

    /**
     * Binds a fixed array of orders to list_item_order rows. It keeps the activity so it can
     * format string resources and open the detail screen.
     */
    static class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ViewHolder> {
        final OrdersActivity activity;
        private Order[] orders;

        public OrdersAdapter(OrdersActivity activity, Order[] orders) {
            this.activity = activity;
            this.orders = orders;
        }

        @Override
        public int getItemCount() {
            // orders is never null here because showOrders only creates the adapter for a
            // non-empty array.
            return orders.length;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View rootView = inflater.inflate(R.layout.list_item_order, parent, false);
            return new ViewHolder(this, rootView);
        }

        @Override
        public void onBindViewHolder(ViewHolder orderViewHolder, int i) {
            final Order order = orders[i];

            // A new ImageLoaderWrapper on each bind ties this holder's progress bar to this
            // order's picture request.
            new ImageLoaderWrapper()
                    .setProgressBar(orderViewHolder.progressBar)
                    .displayImage(order.pictureUrl, orderViewHolder.pictureView);

            orderViewHolder.productNameText.setText(order.productName);
            orderViewHolder.sizeText.setText(activity.getString(R.string.label_size, order.sizeName));
            orderViewHolder.quantityText.setText(activity.getString(R.string.label_quantity, order.quantity));
            // The total is formatted as currency before it is placed into the label string.
            orderViewHolder.totalCostText.setText(activity.getString(R.string.label_total, StringFormatter.formatCurrency(order.totalCost)));
            // The status text and its background both come from the same status id, so the label
            // and its color stay in step.
            orderViewHolder.statusText.setText(PaymentUtils.getOrderStatusLabel(activity, order.statusId));
            orderViewHolder.statusText.setBackgroundResource(PaymentUtils.getOrderStatusBackground(order.statusId));
            orderViewHolder.orderIdText.setText(activity.getString(R.string.label_order_id, order.orderId));

            // The listener captures this position's order and is replaced on every bind, so a
            // recycled row opens the order it currently shows.
            orderViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.openOrderDetail(order);
                }
            });
        }

        /**
         * Looks up each child view once, when the row is inflated, so binding only has to set
         * values.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            final OrdersAdapter adapter;
            public View rootView;
            public ImageView pictureView;
            public ProgressBar progressBar;
            public TextView productNameText;
            public TextView sizeText;
            public TextView quantityText;
            public TextView totalCostText;
            public TextView statusText;
            public TextView orderIdText;

            public ViewHolder(OrdersAdapter adapter, View view) {
                super(view);
                this.adapter = adapter;
                this.rootView = view;

                pictureView = (ImageView) view.findViewById(R.id.picture);
                progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
                productNameText = (TextView) view.findViewById(R.id.product_name);
                sizeText = (TextView) view.findViewById(R.id.size);
                quantityText = (TextView) view.findViewById(R.id.quantity);
                totalCostText = (TextView) view.findViewById(R.id.total_cost);
                statusText = (TextView) view.findViewById(R.id.status);
                orderIdText = (TextView) view.findViewById(R.id.order_id);
            }
        }
    }

    private void openOrderDetail(Order order) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        // The id is stored as a long under the key "order id".
        intent.putExtra("order id", order.orderId);
        startActivity(intent);
        // Called right after startActivity so the slide animation replaces the default transition
        // for this launch.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void hideProgress() {
        ViewUtils.hide(findViewById(android.R.id.progress));
    }

    private void showContentView(int id) {
        // The crossfade always starts from the progress view, whether the target is the list or
        // the empty overlay.
        ViewUtils.crossfade(findViewById(android.R.id.progress), findViewById(id));
    }
}
