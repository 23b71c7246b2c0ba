/*
 * Plain mutable holder for a quiz, filled by the list screen or by QuizDAOImplem. It is passed
 * whole between screens by serialization. Every field starts at 0, "" or an empty list, so a new
 * Quiz has no nulls until a setter passes one in.
 */
package com.norralix.primavera2018.quiz.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A quiz with its questions (quiz table). Serializable, questions and answers included: the quiz
 * screens receive it as the "quiz" extra. maked 1 means the user has taken it.
 */
public class Quiz implements Serializable {

    private int id = 0;
    private String title = "";
    /**
     * This is in seconds, and 0 means no limit. QuizAdapter shows it as mm:ss only when it is
     * above 0.
     */
    private int limit_time = 0;
    private int maked = 0;
    /**
     * This is kept as text. The DAO writes it and reads it back unchanged.
     */
    private String launch_time = "";
    private String desc = "";
    /**
     * Set to 1 when the quiz is closed. QuizAdapter shows closed only when maked is not 1.
     */
    private int closed = 0;
    private int show_answers = 0;
    /**
     * This list is serialized along with the quiz, so the receiving screen gets the questions and
     * answers too.
     */
    private ArrayList<QuizQuestion> quizQuestionArrayList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLimit_time() {
        return limit_time;
    }

    public void setLimit_time(int limit_time) {
        this.limit_time = limit_time;
    }

    public int getMaked() {
        return maked;
    }

    public void setMaked(int maked) {
        this.maked = maked;
    }

    public String getLaunch_time() {
        return launch_time;
    }

    public void setLaunch_time(String launch_time) {
        this.launch_time = launch_time;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public int getShow_answers() {
        return show_answers;
    }

    public void setShow_answers(int show_answers) {
        this.show_answers = show_answers;
    }

    /**
     * This returns the held list itself, so changes to it change this quiz.
     */
    public ArrayList<QuizQuestion> getQuizQuestionArrayList() {
        return quizQuestionArrayList;
    }

    /**
     * The reference is stored as given. QuizDAOImplem can pass null here when the questions column
     * is null, since Gson returns null for null input.
     */
    public void setQuizQuestionArrayList(ArrayList<QuizQuestion> quizQuestionArrayList) {
        this.quizQuestionArrayList = quizQuestionArrayList;
    }
}
