/*
 * Plain holder for one section row: its id, title and description, defaulting to 0 and "". Unlike
 * SectionPage it is not Serializable, so it cannot be put in an intent extra.
 */
package com.norralix.primavera2018.sections;

/**
 * A section of pages (section table).
 */
public class Section {

    /**
     * The section field of each SectionPage holds this id.
     */
    private int id = 0;
    private String title = "";
    private String desc = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
