/*
 * Sends a product EAN scanned for a scan mission at a store. It uses GET with the EAN as a URL
 * argument and parses a ScanMissionScanResponse through fromJson2.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class ScanMissionScanRequest extends AbstractRequest {

    public ScanMissionScanRequest(String productEan, long storeId) {
        super("GET", R.string.url_scan_mission_scan, new Object[] { PhoneInfoRetriever.getHashedDeviceId(), productEan });
        params.putLong("storeId", storeId);
    }

    @Override
    protected Response parseResponse(String responseMessage) {
        return fromJson2(responseMessage, ScanMissionScanResponse.class);
    }
}
