/*
 * Orders Agenda items by start time, earliest first, using the start time's own compareTo; equal
 * times compare as 0 with no tie-break.
 */
package com.norralix.primavera2018.model.Sort;

import com.norralix.primavera2018.agenda.Agenda;

import java.util.Comparator;

public class SortAgendaDate implements Comparator<Agenda> {


    public SortAgendaDate(){

    }

    @Override
    public int compare(Agenda r1, Agenda r2) {
       return r1.getTime_start().compareTo(r2.getTime_start());
    }
}
