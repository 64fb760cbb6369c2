/*
 * Plain Serializable record of a placed order, holding its status, payment card summary, delivery
 * address, costs and the single product ordered. It carries no methods and no Parcel support.
 */
package net.cyrinia.belezuca.model;

import java.io.Serializable;

public class Order implements Serializable {

    public long orderId;

    public long statusId;

    public String trackingCode;

    public long cardBrandId;

    public String cardLastDigits;

    public Address address;

    public long estimatedTimeOfArrival;

    public double productCost;

    public double deliveryCost;

    public double totalCost;

    public double discount;

    public String trackingUrl;

    public String pictureUrl;

    public String productName;

    public String sizeName;

    public int quantity;
}
