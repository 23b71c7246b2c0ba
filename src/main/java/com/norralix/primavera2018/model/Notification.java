/*
 * Plain holder of one notification's six values with getters and setters; each starts at 0 or an
 * empty string and is stored unchecked.
 */
package com.norralix.primavera2018.model;

/**
 * A notification received by push, one row of the notification table.
 */
public class Notification {

    private int id = 0;
    private int user = 0;
    /**
     * An int rather than a boolean; the class sets no range on it.
     */
    private int newNoti = 0;
    private int order = 0;
    private String message = "";
    /**
     * Kept as a string; nothing here parses it or uses it for ordering.
     */
    private String date = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getNewNoti() {
        return newNoti;
    }

    public void setNewNoti(int newNoti) {
        this.newNoti = newNoti;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
