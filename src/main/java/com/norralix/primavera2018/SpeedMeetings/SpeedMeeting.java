/*
 * Plain data holder shared by three kinds of row: real meetings, list headers and session menu
 * rows. Each kind uses only its own subset of the fields and leaves the others at their defaults.
 * Setters store values as given and getters return them unchanged; dates and times stay as
 * strings. Because Drawable does not implement Serializable, default serialization of an instance
 * whose drawable is not null throws NotSerializableException; rows passed in intents therefore
 * need a null drawable.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * A 1-to-1 meeting (user, session, date and times, table, status, sender "me"/"he", feedback).
 * Also used for list headers (status 8/9 with the text in comment) and for the session menu rows
 * (id, title, drawable, instructions). Serializable: passed in intents; the drawable is not.
 */
public class SpeedMeeting implements Serializable {

    private int id;
    /**
     * Also tells the row kinds apart: headers use the values named in the class comment, and code
     * that reads a list checks this field before it reads the other fields.
     */
    private int status;
    private int user;
    private int session;
    /**
     * Two separate ints: the feedback value and whether feedback is done; nothing here links the
     * two.
     */
    private int feedback;
    private int feedback_done;
    private String date;
    private String time_start;
    private String time_end;
    /**
     * On header rows this holds the header text, not a user comment.
     */
    private String comment;
    private String sender;
    /**
     * Kept as a String, so a table label does not have to be a number.
     */
    private String table;
    private String title;
    private String instructions;
    /**
     * Not serializable; see the class comment.
     */
    private Drawable drawable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public int getFeedback() {
        return feedback;
    }

    public void setFeedback(int feedback) {
        this.feedback = feedback;
    }

    public int getFeedback_done() {
        return feedback_done;
    }

    public void setFeedback_done(int feedback_done) {
        this.feedback_done = feedback_done;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
