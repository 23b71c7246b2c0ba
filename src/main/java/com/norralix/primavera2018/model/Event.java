/*
 * Holds one event record as plain fields, alongside string constants that name its table and
 * columns, and lets the record cross Android component boundaries as a Parcel or through Java
 * serialization. Callers fill it through the empty constructor plus setters, or through the
 * partial seven-argument constructor, or receive it from CREATOR, which rebuilds it with the
 * Parcel constructor. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order with matching int or String calls, so a new field has to be added at the same
 * position in both.
 */
package com.norralix.primavera2018.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Both transport routes carry the same instance fields: Serializable writes the non-static fields
 * by default, while static members such as the column names and CREATOR travel with neither route.
 */
public class Event implements Parcelable, Serializable {

    /**
     * Most column values equal their field names, but COLUMN_FORCE_UPDATE is
     * "force_update_android" while its field is forceUpdate, so mapping code cannot derive one
     * from the other.
     */
    public static final String TABLE_NAME = "Event";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_LOGO = "logo";
    public static final String COLUMN_DATE_START = "date_start";
    public static final String COLUMN_DATE_END = "date_end";
    public static final String COLUMN_UBICACION = "ubicacion";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_JOINED = "joined";
    public static final String COLUMN_EVENT_CODE = "event_code";
    public static final String COLUMN_MAIN_IMAGE = "main_image";
    public static final String COLUMN_ACCESS_CODE = "access_code";
    public static final String COLUMN_PERMS_ACCESS_CODE = "perms_access_code";
    public static final String COLUMN_BACKGROUND = "background";
    public static final String COLUMN_EB_TYPE = "eb_type";
    public static final String COLUMN_FORCE_UPDATE = "force_update_android";
    public static final String COLUMN_HUB = "hub";
    public static final String COLUMN_CATEGORIES = "categories";


    /**
     * Every field starts as 0 or "", so getters on an Event built with the empty constructor
     * return no null until a setter or a Parcel stores one.
     */
    private int id = 0;
    private String name = "";
    private String logo = "";
    private String date_start = "";
    private String date_end = "";
    private String ubicacion = "";
    private String type = "";
    private int joined = 0;
    /**
     * isSeparator and isElevated have no column constant, yet both are still parceled and
     * serialized like the other fields.
     */
    private int isSeparator = 0;
    private int isElevated = 0;
    private int event_code = 0;
    private String main_image = "";
    private String access_code = "";
    private int perms_access_code = 0;
    private String background = "";
    private int eb_type = 0;
    private String forceUpdate = "";
    private int hub = 0;
    private String categories = "";

    public Event() {
    }

    /**
     * Only seven fields are set here; the rest keep their defaults, for example date_end stays "",
     * joined stays 0 and categories stays "".
     */
    public Event(int id, String name, String logo, String date_start, String ubicacion, int isSeparator, int isElevated) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.date_start = date_start;
        this.ubicacion = ubicacion;
        this.isSeparator = isSeparator;
        this.isElevated = isElevated;
    }

    /**
     * Reads the 19 values in exactly the order writeToParcel wrote them. Swapping two reads of the
     * same type silently exchanges their values, for example name and logo. A read of the wrong
     * type shifts every value after it.
     */
    protected Event(Parcel in) {
        id = in.readInt();
        name = in.readString();
        logo = in.readString();
        date_start = in.readString();
        date_end = in.readString();
        ubicacion = in.readString();
        type = in.readString();
        joined = in.readInt();
        isSeparator = in.readInt();
        isElevated = in.readInt();
        event_code = in.readInt();
        main_image = in.readString();
        access_code = in.readString();
        perms_access_code = in.readInt();
        background = in.readString();
        eb_type = in.readInt();
        forceUpdate = in.readString();
        hub = in.readInt();
        categories = in.readString();
    }

    /**
     * Parcelable requires this static field to be named CREATOR; the platform calls it to rebuild
     * an Event on the receiving side.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; the platform fills
            // it when unparceling typed arrays.
            return new Event[size];
        }
    };

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public int getHub() {
        return hub;
    }

    public void setHub(int hub) {
        this.hub = hub;
    }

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getJoined() {
        return joined;
    }

    public void setJoined(int joined) {
        this.joined = joined;
    }

    public String getDate_start() {
        return date_start;
    }

    public void setDate_start(String date_start) {
        this.date_start = date_start;
    }


    public String getDate_end() {
        return date_end;
    }

    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    public int getIsSeparator() {
        return isSeparator;
    }

    public void setIsSeparator(int isSeparator) {
        this.isSeparator = isSeparator;
    }

    public int getIsElevated() {
        return isElevated;
    }

    public void setIsElevated(int isElevated) {
        this.isElevated = isElevated;
    }

    public String getAccess_code() {
        return access_code;
    }

    public void setAccess_code(String access_code) {
        this.access_code = access_code;
    }

    public int getPerms_access_code() {
        return perms_access_code;
    }

    public void setPerms_access_code(int perms_access_code) {
        this.perms_access_code = perms_access_code;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getEb_type() {
        return eb_type;
    }

    public void setEb_type(int eb_type) {
        this.eb_type = eb_type;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getEvent_code() {
        return event_code;
    }

    public void setEvent_code(int event_code) {
        this.event_code = event_code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMain_image() {
        return main_image;
    }

    public void setMain_image(String main_image) {
        this.main_image = main_image;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(date_start);
        dest.writeString(date_end);
        dest.writeString(ubicacion);
        dest.writeString(type);
        dest.writeInt(joined);
        dest.writeInt(isSeparator);
        dest.writeInt(isElevated);
        dest.writeInt(event_code);
        dest.writeString(main_image);
        dest.writeString(access_code);
        dest.writeInt(perms_access_code);
        dest.writeString(background);
        dest.writeInt(eb_type);
        dest.writeString(forceUpdate);
        dest.writeInt(hub);
        dest.writeString(categories);
    }
}
