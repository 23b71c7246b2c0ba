package com.norralix.primavera2018.model;

/**
 * An event survey, answered at its url; closed is 1 when it no longer takes answers, done is 1 when
 * the user has answered it.
 */
public class ESurvey {

    private String name = "";
    private String desc = "";
    private String url = "";
    private int closed = 0;
    private int done = 0;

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

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }
}
