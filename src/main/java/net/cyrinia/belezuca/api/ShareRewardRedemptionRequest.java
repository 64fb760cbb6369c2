/*
 * Request to the share-reward-redemption path, built on InteractivityRequest, sending the user
 * reward id as a long under "userRewardId".
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class ShareRewardRedemptionRequest extends InteractivityRequest {
	public ShareRewardRedemptionRequest(long userRewardId) {
		super(R.string.path_interactivity_shareRewardRedemption, PhoneInfoRetriever.getHashedDeviceId());
		params.putLong("userRewardId", userRewardId);
	}
}
