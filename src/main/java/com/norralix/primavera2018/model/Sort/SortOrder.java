/*
 * Orders attendees by getOrder, highest first, returning r2 minus r1; values 2 and 9 give 7, so r2
 * sorts first.
 */
package com.norralix.primavera2018.model.Sort;

import com.norralix.primavera2018.model.Attendee;

import java.util.Comparator;

public class SortOrder implements Comparator<Attendee> {


    public SortOrder(){

    }

    @Override
    public int compare(Attendee r1, Attendee r2) {
        return r2.getOrder()-r1.getOrder();
    }
}
