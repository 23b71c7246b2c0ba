/*
 * Holds one answer with two 0/1 flags. QuizResultsActivity compares my with correct to mark it and
 * to score its question. It is Serializable so that it travels inside the quiz extra.
 */
package com.norralix.primavera2018.quiz.model;

import java.io.Serializable;

/**
 * One answer of a quiz question: correct 1 marks the right one, my 1 the user's pick.
 */
public class QuizAnswer implements Serializable {

    private int id = 0;
    private String answer = "";
    /**
     * This is 1 for a right answer. The results screen compares it with my using !=, so both flags
     * must use the same encoding.
     */
    private int correct = 0;
    private int my = 0;

    public int getId() {
        return id;
    }

    public String getAnswer() {
        return answer;
    }

    public int getCorrect() {
        return correct;
    }

    public int getMy() {
        return my;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public void setMy(int my) {
        this.my = my;
    }
}
