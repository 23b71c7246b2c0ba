package com.norralix.primavera2018.videos;

/**
 * One sort or filter chip: the label shown and the type handed back when it is tapped.
 */
public class VideoFilter {

    private String name;
    private int type;

    public VideoFilter(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
