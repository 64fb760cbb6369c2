/*
 * Shows a receipt photo, given as the intent's data Uri, full screen with two hint lines so the
 * user can confirm or discard it. Back and Cancel delete the photo file in the background and
 * close the screen. Done starts SubmitReceiptService and opens ReceiptUploadActivity, and when
 * that returns, this screen reports RESULT_OK and closes. onResume closes the screen whenever the
 * photo file is no longer on disk.
 */
package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.service.SubmitReceiptService;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;

public class ConfirmReceiptActivity extends BuyAndWinActivity {

    /**
     * The photo Uri travels as the intent's data, and the buy-and-win input travels under the
     * "input" extra. onCreate, onResume and deleteReceiptFile all read the data Uri back, so it
     * must be non-null and carry a path.
     */
    public static Intent createIntent(Context context, BuyAndWinActivity$Input input, Uri photoUri) {
        Intent intent = new Intent(context, ConfirmReceiptActivity.class);
        intent.setData(photoUri);
        intent.putExtra("input", input);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedStateInstance) {
        super.onCreate(savedStateInstance);
        setContentView(R.layout.activity_confirm_receipt);
        initHints();

        ProgressBar progressBar = (ProgressBar) findViewById(android.R.id.progress);
        ImageView imageView = (ImageView) findViewById(R.id.photoView);

        Uri photoUri = getIntent().getData();
        new ImageLoaderWrapper()
                .setProgressBar(progressBar).displayImage(photoUri.toString(), imageView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!hasReceiptFile()) {
            finish();
        }
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isFooterVisible() {
        return false;
    }

    private void initHints() {
        Resources resources = getResources();
        Drawable hintIcon = resources.getDrawable(R.drawable.ic_submit_receipt_hint_1);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size first; without them the icon would draw at zero size.
        hintIcon.setBounds(0, 0, hintIcon.getIntrinsicWidth(), hintIcon.getIntrinsicHeight());
        // Each hint is a container whose text view shares one id, so the lookup goes through the
        // container first to reach the right text view.
        TextView hint1 = (TextView) findViewById(R.id.hint1).findViewById(R.id.text);
        hint1.setCompoundDrawables(hintIcon, null, null, null);
        hint1.setText(R.string.msg_confirm_receipt_hint_1);

        hintIcon = resources.getDrawable(R.drawable.ic_submit_receipt_hint_2);
        hintIcon.setBounds(0, 0, hintIcon.getIntrinsicWidth(), hintIcon.getIntrinsicHeight());
        TextView hint2 = (TextView) findViewById(R.id.hint2).findViewById(R.id.text);
        hint2.setCompoundDrawables(hintIcon, null, null, null);
        hint2.setText(R.string.msg_cofnirm_receipt_hint_2);
    }

    @Override
    public void onBackPressed() {
        // The file is deleted before the default Back so it is not left on disk; the deletion runs
        // on a background task and is not waited for.
        deleteReceiptFile();
        super.onBackPressed();
    }

    public void onCancelClick(View view) {
        deleteReceiptFile();
        finish();
    }

    public void onDoneClick(View view) {
        // The photo is swapped for the progress indicator while the service starts; the file is
        // not deleted here.
        findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
        findViewById(R.id.photoView).setVisibility(View.GONE);
        startService(SubmitReceiptService.newIntent(this));
        Intent intent = ReceiptUploadActivity.createIntent(this, getBuyAndWinInput());
        startActivityForResult(intent, 0);
    }

    private boolean hasReceiptFile() {
        Uri imageUri = getIntent().getData();
        // Only the Uri's path is checked on disk. A missing file closes the screen here, and the
        // false result makes onResume call finish as well.
        File file = new File(imageUri.getPath());
        if (!file.exists()) {
            finish();
            return false;
        } else {
            return true;
        }
    }

    private void deleteReceiptFile() {
        new DeleteFileTask().execute(getIntent().getData());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is passed to handleActivityResultCode whatever request and result codes
        // arrived, and the screen then closes.
        handleActivityResultCode(RESULT_OK);
        finish();
    }

    private static class DeleteFileTask extends AsyncTask<Uri, Void, Void> {

        @Override
        protected Void doInBackground(Uri... params) {
            return deleteFile(params);
        }

        protected Void deleteFile(Uri... params) {
            // Only the first Uri is used, and the boolean returned by delete is ignored, so a
            // failed deletion is silent.
            File file = new File(params[0].getPath());
            file.delete();
            return null;
        }

    }

}
