package com.norralix.primavera2018.model;

/**
 * A category of the multievent list (me_category table).
 */
public class MECategory {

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
