/*
 * Holds one meeting request as flat fields filled one by one through its setters: the request's
 * own ids, flags and times, then the other user's details. The matching local Attendee is attached
 * later through setAttendee. There is no logic here, so whoever builds the object decides what
 * each int flag holds.
 */
package com.norralix.primavera2018.SpeedMeetings.interests;

import com.norralix.primavera2018.model.Attendee;

import java.io.Serializable;

/**
 * A 1-to-1 meeting request as mm_get_requests returns it, with the other user (user_*) and, once
 * looked up locally, that user's Attendee. setter 1 means this user sent it. Serializable: passed
 * in intents.
 */
public class SpeedMeetingRequest implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the class's shape. Adding or
     * removing a field changes it, and copies serialized before the change can no longer be read
     * back.
     */
    private int id;
    private int status;
    private int session;
    private int accepted;
    private int setter;
    private int is_match;
    private String comment;
    /**
     * date, time_start and time_end are kept exactly as given, with no parsing or checking, so any
     * format passes through unchanged.
     */
    private String date;
    private String time_start;
    private String time_end;
    private int user_id;
    private String user_name;
    private String user_email;
    private String user_company;
    /**
     * Stays null until setAttendee is called. Java serialization writes this field along with the
     * rest, so a non-null Attendee must itself be serializable or writing the object into an
     * intent fails. A null value serializes without trouble.
     */
    private Attendee attendee;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public int getAccepted() {
        return accepted;
    }

    public void setAccepted(int accepted) {
        this.accepted = accepted;
    }

    public int getSetter() {
        return setter;
    }

    public void setSetter(int setter) {
        this.setter = setter;
    }

    public int getIs_match() {
        return is_match;
    }

    public void setIs_match(int is_match) {
        this.is_match = is_match;
    }

    public void setComment(String comment) {
        this.comment = comment;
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

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public void setUser_company(String user_company) {
        this.user_company = user_company;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }
}
