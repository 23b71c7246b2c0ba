package com.norralix.primavera2018.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A sponsor category (catSponsor2 table). The sponsors list is filled by the screens that group
 * sponsors by category; it is not stored.
 */
public class CatSponsor2 {

    private int id = 0;
    private int columns = 0;
    private int order = 0;
    private String name = "";
    private String color = "";
    private ArrayList<Sponsor> sponsors = new ArrayList<>();

    public CatSponsor2() {
    }

    /**
     * Reads one item of sponsor_get_all's categories; position is its index there, and the order
     * is position + 1.
     */
    public CatSponsor2(JSONObject json, int position) throws JSONException {
        id = json.getInt("id");
        name = json.getString("name");
        color = json.getString("color");
        columns = json.getInt("columns");
        order = position + 1;
    }

    public ArrayList<Sponsor> getSponsors() {
        return sponsors;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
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
}
