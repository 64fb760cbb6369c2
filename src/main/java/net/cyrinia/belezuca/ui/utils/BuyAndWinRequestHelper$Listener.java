/*
 * Receives the InteractivityResponse after a buy-and-win request succeeds.
 */
package net.cyrinia.belezuca.ui.utils;

import net.cyrinia.belezuca.api.InteractivityResponse;

public interface BuyAndWinRequestHelper$Listener {
	void onResult(InteractivityResponse response);
}
