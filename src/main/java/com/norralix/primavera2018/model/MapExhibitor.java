package com.norralix.primavera2018.model;

/**
 * An image of the exhibition map (exhibitor_map table; order is stored as "map_order").
 */
public class MapExhibitor {

    private int id = 0;
    private String image = "";
    private int order = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
