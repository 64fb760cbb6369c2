package net.cyrinia.belezuca.model;

/**
 * A store group the user liked.
 */
public class LikedStoreGroup {

    public long storeGroupId;
    public String name;
    public String thumbnail;
}
