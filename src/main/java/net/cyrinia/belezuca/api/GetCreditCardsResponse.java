/*
 * Response that adds an array of cards, which Gson fills from the body.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.CreditCard;

public class GetCreditCardsResponse extends Response {

    public CreditCard[] cards;

}
