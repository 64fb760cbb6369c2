/*
 * Store groups reply holding the storeGroups array read by Gson.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.StoreGroup;

public class GetStoreGroupsResponse extends Response {
    public StoreGroup[] storeGroups;
}
