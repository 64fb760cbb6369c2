package net.cyrinia.belezuca.ui.scan.client;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.ui.scan.client.camera.CameraManager;

/**
 * The background thread that decodes preview frames with ZXing. Each R.id.decode message holds
 * one frame; the outcome goes back to the capture handler as R.id.decode_succeeded (the Result,
 * with the framing area as a greyscale bitmap under the "barcode_bitmap" key of the data) or
 * R.id.decode_failed. R.id.quit ends the thread.
 */
final class DecodeThread extends Thread {

	private final Handler resultHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final CountDownLatch ready = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(Handler resultHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.resultHandler = resultHandler;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
	}

	Handler getHandler() {
		try {
			ready.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == R.id.quit) {
					Looper.myLooper().quit();
				}
			}
		};
		ready.countDown();
		Looper.loop();
	}

	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No barcode in this frame.
		} finally {
			reader.reset();
		}

		if (result == null) {
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
			return;
		}
		Message message = Message.obtain(resultHandler, R.id.decode_succeeded, result);
		message.getData().putParcelable("barcode_bitmap", toBitmap(source));
		message.sendToTarget();
	}

	/**
	 * The decoded area in grey, mutable so the result points can be drawn on it.
	 */
	private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
		int width = source.getWidth();
		int height = source.getHeight();
		byte[] luminance = source.getMatrix();
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int grey = luminance[i] & 0xff;
			pixels[i] = 0xff000000 | (grey * 0x00010101);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
