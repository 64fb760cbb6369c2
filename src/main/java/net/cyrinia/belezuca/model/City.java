package net.cyrinia.belezuca.model;

/**
 * A city the rewards can be filtered by.
 */
public class City {

    public long cityId;
    public String name;
}
