/*
 * Redemption reply with the new balance and the id of the created user reward.
 */
package net.cyrinia.belezuca.api;

public class RedeemRewardResponse extends Response {
    public int balance;
    public long userRewardId;
}
