package com.norralix.primavera2018.exhibitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A category of exhibitors (catExhibitor table; order is stored as "cat_exhi_order").
 */
public class CatExhibitor implements Serializable {

    private int id = 0;
    private String name = "";
    private String color = "";
    private int order = 0;

    public CatExhibitor() {
    }

    /**
     * Reads one item of exhibitor_get_all's categories (id, name, color); position is its 0-based
     * place there, and order is position + 1.
     */
    public CatExhibitor(JSONObject json, int position) throws JSONException {
        id = json.getInt("id");
        name = json.getString("name");
        color = json.getString("color");
        order = position + 1;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
