/*
 * Orders Agenda items by getDate ascending using its compareTo. The key is the date rather than
 * the start time, and ties get no tie-break.
 */
package com.norralix.primavera2018.model.Sort;

import com.norralix.primavera2018.agenda.Agenda;

import java.util.Comparator;

public class SortDateAgenda implements Comparator<Agenda> {


    public SortDateAgenda(){

    }

    @Override
    public int compare(Agenda r1, Agenda r2) {
        return r1.getDate().compareTo(r2.getDate());
    }
}
