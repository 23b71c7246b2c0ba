/*
 * Holds one session record as plain fields with getters and setters. Unlike the other records, its
 * strings are not initialized, so a new object returns null until a setter runs. The date and
 * times are kept as strings in whatever form the source gives, and nothing here parses or compares
 * them. QASession inherits everything, so a field change here changes both kinds of session.
 */
package com.norralix.primavera2018.polls;

import java.io.Serializable;

/**
 * An agenda session that has polls (one row of "poll_session"; order is stored as "order_poll").
 * Serializable: it is passed in intents and fragment arguments.
 */
public class PollSession implements Serializable {

    private int id;
    private String name;
    private String date;
    private String location;
    /**
     * Streaming content and streaming platform are separate strings; nothing here checks that both
     * are set together.
     */
    private String streaming_content;
    private String streaming_platform;
    private String time_start;
    private String time_end;
    /**
     * Called order in Java even though the tables store it under other column names, so whoever
     * reads and writes rows must map the name.
     */
    private int order;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStreaming_content() {
        return streaming_content;
    }

    public void setStreaming_content(String streaming_content) {
        this.streaming_content = streaming_content;
    }

    public String getStreaming_platform() {
        return streaming_platform;
    }

    public void setStreaming_platform(String streaming_platform) {
        this.streaming_platform = streaming_platform;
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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
