package net.cyrinia.belezuca.model;

/**
 * A phone credit option of a reward: its price in points, its value and bonus in money.
 */
public class IS2BRewardPrice {

    public int amount;
    public double value;
    public double bonus;
}
