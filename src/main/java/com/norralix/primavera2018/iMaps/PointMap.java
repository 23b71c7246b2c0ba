/*
 * Plain data for one point or area, built from the JSON list held by InteractiveMap and read
 * through its getters. Nothing here interprets coords or filters; they are passed on as stored.
 */
package com.norralix.primavera2018.iMaps;

/**
 * A point or area of an interactive map; an area has is_coords 1 and its polygon in coords.
 */
public class PointMap {

    /**
     * Every field has a default. Gson keeps that default for any key the JSON omits, because the
     * class has a no-argument constructor (here the implicit one).
     */
    private int idPoint = 0;
    private String name = "";
    private String desc = "";
    private String number = "";
    private int type = 0;
    private int x = 0;
    private int y = 0;
    private String imagePoint = "";
    private String url = "";
    private String filters = "";
    private int is_coords = 0;
    private String coords = "";

    public int getIdPoint() {
        return idPoint;
    }

    public void setIdPoint(int idPoint) {
        this.idPoint = idPoint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getImagePoint() {
        return imagePoint;
    }

    public void setImagePoint(String imagePoint) {
        this.imagePoint = imagePoint;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public int getIs_coords() {
        return is_coords;
    }

    public void setIs_coords(int is_coords) {
        this.is_coords = is_coords;
    }

    public String getCoords() {
        return coords;
    }

    public void setCoords(String coords) {
        this.coords = coords;
    }
}
