/*
 * Holds one chat message as a plain serializable value and names the columns of the "messages"
 * table, which MessagesDAOImplem uses both to build ContentValues on insert and to look up cursor
 * columns when reading rows back. Identity in collections rests only on the numeric id. The text
 * fields start as empty strings and send starts at 1, so a freshly built message counts as sent
 * and has no date or file.
 */
package com.norralix.primavera2018.messages;

import java.io.Serializable;

public class Message implements Serializable {

    public static final String TABLE_NAME = "messages";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CHAT_TO = "chat_to";
    public static final String COLUMN_SENDER = "sender";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_READED = "readed";
    public static final String COLUMN_SEND = "send";
    public static final String COLUMN_ID_EVENT = "id_event";
    public static final String COLUMN_UTC = "utc";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_FILE = "file";
    public static final String COLUMN_REF = "ref";
    public static final String COLUMN_USER_CHAT = "user_chat";

    /**
     * Sole key for equals and hashCode; the DAO writes it explicitly, so the caller chooses it
     * rather than the database.
     */
    private int id;
    private int chat_to;
    private String sender = "";
    private String message = "";
    private String date = "";
    private int readed;
    private int id_event;
    private int utc;
    private int type;
    private String file = "";
    private int ref = 0;
    /**
     * 1 means delivered; 0 marks a pending message, which the DAO's messageNotSend query selects
     * and the adapter shows as tappable.
     */
    private int send = 1;
    private int user_chat = 0;

    public static String getTableName() {
        return TABLE_NAME;
    }

    public int getUser_chat() {
        return user_chat;
    }

    public void setUser_chat(int user_chat) {
        this.user_chat = user_chat;
    }

    public int getRef() {
        return ref;
    }

    public void setRef(int ref) {
        this.ref = ref;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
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

    public int getUtc() {
        return utc;
    }

    public void setUtc(int utc) {
        this.utc = utc;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChat_to() {
        return chat_to;
    }

    public void setChat_to(int chat_to) {
        this.chat_to = chat_to;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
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

    @Override
    public boolean equals(Object obj) {
        // Compares ids only: two messages with id 7 are equal even if their text differs, and all
        // messages left at the default id 0 are equal to each other.
        return obj != null && obj instanceof Message && this.id == ((Message) obj).id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself so that messages equal by id also hash alike.
        return id;
    }

    @Override
    public String toString() {
        // Shows only chat_to, sender and ref, leaving out the message text.
        return "Message{" +
                "chat_to=" + chat_to +
                ", sender='" + sender + '\'' +
                ", ref=" + ref +
                '}';
    }
}
