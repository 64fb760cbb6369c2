package net.cyrinia.belezuca.ui.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.cyrinia.belezuca.BelezucaApp;

/**
 * Decodes the chosen picture downsampled, shows it in the controller's image view and writes it
 * as a JPEG file that the upload task sends (and then deletes).
 */
class AccountController$DecodeBitmapTask extends AsyncTask<Void, Void, Bitmap> {

	/** Longest side of the decoded picture, in pixels. */
	private static final int MAX_SIZE = 640;

	private AccountController controller;
	private final Uri uri;
	private File file;

	AccountController$DecodeBitmapTask(AccountController controller) {
		this.controller = controller;
		this.uri = controller.imageUri;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		if (uri == null) {
			return null;
		}
		ContentResolver resolver = BelezucaApp.getInstance().getContentResolver();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			InputStream in = resolver.openInputStream(uri);
			try {
				options.inSampleSize = BitmapUtils.calculateStreamSampleSize(in, MAX_SIZE);
			} finally {
				in.close();
			}
			// The first stream was used up reading the header, so the pixels come from a new one.
			in = resolver.openInputStream(uri);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			if (bitmap == null) {
				return null;
			}

			File out = File.createTempFile("picture", ".jpg", BelezucaApp.getInstance().getCacheDir());
			OutputStream os = new FileOutputStream(out);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
			} finally {
				os.close();
			}
			file = out;
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		AccountController c;
		synchronized (this) {
			c = controller;
		}
		if (c == null) {
			if (file != null) {
				file.delete();
			}
			return;
		}
		if (bitmap == null) {
			return;
		}
		if (c.imageFile != null && !c.imageFile.equals(file)) {
			c.imageFile.delete();
		}
		c.imageFile = file;
		if (c.imageView != null) {
			c.imageView.setImageBitmap(bitmap);
		}
	}

	synchronized void detach() {
		controller = null;
	}
}
