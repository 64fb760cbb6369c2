/*
 * Runs a quiz on top of QuestionaryActivity. Questions are fetched with a RequestLoader and each
 * chosen answer is sent with an AsyncTask, both using QuizAnswerRequest: the fetch leaves question
 * id and answer null, and the answer request fills them from the current question. Both paths
 * branch on the response status, and on success they replace the current question with the one in
 * the response. A correct answer worth points sets RESULT_OK and shows the reward, and a wrong one
 * plays a sound, vibrates and marks it. While isWrongAnswerGiven is true, checkQuestionState only
 * redisplays the question instead of sending another answer.
 */
package net.cyrinia.belezuca.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.FrameLayout;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.QuizAnswerRequest;
import net.cyrinia.belezuca.api.QuizAnswerResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.ResponseStatus;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.utils.AnalyticsUtils;
import net.cyrinia.belezuca.utils.FacebookEventsUtils;
import net.cyrinia.belezuca.utils.MultimediaUtils;

public class QuizActivity extends QuestionaryActivity implements LoaderManager.LoaderCallbacks<Response> {

    /**
     * Snackbar anchor, looked up right after super.onCreate because this class sets no layout of
     * its own.
     */
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        container = (FrameLayout) findViewById(R.id.container);

        setLoadingMessage(getString(R.string.loading));
        setRetryMessage(getString(R.string.retry_load_questionary));
    }

    /**
     * Reload and retry both go through loadQuestion, so they restart the same loader.
     */
    @Override
    protected void reloadQuestion() {
        loadQuestion();
    }

    @Override
    protected void retryQuestion() {
        reloadQuestion();
    }

    /**
     * restartLoader replaces any earlier loader 0, so every call triggers onCreateLoader and a
     * fresh fetch.
     */
    protected void loadQuestion() {
        LoaderManager m = getSupportLoaderManager();
        m.restartLoader(0, null, this);
    }

    /**
     * Cria o carregador que busca a pergunta do quiz no servidor, em uma thread de fundo.
     */
    @Override
    public Loader<Response> onCreateLoader(int id, Bundle bundle) {
        // The loading state is shown when the loader is created, which happens on every
        // loadQuestion.
        showLoadingState();

        // Question id and answer are null here, unlike the request in startAnswerTask, which
        // carries both.
        QuizAnswerRequest r = new QuizAnswerRequest(getQuestionaryId(), getQuestionaryCode(), null, null);
        RequestLoader loader = new RequestLoader(this, r);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Response> responseLoader, Response data) {
        handleResponse(responseLoader, data);
    }

    @Override
    public void onLoaderReset(Loader<Response> loader) {

    }

    /**
     * Status -3 and any other error both end in the retry state, and other errors also show the
     * status message.
     */
    public void handleResponse(Loader<Response> responseLoader, Response response) {
        final ResponseStatus status = response.getStatus();
        switch (status.getStatusCode()) {
            case -3:
                showRetryState();
                break;
            case 200: {
                QuizAnswerResponse response1 = (QuizAnswerResponse) response;
                setQuestion(response1.getQuestion());
                showQuestionContent();
                break;
            }
            default: {
                Snackbar.make(container, status.getDisplayMessage(), Snackbar.LENGTH_LONG)
                        .show();
                showRetryState();
                break;
            }
        }
    }

    /**
     * Once a wrong answer has been given, only the question view comes back; otherwise the
     * selected answer is sent.
     */
    @Override
    protected void checkQuestionState() {
        final boolean wrongAnswerGiven = isWrongAnswerGiven();
        if (wrongAnswerGiven) {
            showQuestionContent();
        } else {
            startAnswerTask();
        }
    }

    private void startAnswerTask() {
        // onPreExecute shows progress on the main thread, doInBackground runs the request off it,
        // and onPostExecute hides progress and handles the result back on the main thread.
        AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                return requestAnswer(params);
            }

            @Override
            protected void onPostExecute(Response result) {
                onAnswerReceived(result);
            }

            @Override
            protected void onPreExecute() {
                showProgress();
            }

            // Reads the current question and selected answer when the background work runs, not
            // when the task is built.
            protected Response requestAnswer(Void... params) {
                QuizAnswerRequest request = new QuizAnswerRequest(getQuestionaryId(), getQuestionaryCode(),
                        getCurrentQuestion().getQuestionId(), getSelectedAnswer());
                return request.execute();
            }

            protected void onAnswerReceived(Response result) {
                hideProgress();
                handleAnswerResponse(result);
            }
        };

        // The task is registered with the base class before it is started.
        registerTask(task);
        task.execute();
    }

    /**
     * Points or the wrong-answer mark are applied first, then setQuestion swaps in the response's
     * question and showAnswerResult runs last. Non-200 statuses only show a Snackbar and leave the
     * question state unchanged.
     */
    private void handleAnswerResponse(Response response) {
        final ResponseStatus status = response.getStatus();
        switch (status.getStatusCode()) {
            case 200: {
                QuizAnswerResponse r = (QuizAnswerResponse) response;

                if (r.isCorrect()) {
                    // Acertou!
                    awardPoints(r);
                } else {
                    showWrongAnswer(r);
                }

                // questionário finalizado
                if (r.isQuizCompleted()) {
                    showQuizCompleted();
                }

                setQuestion(r.getQuestion());
                showAnswerResult();
                break;
            }
            default: {
                Snackbar.make(container, status.getDisplayMessage(), Snackbar.LENGTH_LONG)
                        .show();
                break;
            }
        }
    }

    private void awardPoints(QuizAnswerResponse quizAnswerResponse) {
        // A correct answer worth zero points sets no result and tracks nothing.
        if (quizAnswerResponse.getAmount() > 0) {
            setResult(RESULT_OK);
            showPointsReward(quizAnswerResponse.getAmount(), quizAnswerResponse.getBalance());
            AnalyticsUtils.trackItemAction(this, getItemType(), getItemName(), getItemCategory(),
                    getQuestionaryCode(), quizAnswerResponse.getAmount());

            // registra atividade no Facebook
            FacebookEventsUtils.logRate(this, this.getQuestionaryId(), "", quizAnswerResponse.getAmount());
        }
    }

    private void showWrongAnswer(QuizAnswerResponse quizAnswerResponse) {
        MultimediaUtils.playSound(this, MultimediaUtils.WRONG_ANSWER_SOUND, 1);
        MultimediaUtils.vibrate(this, 800);
        // The wrong answer is marked after the sound and vibration feedback.
        markWrongAnswer();
    }

    /**
     * Starts another questionary by fetching through the same loader path.
     */
    public void onStartAnotherQuestionaryClick(View view) {
        loadQuestion();
    }
}
