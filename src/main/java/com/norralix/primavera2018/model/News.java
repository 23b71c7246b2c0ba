/*
 * Holds a news item's title, date and content strings plus a list of ImageNews; the strings start
 * empty and are stored unchecked.
 */
package com.norralix.primavera2018.model;

import java.util.ArrayList;

/**
 * A news item with its images.
 */
public class News {

    private String title = "";
    private String date = "";
    private String content = "";

    private ArrayList<ImageNews> imageArrayList = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Never null and always the same list, since it is created with the object and has no setter;
     * images are added to it in place.
     */
    public ArrayList<ImageNews> getImageArrayList() {
        return imageArrayList;
    }
}
