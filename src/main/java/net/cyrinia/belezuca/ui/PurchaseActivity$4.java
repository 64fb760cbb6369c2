package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Plus button; quantity stays at or below stock of the size.
 */
class PurchaseActivity$4 implements View.OnClickListener
{
	final PurchaseActivity activity;

	PurchaseActivity$4(PurchaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.increaseQuantity();
	}
}
