package com.norralix.primavera2018.model;

/**
 * A blank (HTML) page of the menu, one row of the blank_page table. icon is a drawable id; to is
 * where the page leads.
 */
public class BlankPage {

    private int id = 0;
    private int type = 0;
    private int icon = 0;
    private int to = 0;
    private String title = "";
    private String content = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
