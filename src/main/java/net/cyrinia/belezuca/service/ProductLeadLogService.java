/*
 * Sends a product lead log request for the product id carried in the intent, on the IntentService
 * worker thread.
 */
package net.cyrinia.belezuca.service;

import android.app.IntentService;
import android.content.Intent;

import net.cyrinia.belezuca.api.ProductLeadLogRequest;

public class ProductLeadLogService extends IntentService {

    private static final String SERVICE_NAME = "ProductLeadLogService";

    public ProductLeadLogService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long productId = intent.getLongExtra("product id", 0);
        // A missing extra reads as 0, so nothing is sent.
        if (productId != 0) {
            new ProductLeadLogRequest(productId).execute();
        }
    }
}
