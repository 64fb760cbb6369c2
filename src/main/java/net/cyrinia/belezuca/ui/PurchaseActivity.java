/*
 * Runs a single-product checkout sheet where the user picks a size, quantity, card, address and an
 * optional points discount, then swipes and enters a security code to order. All sections are rows
 * in one container LinearLayout. Opening a picker or fragment removes the other rows and lets the
 * new view fill the space with weight 1, and closing puts the rows back in order. Network calls
 * run through support loaders keyed by id: 1 is the purchase, 2 the delivery cost, and 3 to 5
 * exchange quotes. onCreateLoader builds the request for each id, and onLoadResult destroys each
 * loader before routing its reply. The delivery quote is fetched again whenever the size, address
 * or quantity changes, and that quote controls the total and the purchase row.
 */
package net.cyrinia.belezuca.ui;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;

import java.text.NumberFormat;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.GetDeliveryCostRequest;
import net.cyrinia.belezuca.api.GetDeliveryCostResponse;
import net.cyrinia.belezuca.api.GetExchangeRequest;
import net.cyrinia.belezuca.api.GetExchangeResponse;
import net.cyrinia.belezuca.api.PurchaseRequest;
import net.cyrinia.belezuca.api.PurchaseResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.Address;
import net.cyrinia.belezuca.model.CreditCard;
import net.cyrinia.belezuca.model.Delivery;
import net.cyrinia.belezuca.model.Exchange;
import net.cyrinia.belezuca.model.ProductResume;
import net.cyrinia.belezuca.model.Size;
import net.cyrinia.belezuca.ui.utils.SwipeDismissTouchListener;
import net.cyrinia.belezuca.ui.utils.ViewUtils;
import net.cyrinia.belezuca.utils.PaymentUtils;
import net.cyrinia.belezuca.utils.StringFormatter;

/**
 * Implements the loader callbacks, and the listener interfaces through which the card and address
 * fragments hand back their views and selections.
 */
public class PurchaseActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Response>, AddressesFragment$Listener, CreditCardsFragment.Listener
{
	/**
	 * Subtracted from the total in updateTotal, and shown in the points row by showPointsTotal.
	 */
	float appliedDiscount = 0;
	/**
	 * Sent as "points" with the purchase request, and written back into the input when the points
	 * picker reopens while pointsApplied is true.
	 */
	int appliedPoints = 0;
	/**
	 * Read from the launching intent's "resume" extra; onCreate uses it with no null check, so the
	 * extra is required.
	 */
	ProductResume product;
	
	private ViewGroup container;
	/**
	 * Rows of the container; the toggle methods remove and re-add them, so their order is rebuilt
	 * on every toggle.
	 */
	private View sizeRow, quantityRow, cardRow, addressRow, shippingCostRow, shippingTimeRow, totalRow, purchaseRow, sizePicker, pointsRow, pointsPicker;
	
	EditText pointsInput;
	TextView discountText;
	/**
	 * Null until a size is picked; updateShippingInfo, loadDeliveryCost, validateOrder and the
	 * size grid's check marks all depend on it.
	 */
	Size selectedSize;

	private Button applyButton;
	private CreditCardsFragment creditCardsFragment;
	private AddressesFragment addressesFragment;
	private CreditCard selectedCard;
	private Address selectedAddress;
	private CircularProgressButton submitButton;

	/**
	 * Upper bound for increaseQuantity; it stays 0 until a size is chosen, so quantity cannot rise
	 * before then.
	 */
	private int stockQuantity;

	/**
	 * Starts at 1; decreaseQuantity never goes below 1, but selectSize clamps it to the chosen
	 * size's stock.
	 */
	int quantity = 1;

	/**
	 * Last delivery quote with status 200; it is null until one loads and is reset by any reply
	 * other than -3 or 200.
	 */
	private Delivery delivery;

	/**
	 * Read by readCvvAndSubmit just before submitPurchase copies it into the loader bundle.
	 */
	private String cvv;

	/**
	 * Kept in a field so setSubmitState can reattach it after lockSubmitButton has cleared the
	 * click listener.
	 */
	private View.OnClickListener submitListener = new PurchaseActivity$SubmitClickListener(this);

	/**
	 * When true, the points picker shows appliedPoints and appliedDiscount instead of asking for a
	 * new quote.
	 */
	Boolean pointsApplied = false;
	
	/**
	 * Written only when a result arrives on loader 3.
	 */
	int pendingLoaderId;

	/**
	 * Discount from the latest exchange reply, kept apart from appliedDiscount, which is what the
	 * total uses.
	 */
	float discountValue;

	/**
	 * Points that match discountValue, parsed back from the input text after each reply.
	 */
	int pointsToUse;

	/**
	 * Cleared by exchange replies 501 (when the balance is below minPoints), 502 and 503; once
	 * false, tapping the points row no longer opens its picker.
	 */
	private Boolean exchangeEnabled = true;

	@Override
	public void onLoadFinished(Loader<Response> loader, Response result) {
		// All per-id handling lives in onLoadResult.
		onLoadResult(loader, result);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Fades the sheet in; finish plays the matching fade-out.
		overridePendingTransition(R.anim.translucie_fade_in, 0);
		setContentView(R.layout.layout_purchase);

		product = (ProductResume) getIntent().getParcelableExtra("resume");
		// Either value may be null; showCardInfo and showAddressInfo then show grey placeholder
		// text.
		selectedCard = PaymentUtils.getCard(this);
		selectedAddress = PaymentUtils.getAddress(this);

		container = (ViewGroup) findViewById(R.id.container1);

		sizeRow = findViewById(R.id.size_row);
		((TextView) sizeRow.findViewById(android.R.id.text1)).setText(R.string.product_size);
		TextView textView = (TextView) sizeRow.findViewById(android.R.id.text2);
		// Starts hidden because the size picker opens at the end of onCreate, and closing the
		// picker shows this text again.
		textView.setVisibility(View.GONE);
		textView.setText(R.string.choose);
		textView.setTextColor(getResources().getColor(R.color.text_light_grey));
		sizeRow.setOnClickListener(new PurchaseActivity$SizeRowClickListener(this));

		quantityRow = findViewById(R.id.quantity_row);
		((TextView) quantityRow.findViewById(android.R.id.text1)).setText(R.string.quantity);
		quantityRow.findViewById(R.id.decrease).setOnClickListener(new PurchaseActivity$DecreaseQuantityClickListener(this));
		quantityRow.findViewById(R.id.increase).setOnClickListener(new PurchaseActivity$IncreaseQuantityClickListener(this));

		addressRow = findViewById(R.id.address_row);
		((TextView) addressRow.findViewById(android.R.id.text1)).setText(R.string.address);
		showAddressInfo(selectedAddress);
		addressRow.setOnClickListener(new PurchaseActivity$AddressRowClickListener(this));

		shippingCostRow = findViewById(R.id.shipping_cost_row);
		((TextView) shippingCostRow.findViewById(android.R.id.text1)).setText(R.string.shipping_cost);
		shippingTimeRow = findViewById(R.id.shipping_time_row);
		((TextView) shippingTimeRow.findViewById(android.R.id.text1)).setText(R.string.shipping_time);
		// With no delivery quote and no size yet, both shipping rows show the "choose" text.
		updateShippingInfo();

		cardRow = findViewById(R.id.card_row);
		((TextView) cardRow.findViewById(android.R.id.text1)).setText(R.string.payment);
		showCardInfo(selectedCard);
		cardRow.setOnClickListener(new PurchaseActivity$CardRowClickListener(this));

		pointsRow = findViewById(R.id.points_row);
		((TextView) pointsRow.findViewById(android.R.id.text1)).setText(R.string.exchange_points_for_cash);
		((TextView) pointsRow.findViewById(android.R.id.text2)).setText(R.string.point_description);
		// Asks for the exchange rules for the full points balance on loader 5;
		// handleExchangeResponse uses the reply only to decide whether the points row stays
		// usable.
		final Bundle bundle = new Bundle();
		bundle.putLong("productId", product.productId);
		bundle.putInt("points", PointsStore.getBalance(getApplicationContext()));
		bundle.putInt("quantity", quantity);
		getSupportLoaderManager().restartLoader(5, bundle, this);
		((TextView) pointsRow.findViewById(android.R.id.text2)).setTextColor(getResources().getColor(R.color.text_light_grey));
		pointsRow.setOnClickListener(new PurchaseActivity$PointsRowClickListener(this));

		totalRow = findViewById(R.id.total_row);
		((TextView) totalRow.findViewById(android.R.id.text1)).setText(R.string.total);
		// No size is selected yet, so loadDeliveryCost sends nothing and updateTotal only writes
		// the quantity and a "-" total.
		refreshPricing();

		purchaseRow = findViewById(R.id.purchase_row);
		
		submitButton = (CircularProgressButton) findViewById(R.id.submit_purchase);
		submitButton.setOnClickListener(submitListener);

		final View swipeView = purchaseRow.findViewById(R.id.swipe);
		// The click listener is cleared and touches go to the swipe listener, which drags
		// swipeView and reports through PurchaseSwipeCallbacks.
		purchaseRow.setOnClickListener(null);
		purchaseRow.setOnTouchListener(new SwipeDismissTouchListener(swipeView, null, new PurchaseActivity$PurchaseSwipeCallbacks(this)));

		//show size picker without animation
		LayoutTransition transition = container.getLayoutTransition();
		container.setLayoutTransition(null);
		toggleSizePicker();
		// Putting back the saved transition keeps later picker toggles animated.
		container.setLayoutTransition(transition);

		// Both calls still run with no size selected, so the delivery request is skipped and the
		// total stays "-".
		loadDeliveryCost();
		refreshTotal();
	}

	@Override
	public void finish()
	{
		super.finish();
		// Set right after super.finish so the fade-out applies to this activity's exit.
		overridePendingTransition(0, R.anim.translucie_fade_out);
	}

	@Override
	public void onBackPressed()
	{
		// Each open fragment gets the first chance to consume back; the activity closes only when
		// neither fragment reports the press handled.
		if (creditCardsFragment != null && creditCardsFragment.handleBackPressed())
			return;
		if (addressesFragment != null && addressesFragment.handleBackPressed())
			return;

		super.onBackPressed();
	}

	public void onBackgroundClick(View backgroundView)
	{
		finish();
	}
	
	/**
	 * Opening leaves only sizeRow in the container and adds the grid below it to fill the rest.
	 * Closing appends the removed rows after sizeRow in a fixed order. The sizePicker field
	 * doubles as the open flag.
	 */
	private void toggleSizePicker()
	{
		if (sizePicker == null)
		{
			hideSizeText();

			container.removeView(quantityRow);
			container.removeView(cardRow);
			container.removeView(addressRow);
			container.removeView(shippingCostRow);
			container.removeView(shippingTimeRow);
			container.removeView(pointsRow);
			container.removeView(totalRow);
			container.removeView(purchaseRow);

			sizePicker = createSizePicker();
			// Height 0 with weight 1 gives the picker all the height left in the vertical
			// container.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			params.weight = 1;
			container.addView(sizePicker, params);
		}
		else
		{
			showSizeText();

			container.removeView(sizePicker);
			container.addView(quantityRow);
			container.addView(cardRow);
			container.addView(addressRow);
			container.addView(shippingCostRow);
			container.addView(shippingTimeRow);
			container.addView(pointsRow);
			container.addView(totalRow);
			container.addView(purchaseRow);

			sizePicker = null;
		}
	}
	/**
	 * Unlike the size toggle, opening also removes sizeRow, so pointsRow sits alone above the
	 * picker. Closing inserts the first six rows at indexes 0 to 5, which pushes pointsRow to
	 * index 6, then appends the total and purchase rows.
	 */
	final void togglePointsPicker() {
		if (pointsPicker == null)
		{
			hidePointsText();

			container.removeView(sizeRow);
			container.removeView(quantityRow);
			container.removeView(cardRow);
			container.removeView(addressRow);
			container.removeView(shippingCostRow);
			container.removeView(shippingTimeRow);
			container.removeView(totalRow);
			container.removeView(purchaseRow);
			
			pointsPicker = createPointsPicker();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			params.weight = 1;
			container.addView(pointsPicker, params);
		}
		else
		{
			showPointsText();
			
			container.removeView(pointsPicker);
			container.addView(sizeRow, 0);
			container.addView(quantityRow, 1);
			container.addView(cardRow, 2);
			container.addView(addressRow, 3);
			container.addView(shippingCostRow, 4);
			container.addView(shippingTimeRow, 5);
			container.addView(totalRow);
			container.addView(purchaseRow);
			
			pointsPicker = null;
			
			// After closing, the row shows appliedDiscount in place of the description.
			showPointsTotal();
		}
	}
	
	/**
	 * Opening only attaches the fragment without a container. The rows are removed in
	 * onCardsViewClick once the fragment hands over its view. Closing inserts sizeRow and
	 * quantityRow at 0 and 1 above cardRow and appends the rest below it.
	 */
	private void toggleCreditCards()
	{
		if (creditCardsFragment == null)
		{

			hideCardText();

			creditCardsFragment = new CreditCardsFragment();
			getSupportFragmentManager().beginTransaction().add(creditCardsFragment, "credit_cards").commit();
		}
		else
		{
			showCardInfo(selectedCard);
			showCardText();

			container.removeView(creditCardsFragment.getView());
			container.addView(sizeRow, 0);
			container.addView(quantityRow, 1);
			container.addView(addressRow);
			container.addView(shippingCostRow);
			container.addView(shippingTimeRow);
			container.addView(pointsRow);
			container.addView(totalRow);
			container.addView(purchaseRow);

			// The fragment is removed after its view is detached, and the field is nulled so the
			// next call opens it again.
			getSupportFragmentManager().beginTransaction().remove(creditCardsFragment).commit();
			creditCardsFragment = null;
		}
	}

	/**
	 * Same pattern as the card list. Closing inserts three rows at indexes 0 to 2 above addressRow
	 * and appends the rest.
	 */
	private void toggleAddresses()
	{
		if (addressesFragment == null)
		{
			hideAddressText();

			addressesFragment = new AddressesFragment();
			getSupportFragmentManager().beginTransaction().add(addressesFragment, "addresses").commit();
		}
		else
		{
			showAddressInfo(selectedAddress);
			showAddressText();

			container.removeView(addressesFragment.getView());
			container.addView(sizeRow, 0);
			container.addView(quantityRow, 1);
			container.addView(cardRow, 2);
			container.addView(shippingCostRow);
			container.addView(shippingTimeRow);
			container.addView(pointsRow);
			container.addView(totalRow);
			container.addView(purchaseRow);

			getSupportFragmentManager().beginTransaction().remove(addressesFragment).commit();
			addressesFragment = null;
		}
	}
	
	/**
	 * Column count is the number of sizes capped at 4. For example, 3 sizes give 3 columns, and 6
	 * sizes give 4 columns across two lines.
	 */
	private View createSizePicker()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.layout_purchase_size, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.grid);
		// The activity goes in both as owner, so the adapter can read selectedSize and call back,
		// and as the Context.
		gridView.setAdapter(new PurchaseActivity$SizePickerAdapter(this, this, product.sizes));
		int size = product.sizes.length;
		gridView.setNumColumns(size >= 4 ? 4 : size);

		return view;
	}

	/**
	 * Binds pointsInput, discountText and applyButton, the fields the exchange reply handlers
	 * write to, before any quote is requested.
	 */
	private View createPointsPicker()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.layout_points, container, false);
		pointsInput = (EditText) view.findViewById(R.id.points_input);
		discountText = (TextView) view.findViewById(R.id.text3);
		applyButton = (Button) view.findViewById(R.id.apply);
		applyButton.setOnClickListener(new PurchaseActivity$ApplyPointsClickListener(this));
		
		view.findViewById(R.id.cancel).setOnClickListener(new PurchaseActivity$CancelPointsClickListener(this));
		
		// With no applied exchange, asks for a new quote for the full balance on loader 4;
		// otherwise shows the applied points and discount again.
		if (!pointsApplied){
			Bundle bundle = new Bundle();
			bundle.putLong("productId", product.productId);
			bundle.putInt("points", PointsStore.getBalance(getApplication()));
			bundle.putInt("quantity", quantity);
			getSupportLoaderManager().restartLoader(4, bundle, this);
		}else{
			pointsInput.setText(""+appliedPoints);
			discountText.setText(""+NumberFormat.getCurrencyInstance().format(appliedDiscount));
		}
		
		// Attached after the applied value is written, so that setText does not notify this
		// watcher.
		pointsInput.addTextChangedListener(new PurchaseActivity$PointsWatcher(this));
		
		pointsInput.setOnKeyListener(new PurchaseActivity$PointsEnterKeyListener(this));
		
		
		return view;
	}


	/**
	 * Receives the card fragment's view, removes every row except cardRow, and lets the fragment's
	 * view fill the remaining height.
	 */
	@Override
	public void onCardsViewClick(View creditCardsView)
	{
		container.removeView(sizeRow);
		container.removeView(quantityRow);
		container.removeView(addressRow);
		container.removeView(shippingCostRow);
		container.removeView(shippingTimeRow);
		container.removeView(pointsRow);
		container.removeView(totalRow);
		container.removeView(purchaseRow);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		params.weight = 1;
		container.addView(creditCardsView, params);
	}

	/**
	 * Same handover for the address fragment, keeping addressRow at the top.
	 */
	@Override
	public void onViewClick(View view)
	{
		container.removeView(sizeRow);
		container.removeView(quantityRow);
		container.removeView(cardRow);
		container.removeView(shippingCostRow);
		container.removeView(shippingTimeRow);
		container.removeView(pointsRow);
		container.removeView(totalRow);
		container.removeView(purchaseRow);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		params.weight = 1;
		container.addView(view, params);
	}

	@Override
	public void onRefresh()
	{
	}

	@Override
	public void onCardsUpdated()
	{
	}

	@Override
	public void openAddCard()
	{
		// Depends on the card list being open, since creditCardsFragment is null otherwise.
		creditCardsFragment.showAddCardForm(new Bundle());
	}

	@Override
	public void onActionClick(View view)
	{
	}

	@Override
	public void onCardSelected(CreditCard card)
	{
		// Closing redraws the row with the old selectedCard, so the row is drawn again once the
		// field holds the new card.
		toggleCreditCards();

		selectedCard = card;
		showCardInfo(card);
	}

	@Override
	public void onAddressSelected(Address address)
	{
		// Same order as for cards, plus a delivery reload because the quote depends on the
		// address.
		toggleAddresses();

		selectedAddress = address;
		showAddressInfo(address);
		loadDeliveryCost();
	}

	/**
	 * A null card shows grey placeholder text and clears the icon; otherwise it shows the last
	 * digits in black with the brand icon after them.
	 */
	private void showCardInfo(CreditCard creditCard)
	{
		TextView textView2 = (TextView) cardRow.findViewById(android.R.id.text2);

		if (creditCard != null)
		{
			textView2.setText(creditCard.lastDigits);
			textView2.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.text_padding));
			textView2.setCompoundDrawablesWithIntrinsicBounds(null, null, PaymentUtils.getCardIcon(this, creditCard.cardBrandId), null);
			textView2.setTextColor(getResources().getColor(R.color.text_black));
		}
		else
		{
			textView2.setText(getString(R.string.choose_or_add_card));
			textView2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			textView2.setTextColor(getResources().getColor(R.color.text_light_grey));
		}
	}

	private void showAddressInfo(Address selectedAddress)
	{
		TextView textView2 = (TextView) addressRow.findViewById(android.R.id.text2);
		if (selectedAddress != null)
		{
			textView2.setText(selectedAddress.addressName);
			textView2.setTextColor(getResources().getColor(R.color.text_black));
		}
		else
		{
			textView2.setText(getString(R.string.choose_or_create));
			textView2.setTextColor(getResources().getColor(R.color.text_light_grey));
		}
	}

	/**
	 * With a quote, it shows the cost and day range, or "not available" when the location is not
	 * served. Without a quote, it shows "choose" if no size is set and "not available" if no
	 * address is set. With both set but no quote yet, the rows are left as they are.
	 */
	private void updateShippingInfo()
	{
		TextView costView = (TextView) shippingCostRow.findViewById(android.R.id.text2);
		TextView timeView = (TextView) shippingTimeRow.findViewById(android.R.id.text2);

		if (delivery != null)
		{
			if (delivery.avaliableAtLocation)
			{
				double cost = delivery.cost;
				long minDays = delivery.minimumDaysforDelivery;
				long maxDays = delivery.maximumDaysforDelivery;

				costView.setText(StringFormatter.formatCurrency(cost));
				costView.setTextColor(getResources().getColor(R.color.text_black));

				// Fills the within_days format with the minimum and maximum days, for example 2
				// and 5.
				timeView.setText(getString(R.string.within_days, minDays, maxDays));
				timeView.setTextColor(getResources().getColor(R.color.text_black));
			}
			else
			{
				costView.setText(R.string.not_available);
				costView.setTextColor(getResources().getColor(R.color.text_light_grey));

				timeView.setText(R.string.not_available);
				timeView.setTextColor(getResources().getColor(R.color.text_light_grey));
			}
		}
		else
		{
			if (selectedSize == null)
			{
				costView.setText(R.string.choose);
				costView.setTextColor(getResources().getColor(R.color.text_light_grey));

				timeView.setText(R.string.choose);
				timeView.setTextColor(getResources().getColor(R.color.text_light_grey));
			}
			else if (selectedAddress == null)
			{
				costView.setText(R.string.not_available);
				costView.setTextColor(getResources().getColor(R.color.text_light_grey));

				timeView.setText(R.string.not_available);
				timeView.setTextColor(getResources().getColor(R.color.text_light_grey));
			}
		}
	}

	/**
	 * Also refreshes the quantity counter. The total is price × quantity + shipping −
	 * appliedDiscount, for example 30.00 × 2 + 10.00 − 5.00 = 65.00. It shows "-" unless there is
	 * a quote for an available location.
	 */
	private void updateTotal()
	{
		((TextView) quantityRow.findViewById(R.id.value)).setText(String.valueOf(quantity));
		if (delivery != null && delivery.avaliableAtLocation)
		{
			String total = StringFormatter.formatCurrency(product.price.value * quantity + delivery.cost - appliedDiscount);
			((TextView) totalRow.findViewById(android.R.id.text2)).setText(total);
		}
		else
		{
			((TextView) totalRow.findViewById(android.R.id.text2)).setText("-");
		}
	}

	private void updatePurchaseButton()
	{
		// Enabled while no quote exists or the quote allows delivery; only a quote for an
		// unavailable location disables the row, which validateOrder then reads.
		boolean enabled = delivery == null || delivery.avaliableAtLocation;
		purchaseRow.setEnabled(enabled);
		purchaseRow.findViewById(R.id.available).setVisibility(enabled ? View.VISIBLE : View.GONE);
		purchaseRow.findViewById(R.id.unavailable).setVisibility(enabled ? View.GONE : View.VISIBLE);
	}

	private void showSizeText()
	{
		ViewUtils.show(sizeRow.findViewById(android.R.id.text2));
	}

	private void hideSizeText()
	{
		ViewUtils.hide(sizeRow.findViewById(android.R.id.text2));
	}
	
	private void showPointsText()
	{
		ViewUtils.show(pointsRow.findViewById(android.R.id.text2));
	}

	private void hidePointsText()
	{
		ViewUtils.hide(pointsRow.findViewById(android.R.id.text2));
	}
	private void showCardText()
	{
		ViewUtils.show(cardRow.findViewById(android.R.id.text2));
	}
	
	private void hideCardText()
	{
		ViewUtils.hide(cardRow.findViewById(android.R.id.text2));
	}

	private void showAddressText()
	{
		ViewUtils.show(addressRow.findViewById(android.R.id.text2));
	}
	
	private void hideAddressText()
	{
		ViewUtils.hide(addressRow.findViewById(android.R.id.text2));
	}

	final void onSizeRowClick()
	{
		toggleSizePicker();
	}
	final void onPointsRowClick(){
		// Does nothing once an exchange reply has cleared exchangeEnabled.
		if (exchangeEnabled){
			togglePointsPicker();
		}
	}
	final void onCardRowClick()
	{
		toggleCreditCards();
	}

	final void onAddressRowClick()
	{
		toggleAddresses();
	}

	/**
	 * Clamps quantity to the new size's stock; for example, quantity 5 with 3 in stock becomes 3
	 * and reprices. It then reveals the quantity controls, shows the size name and closes the
	 * picker.
	 */
	void selectSize(Size size)
	{
		selectedSize = size;
		stockQuantity = size.quantityInStock;

		if (quantity > stockQuantity)
		{
			quantity = stockQuantity;
			refreshPricing();
		}

		quantityRow.findViewById(R.id.prefix).setVisibility(View.GONE);
		quantityRow.findViewById(R.id.quantity_controls).setVisibility(View.VISIBLE);

		TextView sizeView = (TextView) sizeRow.findViewById(android.R.id.text2);
		sizeView.setText(size.name);
		sizeView.setTextColor(getResources().getColor(R.color.text_black));

		toggleSizePicker();

		// With no address, this switches the shipping rows from "choose" to "not available". With
		// an address, loadDeliveryCost then shows spinners and asks for a new quote.
		updateShippingInfo();
		loadDeliveryCost();
	}

	final void decreaseQuantity()
	{
		// Floor of 1; each change refetches delivery because the quote takes the quantity.
		if (quantity > 1)
		{
			quantity--;
			refreshPricing();
		}
	}

	final void increaseQuantity()
	{
		// Bounded by stockQuantity, which is 0 before any size is chosen.
		if (quantity < stockQuantity)
		{
			quantity++;
			refreshPricing();
		}
	}

	/**
	 * The reload is asynchronous, so updateTotal here still uses the previous quote; the reply
	 * refreshes the total again through refreshAll.
	 */
	private void refreshPricing()
	{
		loadDeliveryCost();
		updateTotal();
	}

	private void refreshAll()
	{
		updateShippingInfo();
		updateTotal();
		updatePurchaseButton();
	}
	
	final void refreshTotal(){

		updateTotal();
	}

	/**
	 * Returns false without a message while the purchase row is disabled. Otherwise it checks
	 * size, card, address and a loaded quote in that order, and toasts only the first one missing.
	 */
	final boolean validateOrder()
	{
		if (purchaseRow.isEnabled())
		{
			if (selectedSize == null)
			{
				Toast.makeText(this, R.string.error_size_not_selected, Toast.LENGTH_LONG).show();
			}
			else if (selectedCard == null)
			{
				Toast.makeText(this, R.string.error_card_not_selected, Toast.LENGTH_LONG).show();
			}
			else if (selectedAddress == null)
			{
				Toast.makeText(this, R.string.error_address_not_selected, Toast.LENGTH_LONG).show();
			}
			else if (delivery == null)
			{
				Toast.makeText(this, R.string.error_delivery_cost_not_loaded, Toast.LENGTH_LONG).show();
			}
			else
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Requires a selected card, which validateOrder checks. Removes the swipe view, labels text1
	 * with the masked last digits and brand icon, then swaps the main container for the
	 * security-code form.
	 */
	final void showSelectedCard()
	{
		((ViewGroup) purchaseRow).removeView(purchaseRow.findViewById(R.id.swipe));

		TextView cardDigits = (TextView) findViewById(R.id.text1);
		cardDigits.setText("**** " + selectedCard.lastDigits);
		cardDigits.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.inline_padding));
		cardDigits.setCompoundDrawablesWithIntrinsicBounds(null, null, PaymentUtils.getCardIcon(this, selectedCard.cardBrandId), null);

		ViewUtils.swap(findViewById(R.id.container1), findViewById(R.id.security_code));
	}

	/**
	 * Rejects an empty code and codes shorter than 3 characters. Otherwise the button is locked
	 * before submitting, so further taps do nothing until a reply arrives.
	 */
	final void readCvvAndSubmit()
	{
		cvv = ((EditText) findViewById(R.id.code)).getText().toString();

		if (TextUtils.isEmpty(cvv))
		{
			Toast.makeText(this, R.string.error_enter_security_code, Toast.LENGTH_LONG).show();
		}
		else if (cvv.length() < 3)
		{
			Toast.makeText(this, R.string.error_invalid_security_code, Toast.LENGTH_LONG).show();
		}
		else
		{
			lockSubmitButton();
			submitPurchase();
		}
	}

	/**
	 * Requires card, address and size to be set. Packs them with quantity, cvv and appliedPoints
	 * into loader 1, and restartLoader replaces any purchase still loading under that id.
	 */
	final void submitPurchase()
	{
		Bundle bundle = new Bundle();
		bundle.putLong("cardId", selectedCard.cardId);
		bundle.putLong("productId", product.productId);
		bundle.putLong("addressId", selectedAddress.addressId);
		bundle.putLong("productSizeId", selectedSize.sizeId);
		bundle.putInt("quantity", quantity);
		bundle.putString("cvv", cvv);
		bundle.putInt("points", appliedPoints);

		getSupportLoaderManager().restartLoader(1, bundle, this);
	}
	/**
	 * Same branch as createPointsPicker. The else path writes to pointsInput and discountText,
	 * which exist only after the points picker has been built.
	 */
	final void reloadPointsDiscount(){
		if (!pointsApplied){
			final Bundle bundle = new Bundle();
			bundle.putLong("productId", product.productId);
			bundle.putInt("points", PointsStore.getBalance(getApplication()));
			bundle.putInt("quantity", quantity);
			getSupportLoaderManager().restartLoader(4, bundle, this);
		}else{
			pointsInput.setText(""+appliedPoints);
			discountText.setText(""+NumberFormat.getCurrencyInstance().format(appliedDiscount));
		}
	}
	/**
	 * Ids 3, 4 and 5 build the same exchange request from the bundle and differ only in how
	 * onLoadResult handles the reply; an unknown id throws.
	 */
	@Override
	public Loader<Response> onCreateLoader(int id, Bundle bundle)
	{
		AbstractRequest request;
		switch (id)
		{
		case 1:
			request = new PurchaseRequest(bundle.getLong("cardId"), bundle.getLong("productId"), bundle.getLong("addressId"), bundle.getLong("productSizeId"),
					bundle.getInt("quantity"), bundle.getString("cvv"), bundle.getInt("points"));
			break;

		case 2:
			request = new GetDeliveryCostRequest(bundle.getLong("productId"), bundle.getLong("addressId"), bundle.getLong("productSizeId"),
					bundle.getInt("quantity"));
			break;
			
		case 3:
			request = new GetExchangeRequest(bundle.getLong("productId"), bundle.getInt("points"), bundle.getInt("quantity"));
			break;
			
		case 4:
			request = new GetExchangeRequest(bundle.getLong("productId"), bundle.getInt("points"), bundle.getInt("quantity"));
			break;
			
		case 5:
			request = new GetExchangeRequest(bundle.getLong("productId"), bundle.getInt("points"), bundle.getInt("quantity"));
			break;
			
		default:
			throw new IllegalStateException("unexpected loader id: " + id);
		}
		// The Response comes back through onLoadFinished.
		return new RequestLoader(this, request);
	}

	@Override
	public void onLoaderReset(Loader<Response> loader)
	{
	}

	public void onLoadResult(Loader<Response> loader, Response result)
	{
		int id = loader.getId();
		// Destroying the loader before dispatch means each reply is handled once and not delivered
		// again; a retry has to start the loader again.
		getSupportLoaderManager().destroyLoader(loader.getId());

		switch (id)
		{
		case 1:
			handlePurchaseResponse(result);
			break;

		case 2:
			handleDeliveryResponse(result);
			break;
		
		case 3:
			pendingLoaderId = loader.getId();
			handleDiscountResponse(result);
			break;
			
		case 4:
			handlePointsResponse(result);
			break;
			
		case 5:
			handleExchangeResponse(result);
			break;
			
		default:
			throw new IllegalStateException("unexpected loader id: " + id);
		}
	}

	/**
	 * Handles the loader 5 check from onCreate. On 501 it disables exchange, with a minimum-points
	 * message, only when the balance is below minPoints. On 502 it hides the points row and sets
	 * the main frame to a fixed height. On 503 it shows the server message and disables exchange.
	 * Other codes leave the row usable.
	 */
	private void handleExchangeResponse(Response result)
	{
		switch (result.getStatus().getStatusCode())
		{
		case 501:
			Exchange exchange = ((GetExchangeResponse) result).exchange;
			if (PointsStore.getBalance(this) < exchange.minPoints){
				((TextView) pointsRow.findViewById(android.R.id.text2)).setText(getResources().getString(R.string.without_enough_points, exchange.minPoints));
				exchangeEnabled = false;
			}
			break;
		
			
		case 502:
			exchangeEnabled = false;
			pointsRow.setVisibility(View.GONE);
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.main);
			frameLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.root_layout_height);
			((TextView) pointsRow.findViewById(android.R.id.text2)).setText(result.getStatus().getDisplayMessage());
			break;
		case 503:
			((TextView) pointsRow.findViewById(android.R.id.text2)).setText(result.getStatus().getDisplayMessage());
			exchangeEnabled = false;
			break;
		}
		
	}

	/**
	 * Handles the loader 4 quote for the full balance. On 200 it fills the input with the balance
	 * and shows the quote's discount. On 501 it clamps to maxPoints when the balance is above it,
	 * and writes zero and disables apply when the balance is below minPoints. A balance between
	 * those limits changes nothing.
	 */
	private void handlePointsResponse(Response result)
	{
		switch (result.getStatus().getStatusCode())
		{
		case 200:
			Exchange exchange = ((GetExchangeResponse) result).exchange;
			pointsInput.setText(""+PointsStore.getBalance(this));
			discountText.setText(""+NumberFormat.getCurrencyInstance().format(exchange.discount));
			discountValue = exchange.discount;
			// Parsed back from the text just written, so it equals the balance.
			pointsToUse = Integer.parseInt(pointsInput.getText().toString());
			refreshTotal();
			applyButton.setEnabled(true);
			break;
		// 403 and 500 each offer a retry with their own listener, and block apply until a later
		// quote succeeds.
		case 403:
			showRetrySnackbar(new PurchaseActivity$RetryPointsForbiddenClickListener(this));
			applyButton.setEnabled(false);
			break;
		case 500:
			showRetrySnackbar(new PurchaseActivity$RetryPointsServerErrorClickListener(this));
			applyButton.setEnabled(false);
			break;
		case 501:
			exchange = ((GetExchangeResponse) result).exchange;
			
			// For example, a balance of 1500 with maxPoints 1000 puts 1000 in the input and
			// maxDiscount into discountValue.
			if (PointsStore.getBalance(this) > exchange.maxPoints){
				pointsInput.setText(""+exchange.maxPoints);
				discountText.setText(""+NumberFormat.getCurrencyInstance().format(exchange.maxDiscount));
				discountValue = exchange.maxDiscount;
				pointsToUse = Integer.parseInt(pointsInput.getText().toString());
				applyButton.setEnabled(true);
				
			}
			if (PointsStore.getBalance(this) < exchange.minPoints){
				pointsInput.setText("0");
				discountText.setText(""+NumberFormat.getCurrencyInstance().format(0));
				Toast.makeText(this, "Não tem BZ suficiente para nenhum desconto", Toast.LENGTH_LONG).show();
				discountValue = exchange.minDiscount;
				pointsToUse = Integer.parseInt(pointsInput.getText().toString());
				applyButton.setEnabled(false);
				
			}
			break;
		case 502:
			applyButton.setEnabled(false);
			break;
		default:
			showErrorSnackbar(getString(R.string.error_message, result.getStatus().getDisplayMessage()));
			break;
		}		
	}

	/**
	 * Handles quotes on loader 3 for the typed amount. On 200 it takes the quote, treating empty
	 * input as 0 points. On 501, empty input or a nonzero amount puts the server message on the
	 * field and blocks apply, while an input of exactly 0 is accepted with a zero discount shown.
	 */
	private void handleDiscountResponse(Response result)
	{
		switch (result.getStatus().getStatusCode())
		{
		case 200:
			Exchange exchange = ((GetExchangeResponse) result).exchange;
			
			discountText.setText(""+NumberFormat.getCurrencyInstance().format(exchange.discount));
			discountValue = exchange.discount;
			if (TextUtils.isEmpty(pointsInput.getText().toString())){
				pointsToUse = 0;
			}else{
			pointsToUse = Integer.parseInt(pointsInput.getText().toString());
			}
			refreshTotal();
			applyButton.setEnabled(true);
			break;
		case 403:
			showRetrySnackbar(new PurchaseActivity$RetryDiscountForbiddenClickListener(this));
			applyButton.setEnabled(false);
			break;
		case 500:
			showRetrySnackbar(new PurchaseActivity$RetryDiscountServerErrorClickListener(this));
			applyButton.setEnabled(false);
			break;
		case 501:
			exchange = ((GetExchangeResponse) result).exchange;
			if (TextUtils.isEmpty(pointsInput.getText().toString())){
			pointsInput.setError(result.getStatus().getDisplayMessage());
			discountText.setText(""+NumberFormat.getCurrencyInstance().format(0));
			applyButton.setEnabled(false);
			}
			else if (Integer.parseInt(pointsInput.getText().toString()) == 0){
				discountText.setText(""+NumberFormat.getCurrencyInstance().format(exchange.discount));
				discountValue = exchange.discount;
				pointsToUse = Integer.parseInt(pointsInput.getText().toString());
				discountText.setText(""+NumberFormat.getCurrencyInstance().format(0));
				applyButton.setEnabled(true);
				}
			else
			{pointsInput.setError(result.getStatus().getDisplayMessage());
			discountText.setText(""+NumberFormat.getCurrencyInstance().format(0));
			discountValue = 0;
			pointsToUse = 0;
			applyButton.setEnabled(false);
			}
			
			break;
		// 502 only toasts and blocks apply; 503 shows the server message as the input's error.
		case 502:
			Toast.makeText(this, "Sem desconto!", Toast.LENGTH_LONG).show();
			applyButton.setEnabled(false);
			break;
			
		case 503:
			pointsInput.setError(result.getStatus().getDisplayMessage());
			applyButton.setEnabled(false);
			break;
		default:
			showErrorSnackbar(getString(R.string.error_message, result.getStatus().getDisplayMessage()));
			break;
		}		
	}

	/**
	 * On -3 it offers a retry, and on 200 it shows success and opens the order after a delay. Any
	 * other code resets the button and shows the server message. Every branch puts submitListener
	 * back through setSubmitState.
	 */
	private void handlePurchaseResponse(Response result)
	{
		switch (result.getStatus().getStatusCode())
		{
		case -3:
			setSubmitState(false);
			showRetrySnackbar(new PurchaseActivity$RetryPurchaseClickListener(this));
			break;

		case 200:
			setSubmitState(true);
			openOrderDetail(((PurchaseResponse) result).orderId);
			break;

		default:
			setSubmitState(false);
			showErrorSnackbar(getString(R.string.error_message, result.getStatus().getDisplayMessage()));
			break;
		}
	}

	private void handleDeliveryResponse(Response result)
	{
		// The spinners are hidden for every outcome, including a retry.
		hideDeliveryLoading();

		switch (result.getStatus().getStatusCode())
		{
		// -3 keeps the previous quote and offers a retry. 200 stores the quote and refreshes
		// shipping, total and button.
		case -3:
			showRetrySnackbar(new PurchaseActivity$RetryDeliveryClickListener(this));
			break;

		case 200:
			delivery = ((GetDeliveryCostResponse) result).delivery;
			refreshAll();
			break;

		// Any other code clears both the quote and the address, so loadDeliveryCost sends nothing
		// until an address is picked again.
		default:
			delivery = null;
			selectedAddress = null;
			showAddressInfo(null);
			updateShippingInfo();
			showErrorSnackbar(result.getStatus().getDisplayMessage());
			break;
		}
	}

	private void showRetrySnackbar(View.OnClickListener listener)
	{
		// Indefinite, so it stays until the action is tapped or another snackbar replaces it.
		Snackbar.make(container, R.string.error_message_could_not_connect, Snackbar.LENGTH_INDEFINITE).setAction(R.string.retry, listener).setActionTextColor(getResources().getColor(R.color.button_red)).show();
	}

	private void showErrorSnackbar(String message)
	{
		Snackbar snackbar = Snackbar.make(container, message, Snackbar.LENGTH_INDEFINITE).setAction(R.string.dismiss, new PurchaseActivity$DismissSnackbarClickListener(this)).setActionTextColor(getResources().getColor(R.color.button_red));

		TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		if (textView != null)
		{
			// Lets long server messages wrap to at most 5 lines; the null check covers a layout
			// without that text id.
			textView.setMaxLines(5);
		}
		snackbar.show();
	}

	final void lockSubmitButton()
	{
		// Indeterminate mode with progress 50 puts the button into its running state.
		// setSubmitState later sets 100 for success or 0 for idle.
		submitButton.setIndeterminateProgressMode(true);
		submitButton.setProgress(50);
		submitButton.setOnClickListener(null);
	}

	private void setSubmitState(boolean success)
	{
		submitButton.setOnClickListener(submitListener);
		if (success)
		{
			submitButton.setProgress(100);
		}
		else {
			submitButton.setProgress(0);
		}
	}

	/**
	 * Replaces the value text with spinners in the shipping and total rows; hideDeliveryLoading
	 * does the exact reverse.
	 */
	private void showDeliveryLoading()
	{
		shippingCostRow.findViewById(android.R.id.text2).setVisibility(View.GONE);
		shippingCostRow.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
		shippingTimeRow.findViewById(android.R.id.text2).setVisibility(View.GONE);
		shippingTimeRow.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
		totalRow.findViewById(android.R.id.text2).setVisibility(View.GONE);
		totalRow.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
	}

	private void hideDeliveryLoading()
	{
		shippingCostRow.findViewById(android.R.id.text2).setVisibility(View.VISIBLE);
		shippingCostRow.findViewById(android.R.id.progress).setVisibility(View.GONE);
		shippingTimeRow.findViewById(android.R.id.text2).setVisibility(View.VISIBLE);
		shippingTimeRow.findViewById(android.R.id.progress).setVisibility(View.GONE);
		totalRow.findViewById(android.R.id.text2).setVisibility(View.VISIBLE);
		totalRow.findViewById(android.R.id.progress).setVisibility(View.GONE);
	}

	private void openOrderDetail(final long orderId)
	{
		// The runnable runs 1000 ms later on a Handler bound to the calling thread, after the
		// button has switched to success.
		new Handler().postDelayed(new PurchaseActivity$OpenOrderDetailRunnable(this, orderId), 1000);
	}

	final void loadDeliveryCost()
	{
		// Sends nothing until both a size and an address exist; for example, with a size but no
		// address the shipping rows stay "not available".
		if (selectedSize != null && selectedAddress != null)
		{
			showDeliveryLoading();

			Bundle bundle = new Bundle();
			bundle.putLong("productId", product.productId);
			bundle.putLong("addressId", selectedAddress.addressId);
			bundle.putLong("productSizeId", selectedSize.sizeId);
			bundle.putInt("quantity", quantity);

			// Carries the current quantity, so every quantity change asks for a new quote.
			getSupportLoaderManager().restartLoader(2, bundle, this);
		}
	}
	/**
	 * Shows appliedDiscount as currency in the default locale, in black, in place of the points
	 * description.
	 */
	private void showPointsTotal(){
		
		((TextView) pointsRow.findViewById(android.R.id.text2)).setText(NumberFormat.getCurrencyInstance().format(appliedDiscount));
		((TextView) pointsRow.findViewById(android.R.id.text2)).setTextColor(getResources().getColor(R.color.text_black));
		
	}
}
