/*
 * Store reply whose getDeals sorts deals by their order field on the first call and returns the
 * same sorted array after that.
 */
package net.cyrinia.belezuca.api;

import java.util.Arrays;
import java.util.Comparator;

import net.cyrinia.belezuca.model.Deal;
import net.cyrinia.belezuca.model.InteractivitySummary;
import net.cyrinia.belezuca.model.MarketingContent;
import net.cyrinia.belezuca.model.Store;
import net.cyrinia.belezuca.model.StoreGroup;

public class GetStoreResponse extends Response {
    public StoreGroup storeGroup;
    public Store store;
    public MarketingContent marketingContent;
    public InteractivitySummary[] interactivitySummaries;
    private Deal[] deals;
    public String url;

    public Deal[] getDeals() {
        // Skips sorting when deals is null and returns null; mBuilt makes later calls reuse the
        // sorted array.
        if (!mBuilt && deals != null) {
            Arrays.sort(deals, new Comparator<Deal>() {
                @Override
                public int compare(Deal lhs, Deal rhs) {
                    // Sorts in ascending order, so orders 3, 1, 2 become 1, 2, 3.
                    return lhs.order - rhs.order;
                }
            });
            mBuilt = true;
        }
        return deals;
    }

    private boolean mBuilt;
}
