/*
 * Holds one survey link record as plain fields with getters and setters. Strings start empty and
 * numbers start at 0, and nothing here checks the uri or orders surveys; sort is only a number for
 * callers to order by.
 */
package com.norralix.primavera2018.model;

/**
 * An external survey link (surveys table); sort is its 1-based place in the server's list.
 */
public class Survey {

    private int id = 0;
    private String name = "";
    private String desc = "";
    private String uri = "";
    private int sort = 0;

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

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
