/*
 * Opens a support email draft by filling device and app details into an HTML template from assets
 * and passing it to a share chooser. sendSupportEmail gathers the values, readAssetText loads the
 * template, interleaveHalves reorders the hashed device id, and startEmailIntent builds the
 * ACTION_SEND intent.
 */
package net.cyrinia.belezuca.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.Html;

import java.io.IOException;
import java.io.InputStream;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.R;

public class UserSupportHelper {
	
	public static void sendSupportEmail(Activity context) {
		BelezucaApp app = BelezucaApp.getInstance();
		
		Resources res = app.getResources();
		String[] recipient = res.getStringArray(R.array.support_email_recipient);
		
		String hashedDevId = interleaveHalves();
		int versionCode = app.getVersionCode();
		String versionName = app.getVersionName() + " (" + versionCode + ")";
		String manuf = PhoneInfoRetriever.getManufacturer();
		String devModel = PhoneInfoRetriever.getDeviceModel();
		String androidVers = PhoneInfoRetriever.getAndroidVersion();
		
		String template = readAssetText(app, "contact_email_template.html");
		
		// The template's specifiers take, in order, manufacturer, model, Android version, version
		// name with code, and the reordered id; a specifier beyond these five throws.
		String messageBody = String.format(template, manuf, devModel, androidVers, versionName, hashedDevId);
		String subject = res.getString(R.string.support_email_subject);
		
		startEmailIntent(context, subject, messageBody, recipient);
	}

	private static void startEmailIntent(Activity context, String subject,
			String messageBody, String[] recipient) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// MIME type given as "text/html"; apps offered in the chooser depend on matching this
		// type.
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The HTML body is turned into styled text, so receiving apps get formatting instead of
		// raw tags.
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(messageBody));
		// Recipients are attached only when the resource array has entries.
		if (recipient != null && recipient.length > 0)
			intent.putExtra(Intent.EXTRA_EMAIL, recipient);
		
		context.startActivity(Intent.createChooser(intent, "Email:"));
	}

	private static String interleaveHalves() {
		String hashedDevId = PhoneInfoRetriever.getHashedDeviceId();
		
		// For odd lengths the second half gets the extra character: "abcde" splits into "ab" and
		// "cde", and the loop yields "cadbe".
		String firstHalf = hashedDevId.substring(0, hashedDevId.length() / 2);
		String secondHalf = hashedDevId.substring(hashedDevId.length() / 2);
		String interleaved = "";
		
		while (firstHalf.length() > 0 || secondHalf.length() > 0) {
			if (secondHalf.length() > 0) {
				interleaved += secondHalf.substring(0, 1);
				secondHalf = secondHalf.substring(1);
			}
			
			if (firstHalf.length() > 0) {
				interleaved += firstHalf.substring(0, 1);
				firstHalf = firstHalf.substring(1);
			}
		}
		
		return interleaved;
	}
	
	private static String readAssetText(Context context, String filename) {
		InputStream is = null;
		String result = "";
		AssetManager am = context.getAssets();
		
		try {
			is = am.open(filename);
			// Sizes the buffer from available() and reads once, decoding with the default charset;
			// if opening or reading throws, an empty string is returned.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			result = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
}
