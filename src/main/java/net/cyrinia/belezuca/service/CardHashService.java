/*
 * Builds a card hash from card details in intent extras. It fetches a key id and a PEM public key
 * from the payment API, RSA-encrypts a form-encoded card string, and broadcasts the outcome on
 * action "result". The result code is 2 when the key request returns null, 3 when encryption
 * throws, and 1 on success, with the hash in the "card hash" extra. requestCardHashKey turns any
 * IOException, including a non-2xx status, into null, and that is what produces code 2.
 */
package net.cyrinia.belezuca.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpStatus;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.CardHashKeyResponse;
import net.cyrinia.belezuca.utils.LoggingHelper;

public class CardHashService extends IntentService {

	public CardHashService() {
		super("CardHashService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// extract data from intent
		String cardHolderName = intent.getStringExtra("holder name");
		String cardNumber = intent.getStringExtra("number");
		int expirationMonth = intent.getIntExtra("expiration month", 0);
		int expirationYear = intent.getIntExtra("expiration year", 0);
		String cvv = intent.getStringExtra("cvv");
		
		// prepare resulting intent
		Intent resultIntent = new Intent("result");
		// Limits the broadcast to receivers in this app's package.
		resultIntent.setPackage(getPackageName());
		
		// request key identifier and public key
		CardHashKeyResponse response = requestCardHashKey();
		if (response == null) {
			resultIntent.putExtra("result code", 2);  // ERROR_REQUEST_KEY
			sendBroadcast(resultIntent);
		} else {
			long keyId = response.id;
			String publicKeyPem = response.public_key;
			
			// %02d pads each date part to at least two digits: month 3 and year 27 give "0327",
			// while year 2027 would give "032027".
			String data = String.format("card_number=%s&card_holder_name=%s&card_expiration_date=%02d%02d&card_cvv=%s", 
					cardNumber, cardHolderName, expirationMonth, expirationYear, cvv);
			
			// encrypt sensitive data
			try {
				String encryptedData = encryptWithPublicKey(data, publicKeyPem);
				// The hash is the key id, an underscore and the Base64 ciphertext, for example
				// "42_…" when keyId is 42.
				String cardHash = String.format("%d_%s", keyId, encryptedData);
				// hash created with sucess
				resultIntent.putExtra("result code", 1);  // HASH_CREATED_WITH_SUCCESS
				resultIntent.putExtra("card hash", cardHash);
			} catch (Exception ex) {
				LoggingHelper.logException("CardHashService", ex, getClass());
				resultIntent.putExtra("result code", 3);  // FAILED_TO_ENCRYPT
			} 
			
			sendBroadcast(resultIntent);
		}
	}

	private CardHashKeyResponse requestCardHashKey() {
		HttpURLConnection urlConnection = null;
		try {
			String apiKey = getString(R.string.pagarme_api_key);
			String urlFormat = "https://api.pagar.me/1/transactions/card_hash_key?encryption_key=%s";
			URL url = new URL(String.format(urlFormat, apiKey));
			urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            int status = urlConnection.getResponseCode();
            // Any 2xx status counts as success and its body is parsed as JSON.
            if (HttpStatus.SC_OK <= status && status < HttpStatus.SC_MULTIPLE_CHOICES) {
                // receive response as inputStream
                InputStream inputStream = urlConnection.getInputStream();
                // convert inputstream to string
                String content = readStream(inputStream);
                CardHashKeyResponse keyResponse = new Gson().fromJson(content, CardHashKeyResponse.class);
                return keyResponse;
            } else {
				String errorContent = null;
				// The error body is read on a best-effort basis only for logging; a failure while
				// reading it is ignored.
				try {
					errorContent = readStream(urlConnection.getErrorStream());
					LoggingHelper.logError("LOCATION", "Error content: " + errorContent, CardHashService.class);
				} catch (IOException ignore) { }

				String errMessage = "Error response " + status + " " + urlConnection.getResponseMessage() +
									(errorContent == null ? "" : ": " + errorContent) + " for " + urlConnection.getURL();

	            // Thrown only so that the catch below returns null.
	            throw new IOException(errMessage);
            }
		} catch (IOException ex) {
			return null;
		} finally {
			// Runs on every path, after the return value has already been computed.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
	
	public String encryptWithPublicKey(String data, String publicKeyPem) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// strips markers from key string
		publicKeyPem = publicKeyPem.replace("-----BEGIN PUBLIC KEY-----\n", "");
		publicKeyPem = publicKeyPem.replace("-----END PUBLIC KEY-----", "");
		// decode base64 de key string into a byte[]
		byte[] publicKeyDecoded = Base64.decode(publicKeyPem.getBytes("utf-8"), Base64.DEFAULT);
		// generate key interface from key/x509 specification
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyDecoded);  
		KeyFactory factory = KeyFactory.getInstance("RSA");  
		PublicKey publicKey = factory.generatePublic(keySpec);
		// init cipher
		@SuppressLint("GetInstance")
        Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// perform encryption
		byte[] encryptedBytes = cipher.doFinal(data.getBytes());
		// encode output into Base64 String
		String encryptedData = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);

		return encryptedData;
	}
	
	/**
	 * Returns null for a null stream. readLine drops line terminators, so lines are joined without
	 * separators.
	 */
	private String readStream(InputStream inputStream) throws IOException {
		// convert inputstream to string
		if (inputStream != null) {
		    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		    StringBuilder result = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				result.append(line);
			}
			return result.toString();
		} else {
		    return null;
		}
	}
}
