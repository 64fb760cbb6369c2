/*
 * Runs a full-screen camera barcode scanner: once the preview surface exists, initCamera opens the
 * camera through CameraManager and creates a CaptureActivityHandler, which reports decodes back
 * through onBarcodeDecoded. A decode beeps, vibrates, draws the result points onto the captured
 * bitmap, shows it in the viewfinder and, for intent-started scans, posts a result intent to the
 * handler. The camera and handler live between onResume and onPause, while the surface callbacks
 * track hasSurface so the camera opens only once a surface is ready. Intent extras supply an
 * optional product panel from an Interactivity, the decode formats, the character set, and whether
 * the autofocus and flash controls appear.
 */
package net.cyrinia.belezuca.ui.scan.client;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.FacebookSdk;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.io.IOException;
import java.util.Vector;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Interactivity;
import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.ui.BaseActivity;
import net.cyrinia.belezuca.ui.scan.client.camera.CameraManager;
import net.cyrinia.belezuca.ui.utils.ActionBarUtils;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.utils.MultimediaUtils;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = CaptureActivity.class.getSimpleName();
    /**
     * Created in initCamera and quit and nulled in onPause, so it is null whenever the camera is
     * closed and callers must check it.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinder;
    /**
     * The latest decode; while set, Back restarts the preview instead of leaving for the NONE and
     * ZXING_LINK sources.
     */
    private Result lastResult;
    /**
     * True from surfaceCreated until surfaceDestroyed; onResume uses it to choose between opening
     * the camera at once and waiting for the callback.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private CaptureSource source;
    private boolean playBeep;
    private View productImageContainer;
    private TextView productNameView;
    private TextView productDescriptionView;

    private Interactivity interactivity;

    private long storeId;
    private long storeGroupId;
    private String storeName;
    private String storeGroupName;

    /**
     * Set once the product image request is issued, so focus changes after that don't reload it.
     */
    private boolean imageLoaded;

    private LinearLayout rootLayout;
    private boolean barcodeWasScanned;
    private LinearLayout productLayout;
    private int pendingCount = 0;

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // The screen stays on and the status bar hidden for the whole scan.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.capture);

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);

        // CameraManager must be initialised here, before onResume and initCamera call
        // CameraManager.get().
        CameraManager.init(this);
        viewfinder = (ViewfinderView) findViewById(R.id.viewfinder_view);
        productLayout = (LinearLayout) findViewById(R.id.product_layout);

        // No surface exists yet; the camera opens from surfaceCreated or from the next onResume.
        handler = null;
        lastResult = null;
        hasSurface = false;

        if (savedInstanceState != null) {
            barcodeWasScanned = savedInstanceState.getBoolean("barcodeWasScanned");
        }

        final Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; only the interactivity may be absent, and then
        // the product panel is hidden.
        interactivity = extras.getParcelable("interactivity");
        storeId = extras.getLong("storeId");
        storeGroupId = extras.getLong("storeGroupId");
        storeName = extras.getString("storeName");
        storeGroupName = extras.getString("storeGroupName");

        if (interactivity == null) {
            // INVISIBLE keeps the panel's space for now; onWindowFocusChanged later collapses it
            // to GONE.
            productLayout.setVisibility(View.INVISIBLE);
        } else {
            productNameView = (TextView) findViewById(R.id.product_name);
            productNameView.setText(interactivity.scanProductName);

            productDescriptionView = (TextView) findViewById(R.id.product_description);
            productDescriptionView.setText(interactivity.scanProductDescription);

            productImageContainer = findViewById(R.id.product_view_container);
            // An interactivity that was already used disables the product image container and
            // shows a long snackbar, while scanning still goes ahead.
            if (interactivity.alreadyUsed) {
                productImageContainer.setEnabled(false);

                final String msg = getString(R.string.error_interactivity_already_used);
                Snackbar.make(rootLayout, msg, Snackbar.LENGTH_LONG).show();
            }

            // set up the action bar with the scan title
            final String title = getString(R.string.action_bar_title_scan);
            ActionBarUtils.setUp(this, getToolbar(), title);

            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
        }

        String scanFormatsIntent = getIntent().getStringExtra("SCAN_FORMATS");

        BelezucaApp app = (BelezucaApp) getApplicationContext();

        // The no-autofocus button appears only on devices without autofocus when the request is
        // not for QR codes alone; a SCAN_FORMATS value of "QR_CODE" keeps it hidden even then.
        if (!app.hasFeature("FEATURE_CAMERA_AUTOFOCUS") && !BarcodeFormat.QR_CODE.name().equals(scanFormatsIntent)) {
            findViewById(R.id.bt_capture_no_autofocus).setVisibility(View.VISIBLE);
        }

        if (app.hasFeature("FEATURE_CAMERA_FLASH")) {
            findViewById(R.id.toggle_button).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean isVisible) {
        super.onWindowFocusChanged(isVisible);

        if (isVisible) {
            // The image waits for the first focus because the container's width is measured only
            // after layout; its height becomes half that width, so a 720-pixel-wide container gets
            // 360 pixels.
            if (!imageLoaded) {
                if (interactivity == null) {
                    productLayout.setVisibility(View.GONE);
                } else {
                    String url = interactivity.scanProductImageUrl;

                    ProgressBar progressBar = (ProgressBar) findViewById(android.R.id.progress);
                    ImageView imageView = (ImageView) findViewById(R.id.product_view);

                    ViewGroup.LayoutParams params = productImageContainer.getLayoutParams();
                    params.height = productImageContainer.getMeasuredWidth() / 2;
                    productImageContainer.requestLayout();

                    new ImageLoaderWrapper().setProgressBar(progressBar).displayImage(url, imageView);

                    imageLoaded = true;
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("barcodeWasScanned", barcodeWasScanned);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // A surface that survived the pause lets the camera open now; otherwise this activity
        // registers as the holder callback and surfaceCreated opens it. The push-buffers type is
        // needed for camera preview on older platforms.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        Intent intent = getIntent();

        // check for caller-supplied intent keys
        if (intent != null) {
            // With an intent present, the scan counts as intent-started, and its extras supply the
            // decode formats and character set handed to the handler.
            source = CaptureSource.NATIVE_APP_INTENT;
            decodeFormats = DecodeFormatManager.parseDecodeFormats(intent);
            characterSet = intent.getStringExtra("CHARACTER_SET");
        } else {
            source = CaptureSource.NONE;
            decodeFormats = null;
            characterSet = null;
        }

        // The beep is on only when the sound preference is set and the ringer is in normal mode;
        // silent or vibrate mode turns it off.
        playBeep = UserPreferences.isSoundEnabled(this);
        if (playBeep) {
            AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                playBeep = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is stopped before the camera closes and nulled so the next initCamera
        // creates a fresh one.
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        CameraManager.get().closeCamera();
    }

    @Override
    public void finish() {
        super.finish();
        // The flash is switched off on leaving so the light doesn't stay on after the scanner
        // closes.
        CameraManager.get().setFlashEnabled(false);
    }

    public void onNoAutofocusClicked(View view) {
        final Bundle extras = getIntent().getExtras();

        Intent searchIntent = new Intent(Intent.ACTION_SEARCH);
        searchIntent.setPackage(getPackageName());
        searchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        finish();
    }

    public void onFlashButtonClick(View button) {
        ToggleButton toggle = (ToggleButton) button;
        // The flash follows the toggle's checked state.
        CameraManager.get().setFlashEnabled(toggle.isChecked());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Intent-started scans return RESULT_CANCELED on Back; for NONE and ZXING_LINK with a
            // result shown, Back sends restart_preview to the handler and is consumed, and any
            // other case falls through to the default.
            if (source == CaptureSource.NATIVE_APP_INTENT) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
            if ((source == CaptureSource.NONE || source == CaptureSource.ZXING_LINK)
                    && lastResult != null) {
                if (handler != null) {
                    handler.sendEmptyMessage(R.id.restart_preview);
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Handle these events so they don't launch the Camera app
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag makes the camera open only once per surface, even when onResume has already
        // opened it.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With no surface, the next onResume waits for a new surfaceCreated before opening the
        // camera.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * A valid barcode has been found, so give an indication of success and show the results.
     *
     * @param rawResult The contents of the barcode.
     * @param barcode   A greyscale bitmap of the camera data which was decoded.
     */
    public void onBarcodeDecoded(Result rawResult, Bitmap barcode) {
        lastResult = rawResult;

        // A null bitmap records the result but gives no feedback and no result handoff.
        if (barcode != null) {
            final int soundId = MultimediaUtils.BEEP_SOUND_ID;
            // The beep plays at a quarter of full volume, and the vibration lasts 200 ms.
            final float soundVolume = 0.25f;
            final long vibrationDuration = 200L;

            if (playBeep) {
                MultimediaUtils.playSound(this, soundId, soundVolume);
            }
            MultimediaUtils.vibrate(this, vibrationDuration);

            drawResultPoints(barcode, rawResult);
            handleScanResult(rawResult, barcode);
        }
    }

    private void drawResultPoints(Bitmap barcode, Result rawResult) {
        // Draw bounding box for the result (if available).
        ResultPoint[] points = rawResult.getResultPoints();
        if (points != null && points.length > 0) {
            // Drawing goes straight onto the decoded bitmap, so the viewfinder later shows the
            // marked image.
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();

            // Outline bitmap
            paint.setColor(getResources().getColor(R.color.result_image_border));
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Paint.Style.STROKE);
            // The outline is inset by 2 pixels; a 640x480 bitmap gets the rectangle (2, 2, 638,
            // 478).
            Rect border = new Rect(2, 2, barcode.getWidth() - 2, barcode.getHeight() - 2);
            canvas.drawRect(border, paint);

            paint.setColor(getResources().getColor(R.color.result_points));
            // Two points are joined with one 4-pixel line.
            if (points.length == 2) {
                paint.setStrokeWidth(4.0f);
                drawResultLine(canvas, paint, points[0], points[1]);
            } else if (points.length == 4 && (rawResult.getBarcodeFormat().equals(BarcodeFormat.UPC_A)
                    || rawResult.getBarcodeFormat().equals(BarcodeFormat.EAN_13))) {
                // Hacky special case -- draw two lines, for the barcode and metadata
                drawResultLine(canvas, paint, points[0], points[1]);
                drawResultLine(canvas, paint, points[2], points[3]);
            } else {
                // Any other set of points is drawn as separate 10-pixel dots.
                paint.setStrokeWidth(10.0f);
                for (ResultPoint point : points) {
                    canvas.drawPoint(point.getX(), point.getY(), paint);
                }
            }
        }
    }

    // Shows the result bitmap and hands the scan result back to the caller.
    private void handleScanResult(Result rawResult, Bitmap barcode) {
        viewfinder.drawResultBitmap(barcode);
        // Only intent-started scans hand a result back: the intent carries the decoded text, the
        // format name and a BARCODE_WAS_SCANNED flag, and reaches the handler as
        // return_scan_result 1500 ms later, leaving the marked bitmap on screen meanwhile.
        if (source == CaptureSource.NATIVE_APP_INTENT) {
            Intent intent = new Intent(getIntent().getAction());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            intent.putExtra("SCAN_RESULT", rawResult.toString());
            intent.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
            intent.putExtra("BARCODE_WAS_SCANNED", true);

            Message message = Message.obtain(handler, R.id.return_scan_result);
            message.obj = intent;
            handler.sendMessageDelayed(message, 1500L);

            return;
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // An IOException and any RuntimeException both show the error dialog and return before a
        // handler exists, so no decoding starts.
        try {
            CameraManager.get().openCamera(surfaceHolder);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            showCameraErrorDialog();
            return;
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializating camera", e);
            showCameraErrorDialog();
            return;
        }
        // At most one handler exists per resume cycle, since onPause nulls it.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    private void showCameraErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String title = getString(R.string.app_name);
        builder.setTitle(title);

        final String message = getString(R.string.camera_initialization_error_msg);
        builder.setMessage(message);

        // The dialog shows only the app name and an error message, with no buttons.
        builder.show();
    }

    public void refreshViewfinder() {
        viewfinder.drawViewfinder();
    }

    private static void drawResultLine(Canvas canvas, Paint paint, ResultPoint start, ResultPoint end) {
        canvas.drawLine(start.getX(), start.getY(), end.getX(), end.getY(), paint);
    }
}
