/*
 * Holds one board's values as plain fields, each with a getter and a setter. Nothing here
 * computes, checks or links the values, so any rule between them, such as n_users against the
 * users csv, is kept by whoever fills the object. Every field starts at 0 or an empty string, so a
 * new Board returns no null until a setter is given one.
 */
package com.norralix.primavera2018.model;

import java.io.Serializable;

/**
 * A message board (channel), one row of the board table. Serializable: it travels in intent extras.
 * The table stores unableChat in "disabled" and order in "board_order"; users is a csv of member ids.
 */
public class Board implements Serializable {

    /**
     * Every non-transient field is written when a board is serialized into an extra. With no
     * serialVersionUID declared, the default one is derived from the class's shape, so adding,
     * removing or retyping a field here changes it.
     */
    private int id = 0;
    private String name = "";
    private String desc = "";
    private String color = "";
    private String icon = "";
    private String image = "";
    /**
     * Spelled privat because private is a Java keyword; the accessors expose it as getPrivate and
     * setPrivate.
     */
    private int privat = 0;
    private int unableChat = 0;
    private int n_users = 0;
    private int n_messages = 0;
    private int n_news = 0;
    private int readed = 0;
    private String userImage1 = "";
    private String userImage2 = "";
    /**
     * Kept as one string, and the setter stores it as given, so splitting or checking the ids is
     * left to the caller.
     */
    private String users = "";
    private int order = 0;
    private int chat_images = 0;
    private int chat_pdf = 0;
    private int in_session = 0;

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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getPrivate() {
        return privat;
    }

    public void setPrivate(int privat) {
        this.privat = privat;
    }

    public int getUnableChat() {
        return unableChat;
    }

    public void setUnableChat(int unableChat) {
        this.unableChat = unableChat;
    }

    public int getN_users() {
        return n_users;
    }

    public void setN_users(int n_users) {
        this.n_users = n_users;
    }

    public int getN_messages() {
        return n_messages;
    }

    public void setN_messages(int n_messages) {
        this.n_messages = n_messages;
    }

    public int getN_news() {
        return n_news;
    }

    public void setN_news(int n_news) {
        this.n_news = n_news;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public String getUserImage1() {
        return userImage1;
    }

    public void setUserImage1(String userImage1) {
        this.userImage1 = userImage1;
    }

    public String getUserImage2() {
        return userImage2;
    }

    public void setUserImage2(String userImage2) {
        this.userImage2 = userImage2;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    /**
     * Only a stored number; nothing in this class sorts or compares boards by it.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getChat_images() {
        return chat_images;
    }

    public void setChat_images(int chat_images) {
        this.chat_images = chat_images;
    }

    public int getChat_pdf() {
        return chat_pdf;
    }

    public void setChat_pdf(int chat_pdf) {
        this.chat_pdf = chat_pdf;
    }

    public int getIn_session() {
        return in_session;
    }

    public void setIn_session(int in_session) {
        this.in_session = in_session;
    }
}
