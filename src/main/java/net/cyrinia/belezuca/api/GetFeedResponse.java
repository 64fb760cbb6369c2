/*
 * Feed page read by Gson: the items array plus an integer count.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.FeedItem;

public class GetFeedResponse extends Response {
    public int count;
    public FeedItem[] items;
}
