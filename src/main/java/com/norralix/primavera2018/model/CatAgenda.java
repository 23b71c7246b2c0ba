/*
 * Holds an agenda category as plain fields with a getter and a setter each. Fields start at 0 or
 * an empty string and are stored unchecked, and being Serializable, all of them are written
 * together.
 */
package com.norralix.primavera2018.model;

import java.io.Serializable;

/**
 * A category of agenda sessions (catAgenda table; order is stored as "cat_age_order").
 */
public class CatAgenda implements Serializable {

    private int id = 0;
    private int id_event = 0;
    private String name = "";
    private String color = "";
    private int order = 0;
    /**
     * An int flag rather than a boolean; the class sets no range, so any int a caller passes is
     * kept.
     */
    private int selected = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_event() {
        return id_event;
    }

    public void setId_event(int id_event) {
        this.id_event = id_event;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
