/*
 * Shows a subclass-built view in a popup window near the bottom of the screen, fading in and out
 * and accepting touches, including touches outside it. Subclasses provide the content through
 * createContentView and can provide a touch interceptor. setupContentView has to run before show
 * so the popup has content.
 */
package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import net.cyrinia.belezuca.R;

public abstract class FixedToast {
	
	private Context context;
	private View contentView;
	private PopupWindow popupWindow;

	public FixedToast(Context context, View contentView) {
		this.context = context;
		this.contentView = contentView;
		popupWindow = new PopupWindow(this.context);
		// Runs in the constructor, so an override executes before the subclass's own fields are
		// initialized.
		View.OnTouchListener touchInterceptor = createTouchInterceptor();
		if (touchInterceptor != null) {
			popupWindow.setTouchInterceptor(touchInterceptor);
		}
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.FadeAnimation);
		// An empty BitmapDrawable gives the popup a background, which PopupWindow relies on to
		// handle outside touches.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	protected void setupContentView() {
		popupWindow.setContentView(createContentView());
	}

	protected abstract View createContentView();
	
	protected View.OnTouchListener createTouchInterceptor() {
		return null;
	}

	public Context getContext() {
		return context;
	}
	
	protected PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void show() {
		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
		// 50dp above the bottom edge, in pixels: 100 at density 2. contentView serves only as the
		// anchor that supplies the window.
		int yOffset = (int) Math.rint(metrics.density * 50.0f);
		popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, yOffset);
	}
}
