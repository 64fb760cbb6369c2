/*
 * Builds one instruction screen from the Reward in the launching intent, with optional blocks
 * switched on or off by boolean extras that default to false. All the work happens in onCreate:
 * the layout is set first, then each optional view is either filled or set to GONE. The redeem
 * button is the only path that sets RESULT_OK, with no data intent; leaving any other way keeps
 * the default cancelled result.
 */
package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Reward;

/**
 * How to use a reward. Extras: "reward"; "showRewardInfo" shows its title and description,
 * "showAcceptabilityWarning" the warning about where it is accepted, "showPriceStripe" its price
 * in points. In "redeemMode" a button confirms the redemption: the screen then returns RESULT_OK.
 */
public class RewardInstructionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_reward_instructions);

        // The "reward" extra is required: it is never null-checked, and every later step reads its
        // fields.
        Reward reward = (Reward) getIntent().getParcelableExtra("reward");
        boolean redeemMode = getIntent().getBooleanExtra("redeemMode", false);

        // A non-null short description wins for the title; only when it is null does the plain
        // title show.
        setTitle(reward.shortDescription != null ? reward.shortDescription : reward.title);

        View info = findViewById(R.id.reward_info);
        if (getIntent().getBooleanExtra("showRewardInfo", false)) {
            ((TextView) findViewById(R.id.reward_title)).setText(reward.title);
            ((TextView) findViewById(R.id.reward_description)).setText(reward.description);
        } else {
            // GONE removes the whole title and description block from the layout, not just its
            // text.
            info.setVisibility(View.GONE);
        }

        findViewById(R.id.acceptability_warning).setVisibility(
                getIntent().getBooleanExtra("showAcceptabilityWarning", false) ? View.VISIBLE : View.GONE);

        TextView price = (TextView) findViewById(R.id.price_stripe);
        if (getIntent().getBooleanExtra("showPriceStripe", false)) {
            // The quantity string picks the plural form by amount and formats the same number into
            // it, so 1 gets the singular form and 250 the plural with "250".
            price.setText(getResources().getQuantityString(R.plurals.reward_selection_points, reward.amount, reward.amount));
        } else {
            price.setVisibility(View.GONE);
        }

        TextView instructions = (TextView) findViewById(R.id.reward_instructions);
        // A null or empty instructions string falls back to the fixed "no instructions" text.
        instructions.setText(TextUtils.isEmpty(reward.instructions) ? getString(R.string.reward_no_instructions)
                : reward.instructions);

        View redeemButton = findViewById(R.id.redeem_button);
        redeemButton.setVisibility(redeemMode ? View.VISIBLE : View.GONE);
        // The listener is attached even when the button is hidden, but a GONE view gets no clicks,
        // so it can only fire in redeem mode.
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
