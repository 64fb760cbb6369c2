/*
 * Reward-price reply holding the prices array read by Gson.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.IS2BRewardPrice;

public class GetIS2BRewardPricesResponse extends Response {
    public IS2BRewardPrice[] prices;
}
