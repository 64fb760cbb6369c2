package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.NearbyStore;

/**
 * The stores near the user.
 */
public class GetNearbyStoresResponse extends Response {
    public NearbyStore[] nearbyStores;
}
