/*
 * The popup is stretched to full width, and its content is inflated once and cached. A touch
 * release or a touch outside the popup dismisses it, and show() also schedules a dismissal 3.5
 * seconds later on the content view.
 */
package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import net.cyrinia.belezuca.R;

/**
 * A full-width popup toast showing only a message. It goes away on a touch or after a few
 * seconds.
 */
public class AlertFixedToast extends FixedToast {

	private static final long DURATION_MS = 3500;

	private final String message;
	private View contentView;

	public AlertFixedToast(Context context, View anchorView, String message) {
		super(context, anchorView);
		getPopupWindow().setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.message = message;
		// createContentView reads message, so message is stored before this call.
		setupContentView();
	}

	@Override
	protected View createContentView() {
		if (contentView == null) {
			contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_alert_toast, null);
			((TextView) contentView.findViewById(R.id.messageTextView)).setText(message);
		}
		return contentView;
	}

	@Override
	protected View.OnTouchListener createTouchInterceptor() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE) {
					getPopupWindow().dismiss();
					return true;
				}
				// Down and move events pass through untouched.
				return false;
			}
		};
	}

	@Override
	public void show() {
		super.show();
		contentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A touch may already have dismissed the popup, so the delayed dismissal checks
				// first.
				if (getPopupWindow().isShowing()) {
					getPopupWindow().dismiss();
				}
			}
		}, DURATION_MS);
	}
}
