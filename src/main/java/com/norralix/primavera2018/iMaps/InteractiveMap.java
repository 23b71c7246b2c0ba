/*
 * Holds one interactive map row. Its points are kept as a JSON string and turned into PointMap
 * objects only when getPointMapArrayList is called. Each call parses pointsArray again and returns
 * a new list, so edits to that list are not written back. setPointsArray is the way to change the
 * stored points.
 */
package com.norralix.primavera2018.iMaps;

import com.google.gson.reflect.TypeToken;
import com.norralix.primavera2018.singleton.GsonSingleton;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An interactive map (interactive_map table; order is stored as "imap_order", pointsArray as
 * "array_points": its points and areas as Gson JSON of a PointMap list). Serializable: it travels in
 * fragment arguments.
 */
public class InteractiveMap implements Serializable {

    /**
     * Every field starts at 0 or "", so a map built without values has no null strings.
     */
    private int id = 0;
    private String image = "";
    private int idPoint = 0;
    private String desc = "";
    private String number = "";
    private int type = 0;
    private int x = 0;
    private int y = 0;
    private int order = 0;
    private String pointsArray = "";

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

    public int getIdPoint() {
        return idPoint;
    }

    public void setIdPoint(int idPoint) {
        this.idPoint = idPoint;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getType() {
        return type;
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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPointsArray() {
        return pointsArray;
    }

    public void setPointsArray(String pointsArray) {
        this.pointsArray = pointsArray;
    }

    /**
     * The points and areas of pointsArray; empty when it holds none.
     */
    public ArrayList<PointMap> getPointMapArrayList() {
        // The anonymous TypeToken subclass keeps the generic type ArrayList<PointMap>, which Gson
        // needs in order to build PointMap elements rather than generic maps.
        ArrayList<PointMap> points = GsonSingleton.getInstance().fromJson(pointsArray, new TypeToken<ArrayList<PointMap>>() {
        }.getType());
        // A null parse result becomes an empty list, so callers can loop without a check.
        return points == null ? new ArrayList<PointMap>() : points;
    }
}
