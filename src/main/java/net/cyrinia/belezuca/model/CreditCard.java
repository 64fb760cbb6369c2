package net.cyrinia.belezuca.model;

/**
 * A registered card of the user; only the last digits are known to the app.
 */
public class CreditCard {

    public long cardId;
    public String lastDigits;
    public long cardBrandId;
}
