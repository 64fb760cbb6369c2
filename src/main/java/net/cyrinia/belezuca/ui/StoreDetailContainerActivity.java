package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;

/**
 * Base of the screens opened from a store (deals, scans, walk-in, buy and win). They read the
 * store they belong to from the "input" extra, one instance kept for the screen's life so that
 * changes made to it stay.
 */
public class StoreDetailContainerActivity extends BaseActivity {

    StoreDetailContainerActivity$Input input;
    private StoreDetailContainerActivity$IntentHandler intentHandler;
    private boolean touchBlocked;
    private boolean contentReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentHandler = new StoreDetailContainerActivity$IntentHandler(this);
    }

    /**
     * The "input" extra, or null when the screen was started without one.
     */
    protected StoreDetailContainerActivity$Input getInput() {
        if (input == null && getIntent() != null) {
            input = getIntent().getParcelableExtra("input");
        }
        return input;
    }

    protected StoreDetailContainerActivity$IntentHandler getIntentHandler() {
        return intentHandler;
    }

    /**
     * Called once, when the screen's content is first laid out and shown.
     */
    protected void onContentReady() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !contentReady) {
            contentReady = true;
            onContentReady();
        }
    }

    protected boolean isTitleBarHidden() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar == null || !actionBar.isShowing();
    }

    /**
     * While blocked, touches on the screen are dropped.
     */
    public void setTouchBlocked(boolean blocked) {
        touchBlocked = blocked;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return touchBlocked || super.dispatchTouchEvent(ev);
    }
}
