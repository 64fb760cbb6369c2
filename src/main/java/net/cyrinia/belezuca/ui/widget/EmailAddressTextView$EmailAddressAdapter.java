/*
 * Suggests whole email addresses in a drop-down. The fixed domain list is the adapter's data, so
 * filtering matches typed text against domains, and each row is shown with the stored local part
 * and "@" put in front.
 */
package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class EmailAddressTextView$EmailAddressAdapter extends ArrayAdapter<String> {
	
	private static final String[] domains = {
		"bol.com.br",
		"globo.com",
		"gmail.com",
		"hotmail.com",
		"hotmail.com.br",
		"ig.com.br",
		"live.com",
		"msn.com",
		"oi.com.br",
		"outlook.com",
		"terra.com.br",
		"uol.com.br",
		"yahoo.com",
		"yahoo.com.br"
	};
	
	private String localPart;
	
	public EmailAddressTextView$EmailAddressAdapter(Context context) {
		super(context, android.R.layout.simple_dropdown_item_1line, domains);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		// Only the displayed text gets the prefix, so the adapter's items stay bare domains and
		// filtering keeps matching against domains.
		view.setText(localPart + "@" + view.getText());
		return view;
	}
	
	void setLocalPart(String localPart) {
		this.localPart = localPart;
	}

}
