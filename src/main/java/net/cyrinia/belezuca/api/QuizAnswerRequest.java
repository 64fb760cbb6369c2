/*
 * Sends a quiz answer for an interactivity at a store and parses the reply into QuizAnswerResponse
 * through fromJson2.
 */
package net.cyrinia.belezuca.api;

import java.util.Arrays;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class QuizAnswerRequest extends AbstractRequest {

    public QuizAnswerRequest(long interactivityId, long storeId, Long questionId, Long[] answerIds) {
        super(R.string.url_quiz_answer, new Object[] { PhoneInfoRetriever.getHashedDeviceId() });

        this.params.putLong("interactivityId", interactivityId);
        this.params.putLong("storeId", storeId);
        // questionId is sent only when it is non-null and positive, so null, 0 or -1 leave it out.
        // The null check must come first because the comparison unboxes it.
        if (questionId != null && questionId > 0)
            this.params.putLong("questionId", questionId);

        // A null answerIds leaves the key out. Otherwise it goes as bracketed text such as "[4,
        // 7]".
        if (answerIds != null)
            this.params.putString("answerIds", Arrays.toString(answerIds));
    }

    @Override
    protected Response parseResponse(String responseMessage) {
        return fromJson2(responseMessage, QuizAnswerResponse.class);
    }
}
