/*
 * Implemented by the hosting activity; the list fragment reports the tapped deal's dealId.
 */
package net.cyrinia.belezuca.ui;

public interface StoreDealsFragment$OnStoreDealSelectedListener {
    void onStoreDealSelected(long id);
}
