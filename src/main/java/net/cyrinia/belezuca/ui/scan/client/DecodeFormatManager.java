package net.cyrinia.belezuca.ui.scan.client;

import android.content.Intent;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

/**
 * Reads which barcode formats a scan request asks for: SCAN_FORMATS, a comma-separated list of
 * format names, or else SCAN_MODE (PRODUCT_MODE, ONE_D_MODE, QR_CODE_MODE or DATA_MATRIX_MODE).
 * Null means any format.
 */
final class DecodeFormatManager {

	private DecodeFormatManager() {
	}

	static Vector<BarcodeFormat> parseDecodeFormats(Intent intent) {
		String formats = intent.getStringExtra("SCAN_FORMATS");
		if (!TextUtils.isEmpty(formats)) {
			Vector<BarcodeFormat> result = new Vector<BarcodeFormat>();
			for (String name : formats.split(",")) {
				try {
					result.add(BarcodeFormat.valueOf(name.trim()));
				} catch (IllegalArgumentException e) {
					// An unknown name is skipped.
				}
			}
			return result.isEmpty() ? null : result;
		}

		String mode = intent.getStringExtra("SCAN_MODE");
		if (mode == null) {
			return null;
		}
		Vector<BarcodeFormat> result = new Vector<BarcodeFormat>();
		if ("PRODUCT_MODE".equals(mode) || "ONE_D_MODE".equals(mode)) {
			result.add(BarcodeFormat.UPC_A);
			result.add(BarcodeFormat.UPC_E);
			result.add(BarcodeFormat.EAN_13);
			result.add(BarcodeFormat.EAN_8);
			if ("ONE_D_MODE".equals(mode)) {
				result.add(BarcodeFormat.CODE_39);
				result.add(BarcodeFormat.CODE_93);
				result.add(BarcodeFormat.CODE_128);
				result.add(BarcodeFormat.ITF);
				result.add(BarcodeFormat.CODABAR);
			}
		} else if ("QR_CODE_MODE".equals(mode)) {
			result.add(BarcodeFormat.QR_CODE);
		} else if ("DATA_MATRIX_MODE".equals(mode)) {
			result.add(BarcodeFormat.DATA_MATRIX);
		} else {
			return null;
		}
		return result;
	}
}
