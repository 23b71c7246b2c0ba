/*
 * Holds one video of one event as a Room entity. The fragment fills it from the server's results,
 * Room writes and reads it column by column, and the list sorts it by date or name.
 */
package com.norralix.primavera2018.videos;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row per video id in the Room table video_table. platform names the player of url
 * (youtube, vimeo or custom, as for sessions).
 */
@Entity(tableName = "video_table")
public class Video {

    /**
     * id alone is the key, across all events. A video whose id arrives under a second event
     * replaces the first event's row on insert.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    private int id = 0;

    @ColumnInfo(name = "name")
    private String name = "";

    @ColumnInfo(name = "desc")
    private String desc = "";

    @ColumnInfo(name = "url")
    private String url = "";

    @ColumnInfo(name = "image")
    private String image = "";

    /**
     * Compared as text when sorting newest first, so its fixed-width format is what keeps the
     * order right.
     */
    @ColumnInfo(name = "date")
    private String date = "";

    /**
     * "order" is an SQL keyword, so every query quotes this column in backticks.
     */
    @ColumnInfo(name = "order")
    private int order = 0;

    /**
     * Lets one table hold the videos of all events. The DAO deletes and reads by this column only.
     */
    @ColumnInfo(name = "event")
    private int event = 0;

    @ColumnInfo(name = "platform")
    private String platform = "";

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
