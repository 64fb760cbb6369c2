/*
 * An API response carrying the user's favourite store groups.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.FavoriteStoreGroup;

public class GetFavoritesResponse extends Response {

	public FavoriteStoreGroup[] favorites;
	
}
