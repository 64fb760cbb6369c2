/*
 * Builds the pages of the receipt tutorial from one item layout, giving each its own title string
 * and image. The last page can also show a "don't show this again" checkbox, but only when the
 * owning activity reports it was not opened at the user's request. Toggling that checkbox writes
 * the opposite value to the show-receipt-tutorial preference, using the activity as context.
 */
package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.preferences.UserPreferences;

/**
 * Four fixed pages. getCount must match the cases in createPageView, because any other position
 * throws.
 */
class TutorialPageAdapter extends ViewPagerAdapter {
    final ReceiptTutorialActivity activity;

    public TutorialPageAdapter(ReceiptTutorialActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected View createPageView(LayoutInflater inflater, int position) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.viewpager_receipt_tutorial_item, null);

        // Every valid case assigns both, and the default throws, so neither is read unset.
        int title;
        int image;
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        switch (position) {
            case 0:
                title = R.string.receipt_tutorial_page1;
                image = R.drawable.receipt_tutorial_page1;
                break;
            case 1:
                title = R.string.receipt_tutorial_page2;
                image = R.drawable.receipt_tutorial_page2;
                break;
            case 2:
                title = R.string.receipt_tutorial_page3;
                image = R.drawable.receipt_tutorial_page3;
                break;

            case 3:
                title = R.string.receipt_tutorial_page4;
                image = R.drawable.receipt_tutorial_page4;

                // When opened at the user's request, the checkbox is neither made visible nor
                // given a listener.
                if (!activity.isShownByUserRequest()) {
                    CheckBox doNotShowAgainCheckbox = (CheckBox) view.findViewById(R.id.dont_show_this_again);
                    doNotShowAgainCheckbox.setVisibility(View.VISIBLE);
                    // The preference means "show", so checking the box writes false and unchecking
                    // it writes true, which turns the tutorial back on.
                    doNotShowAgainCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // verifica se não foi marcado, já que o preference reflete se vai mostrar
                            if (!isChecked){
                                UserPreferences.setShowReceiptTutorial(activity, true);
                            } else {
                                UserPreferences.setShowReceiptTutorial(activity, false);
                            }
                        }
                    });
                }
                break;
            default:
                throw new UnsupportedOperationException("Invalid page position!");
        }

        // android.R.id.title is the framework id, so the item layout must use it for its title
        // view.
        TextView text = (TextView) view.findViewById(android.R.id.title);
        text.setText(title);
        imageView.setImageResource(image);

        return view;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in createPageView.
        return 4;
    }
}
