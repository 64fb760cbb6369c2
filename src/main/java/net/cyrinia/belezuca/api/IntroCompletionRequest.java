/*
 * Reports intro completion through InteractivityRequest, so the reply parses as an
 * InteractivityResponse.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class IntroCompletionRequest extends InteractivityRequest {

    public IntroCompletionRequest() {
        super(R.string.http_post_intro_completiion, PhoneInfoRetriever.getHashedDeviceId());
    }
}
