/*
 * Carries one board message together with its replies. Scalar fields start at 0 or an empty
 * string, and boardsReply starts as an empty list. equals and hashCode both use id alone and agree
 * with each other, so messages work as HashMap or HashSet keys. Because of this, two new messages
 * that both still have id 0 count as equal.
 */
package com.norralix.primavera2018.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One message of a board (messageBoard table; format is stored as "message_format"). Serializable:
 * it travels in intent extras. Two messages are equal when their ids are.
 */
public class MessageBoard implements Serializable {

    private int id = 0;
    private int id_board = 0;
    private int user = 0;
    private String message = "";
    private String date = "";
    private int readed = 0;
    private int reply_of = 0;
    private int times_liked = 0;
    private int liked = 0;
    private int type = 0;
    private String file = "";
    private String thumb = "";
    private String format = "";
    private int added = 0;

    /**
     * The replies to this message, newest first; not stored in the table.
     */
    private ArrayList<MessageBoard> boardsReply = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_board() {
        return id_board;
    }

    public void setId_board(int id_board) {
        this.id_board = id_board;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public int getReply_of() {
        return reply_of;
    }

    public void setReply_of(int reply_of) {
        this.reply_of = reply_of;
    }

    public int getTimes_liked() {
        return times_liked;
    }

    public void setTimes_liked(int times_liked) {
        this.times_liked = times_liked;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getAdded() {
        return added;
    }

    public void setAdded(int added) {
        this.added = added;
    }

    /**
     * Returns the object's own list rather than a copy, so adding to it changes this message;
     * since no setter exists, it is always the same list and never null.
     */
    public ArrayList<MessageBoard> getBoardsReply() {
        return boardsReply;
    }

    /**
     * Equal by id alone, so contains and indexOf on lists match by id.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false; an instance of a subclass
        // with the same id also counts as equal.
        return obj instanceof MessageBoard && id == ((MessageBoard) obj).id;
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashCode consistent with equals: equal ids give equal hashes, for
        // example two copies with id 42 both hash to 42. If equals compared more fields, this
        // method would need matching changes.
        return id;
    }
}
