/*
 * Plain data holder with one field per session value and no checks or conversions: each setter
 * stores exactly what it is given and each getter returns it as stored. Dates and times stay as
 * the server's strings, and nothing here parses or compares them, so any ordering or countdown
 * logic has to work from those strings. Every field is a primitive or a String, so default Java
 * serialization copies the whole object when it is passed in an intent, with nothing lost.
 */
package com.norralix.primavera2018.SpeedMeetings;

import java.io.Serializable;

/**
 * A 1-to-1 meetings session as mm_get_sessions returns it. date and the times are those of its
 * first schedule; finished is true once that schedule has ended. notisManage and notisFeedback
 * count the unread requests and pending feedbacks shown as badges. Serializable: passed in intents.
 */
public class SPSession implements Serializable {

    private int id;
    private String name;
    /**
     * Kept as an int, exactly as the server sends it, not as a boolean.
     */
    private int closed;
    private int videocall_activated;
    private int type;
    private int type_exhibitor;
    private int max_meetings_host;
    private int max_meetings_user;
    /**
     * Server text; it is not parsed into a date here.
     */
    private String date;
    private String time_start;
    private String time_end;
    /**
     * Badge counts; this class does not keep them in step with the server.
     */
    private int notisManage;
    private int notisFeedback;
    /**
     * Computed and set by the code that builds the session; this class never works it out itself.
     */
    private boolean finished;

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

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public int getVideocall_activated() {
        return videocall_activated;
    }

    public void setVideocall_activated(int videocall_activated) {
        this.videocall_activated = videocall_activated;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType_exhibitor() {
        return type_exhibitor;
    }

    public void setType_exhibitor(int type_exhibitor) {
        this.type_exhibitor = type_exhibitor;
    }

    public void setMax_meetings_host(int max_meetings_host) {
        this.max_meetings_host = max_meetings_host;
    }

    /**
     * Read back on its own; max_meetings_host can be set but this class has no getter for it.
     */
    public int getMax_meetings_user() {
        return max_meetings_user;
    }

    public void setMax_meetings_user(int max_meetings_user) {
        this.max_meetings_user = max_meetings_user;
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

    public int getNotisManage() {
        return notisManage;
    }

    public void setNotisManage(int notisManage) {
        this.notisManage = notisManage;
    }

    public int getNotisFeedback() {
        return notisFeedback;
    }

    public void setNotisFeedback(int notisFeedback) {
        this.notisFeedback = notisFeedback;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
