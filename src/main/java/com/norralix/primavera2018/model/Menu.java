/*
 * Plain serializable holder for one row of the "menu" table. The string constants give the table
 * name and one column name per field. Each private field holds one column value, and a matching
 * getter and setter pair exposes it. Nothing in this class reads or writes the table itself; it
 * only carries the values.
 */
package com.norralix.primavera2018.model;

import java.io.Serializable;

public class Menu implements Serializable {

    public static final String TABLE_NAME = "menu";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_NAV = "id_nav";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_ADMIN = "admin";
    public static final String COLUMN_SOCIAL = "social";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_PRO = "pro";
    /**
     * The column backing the order field is named order_menu rather than order, so any mapping
     * that builds column names from field names must use this constant.
     */
    public static final String COLUMN_ORDER = "order_menu";
    public static final String COLUMN_MAIN = "main";
    public static final String COLUMN_FILTERS = "filters";
    public static final String COLUMN_ID_PAGE = "id_page";
    public static final String COLUMN_AT_HOME = "athome";

    /**
     * Every int field starts at 0 and every String field starts at "", so a Menu that no setter
     * has touched returns no null text.
     */
    private int id = 0;
    private int id_nav = 0;
    private String title = "";
    private int icon = 0;
    private int type= 0;
    private String content = "";
    private int id_page = 0;
    private int admin = 0;
    private int social = 0;
    private int location = 0;
    private int pro = 0;
    private int order = 0;
    private int main = 0;
    private String filters = "";
    /**
     * atHome has no initializer, but as an int field it still starts at 0 like the others.
     */
    private int atHome;

    public String getFilters() {
        return filters;
    }

    /**
     * Stores the given value with no null or format check, so passing null replaces the empty
     * default with null.
     */
    public void setFilters(String filters) {
        this.filters = filters;
    }

    public int getMain() {
        return main;
    }

    public void setMain(int main) {
        this.main = main;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getAtHome() {
        return atHome;
    }

    public void setAtHome(int atHome) {
        this.atHome = atHome;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_nav() {
        return id_nav;
    }

    public void setId_nav(int id_nav) {
        this.id_nav = id_nav;
    }

    public int getId_page() {
        return id_page;
    }

    public void setId_page(int id_page) {
        this.id_page = id_page;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public int getSocial() {
        return social;
    }

    public void setSocial(int social) {
        this.social = social;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getPro() {
        return pro;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }
}
