/*
 * Passes each tap on the minus button on to decreaseQuantity in the purchase activity.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Minus button; quantity never goes below 1.
 */
class PurchaseActivity$DecreaseQuantityClickListener implements View.OnClickListener
{
	final PurchaseActivity activity;

	PurchaseActivity$DecreaseQuantityClickListener(PurchaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.decreaseQuantity();
	}
}
