/*
 * Subfeeds reply holding the subfeeds array read by Gson.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.Subfeed;

public class GetSubfeedsResponse extends Response {
    public Subfeed[] subfeeds;
}
