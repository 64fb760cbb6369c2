/*
 * Poll reply carrying the balance and the amount, beside the inherited status.
 */
package net.cyrinia.belezuca.api;

public class PollAnswersResponse extends Response {
    public int balance;
    public int amount;
}
