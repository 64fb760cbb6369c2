package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.view.View;

import net.cyrinia.belezuca.R;

/**
 * Tells a user who has just won points for the first time what points are and how to use them
 * (EventsHelper.showPointsExplanationIfFirst); the button closes it.
 */
public class PointsExplanationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_explanation);
    }

    public void onOkClick(View view) {
        finish();
    }
}
