/*
 * Holds one profile row in six fields that start at 0 or an empty string; the setters store values
 * unchecked.
 */
package com.norralix.primavera2018.model;

/**
 * One row of an attendee profile: a profile field (ref, type, title) with its text and link.
 */
public class JoinProfile {

    private int id = 0;
    /**
     * type is an int while title, ref, text and link are strings; the class attaches no meaning to
     * type values.
     */
    private int type = 0;
    private String title = "";
    private String ref = "";
    private String text = "";
    private String link = "";

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
