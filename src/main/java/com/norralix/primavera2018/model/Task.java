/*
 * Holds one challenge task as plain fields with getters and setters and no logic; every value
 * starts at 0 or empty. done and points_user are separate ints, and nothing here keeps points_user
 * within points or ties it to done, so those rules rest with whoever fills the task.
 */
package com.norralix.primavera2018.model;

/**
 * A gamification challenge task (task table). done 1 means completed; points_user is what the user
 * earned of points.
 */
public class Task {

    private int id = 0;
    private int gamification = 0;
    private String title = "";
    private int done = 0;
    private int points = 0;
    private int points_user = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGamification() {
        return gamification;
    }

    public void setGamification(int gamification) {
        this.gamification = gamification;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getPoints_user() {
        return points_user;
    }

    public void setPoints_user(int points_user) {
        this.points_user = points_user;
    }
}
