/*
 * Stores reply reusing NearbyStore for each entry in stores.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.NearbyStore;

public class GetStoresResponse extends Response {
    public NearbyStore[] stores;
}
