/*
 * View that draws a Movie frame chosen from system uptime, with a helper thread type that can
 * request redraws at a fixed interval. A software layer is set on API 11 and above, and detaching
 * from the window stops the helper thread if one is set.
 */
package net.cyrinia.belezuca.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {
	private Movie movie;
	private AnimThread animThread;

	@SuppressLint("NewApi")
	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setWillNotDraw(false);

		if(Build.VERSION.SDK_INT >= 11) {
			// Movie drawing needs a software canvas, so the view gets a software layer.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if(animThread != null) {
			animThread.stopAnimation();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(movie != null) {
			// Frame time loops over the movie's length, and max with 1 avoids a modulo by zero for
			// a zero-length movie; e.g. uptime 12345 with duration 1000 gives frame time 345.
			int relTime = (int) (SystemClock.uptimeMillis() % Math.max(movie.duration(), 1));
			movie.setTime(relTime);
			movie.draw(canvas, 0, 0);
		}
	}

	static class AnimThread extends Thread {
		GifView view;
		private volatile boolean running;
		
		public void stopAnimation() {
			running = false;
		}

		@Override
		public void run() {
			// Until stopAnimation clears running, posts an invalidate to the UI thread about every
			// 34 ms, which is roughly 30 redraws per second.
			while(running) {
				view.post(new Runnable() {

					@Override
					public void run() {
						view.invalidate();
					}
					
				});

				try {
					sleep(34);
				} catch(InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
			}
		}
		
	}

}
