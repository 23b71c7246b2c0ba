/*
 * Orders attendees by score, highest first, from r2 minus r1; equal scores return 0.
 */
package com.norralix.primavera2018.model.Sort;

import com.norralix.primavera2018.model.Attendee;

import java.util.Comparator;

public class SortScore implements Comparator<Attendee> {


    public SortScore(){

    }

    @Override
    public int compare(Attendee r1, Attendee r2) {
        return r2.getScore()-r1.getScore();
    }
}
