/*
 * Builds alert dialogs whose title, icon and message are shown in inflated layout views that this
 * builder keeps references to. The constructor inflates the layouts once and caches the title
 * TextView, icon ImageView and message TextView. Each overridden setter then writes straight into
 * the matching cached view instead of the base builder's own title, icon or message, and returns
 * this so calls can be chained.
 */
package com.WelvoVik.HoloEverywhere;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class HoloAlertDialogBuilder extends AlertDialog.Builder {

	/**
	 * The context given to the constructor, used to inflate the layouts.
	 */
	private final Context mContext;

	private ImageView mIcon;

	private TextView mMessage;

	private TextView mTitle;

	public HoloAlertDialogBuilder(Context context) {
		super(context);
		mContext = context;
		final boolean titleBug=Boolean.valueOf(true);
		// When true, the title and icon go in through setCustomTitle and the message in through
		// setView as two separate views. Otherwise one combined layout holding all three is set as
		// the content view.
		if (titleBug) {
			final View title = View.inflate(mContext, R.layout.alert_dialog_title, null);
			mTitle = (TextView) title.findViewById(R.id.alertTitle);
			mIcon = (ImageView) title.findViewById(R.id.icon);
			setCustomTitle(title);
			final View message = View.inflate(mContext, R.layout.alert_dialog_message, null);
			mMessage = (TextView) message.findViewById(R.id.message);
			setView(message);
		} else {
			final View holo = View.inflate(mContext, R.layout.alert_dialog_holo, null);
			mTitle = (TextView) holo.findViewById(R.id.alertTitle);
			mIcon = (ImageView) holo.findViewById(R.id.icon);
			mMessage = (TextView) holo.findViewById(R.id.message);
			setView(holo);
		}
	}

	/**
	 * Calls no base setIcon. Returning this typed as HoloAlertDialogBuilder keeps chained calls on
	 * this subclass.
	 */
	@Override
	public HoloAlertDialogBuilder setIcon(int iconId) {
		mIcon.setImageResource(iconId);
		return this;
	}

	@Override
	public HoloAlertDialogBuilder setIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		return this;
	}

	/**
	 * Only the cached message view changes. The base builder's message stays unset, so it adds no
	 * message area of its own.
	 */
	@Override
	public HoloAlertDialogBuilder setMessage(int messageId) {
		mMessage.setText(messageId);
		return this;
	}

	@Override
	public HoloAlertDialogBuilder setMessage(CharSequence message) {
		mMessage.setText(message);
		return this;
	}

	/**
	 * Writes into whichever title view the constructor found, in either the custom title or the
	 * combined layout.
	 */
	@Override
	public HoloAlertDialogBuilder setTitle(int titleId) {
		mTitle.setText(titleId);

		return this;
	}

	@Override
	public HoloAlertDialogBuilder setTitle(CharSequence title) {
		mTitle.setText(title);
		return this;
	}

}
