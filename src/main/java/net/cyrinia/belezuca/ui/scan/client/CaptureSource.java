/*
 * Identifies where a scan request came from, which decides how CaptureActivity handles Back and
 * results.
 */
package net.cyrinia.belezuca.ui.scan.client;

/**
 * Where a scan request came from.
 */
enum CaptureSource {

    NATIVE_APP_INTENT,

    PRODUCT_SEARCH_LINK,

    ZXING_LINK,

    NONE

}
