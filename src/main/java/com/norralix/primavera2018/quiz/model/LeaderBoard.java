package com.norralix.primavera2018.quiz.model;

import com.norralix.primavera2018.model.Attendee;

/**
 * One quiz leaderboard row: the attendee, the time taken in seconds and the correct answers.
 */
public class LeaderBoard {

    private Attendee attendee;
    private int time = 0;
    private int correct = 0;

    public Attendee getAttendee() {
        return attendee;
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getTime() {
        return time;
    }

    public int getCorrect() {
        return correct;
    }
}
