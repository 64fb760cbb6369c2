package net.cyrinia.belezuca.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.cyrinia.belezuca.BelezucaApp;

/**
 * Prepares the walk-in barcode for the request path. The barcode arrives already encrypted (the
 * envelope read from the store's code), so nothing is decrypted or signed here.
 */
public class SignatureHelper {

    private static BelezucaApp app;

    public static void setApp(BelezucaApp application) {
        app = application;
    }

    /**
     * Returns the barcode as one URL path segment: surrounding blanks are dropped and, when
     * encode is true, every character that is not safe in a path is percent-encoded (UTF-8), so
     * a barcode with '/', '+', '?' or spaces cannot change the path. A null barcode gives "".
     */
    public static String maskDigitsOptionalEncode(String encryptedBarcode, boolean encode) {
        if (encryptedBarcode == null) {
            return "";
        }
        String barcode = encryptedBarcode.trim();
        if (!encode) {
            return barcode;
        }
        try {
            return URLEncoder.encode(barcode, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
