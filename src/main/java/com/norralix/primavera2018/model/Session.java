package com.norralix.primavera2018.model;

/**
 * The user's state in one event (0: not joined), one row of the session table.
 */
public class Session {

    private int event = 0;
    private int state = 0;

    public Session(int event, int state) {
        this.event = event;
        this.state = state;
    }

    public int getEvent() {
        return event;
    }

    public int getState() {
        return state;
    }
}
