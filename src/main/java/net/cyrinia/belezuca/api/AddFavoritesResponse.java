/*
 * An API response type adding nothing to Response.
 */
package net.cyrinia.belezuca.api;

public class AddFavoritesResponse extends Response {

}
