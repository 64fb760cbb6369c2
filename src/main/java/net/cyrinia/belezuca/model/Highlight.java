package net.cyrinia.belezuca.model;

import java.io.Serializable;

/**
 * A highlight of a favourite store group: an interactivity, or the deal with dealId, which
 * FavoriteStoreGroup attaches.
 */
public class Highlight implements Serializable {

    public boolean isInteractivity;
    public long dealId;
    public Deal deal;
}
