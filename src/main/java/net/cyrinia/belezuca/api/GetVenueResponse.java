/*
 * Abstract Response subtype with no fields, so Gson cannot build it directly.
 */
package net.cyrinia.belezuca.api;

public abstract class GetVenueResponse extends Response {
}
