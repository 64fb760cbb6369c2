/*
 * Promo code reply: an InteractivityResponse that also carries the granted reward.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.Reward;

public class PromoCodeResponse extends InteractivityResponse {
    public Reward reward;
}
