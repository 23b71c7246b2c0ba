/*
 * Holds one option of a dynamic join field as plain get/set state: a numeric id, its text value,
 * its colour and a selected flag, each starting at 0 or the empty string so an option built
 * without setters holds no null.
 */
package com.norralix.primavera2018.DynamicJoin;

import java.io.Serializable;

/**
 * One option of a dynamic join field. Serializable: lists of options travel in intent extras.
 */
public class JoinOption implements Serializable {

    private int id = 0;
    private String value = "";
    private String color = "";
    private int selected = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
