package com.norralix.primavera2018.qas;

/**
 * A Q&A room (one row of the "screen" table).
 */
public class Screen {

    private int id;
    private String name;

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
