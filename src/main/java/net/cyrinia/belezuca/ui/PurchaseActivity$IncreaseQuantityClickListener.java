/*
 * Forwards taps on the quantity increase control to the purchase activity's increaseQuantity,
 * which does the actual change.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class PurchaseActivity$IncreaseQuantityClickListener implements View.OnClickListener
{
	final PurchaseActivity activity;

	PurchaseActivity$IncreaseQuantityClickListener(PurchaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.increaseQuantity();
	}
}
