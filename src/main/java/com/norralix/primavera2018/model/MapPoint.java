package com.norralix.primavera2018.model;

/**
 * A place of the event's map_points: its title, a url and its coordinates.
 */
public class MapPoint {

    private String title;
    private String url;
    private double lat;
    private double lng;

    public MapPoint(String title, String url, double lat, double lng) {
        this.title = title;
        this.url = url;
        this.lat = lat;
        this.lng = lng;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
