package net.cyrinia.belezuca.ui.scan.client.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera for the scanner: opens it on a surface, runs the preview, hands single
 * preview frames and autofocus completions to a handler, switches the torch, and defines the
 * framing rectangle where barcodes are looked for.
 */
public final class CameraManager {

	private static CameraManager instance;

	private final Context context;
	private Camera camera;
	private Point previewSize;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return instance;
	}

	public synchronized void openCamera(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera");
			}
			configure();
		}
		camera.setPreviewDisplay(holder);
	}

	/**
	 * Picks the supported preview size nearest to the screen's size in landscape.
	 */
	private void configure() {
		Camera.Parameters parameters = camera.getParameters();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenW = Math.max(metrics.widthPixels, metrics.heightPixels);
		int screenH = Math.min(metrics.widthPixels, metrics.heightPixels);
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		Camera.Size best = null;
		long bestDiff = Long.MAX_VALUE;
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				long diff = Math.abs(size.width - screenW) + Math.abs(size.height - screenH);
				if (diff < bestDiff) {
					bestDiff = diff;
					best = size;
				}
			}
		}
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
			camera.setParameters(parameters);
			previewSize = new Point(best.width, best.height);
		} else {
			Camera.Size current = parameters.getPreviewSize();
			previewSize = current == null ? new Point(screenW, screenH) : new Point(current.width, current.height);
		}
		framingRect = null;
		framingRectInPreview = null;
	}

	public synchronized void closeCamera() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Switches the torch on or off where the camera has one.
	 */
	public synchronized void setFlashEnabled(boolean enabled) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		String mode = enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		if (modes != null && modes.contains(mode)) {
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	/**
	 * The next preview frame goes to the handler as message what, with the frame's width and
	 * height as arg1 and arg2 and its YUV bytes as obj.
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int what) {
		if (camera == null || !previewing) {
			return;
		}
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				handler.obtainMessage(what, previewSize.x, previewSize.y, data).sendToTarget();
			}
		});
	}

	/**
	 * Focuses once; when done the handler gets message what, so it can ask again later.
	 */
	public synchronized void requestAutoFocus(final Handler handler, final int what) {
		if (camera == null || !previewing) {
			return;
		}
		try {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					handler.sendEmptyMessageDelayed(what, 1500L);
				}
			});
		} catch (RuntimeException e) {
			// A camera without autofocus: the fixed focus stays.
		}
	}

	/**
	 * The square on screen, centred, where the viewfinder shows barcodes should be placed.
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
			int left = (metrics.widthPixels - side) / 2;
			int top = (metrics.heightPixels - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * The framing square in preview frame coordinates: centred, three quarters of the frame's
	 * shorter side.
	 */
	public synchronized Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			Point preview = previewSize == null ? new Point(metrics.widthPixels, metrics.heightPixels) : previewSize;
			int side = Math.min(preview.x, preview.y) * 3 / 4;
			int left = (preview.x - side) / 2;
			int top = (preview.y - side) / 2;
			framingRectInPreview = new Rect(left, top, left + side, top + side);
		}
		return framingRectInPreview;
	}

	/**
	 * The luminance of the framing rectangle of a preview frame, for the decoder.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = new Rect(getFramingRectInPreview());
		rect.intersect(0, 0, width, height);
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}
}
