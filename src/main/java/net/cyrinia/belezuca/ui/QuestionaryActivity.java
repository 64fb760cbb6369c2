/*
 * Keeps the view state shared by the questionary screens: four panels, of which showState makes
 * exactly one visible, plus the current Question with its generated option buttons and the running
 * list of chosen option ids. Subclasses fetch data in the hooks and report back through the public
 * setters and show methods. onPostCreate starts the first load. The answer button collects the
 * checked ids and hands control to onNextQuestion and then checkQuestionState. The buttons on the
 * result panel lead to the next question, a repeat check after a wrong answer, or a new round.
 */
package net.cyrinia.belezuca.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Option;
import net.cyrinia.belezuca.model.Question;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;

/**
 * Base of the quiz and poll screens: shows one question at a time with its options, and the
 * loading, retry, content and result states around it. The interactivity and its store come from
 * the extras "interactivityId", "storeId", "storeGroupId", "storeName" and "storeGroupName".
 * <p>
 * The screen drives its subclass through two sets of hooks, one per questionary kind: polls load
 * all questions (loadQuestions), go on after each answer (onNextQuestion) and retry with
 * onContinue; quizzes load and answer one question at a time (reloadQuestion,
 * checkQuestionState, retryQuestion). The hooks do nothing unless overridden.
 */
public class QuestionaryActivity extends BaseActivity {

    /** Question type whose options allow a single choice; other types allow several. */
    private static final long TYPE_SINGLE_CHOICE = 1;

    /**
     * Only one of these four panels is visible at a time; showState switches between them.
     */
    private View loadingView;
    private View retryView;
    private View contentView;
    private View resultView;
    private TextView loadingText;
    private TextView retryText;
    private TextView questionText;
    private ImageView questionImage;
    private RadioGroup optionsGroup;
    private Button answerButton;
    private Button retryButton;
    private Button nextButton;
    private Button startAnotherButton;
    private TextView resultText;
    private TextView pointsText;

    private Question currentQuestion;
    /**
     * Kept in step with the views inside optionsGroup: setQuestion rebuilds it, and
     * getSelectedAnswer and applyPrimaryColor read it.
     */
    private final List<CompoundButton> optionButtons = new ArrayList<CompoundButton>();
    /** Answers given so far, one entry per option chosen, in question order. */
    private final List<Long> answers = new ArrayList<Long>();
    /**
     * Set by markWrongAnswer and cleared by showQuestionContent and showLoadingState. It picks the
     * result text and decides what the next button does.
     */
    private boolean wrongAnswerGiven;
    /**
     * Set by showQuizCompleted and showCompletion. When it is set and no wrong answer was given,
     * the result panel offers another round instead of next.
     */
    private boolean completed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionary);

        loadingView = findViewById(R.id.loading_view);
        retryView = findViewById(R.id.retry_view);
        contentView = findViewById(R.id.content_view);
        resultView = findViewById(R.id.result_view);
        loadingText = (TextView) findViewById(R.id.loading_text);
        retryText = (TextView) findViewById(R.id.retry_text);
        questionText = (TextView) findViewById(R.id.question_text);
        questionImage = (ImageView) findViewById(R.id.question_image);
        optionsGroup = (RadioGroup) findViewById(R.id.options);
        answerButton = (Button) findViewById(R.id.answer_button);
        retryButton = (Button) findViewById(R.id.retry_button);
        nextButton = (Button) findViewById(R.id.next_button);
        startAnotherButton = (Button) findViewById(R.id.start_another_button);
        resultText = (TextView) findViewById(R.id.result_text);
        pointsText = (TextView) findViewById(R.id.points_text);

        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAnswerClick();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both retry hooks are called, onContinue first and retryQuestion second; each one
                // does nothing unless a subclass overrides it.
                onContinue();
                retryQuestion();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a wrong answer, next asks the subclass to check the question state again;
                // otherwise it returns to the question panel, or to the result when no question is
                // left.
                if (wrongAnswerGiven) {
                    checkQuestionState();
                } else {
                    showQuestionContent();
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after onCreate has bound every view, so hooks that call the setters find all
        // views in place.
        loadQuestions();
        reloadQuestion();
    }

    // ------------------------------------------------------------------ hooks

    protected void loadQuestions() {
    }

    protected void onContinue() {
    }

    protected void onNextQuestion() {
    }

    protected void reloadQuestion() {
    }

    protected void retryQuestion() {
    }

    protected void checkQuestionState() {
    }

    private void onAnswerClick() {
        Long[] selected = getSelectedAnswer();
        // With no option checked, a toast asks for one, nothing is recorded and neither hook runs.
        if (selected.length == 0) {
            Toast.makeText(this, R.string.questionary_choose_answer, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each checked id becomes its own entry, in button order; checking options 4 and 7 adds 4
        // and then 7.
        for (Long id : selected) {
            answers.add(id);
        }
        // onNextQuestion runs before checkQuestionState, and both see the answers just added.
        onNextQuestion();
        checkQuestionState();
    }

    /**
     * Loads the questionary again, for one more round.
     */
    public void onStartAnotherQuestionaryClick(View view) {
        // These are the same calls as in onPostCreate. The earlier answers are cleared only if the
        // subclass then calls showLoadingState.
        loadQuestions();
        reloadQuestion();
    }

    // ------------------------------------------------------------------ states

    public void setLoadingMessage(String message) {
        loadingText.setText(message);
    }

    public void setRetryMessage(String message) {
        retryText.setText(message);
    }

    public void setQuestionaryTitle(String title) {
        setTitle(title);
        // When there is no support action bar, only the window title changes.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    private void showState(View state) {
        // Each panel is compared by identity with the argument, so passing any other view hides
        // all four.
        loadingView.setVisibility(state == loadingView ? View.VISIBLE : View.GONE);
        retryView.setVisibility(state == retryView ? View.VISIBLE : View.GONE);
        contentView.setVisibility(state == contentView ? View.VISIBLE : View.GONE);
        resultView.setVisibility(state == resultView ? View.VISIBLE : View.GONE);
    }

    /**
     * A new load starts the questionary over: the answers given so far are dropped.
     */
    public void showLoadingState() {
        // completed and wrongAnswerGiven are reset too, so the result of the last round does not
        // carry over.
        answers.clear();
        completed = false;
        wrongAnswerGiven = false;
        showState(loadingView);
    }

    public void showRetryState() {
        showState(retryView);
    }

    /**
     * Shows the current question; with none left, the result of the finished questionary.
     */
    public void showQuestionContent() {
        wrongAnswerGiven = false;
        if (currentQuestion == null) {
            showAnswerResult();
        } else {
            showState(contentView);
        }
    }

    public void setQuestion(Question question) {
        currentQuestion = question;
        // The old buttons and the group's checked state are cleared before new ones are built, so
        // nothing from the previous question stays checked.
        optionsGroup.removeAllViews();
        optionsGroup.clearCheck();
        optionButtons.clear();
        // A null question empties the panel and leaves no option buttons, so getSelectedAnswer
        // then returns an empty array.
        if (question == null) {
            questionText.setText(null);
            questionImage.setVisibility(View.GONE);
            return;
        }
        questionText.setText(question.getQuestion());
        if (TextUtils.isEmpty(question.getImageUrl())) {
            questionImage.setVisibility(View.GONE);
        } else {
            questionImage.setVisibility(View.VISIBLE);
            new ImageLoaderWrapper().displayImage(question.getImageUrl(), questionImage);
        }
        Option[] options = question.getOptions();
        if (options != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Type 1 inflates the single-choice layout; every other type id inflates the
            // multiple-choice one.
            int layout = question.getTypeId() == TYPE_SINGLE_CHOICE
                    ? R.layout.questionary_option_single : R.layout.questionary_option_multiple;
            for (Option option : options) {
                // With attachToRoot false, the inflated view itself is returned and added below;
                // the root of both layouts must be a CompoundButton for this cast to work.
                CompoundButton button = (CompoundButton) inflater.inflate(layout, optionsGroup, false);
                // A fresh unique id lets the RadioGroup track the checked state of these buttons,
                // which are added at run time.
                button.setId(View.generateViewId());
                button.setText(option.getOptionValue());
                // getSelectedAnswer casts this tag to Long, so the option id must box as a Long.
                button.setTag(option.getOptionId());
                optionsGroup.addView(button);
                optionButtons.add(button);
            }
        }
    }

    public Question getCurrentQuestion() {
        return currentQuestion;
    }

    /**
     * The option ids checked on the current question.
     */
    public Long[] getSelectedAnswer() {
        List<Long> selected = new ArrayList<Long>();
        for (CompoundButton button : optionButtons) {
            if (button.isChecked()) {
                selected.add((Long) button.getTag());
            }
        }
        return selected.toArray(new Long[selected.size()]);
    }

    /**
     * Every answer given since the questionary was loaded.
     */
    public Long[] getSelectedAnswers() {
        // The result is a new array, so answers added later do not change it.
        return answers.toArray(new Long[answers.size()]);
    }

    public boolean isWrongAnswerGiven() {
        return wrongAnswerGiven;
    }

    public void markWrongAnswer() {
        wrongAnswerGiven = true;
    }

    public void showQuizCompleted() {
        // Only sets the flag; the result panel reflects it the next time showAnswerResult runs.
        completed = true;
    }

    public void showCompletion() {
        completed = true;
        // Clearing the question also sends any later showQuestionContent call to the result panel.
        currentQuestion = null;
        showAnswerResult();
    }

    /**
     * Shows whether the last answer was right, or that the questionary is finished.
     */
    public void showAnswerResult() {
        // A wrong answer takes priority over completion. Wrong gives the wrong-answer text with
        // next; completed or no question gives the completed text with start another; otherwise
        // the right-answer text with next.
        if (wrongAnswerGiven) {
            resultText.setText(R.string.questionary_wrong_answer);
        } else if (completed || currentQuestion == null) {
            resultText.setText(R.string.questionary_completed);
        } else {
            resultText.setText(R.string.questionary_right_answer);
        }
        boolean finished = (completed || currentQuestion == null) && !wrongAnswerGiven;
        nextButton.setVisibility(finished ? View.GONE : View.VISIBLE);
        startAnotherButton.setVisibility(finished ? View.VISIBLE : View.GONE);
        // The points text is hidden only while the questionary is unfinished; once finished, it
        // keeps whatever showPointsReward set.
        if (!finished) {
            pointsText.setVisibility(View.GONE);
        }
        showState(resultView);
    }

    public void showPointsReward(int amount, int balance) {
        // amount picks the plural form and is also the format argument, so 1 uses the singular
        // form and shows "1".
        pointsText.setText(getResources().getQuantityString(R.plurals.questionary_points_earned, amount, amount));
        pointsText.setVisibility(View.VISIBLE);
        // Both calls are inherited, and they receive the same amount and balance that were just
        // shown.
        updateBalance(amount, balance);
        showPointsEarned(amount, balance);
    }

    // ------------------------------------------------------------------ colours

    public void applyBackgroundColor(Integer color) {
        // The Integer is unboxed to an int, so the colour must not be null.
        findViewById(R.id.root_layout).setBackgroundColor(color);
    }

    public void applyPrimaryColor(Integer color) {
        questionText.setTextColor(color);
        resultText.setTextColor(color);
        // Only the buttons of the current question are recoloured; buttons that setQuestion builds
        // later start with their layout's colour.
        for (CompoundButton button : optionButtons) {
            button.setTextColor(color);
        }
    }

    public void applySecondaryColor(Integer color) {
        // A single-colour state list, so the tint is the same in every state.
        ColorStateList tint = ColorStateList.valueOf(color);
        answerButton.setBackgroundTintList(tint);
        nextButton.setBackgroundTintList(tint);
        retryButton.setBackgroundTintList(tint);
        startAnotherButton.setBackgroundTintList(tint);
    }

    public void applyContrastColor(Integer color) {
        answerButton.setTextColor(color);
        nextButton.setTextColor(color);
        retryButton.setTextColor(color);
        startAnotherButton.setTextColor(color);
    }

    // ------------------------------------------------------------------ ids and analytics

    /** The quiz or poll interactivity. */
    public long getQuestionaryId() {
        // Missing extras read as 0 for the long ids and as null for the two names.
        return getIntent().getLongExtra("interactivityId", 0);
    }

    /** The store where the questionary is answered. */
    public long getQuestionaryCode() {
        return getIntent().getLongExtra("storeId", 0);
    }

    public String getItemType() {
        return getIntent().getStringExtra("storeGroupName");
    }

    public String getItemName() {
        return getIntent().getStringExtra("storeName");
    }

    public long getItemCategory() {
        return getIntent().getLongExtra("storeGroupId", 0);
    }
}
