package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.view.View;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.preferences.UserPreferences;

/**
 * How scanning works, shown before the first scan list; once seen it is not shown again.
 */
public class ScanTutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_tutorial);
        UserPreferences.setShowScanTutorial(this, false);

        findViewById(R.id.scan_tutorial_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
