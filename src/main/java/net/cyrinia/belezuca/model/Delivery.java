package net.cyrinia.belezuca.model;

/**
 * Cost and time of delivering a product to an address.
 */
public class Delivery {

    public boolean avaliableAtLocation;
    public double cost;
    public long minimumDaysforDelivery;
    public long maximumDaysforDelivery;
}
