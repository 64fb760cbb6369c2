/*
 * Captures a receipt as one or more camera shots, joins them into a CompositeBitmap and hands the
 * saved image to a confirmation screen. Slow work runs on a HandlerThread through CaptureHandler:
 * opening the camera, appending each shot, rendering the preview strip and saving the file. UI
 * changes are posted back with runOnUiThread. A shutter tap flows through autofocus, picture,
 * worker processing and preview refresh, which then re-enables undo and done. The handler's
 * activity reference is read and cleared under the handler's lock, so work finishing after
 * onDestroy recycles its bitmap or is dropped.
 */
package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import java.io.File;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.graphics.CompositeBitmap;
import net.cyrinia.belezuca.ui.widget.CircularAnimatedDrawable;
import net.cyrinia.belezuca.ui.widget.MainCameraPreviewer;
import net.cyrinia.belezuca.utils.LoggingHelper;
import net.cyrinia.belezuca.utils.MultimediaUtils;
import net.cyrinia.belezuca.utils.ReceiptUtils;

/**
 * Receives the camera's autofocus callback and, through takePicture, its JPEG callback directly.
 */
public class CaptureReceiptActivity extends BuyAndWinActivity implements Camera.AutoFocusCallback, Camera.PictureCallback {

    private MainCameraPreviewer previewer;
    private View flashView;
    /**
     * Thumbnail strip of the composite so far; CaptureHandler reads its width and height to shape
     * the rendered preview.
     */
    ImageView previewImage;
    private View shutterBar;
    private View doneButton;
    private ImageView shutterButton;
    private ProgressBar progressBar;
    private View undoButton;
    private ToolTipRelativeLayout toolTipLayout;

    private HandlerThread captureThread;
    private CaptureHandler captureHandler;

    private CircularAnimatedDrawable progressDrawable;

    private Camera camera;
    /**
     * Holds every shot taken so far. The worker creates it on the first picture and assigns it
     * back under the handler's lock; it is null until then.
     */
    CompositeBitmap compositeBitmap;
    /**
     * Set by a shutter tap so that only a shutter-started autofocus leads to a picture; a tap on
     * the preview just refocuses.
     */
    private boolean focusRequested;
    /**
     * True from takePicture until the new strip is shown, keeping done and undo disabled
     * meanwhile.
     */
    private boolean capturing;
    /**
     * Tracks onResume and onPause so a camera that finishes opening late on the worker is released
     * instead of attached.
     */
    private boolean resumed;

    public static Intent createIntent(Context packageContext, BuyAndWinActivity$Input input) {
        Intent intent = new Intent(packageContext, CaptureReceiptActivity.class);
        intent.putExtra("input", input);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.capture_receipt);

        previewer = (MainCameraPreviewer) findViewById(R.id.previewer);
        flashView = findViewById(R.id.flash);
        previewImage = (ImageView) findViewById(R.id.captured_image);
        shutterBar = findViewById(R.id.shutter_bar);
        doneButton = findViewById(R.id.done_button);
        doneButton.setEnabled(false);
        shutterButton = (ImageView) findViewById(R.id.shutter_button);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        undoButton = findViewById(R.id.undo_button);
    	undoButton.setEnabled(false);
        toolTipLayout = (ToolTipRelativeLayout) findViewById(R.id.relativeLayout);

        // The captured-image strip takes 20% of the screen height; a 1920 px screen gives 384 px.
        int imageSize = (int) Math.floor(getResources().getDisplayMetrics().heightPixels * 0.2f);
        previewImage.getLayoutParams().height = imageSize;

        // The worker thread lives from onCreate to onDestroy. The camera is opened on it, so its
        // looper also receives the camera callbacks.
        captureThread = new HandlerThread("captureHandlerThread");
        captureThread.start();
        captureHandler = new CaptureHandler(captureThread.getLooper(), this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores button positions and visibility changed by animateOut, for example when
        // returning from the confirmation screen.
        resetControls();
    }

    @Override
    protected boolean shouldShowHelp() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isFooterVisible() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the open request so the worker's UI callback sees the activity as resumed.
        resumed = true;
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before releasing, so a camera still being opened is released by the UI callback
        // instead of attached.
        resumed = false;
        stopPreview();
    }

    @Override
    protected void onDestroy() {
    	// Stops the worker's looper, then clears the handler's activity reference so work already
    	// running drops or recycles its results.
    	captureThread.quit();
        captureHandler.detach();
        super.onDestroy();
    }
    
    public void startPreview() {
        // Drops any held camera before asking the worker, with message 0 (MSG_OPEN_CAMERA), to
        // open a fresh one.
        releaseCamera();
        captureHandler.sendEmptyMessage(0);
    }

    public void stopPreview() {
        releaseCamera();
    }

    /**
     * Does nothing when no camera is held. Otherwise it stops the preview, releases the camera and
     * detaches it from the previewer.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            previewer.setCamera(null);
        }
    }

    private void setCamera(Camera camera) {
        this.camera = camera;
        // Rotates the preview by 90 degrees for portrait display.
        this.camera.setDisplayOrientation(90);

        Camera.Parameters params = this.camera.getParameters();
        // Picks the smallest supported size of at least 900,000 pixels. If none reaches that, the
        // current picture size is kept.
        Camera.Size current = params.getPictureSize();
        int bestPixels = Integer.MAX_VALUE, bestWidth = current.width, bestHeight = current.height;
        // For supported sizes 640x480 (307,200), 1280x720 (921,600) and 1600x1200 (1,920,000),
        // only the last two qualify, and 1280x720 wins as the smaller.
        for (Camera.Size size : params.getSupportedPictureSizes()) {
            int pixels = size.width * size.height;
            if (pixels < bestPixels && pixels >= 900000) { // 1200x750
                bestWidth = size.width;
                bestHeight = size.height;
                bestPixels = pixels;
            }
        }
        params.setPictureSize(bestWidth, bestHeight);
        this.camera.setParameters(params);
        previewer.setCamera(camera);
    }

    private void startAutoFocus() {
    	// user requested a picture capture
    	if (camera != null) {
    		focusRequested = true;
            autoFocus();
    	}
    }
    
    /**
     * Starts autofocus with this activity as the callback; unless focusRequested is set, the
     * callback ends there.
     */
    private void autoFocus() {
    	if (camera != null) {
			// request a new auto focus event
        	camera.autoFocus(this);
    	}
    }

    final void takePicture() {
        if (camera != null) {
            // Marks a capture in progress before the button update, so done and undo turn off
            // until the shot is shown. Only the JPEG callback is supplied to takePicture.
            capturing = true;
            camera.takePicture(null, null, null, this);
            updateButtonsEnabled();
        }
    }

    private void requestSaveReceipt() {
        Message.obtain(captureHandler, CaptureHandler.MSG_SAVE_RECEIPT).sendToTarget();
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Only a shutter-started focus takes a picture, whether or not focus succeeded. The flag
        // is reset first so a later preview tap does not take another.
        if (focusRequested) {
            focusRequested = false;

            // takePicture and its button updates are run on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    takePicture();
                }

            });
        }
    }

    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
                MultimediaUtils.playSound(CaptureReceiptActivity.this, MultimediaUtils.soundIdFourth, 1f);
            	showFlash();
                showProgress();
        	}
        });
        // The camera preview stops after a picture is taken, so it is restarted before the image
        // is processed.
        previewer.restartPreview();

        // send message to capture handler thread to process image
        Message.obtain(captureHandler, CaptureHandler.MSG_PROCESS_PICTURE, data).sendToTarget();
    }

    /**
     * Runs on the UI thread after the worker renders the strip. It ends the capture state, and
     * done and undo are re-enabled when the composite holds at least one shot.
     */
    private void showCapturedBitmap(Bitmap previewBitmap) {
        capturing = false;
        BitmapDrawable drawable = new BitmapDrawable(getResources(), previewBitmap);
        // Alpha 192 of 255 draws the strip about 75% opaque.
        drawable.setAlpha(192);
        previewImage.setImageDrawable(drawable);

        hideProgress();
        updateButtonsEnabled();
        // Tips appear whenever the composite holds exactly one shot: after the first picture, and
        // also after undoing back to one.
        if (compositeBitmap.getBitmapCount() == 1) {
            showImageTip();
            showDoneTip();
            showUndoTip();
        }
    }

    private void openConfirmReceipt(Uri receipt) {
        // The confirmation result returns to onActivityResult, where RESULT_OK finishes this
        // screen too.
        startActivityForResult(ConfirmReceiptActivity.createIntent(this, getBuyAndWinInput(), receipt), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResultCode(resultCode);

        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    public void onPreviewerClick(View v) {
        clearToolTips();
        autoFocus();
    }

    public void onUndoButtonClick(View v) {
        clearToolTips();
        // The last shot is removed here on the UI thread; requestUndo then only asks the worker to
        // redraw the strip from what remains.
        compositeBitmap.undoLastBitmap();
        requestUndo();
        updateButtonsEnabled();
    }

    public void onShutterButtonClick(View v) {
        clearToolTips();
        // A shutter tap reaches the picture through autofocus; see onAutoFocus.
        startAutoFocus();
    }

    public void onDoneButtonClick(View v) {
        clearToolTips();
        requestSaveReceipt();
        // Done is enabled only after a picture exists, but camera may still be null while it
        // reopens after a resume.
        if (camera != null) {
            camera.stopPreview();
        }
        animateOut();
    }

    public void onHelpClick(View v) {
        startActivity(ReceiptTutorialActivity.createIntent(this, getBuyAndWinInput(), true));
    }
    
    private void animateOut() {
        // Slides the three buttons down by the shutter bar's height. fillAfter keeps them there
        // until resetControls clears the animations.
        Animation slideDown = new TranslateAnimation(0, 0, 0, shutterBar.getHeight());
        slideDown.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        slideDown.setFillAfter(true);

        doneButton.clearAnimation();
        doneButton.startAnimation(slideDown);

        shutterButton.clearAnimation();
        shutterButton.startAnimation(slideDown);

        undoButton.clearAnimation();
        undoButton.startAnimation(slideDown);

        // The progress bar stays visible while the worker saves the receipt.
        setViewVisibility(progressBar, View.VISIBLE, true);


    }

    private void resetControls() {
        doneButton.clearAnimation();
        shutterButton.clearAnimation();
        undoButton.clearAnimation();

        setViewVisibility(progressBar, View.GONE, false);
        setViewVisibility(shutterButton, View.VISIBLE, false);
    }
    
    final void showFlash() {
    	Animation flashFadeOut = AnimationUtils.loadAnimation(this, R.anim.flash_fade_out);
        flashView.startAnimation(flashFadeOut);
        flashView.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        // On API 14 and later, the shutter button itself shows a spinning drawable, created once
        // and reused. Older versions swap the button for the progress bar.
        if (supportsCircularAnimation()) {
            if (progressDrawable == null) {
                Resources res = getResources();
                int color = res.getColor(R.color.red_cross);
                float stroke = res.getDimension(R.dimen.circular_progress_stroke);
                progressDrawable = new CircularAnimatedDrawable(color, stroke);
            }
            shutterButton.setImageDrawable(progressDrawable);
            shutterButton.setEnabled(false);
            progressDrawable.start();
        } else {
            setViewVisibility(shutterButton, View.INVISIBLE, false);
            setViewVisibility(progressBar, View.VISIBLE, true);
        }
    }

    public void hideProgress() {
        if (supportsCircularAnimation()) {
            // Every call follows a showProgress on the same API branch, which has already created
            // progressDrawable.
            progressDrawable.stop();
            shutterButton.setImageDrawable(null);
            shutterButton.setEnabled(true);
        } else {
            setViewVisibility(shutterButton, View.VISIBLE, true);
            setViewVisibility(progressBar, View.INVISIBLE, false);
        }
    }

    private boolean supportsCircularAnimation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    private void updateButtonsEnabled() {
        // Done and undo need at least one shot and no capture in flight; before the first picture
        // compositeBitmap is null.
        boolean enabled  = compositeBitmap != null && compositeBitmap.getBitmapCount() > 0 && !capturing;
        doneButton.setEnabled(enabled);
        undoButton.setEnabled(enabled);
    }
    
    final void requestUndo() {
        // Posts MSG_UNDO_BITMAP, which rebuilds the preview strip on the worker; it is used after
        // both a new shot and an undo.
        Message.obtain(captureHandler, CaptureHandler.MSG_UNDO_BITMAP).sendToTarget();
    }

    private void showImageTip() {
        showToolTip(R.string.si_imagen_confusa, previewImage);
    }

    private void showDoneTip() {
        showToolTip(R.string.tirou_todas_fotos, doneButton);
    }

    private void showUndoTip() {
        showToolTip(R.string.si_foto_incorreta, undoButton);
    }

    private void showToolTip(int stringRes, View anchor) {
        ToolTip toolTip = new ToolTip()
                .withText(stringRes)
                .withColor(getResources().getColor(R.color.red_cross))
                .withTextColor(Color.WHITE)
                .withShadow()
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);
        toolTipLayout.showToolTipForView(toolTip, anchor);
    }

    private void clearToolTips() {
        // Removes every child of the tooltip layout, which dismisses any tooltips shown.
        toolTipLayout.removeAllViews();
    }

    /**
     * Worker-side handler whose messages all run on captureThread. The activity field is read
     * under this handler's lock and nulled by detach. Each step therefore re-checks it after slow
     * work.
     */
    static class CaptureHandler extends Handler {

        /**
         * These are the msg.what values sent by startPreview and the Message.obtain calls.
         */
        static final int MSG_OPEN_CAMERA = 0;
        static final int MSG_PROCESS_PICTURE = 1;
        static final int MSG_UNDO_BITMAP = 2;
        static final int MSG_SAVE_RECEIPT = 3;

        CaptureReceiptActivity activity;

        CaptureHandler(Looper looper, CaptureReceiptActivity activity) {
            super(looper);
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OPEN_CAMERA:
                    openCamera();
                    break;
                case MSG_PROCESS_PICTURE:
                    processPicture((byte[])msg.obj);
                    break;
                case MSG_UNDO_BITMAP:
                    sendPreviewBitmap();
                    break;
                case MSG_SAVE_RECEIPT:
                    saveReceipt();
                    break;
            }
        }

        private void openCamera() {
            try {
                // Opens the default camera on the worker thread; on failure the error is logged
                // and no camera is attached.
                final Camera camera = Camera.open();

                synchronized (this) {
                    if (activity != null) {
                        final CaptureReceiptActivity target = activity;
                        target.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may have paused while the camera was opening; in
                                // that case the camera is released rather than kept.
                                if (target.resumed) {
                                    target.setCamera(camera);
                                } else {
                                    camera.release();
                                }
                            }
                        });
                    } else {
                        // The activity is already destroyed, so the new camera is released at
                        // once.
                        camera.release();
                    }
                }
            } catch (Exception e) {
                LoggingHelper.logError("CAMERA", "Error trying to open camera.", getClass());
            }
        }

        private void processPicture(byte[] data) {
            CompositeBitmap bitmap = null;
            synchronized (this) {
                if (activity != null) {
                    bitmap = activity.compositeBitmap;
                }
            }

            // A new composite is created at 0.2 scale on the first picture. If the activity is
            // already detached, the picture is dropped.
            if (bitmap == null) {
                if (activity != null) {
                    bitmap = CompositeBitmap.create(0.2f);
                } else {
                    return;
                }
            }

            // Decoding and appending run outside the lock, so detach is not blocked by this work.
            bitmap.appendBitmap(data);

            synchronized (this) {
                if (activity == null) {
                    bitmap.recycle();
                } else {
                    activity.compositeBitmap = bitmap;
                    // Triggers a strip refresh, which in turn shows the strip and re-enables the
                    // buttons on the UI thread.
                    activity.requestUndo();
                }
            }
        }

        private void sendPreviewBitmap() {
            CompositeBitmap bitmap = null;
            float aspectRatio = -1f;
            synchronized (this) {
                if (activity != null) {
                    bitmap = activity.compositeBitmap;
                    // Width over height of the strip, passed to getBreadcrumb; a 1080 by 384 strip
                    // gives about 2.81.
                    aspectRatio = (float) activity.previewImage.getWidth() / activity.previewImage.getHeight();
                }
            }

            if (bitmap != null) {
                final Bitmap previewBitmap = bitmap.getBreadcrumb(aspectRatio);
                synchronized (this) {
                    if (activity == null) {
                        bitmap.recycle();
                    } else {
                        final CaptureReceiptActivity target = activity;
                        target.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                target.showCapturedBitmap(previewBitmap);
                            }
                        });
                    }
                }
            }
        }

        private void saveReceipt() {
            CompositeBitmap bitmap = null;
            long storeId = -1;
            synchronized (this) {
                if (activity != null) {
                    bitmap = activity.compositeBitmap;
                    // storeId stays -1 only when the activity is gone, and then bitmap is null
                    // too, so nothing is saved.
                    storeId = activity.getBuyAndWinInput().mStore.getStoreId();
                }
            }

            if (bitmap != null) {
                // Saving runs on the worker thread. A null file means confirmation is not opened
                // and the controls and preview are restored.
                final File file = ReceiptUtils.saveReceipt(bitmap, storeId);
                if (file != null) {
                    synchronized (this) {
                        if (activity == null) {
                            bitmap.recycle();
                        } else {
                            final CaptureReceiptActivity target = activity;
                            target.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Uri uri = Uri.fromFile(file);
                                    target.openConfirmReceipt(uri);
                                }
                            });
                        }
                    }
                } else {
                    LoggingHelper.logError("RECEIPT", "Error trying to save receipt.", getClass());
                    synchronized (this) {
                        if (activity != null) {
                            final CaptureReceiptActivity target = activity;
                            target.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    target.resetControls();
                                    if (target.camera != null) {
                                        target.camera.startPreview();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }

        /**
         * Uses the same lock as the worker's checks, so once detach returns, every later locked
         * check sees null.
         */
        synchronized void detach() {
            this.activity = null;
        }

    }
}
