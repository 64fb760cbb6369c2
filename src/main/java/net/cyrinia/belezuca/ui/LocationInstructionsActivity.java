package net.cyrinia.belezuca.ui;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.LocationRetriever;
import net.cyrinia.belezuca.utils.StringFormatter;

/**
 * Tells a user who is out of scanning range how far the store is ("storeLocation") and how near
 * it must be ("scanGPSLimit", metres). "Check again" returns RESULT_OK, so the caller measures
 * the range again.
 */
public class LocationInstructionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_instructions);

        Location storeLocation = getIntent().getParcelableExtra("storeLocation");
        double limit = getIntent().getDoubleExtra("scanGPSLimit", 0);
        Location location = LocationRetriever.getInstance().getBestLastKnownLocation();
        float distance = storeLocation == null ? 0 : location.distanceTo(storeLocation);

        ((TextView) findViewById(R.id.location_instructions_text)).setText(getString(
                R.string.location_instructions_text,
                StringFormatter.formatDistance(distance, 1),
                StringFormatter.formatDistance((float) limit, 1)));

        findViewById(R.id.location_instructions_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
