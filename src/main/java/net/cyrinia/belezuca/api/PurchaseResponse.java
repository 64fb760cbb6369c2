/*
 * Purchase reply carrying the id of the created order.
 */
package net.cyrinia.belezuca.api;

public class PurchaseResponse extends Response {
    public long orderId;
}
