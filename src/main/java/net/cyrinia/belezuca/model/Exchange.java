package net.cyrinia.belezuca.model;

/**
 * How many points can be exchanged for a discount on a product, and the discount they give.
 */
public class Exchange {

    public float discount;
    public float maxDiscount;
    public float minDiscount;
    public int maxPoints;
    public int minPoints;
}
