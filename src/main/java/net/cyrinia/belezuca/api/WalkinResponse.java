/*
 * Walk-in reply: everything in GetStoreResponse plus an amount and a balance.
 */
package net.cyrinia.belezuca.api;

public class WalkinResponse extends GetStoreResponse {
    public int amount;
    public int balance;
}
