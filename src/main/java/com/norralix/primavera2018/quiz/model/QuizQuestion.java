/*
 * Holds one question and its answers for a quiz. Gson writes and reads it by field name inside the
 * quiz row's JSON column, and Java serialization sends it inside the quiz extra.
 */
package com.norralix.primavera2018.quiz.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One question of a quiz with its answers. Stored inside the quiz row as JSON (QuizDAOImplem).
 */
public class QuizQuestion implements Serializable {

    private int id = 0;
    /**
     * Only set here; it is kept in the stored JSON and the serialized quiz.
     */
    private int type = 0;
    private String question = "";
    /**
     * This starts empty, so a question built here has no null answer list until a setter passes
     * one.
     */
    private ArrayList<QuizAnswer> quizAnswerArrayList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    /**
     * QuizResultsActivity loops over this list, marks each answer and decides whether the question
     * counts as right.
     */
    public ArrayList<QuizAnswer> getQuizAnswerArrayList() {
        return quizAnswerArrayList;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuizAnswerArrayList(ArrayList<QuizAnswer> quizAnswerArrayList) {
        this.quizAnswerArrayList = quizAnswerArrayList;
    }
}
