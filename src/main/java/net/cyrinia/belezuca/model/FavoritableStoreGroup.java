/*
 * A serializable store group entry, shown by its name wherever toString is used.
 */
package net.cyrinia.belezuca.model;

import java.io.Serializable;

public class FavoritableStoreGroup implements Serializable {
	
	public boolean isFavorite;

	public String name;

	public String thumbnail;

	public long storeGroupId;
	
	public boolean isPopular;
	
	@Override
	public String toString() {
		return name;
	}

}
