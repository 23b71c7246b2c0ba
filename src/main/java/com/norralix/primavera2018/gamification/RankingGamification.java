package com.norralix.primavera2018.gamification;

/**
 * One row of a gamification ranking: the user's id and points.
 */
public class RankingGamification {

    private int user;
    private int points;

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
