/*
 * Carries one slot's fields between storage and the screens and has no logic of its own. Its
 * getters and setters copy values as they are, and every field starts at 0 or an empty string.
 */
package com.norralix.primavera2018.model;

/**
 * A bookable time slot of an agenda session (agenda_slot table). my is 1 when the user holds it.
 */
public class AgendaSlot {

    private int id = 0;
    private int id_agenda = 0;
    /**
     * The date and times are kept as strings in whatever form they were stored; nothing here
     * parses or compares them.
     */
    private String agenda_date = "";
    private String time_start = "";
    private String time_end = "";
    private int capacity = 0;
    private int assistance = 0;
    private int my = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_agenda() {
        return id_agenda;
    }

    public void setId_agenda(int id_agenda) {
        this.id_agenda = id_agenda;
    }

    public String getAgenda_date() {
        return agenda_date;
    }

    public void setAgenda_date(String agenda_date) {
        this.agenda_date = agenda_date;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getAssistance() {
        return assistance;
    }

    public void setAssistance(int assistance) {
        this.assistance = assistance;
    }

    public int getMy() {
        return my;
    }

    public void setMy(int my) {
        this.my = my;
    }
}
