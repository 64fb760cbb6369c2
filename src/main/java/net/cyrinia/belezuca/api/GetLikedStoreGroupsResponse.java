/*
 * Page of liked store groups plus an integer count from the same reply.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.LikedStoreGroup;

public class GetLikedStoreGroupsResponse extends Response {
    public int count;
    public LikedStoreGroup[] storeGroups;
}
