/*
 * Order-detail reply; order is null when the JSON omits it.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.Order;

public class GetOrderDetailResponse extends Response {
    public Order order;
}
