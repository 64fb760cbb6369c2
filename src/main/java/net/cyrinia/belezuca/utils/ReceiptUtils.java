package net.cyrinia.belezuca.utils;

import java.io.File;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.graphics.CompositeBitmap;

/**
 * Receipt pictures wait in one private directory until SubmitReceiptService uploads them. The
 * store id travels in the file name: "receipt_<storeId>_<time>.jpg".
 */
public class ReceiptUtils {

    private static final String PREFIX = "receipt_";

    public static File getReceiptDir() {
        File dir = new File(BelezucaApp.getInstance().getFilesDir(), "receipts");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Glues the captured parts into one picture in the receipt directory; null when it could not
     * be written.
     */
    public static File saveReceipt(CompositeBitmap bitmap, long storeId) {
        File file = new File(getReceiptDir(), PREFIX + storeId + "_" + System.currentTimeMillis() + ".jpg");
        if (bitmap.glueTogetherAndSave(file.getAbsolutePath())) {
            return file;
        }
        file.delete();
        return null;
    }

    /**
     * The store id written by saveReceipt, or -1 for a name of another form.
     */
    public static long parseStoreId(String fileName) {
        if (fileName == null || !fileName.startsWith(PREFIX)) {
            return -1;
        }
        int end = fileName.indexOf('_', PREFIX.length());
        if (end < 0) {
            return -1;
        }
        try {
            return Long.parseLong(fileName.substring(PREFIX.length(), end));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
