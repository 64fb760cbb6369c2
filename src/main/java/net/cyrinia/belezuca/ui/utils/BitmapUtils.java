package net.cyrinia.belezuca.ui.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Helpers for downscaling bitmaps at decode time to save memory.
 */
public class BitmapUtils {

	public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options.outWidth,options.outHeight, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Returns a power of two. For example, 4000x3000 with a requested 1000x1000 gives halves
	 * 2000x1500; the loop goes 1 to 2, then stops because 1500/2 is not above 1000, so the result
	 * is 2.
	 */
	public static int calculateInSampleSize(
		int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;

		// Images already within the requested bounds are never scaled.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Use the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Consumes the stream's header, so the caller needs a fresh stream to decode the pixels.
	 */
	public static int calculateStreamSampleSize(InputStream in, int size) {
		// Raw height and width of image
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);

		if (options.outHeight > size || options.outWidth > size) {
			// Rounds log base 0.5 of the scale to a power of two. For example, 4000 against 1000
			// gives scale 0.25, hence 2 and a sample size of 4.
			double scale = (double) size / (double) Math.max(options.outHeight, options.outWidth);
			double sqrt = Math.log(scale) / Math.log(0.5);
			int round = (int) Math.round(sqrt);
			return (int) Math.pow(2, round);
		}
		return 1;
	}
}
