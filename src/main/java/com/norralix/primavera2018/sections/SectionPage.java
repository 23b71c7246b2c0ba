/*
 * Plain mutable holder for one page. The type code says which of body, url or file carries the
 * content, and the other two keep their "" defaults. The section field links the page to its
 * owning Section.
 */
package com.norralix.primavera2018.sections;

import java.io.Serializable;

/**
 * A page of a section (section_page table). type 0 is an HTML body, 1 a url, 2 a file. Serializable:
 * it travels in intent extras.
 */
public class SectionPage implements Serializable {

    private int id = 0;
    private String title = "";
    private String body = "";
    private int type = 0;
    private String url = "";
    private String file = "";
    /**
     * This is the id of the Section the page belongs to. Its default of 0 means no section has
     * been set.
     */
    private int section = 0;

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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }
}
