/*
 * Shows one order fetched by id through a loader. onCreate binds the views and calls load, which
 * hides the content and retry views, shows progress and restarts loader 0. The RequestLoader sends
 * a GetOrderDetailRequest, and onLoadFinished either fills the content through showOrder or shows
 * the retry view with a message. The retry button calls load again, so each attempt issues a new
 * request.
 */
package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.GetOrderDetailRequest;
import net.cyrinia.belezuca.api.GetOrderDetailResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.Address;
import net.cyrinia.belezuca.model.Order;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.utils.PaymentUtils;
import net.cyrinia.belezuca.utils.StringFormatter;

/**
 * One order (extra "order id"): product, status, costs, card, delivery address and tracking.
 */
public class OrderDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Response> {

    /**
     * Once a load has started, exactly one of content, progress and retry is visible: load shows
     * only progress, and onLoadFinished swaps it for one of the other two.
     */
    private View contentView;
    private View progressView;
    private View retryView;
    private TextView retryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setTitle(R.string.title_order_detail);

        contentView = findViewById(R.id.content_view);
        progressView = findViewById(android.R.id.progress);
        retryView = findViewById(R.id.retry_view);
        retryText = (TextView) findViewById(R.id.retry_text);
        findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        load();
    }

    private void load() {
        contentView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // restartLoader drops any earlier loader with id 0, so a retry never gets an old result
        // back.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        // A missing extra gives an order id of 0, which is sent unchanged.
        return new RequestLoader(this, new GetOrderDetailRequest(getIntent().getLongExtra("order id", 0)));
    }

    @Override
    public void onLoadFinished(Loader<Response> loader, Response response) {
        // The loader is destroyed as soon as its result arrives, so each response is handled once;
        // the next load builds a new loader.
        getSupportLoaderManager().destroyLoader(loader.getId());
        progressView.setVisibility(View.GONE);
        int status = response.getStatus().getStatusCode();
        // Only a status of 200 is cast to GetOrderDetailResponse; any other status, or a 200 with
        // a null order, ends in the retry view.
        Order order = status == 200 ? ((GetOrderDetailResponse) response).order : null;
        if (order == null) {
            // Status -3 shows the could-not-connect string; every other failure shows the display
            // message carried by the status.
            retryText.setText(status == -3 ? getString(R.string.error_message_could_not_connect)
                    : response.getStatus().getDisplayMessage());
            retryView.setVisibility(View.VISIBLE);
            return;
        }
        showOrder(order);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing is kept from the loader, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Response> loader) {
    }

    private void showOrder(Order order) {
        new ImageLoaderWrapper().setProgressBar((ProgressBar) findViewById(R.id.image_progress))
                .displayImage(order.pictureUrl, (ImageView) findViewById(R.id.picture));
        setText(R.id.product_name, order.productName);
        setText(R.id.order_id, getString(R.string.label_order_id, order.orderId));
        TextView statusView = (TextView) findViewById(R.id.status);
        statusView.setText(PaymentUtils.getOrderStatusLabel(this, order.statusId));
        statusView.setBackgroundResource(PaymentUtils.getOrderStatusBackground(order.statusId));
        setText(R.id.size, getString(R.string.label_size, order.sizeName));
        setText(R.id.quantity, getString(R.string.label_quantity, order.quantity));
        setText(R.id.product_cost, StringFormatter.formatCurrency(order.productCost));
        setText(R.id.delivery_cost, StringFormatter.formatCurrency(order.deliveryCost));
        setText(R.id.discount, StringFormatter.formatCurrency(order.discount));
        setText(R.id.total_cost, StringFormatter.formatCurrency(order.totalCost));

        TextView card = (TextView) findViewById(R.id.card);
        // Card digits that are null or empty show the paid-with-points label and leave the card
        // icon unset.
        if (TextUtils.isEmpty(order.cardLastDigits)) {
            card.setText(R.string.order_paid_with_points);
        } else {
            // Digits 1234 show "**** 1234", with the brand icon as the left drawable.
            card.setText("**** " + order.cardLastDigits);
            card.setCompoundDrawablesWithIntrinsicBounds(PaymentUtils.getCardIcon(this, order.cardBrandId), null, null, null);
        }

        Address address = order.address;
        // A null address clears the field. Otherwise there are two lines: street and number, plus
        // " - complement" only when one is present, then city, state and the formatted postal
        // code.
        setText(R.id.address, address == null ? null : address.streetName + ", " + address.streetNumber
                + (TextUtils.isEmpty(address.streetComplement) ? "" : " - " + address.streetComplement)
                + "\n" + address.city + " - " + address.state + ", " + StringFormatter.formatZipCode(address.postalCode));
        // An arrival time of 0 or less shows "-"; any other value is read as milliseconds since
        // the epoch.
        setText(R.id.arrival, order.estimatedTimeOfArrival > 0
                ? StringFormatter.formatDate(new Date(order.estimatedTimeOfArrival)) : "-");
        setText(R.id.tracking_code, TextUtils.isEmpty(order.trackingCode) ? "-" : order.trackingCode);
    }

    /**
     * Every id passed here must name a TextView in this layout, or the cast or the setText call
     * fails.
     */
    private void setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
