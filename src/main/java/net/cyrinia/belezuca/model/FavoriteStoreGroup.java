package net.cyrinia.belezuca.model;

import java.io.Serializable;
import java.util.Arrays;

import unnamed.HighlightComparator;

public class FavoriteStoreGroup implements Serializable {

	public String name;

	public String thumbnail;

	public long storeGroupId;

	public Deal[] deals;

	public Interactivity[] interactivities;

	public Store store;

	private Highlight[] highlights;

	/**
	 * A flag set to true if the data of this store group has already been built
	 * (Deal objects inserted in Highlight objects and the highlights array
	 * sorted).
	 */
	private boolean mBuilt = false;

	/**
	 * Sorts the highlights and attaches to each non-interactivity highlight the
	 * Deal object matching its dealId.
	 */
	public Highlight[] getHighlights() {
		// Sorting and deal lookup run once; later calls return the same sorted array, so changes
		// to deals after the first call are not reflected.
		if (!mBuilt && highlights != null) {
			// sort the array of highlights
			Arrays.sort(highlights, new HighlightComparator(this));

			// set the Deal object that corresponds to this Highlight's dealId
			for (Highlight highlight : highlights) {
				if (!highlight.isInteractivity) {
					// Stays null when no deal has a matching id.
					highlight.deal = getDeal(highlight.dealId);
				}
			}

			mBuilt = true;
		}

		return highlights;
	}

	/**
	 * Linear search by dealId; returns the first match, or null if none matches, and expects deals
	 * to be non-null.
	 */
	private Deal getDeal(long dealId) {
		for (Deal deal : deals) {
			if (deal.dealId == dealId) {
				return deal;
			}
		}
		return null;
	}

}
