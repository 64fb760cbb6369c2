/*
 * Shows one picture, named by the "pictureUrl" extra, in a ZoomableImageView that fills the
 * window, and loads it through ImageLoaderWrapper. The base class's drawer and toolbar hooks both
 * answer false for this screen.
 */
package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.ui.widget.ZoomableImageView;

public class FullScreenDealActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen_deal);

        Window w = getWindow();

        // From KitKat the status and navigation bars are made translucent so the picture draws
        // behind them; older versions instead hide the status bar and lay the window out over the
        // whole screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else{
            w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        Intent intent = getIntent();
        String pictureUrl = intent.getStringExtra("pictureUrl");

        ZoomableImageView pictureView = (ZoomableImageView) findViewById(R.id.picture);

        // When isFull is true the picture is cropped to fill the view; otherwise the view keeps
        // the scale type it already has.
        if (intent.getBooleanExtra("isFull", false)) {
            pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        ImageLoaderWrapper loader = new ImageLoaderWrapper();
        loader.displayImage(pictureUrl, pictureView);
    }

    /**
     * Answers false, as isToolbarEnabled does below, for this full-window picture screen.
     */
    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

}
