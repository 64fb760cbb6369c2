/*
 * Reward-stores reply whose getStores links each Store to its StoreGroup by id before returning
 * the stores.
 */
package net.cyrinia.belezuca.api;

import java.util.HashMap;

import net.cyrinia.belezuca.model.Store;
import net.cyrinia.belezuca.model.StoreGroup;

public class GetRewardStoresResponse extends Response {
    private StoreGroup[] storeGroups;
    private Store[] stores;

    public Store[] getStores() {
        if (!mBuilt) {
            final HashMap<Long, StoreGroup> storeGroupsMap = new HashMap<Long, StoreGroup>();
            // Indexes groups by id so each store resolves its group in one map lookup; a store
            // whose group id matches no group gets null.
            for (StoreGroup sg : storeGroups)
                storeGroupsMap.put(sg.getStoreGroupId(), sg);
            for (Store s : stores)
                s.setStoreGroup(storeGroupsMap.get(s.getStoreGroupId()));
        }
        return stores;
    }

    private boolean mBuilt;
}
