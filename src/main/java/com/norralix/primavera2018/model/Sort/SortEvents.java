/*
 * Orders events by start date, earliest first, using the start date's compareTo; events with equal
 * start dates compare as 0.
 */
package com.norralix.primavera2018.model.Sort;

import com.norralix.primavera2018.model.Event;

import java.util.Comparator;

public class SortEvents implements Comparator<Event> {


    public SortEvents(){

    }

    @Override
    public int compare(Event r1, Event r2) {
       return r1.getDate_start().compareTo(r2.getDate_start());
    }
}
