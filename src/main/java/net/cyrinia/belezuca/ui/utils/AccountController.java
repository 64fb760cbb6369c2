/*
 * Adds account sign-up and profile editing to the login flow, with an optional user picture.
 * showImageSourceDialog sends the user to the camera or the gallery. onActivityResult receives the
 * result and starts a background decode into the ImageView. submit sends the form at once when no
 * image was chosen; otherwise it first uploads the picture and lets UploadPictureTask send the
 * form with the returned URL. release must be called when the screen goes away, so that both
 * background tasks are detached.
 */
package net.cyrinia.belezuca.ui.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.io.File;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.ImageText;
import net.cyrinia.belezuca.ui.BaseActivity;
import net.cyrinia.belezuca.ui.ImageStringListAdapter;

public class AccountController extends AuthController {

	private static final String cameraDir = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";

	private Fragment fragment;
	ImageView imageView;

	Uri imageUri;
	/**
	 * UploadPictureTask uploads this file and deletes it afterwards.
	 */
	File imageFile;

	private int captureRequestCode;
	private int pickRequestCode;

	private AccountController$DecodeBitmapTask decodeTask;
	private AccountController$UploadPictureTask uploadTask;

	/**
	 * The form waiting for the upload to finish; UploadPictureTask fills in its pictureUrl and
	 * executes it.
	 */
	AccountRequestHelper$FormData formData;

	public AccountController(BaseActivity activity, ImageView imageView, AuthController$Callback callback) {
		super(activity, callback);
		this.imageView = imageView;
	}

	@Override
	public void release() {
		super.release();
		fragment = null;
		imageView = null;

		if (decodeTask != null) {
			decodeTask.detach();
			decodeTask = null;
		}

		// A pending upload would leave its file behind once detached, so the file is deleted here;
		// a finished task has already reached its own delete step.
		boolean isUploadFinished = uploadTask == null || uploadTask.getStatus() == AsyncTask.Status.FINISHED;

		if (imageFile != null && !isUploadFinished) {
			imageFile.delete();
		}

		if (uploadTask != null) {
			uploadTask.detach();
			uploadTask = null;
		}
	}

	public AccountController$State saveState() {
		AccountController$State state = new AccountController$State();
		state.mUri = imageUri;
		state.mFilePath = imageFile == null ? null : imageFile.getAbsolutePath();
		state.mCaptureReqCode = captureRequestCode;
		state.mPickReqCode = pickRequestCode;
		return state;
	}

	public void restoreState(AccountController$State state) {
		imageUri = state.mUri;
		imageFile = TextUtils.isEmpty(state.mFilePath) ? null : new File(state.mFilePath);
		captureRequestCode = state.mCaptureReqCode;
		pickRequestCode = state.mPickReqCode;

		// Starts a fresh decode so the ImageView shows the restored image again.
		decodeImage();
	}

	public void updateProfile(String pictureUrl, String firstname, String lastname, String gender, String birthday, String cpf, String postalCode) {
		submit(AccountRequestHelper$Mode.UPDATE_PROFILE, pictureUrl, firstname, lastname, gender, birthday, cpf, postalCode, null, null);
	}

	public void signUp(String firstname, String lastname, String gender, String birthday, String cpf, String postalCode, String email, String password) {
		submit(AccountRequestHelper$Mode.SIGNUP, null, firstname, lastname, gender, birthday, cpf, postalCode, email, password);
	}

	public void submit(AccountRequestHelper$Mode mode, String picture, String firstname, String lastname, String gender, String birthday, String cpf, String postalCode, String email, String password) {
		formData = new AccountRequestHelper$FormData(mode, null, firstname, lastname, gender, birthday, cpf, postalCode, email, password);

		// A chosen image takes priority over the picture argument, which is used only when
		// imageUri is null.
		boolean pictureSet = imageUri != null;

		if (!pictureSet) {
			formData.pictureUrl = picture;
			executeRequest(0, formData);
			return;
		}

		activity.showProgress();

		// Only the newest upload submits the form; an older one keeps running, but its result
		// reaches no controller.
		if (uploadTask != null) {
			uploadTask.detach();
		}

		uploadTask = new AccountController$UploadPictureTask(this);
		uploadTask.execute();
	}

	@Override
	protected LoginRequestHelper createRequestHelper(int requestType, LoginRequestHelper$FormData formData) {
		// The request type is ignored, and formData must be an AccountRequestHelper$FormData for
		// this cast to succeed.
		return new AccountRequestHelper(activity, this, (AccountRequestHelper$FormData) formData);
	}

	public void showImageSourceDialog(int captureRequestCode, int pickRequestCode) {
		this.captureRequestCode = captureRequestCode;
		this.pickRequestCode = pickRequestCode;

		final BaseActivity activity = getActivity();
		Resources resources = activity.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.AccountController_dialog_title);

		ImageText[] items = new ImageText[] {
				new ImageText(null, resources.getString(R.string.AccountController_dialog_option_camera)),
				new ImageText(null, resources.getString(R.string.AccountController_dialog_option_gallery)),
		};

		ListAdapter adapter = new ImageStringListAdapter(activity, items);
		builder.setAdapter(adapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Position 0 is the camera item and 1 the gallery item, matching the order
						// of the items array.
						switch (which) {
							case 0:
								takePhoto();
								break;
							case 1:
								pickPhoto();
								break;
						}
					}
				}
		);

		builder.show();
	}

	final void takePhoto() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Snackbar.make(getActivity().getWindow().getDecorView(), R.string.Error_sdCardMissingForCamera, Snackbar.LENGTH_LONG).show();
			return;
		}

		File folder = new File(cameraDir);
		folder.mkdirs();

		String fileName = System.currentTimeMillis() + ".jpg";
		// Stored before the camera starts because the capture result is read back from this Uri,
		// not from the returned Intent.
		imageUri = Uri.fromFile(new File(folder, fileName));

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		launchIntent(intent, captureRequestCode);
	}

	final void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		launchIntent(intent, pickRequestCode);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != BaseActivity.RESULT_OK) {
			return false;
		}

		// A camera result reuses the imageUri set in takePhoto, while a gallery result carries the
		// picked Uri in data; any other code is left for other handlers.
		if (requestCode == captureRequestCode) {
			//imageUri is already set
		} else if (requestCode == pickRequestCode) {
			imageUri = data.getData();
		} else {
			return false;
		}

		decodeImage();

		return true;
	}

	private void decodeImage() {
		if (decodeTask != null) {
			decodeTask.detach();
		}

		decodeTask = new AccountController$DecodeBitmapTask(this);
		decodeTask.execute();
	}

	private boolean launchIntent(Intent intent, int requestCode) {
		BaseActivity activity = getActivity();
		// Prefers a host fragment so the result comes back to it, then falls back to the activity,
		// and returns false when neither is present.
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		}
		else if (activity != null) {
			activity.startActivityForResult(intent, requestCode);
		}
		else {
			return false;
		}

		return true;
	}
}
