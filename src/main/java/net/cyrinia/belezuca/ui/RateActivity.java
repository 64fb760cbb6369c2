/*
 * Asks the user to rate the app, with three choices handled by click methods. Rate sets the points
 * flag and opens the store page without closing the screen. No thanks sets the rate flag and
 * closes, and Later closes without setting any flag.
 */
package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.view.View;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.EventsHelper;

public class RateActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
    }

    @Override
    protected boolean shouldShowHelp() {
        // Returns false to the base class's help check for this screen.
        return false;
    }

    public void onRateClick(View view) {
        //guarda preferência para obter pontos depois
        EventsHelper.setPointsFlag(this, true);
        //redireciona para app store
        NavigationManager.openStorePage(this, false);
    }

    public void onNoThanksClick(View view) {
        EventsHelper.setRateFlag(this, true);
        finish();
    }

    public void onLaterClick(View view) {
        finish();
    }
}
