/*
 * Reply to a subscription reward claim: a balance and the user reward id.
 */
package net.cyrinia.belezuca.api;

public class SubscriptionRewardResponse extends Response {

    public int balance;

    public long userRewardId;
}
