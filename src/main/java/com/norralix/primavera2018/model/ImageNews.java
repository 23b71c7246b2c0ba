/*
 * Holds one news image as an id, a description and an image string, each with a getter and a
 * setter and no validation; fields start at 0 or an empty string.
 */
package com.norralix.primavera2018.model;

/**
 * An image of a news item (imagenews table).
 */
public class ImageNews {

    private int id = 0;
    private String description = "";
    private String image = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
