/*
 * The static starters put "amount" and "balance" in an intent and start this screen for a result,
 * from either an activity or a fragment. onCreate shows both numbers, writes the balance to
 * PointsStore, sets the result straight away and pops in the amount text on first creation only.
 */
package net.cyrinia.belezuca.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.data.PointsStore;

/**
 * Pops up the points just earned with the new balance. A tap closes it; the result is always
 * RESULT_OK with the new balance under "balance", which is also stored in PointsStore.
 */
public class PoppingPointsActivity extends Activity {

    public static void startForResult(Activity activity, int amount, int balance, int requestCode) {
        activity.startActivityForResult(createIntent(activity, amount, balance), requestCode);
    }

    public static void startForResult(Fragment fragment, int amount, int balance, int requestCode) {
        // The fragment's own startActivityForResult is used, so the result is delivered to the
        // fragment, while its host activity serves as the intent's context.
        fragment.startActivityForResult(createIntent(fragment.getActivity(), amount, balance), requestCode);
    }

    private static Intent createIntent(Context context, int amount, int balance) {
        Intent intent = new Intent(context, PoppingPointsActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("balance", balance);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popping_points);

        // Missing extras are read as 0.
        int amount = getIntent().getIntExtra("amount", 0);
        int balance = getIntent().getIntExtra("balance", 0);

        TextView amountView = (TextView) findViewById(R.id.points_amount);
        amountView.setText(getString(R.string.popping_points_amount_fmt, amount));
        TextView balanceView = (TextView) findViewById(R.id.points_balance);
        balanceView.setText(getString(R.string.popping_points_balance_fmt, balance));

        // This runs on every creation, including after a configuration change, so the same balance
        // is written again each time.
        PointsStore.setBalance(this, balance);

        // Set at once, so leaving with back also hands the balance to the caller.
        Intent data = new Intent();
        data.putExtra("balance", balance);
        setResult(RESULT_OK, data);

        // Skipped when the screen is restored from saved state, so a rotation does not replay the
        // pop.
        if (savedInstanceState == null) {
            // Scales from 0 to full size around the view's centre (pivot 0.5, 0.5) over 500 ms;
            // the overshoot interpolator goes briefly past full size before it settles.
            ScaleAnimation pop = new ScaleAnimation(0f, 1f, 0f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            pop.setDuration(500);
            pop.setInterpolator(new OvershootInterpolator());
            amountView.startAnimation(pop);
        }
    }

    public void onPointsClick(View view) {
        finish();
    }
}
