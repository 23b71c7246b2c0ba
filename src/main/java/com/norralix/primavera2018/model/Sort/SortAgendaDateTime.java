/*
 * Orders Agenda items by their date-time value, earliest first, using its compareTo; equal values
 * compare as 0 and get no tie-break.
 */
package com.norralix.primavera2018.model.Sort;

import com.norralix.primavera2018.agenda.Agenda;

import java.util.Comparator;

public class SortAgendaDateTime implements Comparator<Agenda> {


    public SortAgendaDateTime(){

    }

    @Override
    public int compare(Agenda r1, Agenda r2) {
        int result= r1.getDate_time().compareTo(r2.getDate_time());
        return result;
    }
}
