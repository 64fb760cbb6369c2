/*
 * Shows the receipt tutorial as a swipeable pager with a circle indicator and one action button.
 * When opened at the user's request, the button reads close and just finishes. Otherwise it reads
 * next and moves page by page, and on the last page it starts receipt capture for a result. Any
 * result is passed to handleActivityResultCode, after which the tutorial finishes. The page
 * transformer calls back into animateCheckbox, so the last page's checkbox moves and fades with
 * the swipe.
 */
package net.cyrinia.belezuca.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import net.cyrinia.belezuca.R;

public class ReceiptTutorialActivity extends BuyAndWinActivity {

    /**
     * shownByUserRequest is read back by isShownByUserRequest, which gives false when the extra is
     * missing.
     */
    public static Intent createIntent(Context context, BuyAndWinActivity$Input input, boolean shownByUserRequest) {
        Intent it = new Intent(context, ReceiptTutorialActivity.class);
        it.putExtra("input", input);
        it.putExtra("shownByUserRequest", shownByUserRequest);
        return it;
    }

    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_tutorial);

        pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new TutorialPageAdapter(this, this));
        // false keeps the normal drawing order of pages. R.id.icon is the view the pan transformer
        // moves.
        pager.setPageTransformer(false, new TutorialPageTransformer(this, R.id.icon));

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        TextView actionButton = (TextView) findViewById(R.id.action_button);
        actionButton.setText(isShownByUserRequest() ? R.string.close : R.string.next);
    }

    final boolean isShownByUserRequest() {
        return getIntent().getBooleanExtra("shownByUserRequest", false);
    }

    private boolean isLastPage() {
        int currentPosition = pager.getCurrentItem();
        // With the adapter's four pages, the last position is 3.
        int lastPosition = pager.getAdapter().getCount() - 1;
        return currentPosition == lastPosition;
    }

    private void goToNextPage() {
        if (!isLastPage()) {
            int nextPosition = pager.getCurrentItem() + 1;
            pager.setCurrentItem(nextPosition);
        }
    }

    private void startReceiptCapture() {
        Intent intent = CaptureReceiptActivity.createIntent(this, getBuyAndWinInput());
        // Request code 0. onActivityResult treats every request code the same way.
        startActivityForResult(intent, 0);
    }

    public void onActionButtonClick(View view) {
        if (isShownByUserRequest()) {
            finish();
        } else {
            if (isLastPage()) {
                startReceiptCapture();
            } else {
                goToNextPage();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result, cancel included, is handed to the base class and then closes the tutorial.
        handleActivityResultCode(resultCode);
        finish();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void animateCheckbox(View page, float position) {
        View checkbox = page.findViewById(R.id.dont_show_this_again);
        // The checkbox exists on every page because all pages inflate the same layout, but it
        // animates only where it was made visible.
        if (isHoneycombOrLater() && checkbox.getVisibility() == View.VISIBLE) {
            float height = checkbox.getHeight();
            // position is 0 when the page is centred and 1 when it is one page to the right. With
            // offset = 1 - position, the translation is height * position and alpha is offset
            // cubed. Example: position 0.5 gives offset 0.5, half the height down and alpha 0.125,
            // while position 0 gives no shift and alpha 1.
            float offset = 1 - position;
            checkbox.setTranslationY(height * (1 - offset));
            checkbox.setAlpha((float) Math.pow(offset, 3));
        }
    }

    private boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
