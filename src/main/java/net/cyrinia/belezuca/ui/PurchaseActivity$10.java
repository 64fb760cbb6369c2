package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Cancel button of the points picker; closes it without applying.
 */
class PurchaseActivity$10 implements View.OnClickListener
{
	final PurchaseActivity activity;

	PurchaseActivity$10(PurchaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.togglePointsPicker();
	}
}
