package net.cyrinia.belezuca.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import net.cyrinia.belezuca.R;

/**
 * A full-width popup toast. Tapping its retry button runs the listener and dismisses it, and a
 * touch outside the popup also dismisses it.
 */
public class RetryFixedToast extends FixedToast {

    private View contentView;
    final OnRetryListener retryListener;
    private final String message;

    public RetryFixedToast(final Context context,
										View anchorView,
										final OnRetryListener retryListener, String message) {
        super(context, anchorView);
		// The width is forced to match the parent, so the toast always spans the width of the
		// anchor window.
		this.getPopupWindow().setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.retryListener = retryListener;
        this.message = message;
        // This runs after message is assigned. createContentView caches the first view it
        // inflates, so a call before this point would keep the default text.
        setupContentView();
    }

	@Override
    protected View createContentView() {
        // The view is inflated once and reused, so the text is fixed at first creation. A null
        // message shows the no-network string.
        if (contentView == null) {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_retry_toast, null);
            TextView messageTextView = (TextView) contentView.findViewById(R.id.messageTextView);
            if (message != null) {
               messageTextView.setText(message);
			} else {
			   messageTextView.setText(getContext().getString(R.string.msg_no_network));
			}
        }
        return contentView;
    }

    @Override
    protected View.OnTouchListener createTouchInterceptor() {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return handleTouch(event, retryListener);
            }

        };
    }

    /**
     * Handles the passed motion event for the retry toast
     *
     * @param event            MotionEvent
     * @param retryListener    RetryListener
     * @return true, if the event was consumed and the toast dismissed. otherwise, false.
     */
    protected boolean handleTouch(MotionEvent event, final OnRetryListener retryListener) {
        // The event is consumed only by an up over the retry button with a listener set, or by a
        // touch outside. Every other action returns false.
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // An up away from the button, or with no listener, is not consumed, and the toast
                // stays up.
                if (retryListener == null || !isInsideButton(event.getX(), event.getY())) {
                    result = false;
                    break;
                }
                // This falls through into ACTION_OUTSIDE, so a retry also dismisses the toast.
                retryListener.onRetry();
            case MotionEvent.ACTION_OUTSIDE:
                getPopupWindow().dismiss();
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * @param x window x coordinate of the touch
     * @param y window y coordinate of the touch
     * @return true, if x/y is inside the retry button. otherwise, false
     */
    private boolean isInsideButton(final float x, final float y) {
        // This needs contentView, which exists only after createContentView has run. The bounds
        // are strict, so a touch exactly on an edge counts as outside.
        View retryButton = contentView.findViewById(R.id.retryButton);
        int[] location = new int[2];
        retryButton.getLocationInWindow(location);
        int buttonX = location[0];
        int buttonY = location[1];
        boolean xInside = x > buttonX && x < (buttonX + retryButton.getWidth());
        boolean yInside = y > buttonY && y < (buttonY + retryButton.getHeight());
        return (xInside && yInside);
    }

    /**
     * Shows a retry toast over the window of the passed Activity.
     *
     * @param activity      {@link android.app.Activity}
     * @param retryListener RetryListener
     */
    public static RetryFixedToast show(final Activity activity, final OnRetryListener retryListener) {
		return showWithMessage(activity, retryListener, null);
    }

	public static RetryFixedToast showWithMessage(final Activity activity, final OnRetryListener retryListener, String message) {
        // The decor view anchors the toast to the activity's whole window.
        View anchorView = activity.getWindow().getDecorView();
		RetryFixedToast retryToast = new RetryFixedToast(activity, anchorView, retryListener, message);
        retryToast.show();
		return retryToast;
    }

	public static interface OnRetryListener {
        public void onRetry();
    }

}
