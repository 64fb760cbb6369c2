/*
 * GET for a scan notification on one EAN within an interactivity at a store. The EAN is a URL
 * argument, and reply parsing is inherited from InteractivityRequest.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class ScanNotificationRequest extends InteractivityRequest {

    public ScanNotificationRequest(String ean, boolean barcodeWasScanned, long interactivityId, long storeId) {
        super("GET", R.string.url_get_scan_notification, new Object[] { PhoneInfoRetriever.getHashedDeviceId(), ean });
        params.putLong("interactivityId", interactivityId);
        params.putLong("storeId", storeId);
        params.putBoolean("barcodeWasScanned", barcodeWasScanned);
    }
}
