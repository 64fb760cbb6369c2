/*
 * Orders reply holding the orders array filled by Gson.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.Order;

public class GetOrdersResponse extends Response {
    public Order[] orders;
}
