package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Minus button; quantity never goes below 1.
 */
class PurchaseActivity$3 implements View.OnClickListener
{
	final PurchaseActivity activity;

	PurchaseActivity$3(PurchaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.decreaseQuantity();
	}
}
