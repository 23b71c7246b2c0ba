/*
 * Orders attendees by getNoRead, largest count first; counts 3 and 8 give 8 - 3 = 5, which puts r2
 * first.
 */
package com.norralix.primavera2018.model.Sort;

import com.norralix.primavera2018.model.Attendee;

import java.util.Comparator;

public class SortReadedChats implements Comparator<Attendee> {


    public SortReadedChats(){

    }

    @Override
    public int compare(Attendee r1, Attendee r2) {
        return r2.getNoRead()-r1.getNoRead();
    }
}
