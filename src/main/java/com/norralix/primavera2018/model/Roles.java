package com.norralix.primavera2018.model;

import java.io.Serializable;

/**
 * An attendee role or subrole item (roles table). Serializable: the role filter returns the chosen
 * ones in its result intent.
 */
public class Roles implements Serializable {

    private int id = 0;
    private String name = "";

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
}
