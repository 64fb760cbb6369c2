package net.cyrinia.belezuca.ui.scan.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.ui.scan.client.camera.CameraManager;

/**
 * Runs the scan loop on the main thread for CaptureActivity: it starts the preview, asks for
 * frames and autofocus, passes frames to the decode thread and reports a decode to the activity.
 * It also handles restart_preview (scan again) and return_scan_result (finish with the result
 * intent).
 */
public final class CaptureActivityHandler extends Handler {

	private enum State {
		PREVIEW,
		SUCCESS,
		DONE
	}

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(this, decodeFormats, characterSet);
		decodeThread.start();
		state = State.SUCCESS;

		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.auto_focus) {
			// Focus keeps being asked for while scanning.
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
		} else if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			Bitmap barcode = message.getData().getParcelable("barcode_bitmap");
			activity.onBarcodeDecoded((Result) message.obj, barcode);
		} else if (message.what == R.id.decode_failed) {
			// Try the next frame.
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		} else if (message.what == R.id.return_scan_result) {
			activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
			activity.finish();
		}
	}

	/**
	 * Stops the preview and the decode thread; no message is handled afterwards.
	 */
	public void quit() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.auto_focus);
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.restart_preview);
		removeMessages(R.id.return_scan_result);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			activity.refreshViewfinder();
		}
	}
}
