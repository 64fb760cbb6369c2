/*
 * Quiz reply exposing the balance, amount, correctness and next question through getters.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.Question;

public class QuizAnswerResponse extends Response {
    private int balance;
    private Question question;
    private int amount;
    private boolean isCorrect;

    public int getBalance() {
        return balance;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public Question getQuestion() {
        return question;
    }

    /**
     * A null question means there is no next question, and that is read as the quiz being
     * completed.
     */
    public boolean isQuizCompleted() {
        return question == null;
    }
}
