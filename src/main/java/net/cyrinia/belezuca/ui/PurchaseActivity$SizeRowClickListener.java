/*
 * Forwards clicks on the size row to the purchase activity's onSizeRowClick and keeps no other
 * state.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class PurchaseActivity$SizeRowClickListener implements View.OnClickListener {

	final PurchaseActivity activity;

	PurchaseActivity$SizeRowClickListener(PurchaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.onSizeRowClick();
	}
}
