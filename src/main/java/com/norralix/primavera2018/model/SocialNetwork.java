package com.norralix.primavera2018.model;

/**
 * A social network tile: the url it opens, its icon (a drawable id) and its name.
 */
public class SocialNetwork {

    private String url;
    private int img;
    private String name;

    public SocialNetwork(String url, int img, String name) {
        this.url = url;
        this.img = img;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }
}
