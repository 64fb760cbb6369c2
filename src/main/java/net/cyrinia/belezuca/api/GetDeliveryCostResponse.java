/*
 * Delivery-cost reply; Gson fills delivery from the JSON field of that name.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.Delivery;

public class GetDeliveryCostResponse extends Response {
    public Delivery delivery;
}
