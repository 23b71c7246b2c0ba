package com.norralix.primavera2018.model;

/**
 * A menu entry as the home grid and the hub handle it: a Menu whose title is called name.
 */
public class DynamicMenu extends Menu {

    public String getName() {
        return getTitle();
    }

    public void setName(String name) {
        setTitle(name);
    }
}
