/*
 * Redemption reply with the new balance and the id of the created user reward.
 */
package net.cyrinia.belezuca.api;

public class RedeemIS2BRewardResponse extends Response {
    public int balance;
    public long userRewardId;
}
