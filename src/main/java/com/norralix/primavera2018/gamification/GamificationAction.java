package com.norralix.primavera2018.gamification;

/**
 * One way of earning points: its points text (e.g. "+ 10"), title and icon drawable id.
 */
public class GamificationAction {

    private String points;
    private String title;
    private int icon;

    public GamificationAction(String points, String title, int icon) {
        this.points = points;
        this.title = title;
        this.icon = icon;
    }

    public String getPoints() {
        return points;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
