/*
 * Shows two numbered instructions and a button that opens the main screen on its receipts. The
 * first instruction embeds the name of the profile tab, which is then coloured red with a span,
 * and the second is appended as plain text. The combined text is set on a single TextView.
 */
package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import net.cyrinia.belezuca.R;

public class ReceiptUploadActivity extends BuyAndWinActivity {

    public static Intent createIntent(Context context, BuyAndWinActivity$Input input) {
        Intent intent = new Intent(context, ReceiptUploadActivity.class);
        intent.putExtra("input", input);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_upload);

        SpannableStringBuilder sb = new SpannableStringBuilder();

        String myProfile = getString(R.string.tab_profile);
        String transformation = getString(R.string.action_confirm_point_instructions_1, myProfile);
        // With transformation text "X", this yields "1. X".
        String instruction = String.format("%d. %s", 1, transformation);
        sb.append(instruction);
        sb.append("\n\n");

        int color = getResources().getColor(R.color.red);
        // Finds the first occurrence of the profile name in the text built so far. The span
        // depends on the formatted instruction containing that name.
        int start = sb.toString().indexOf(myProfile);
        int end = start + myProfile.length();
        // With INCLUSIVE_EXCLUSIVE, text inserted at the start of the span would take the colour
        // and text at its end would not, so the second instruction appended later stays
        // uncoloured.
        sb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        String instr2 = getString(R.string.action_confirm_point_instructions_2);
        sb.append(String.format("%d. %s", 2, instr2));

        TextView tvInstrDesc = (TextView) findViewById(R.id.action_confirm_point_instructions_desc);
        tvInstrDesc.setText(sb);
    }

    public void onGoToProfileClick(View view) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setAction("show_receipts");
        // CLEAR_TOP removes the activities above an existing MainActivity in the task, this one
        // included, before it receives the show_receipts action.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
    }
}
