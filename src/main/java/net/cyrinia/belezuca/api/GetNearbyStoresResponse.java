package net.cyrinia.belezuca.api;

/**
 * Adds no fields, so only the base Response data is parsed.
 */
public class GetNearbyStoresResponse extends Response {
}
