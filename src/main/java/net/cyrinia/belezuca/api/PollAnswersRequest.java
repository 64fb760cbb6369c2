/*
 * Submits the answers chosen for a poll in an interactivity at a store, and parses the reply into
 * PollAnswersResponse through fromJson2.
 */
package net.cyrinia.belezuca.api;

import java.util.Arrays;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class PollAnswersRequest extends AbstractRequest {

    public PollAnswersRequest(long interactivityId, long storeId, Long[] pollAnswerIds) {
        super(R.string.url_poll_answers, new Object[] { PhoneInfoRetriever.getHashedDeviceId() });
        this.params.putLong("interactivityId", interactivityId);
        this.params.putLong("storeId", storeId);
        // Arrays.toString renders the ids in brackets, so {5, 9} becomes "[5, 9]", and a null
        // array becomes "null".
        this.params.putString("pollAnswerIds", Arrays.toString(pollAnswerIds));
    }

    @Override
    protected Response parseResponse(String responseMessage) {
        return fromJson2(responseMessage, PollAnswersResponse.class);
    }
}
