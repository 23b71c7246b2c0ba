/*
 * Plain holder of four values with getters and setters; nothing here checks them, and each starts
 * at 0 or an empty string.
 */
package com.norralix.primavera2018.model;

/**
 * One title/value row of the event information; selected is 1 for the marked row.
 */
public class InfoCell {

    private String title = "";
    private String value = "";
    private String type = "";
    /**
     * An int flag rather than a boolean; the class does not keep only one row selected, so that
     * rule rests with the code that sets it.
     */
    private int selected = 0;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
