/*
 * Orders events by start date, latest first, by swapping the operands of compareTo instead of
 * negating its result.
 */
package com.norralix.primavera2018.model.Sort;

import com.norralix.primavera2018.model.Event;

import java.util.Comparator;

public class SortEventsReverse implements Comparator<Event> {


    public SortEventsReverse(){

    }

    @Override
    public int compare(Event r1, Event r2) {
       return r2.getDate_start().compareTo(r1.getDate_start());
    }
}
