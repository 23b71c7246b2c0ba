package com.norralix.primavera2018.GameQR;

/**
 * One code of the QR game (one row of "game_qr"). scanned 1 means found; url "" means the code
 * opens no page. A GameQR not read from the table has id 0.
 */
public class GameQR {

    private int id;
    private String title;
    private String code;
    private int scanned;
    private String url = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getScanned() {
        return scanned;
    }

    public void setScanned(int scanned) {
        this.scanned = scanned;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
