/*
 * Holds a slot's id and its header and selected flags, plus its date and times as strings. Fields
 * start at 0 or an empty string, so a fresh Slot (id 0, header 0) is an unbookable, non-heading
 * row until setters run.
 */
package com.norralix.primavera2018.model;

/**
 * A 1-to-1 meeting time slot. header 1 marks a date heading row; id 0 a slot that cannot be booked.
 */
public class Slot {

    private int id = 0;
    private int header = 0;
    /**
     * Stored independently of id and header; the class does not tie these values together.
     */
    private int selected = 0;
    private String date = "";
    private String time_start = "";
    private String time_end = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHeader() {
        return header;
    }

    public void setHeader(int header) {
        this.header = header;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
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
}
