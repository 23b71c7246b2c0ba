package com.norralix.primavera2018.documents.folder;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row per folder id, like Document. The server sends id and name; order and event are filled
 * by the client.
 */
@Entity(tableName = "document_folder_table")
public class DocumentFolder {

    @PrimaryKey
    @ColumnInfo(name = "id")
    private int id = 0;

    @ColumnInfo(name = "name")
    private String name = "";

    /**
     * "order" is an SQL keyword, so every query quotes this column in backticks.
     */
    @ColumnInfo(name = "order")
    private int order = 0;

    @ColumnInfo(name = "event")
    private int event = 0;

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
}
