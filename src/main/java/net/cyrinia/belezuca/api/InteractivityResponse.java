/*
 * Interactivity reply with two integers, amount and balance, read by name.
 */
package net.cyrinia.belezuca.api;

public class InteractivityResponse extends Response {
    public int amount;
    public int balance;
}
