/*
 * Runs a poll as a questionary. It loads the questions through a loader, steps through them one at
 * a time, then posts the selected answers. onCreate applies any promotion colors. loadQuestions
 * and onContinue start the load, and handlePollResponse stores the questions and shows the first.
 * onNextQuestion advances the shared questionIndex until the questions run out. Then submitAnswers
 * sends the poll id, store id and answers in an AsyncTask, and handleAnswersResponse shows
 * completion and, when points were earned, the reward.
 */
package net.cyrinia.belezuca.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.FrameLayout;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.GetPollRequest;
import net.cyrinia.belezuca.api.GetPollResponse;
import net.cyrinia.belezuca.api.PollAnswersRequest;
import net.cyrinia.belezuca.api.PollAnswersResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.ResponseStatus;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.Promotion;
import net.cyrinia.belezuca.model.Question;
import net.cyrinia.belezuca.utils.AnalyticsUtils;
import net.cyrinia.belezuca.utils.ContentUtils;
import net.cyrinia.belezuca.utils.FacebookEventsUtils;

public class PollActivity extends QuestionaryActivity implements LoaderManager.LoaderCallbacks {

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks signature forces these casts; the only loader created is the
        // RequestLoader from onCreateLoader.
        handlePollResponse((Loader<Response>) loader, (Response) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setQuestionaryTitle(getString(R.string.title_poll));
        containerView = (FrameLayout) findViewById(R.id.root_layout);

        // The promotion is optional. Each of its four colors is applied only when it is not null,
        // so any missing color keeps the default.
        promotion = getIntent().getParcelableExtra("promotion");
        if (promotion != null) {
            Integer backgroundColor = promotion.getBackgroundColor();
            if (backgroundColor != null) {
                applyBackgroundColor(backgroundColor);
            }

            Integer foregroundColor = promotion.getPrimaryColor();
            if (foregroundColor != null) {
                applyPrimaryColor(foregroundColor);
            }

            Integer primaryColor = promotion.getSecondaryColor();
            if (primaryColor != null) {
                applySecondaryColor(primaryColor);
            }

            Integer primaryDarkColor = promotion.getContrastColor();
            if (primaryDarkColor != null) {
                applyContrastColor(primaryDarkColor);
            }
        }
    }

    @Override
    protected void loadQuestions() {
        loadPoll();
    }

    @Override
    protected void onContinue() {
        // Retrying repeats the step that failed: with no questions the poll is loaded again, and
        // once questions exist the answers are submitted again.
        if (questions == null) {
            loadQuestions();
        } else {
            submitAnswers();
        }
    }

    private void loadPoll() {
        // Restarting loader id 0 makes each call send a fresh GetPollRequest.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        // The loading state is shown each time a new loader is created, which is the start of
        // every request.
        showLoadingState();
        GetPollRequest request = new GetPollRequest(getQuestionaryId(), getQuestionaryCode());
        return new RequestLoader(this, request);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void handlePollResponse(Loader<Response> loader, Response response) {
        ResponseStatus status = response.getStatus();
        switch (status.getStatusCode()) {
            case 200:
                GetPollResponse pollResponse = (GetPollResponse) response;
                questions = pollResponse.questions;
                // Resetting the index makes a reload start again at the first question.
                questionIndex = 0;
                setQuestion(questions[questionIndex]);
                showQuestionContent();
                break;

            // Status -3 goes straight to the retry state; other failures first show the server's
            // message.
            case -3:
                showRetryState();
                break;

            default:
                Snackbar.make(containerView, status.getDisplayMessage(), Snackbar.LENGTH_LONG).show();
                showRetryState();
                break;
        }
    }

    @Override
    protected void onNextQuestion() {
        // The index is incremented before the check. With 3 questions, answering index 2 makes
        // questionIndex 3, which is not below 3, so the answers are submitted.
        boolean hasMore = ++questionIndex < questions.length;
        if (hasMore) {
            setQuestion(questions[questionIndex]);
            showQuestionContent();
        } else {
            // Clears the current question before the submission starts.
            setQuestion(null);
            submitAnswers();
        }
    }

    private void submitAnswers() {
        final long pollId = getQuestionaryId();
        final long storeId = getQuestionaryCode();
        // Poll id, store id and answers are read on the UI thread before the task starts.
        // Later changes do not affect what is sent.
        final Long[] answers = getSelectedAnswers();

        AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... voids) {
                return new PollAnswersRequest(pollId, storeId, answers).execute();
            }

            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }

            @Override
            protected void onPostExecute(Response response) {
                hideProgressDialog();
                handleAnswersResponse(response);
            }
        };

        registerTask(task);
        task.execute();
    }

    private void handleAnswersResponse(Response response) {
        ResponseStatus status = response.getStatus();
        switch (status.getStatusCode()) {
            case 200:
                showCompletion();
                PollAnswersResponse pollResponse = (PollAnswersResponse) response;

                // An amount of zero still shows completion, but skips the content refresh, the
                // reward, the analytics event and the Facebook event.
                if (pollResponse.amount > 0) {
                    ContentUtils.sendContentChanged(this);
                    showPointsReward(pollResponse.amount, pollResponse.balance);
                    AnalyticsUtils.trackItemAction(this, getItemType(), getItemName(), getItemCategory(), getQuestionaryId(), pollResponse.amount);
                    FacebookEventsUtils.logRate(this, getQuestionaryId(), "", pollResponse.amount);
                }
                break;

            case -3:
                showRetryState();
                break;

            default:
                Snackbar.make(containerView, status.getDisplayMessage(), Snackbar.LENGTH_LONG).show();
                showRetryState();
                break;
        }
    }

    private Promotion promotion;
    private Question[] questions;
    private int questionIndex;
    private FrameLayout containerView;
}
