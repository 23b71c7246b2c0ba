/*
 * Holds one row of the "range" table: an id, a size and a maximum attendee count. The constructor
 * sets all three values, and setters can change each one afterwards.
 */
package com.norralix.primavera2018.model;

public class Range {

    public static final String TABLE_NAME = "range";

    public static final String COLUMN_ID = "id";
    /**
     * This column name is the one paired with the size field, and differs from the field's name.
     */
    public static final String COLUMN_SIZE = "tamaño";
    public static final String COLUMN_MAX = "max_attendees";

    private int id;
    private int size;
    private int maxAttendees;

    public Range(int id, int size, int maxAttendees) {
        this.id = id;
        this.size = size;
        this.maxAttendees = maxAttendees;
    }

    public int getId() {
        return id;
    }

    public int getSize() {
        return size;
    }

    public int getMaxAttendees() {
        return maxAttendees;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setMaxAttendees(int maxAttendees) {
        this.maxAttendees = maxAttendees;
    }
}
