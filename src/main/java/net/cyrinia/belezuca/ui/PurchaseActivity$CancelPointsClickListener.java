/*
 * Closes the points picker through togglePointsPicker without touching applied points or discount,
 * so earlier choices stay in force.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class PurchaseActivity$CancelPointsClickListener implements View.OnClickListener
{
	final PurchaseActivity activity;

	PurchaseActivity$CancelPointsClickListener(PurchaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.togglePointsPicker();
	}
}
