package com.norralix.primavera2018.model;

import java.util.ArrayList;

/**
 * A named group of subroles; the role filter shows one spinner per group with its items.
 */
public class Subrole {

    private String name = "";
    private ArrayList<Roles> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public ArrayList<Roles> getItems() {
        return items;
    }
}
