/*
 * Carries one meeting as plain fields with a getter and a setter each, and MeetingSlot extends it,
 * so a field added here also appears on MeetingSlot. The date and the times are kept as strings
 * and never parsed, so their format is whatever the source supplies; nothing here compares
 * time_start with time_end.
 */
package com.norralix.primavera2018.model;

/**
 * A meeting between two attendees (meetings table; order is stored as "meeting_order"). sender is
 * "me" when the user asked for it.
 */
public class Meeting {

    private int id = 0;
    private String date = "";
    private String time_start = "";
    private String time_end = "";
    private String comment = "";
    /**
     * A raw int; this class defines no allowed values.
     */
    private int status = 0;
    /**
     * user_get, user_set and user are three separate ints; the class derives none from another, so
     * each must be filled on its own.
     */
    private int user_get = 0;
    private int user_set = 0;
    private int user = 0;
    /**
     * Stored as text with no check, so "me" is simply one possible string here.
     */
    private String sender = "";
    private String location = "";
    private int order = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUser_get() {
        return user_get;
    }

    public void setUser_get(int user_get) {
        this.user_get = user_get;
    }

    public int getUser_set() {
        return user_set;
    }

    public void setUser_set(int user_set) {
        this.user_set = user_set;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
