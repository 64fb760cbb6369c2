/*
 * An API response carrying the store groups that can be marked as favourites.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.FavoritableStoreGroup;

public class GetFavoritableStoreGroupsResponse extends Response {

	public FavoritableStoreGroup[] favoritableStoreGroups;
	
}
