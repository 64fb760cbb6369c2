/*
 * A Serializable value object for one transaction: its label, type, amount, time and the names of
 * its store and store group.
 */
package net.cyrinia.belezuca.model;

import java.io.Serializable;

public class Transaction implements Serializable {

    public String label;
    public String transactionType;
    public int amount;
    public long timestamp;
    public String storeName;
    public String storeGroupName;


}
