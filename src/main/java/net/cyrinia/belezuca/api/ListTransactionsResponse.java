/*
 * Reply for one transaction page: the inherited status plus the transactions array.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.Transaction;

public class ListTransactionsResponse extends Response {
    public Transaction[] transactions;
}
