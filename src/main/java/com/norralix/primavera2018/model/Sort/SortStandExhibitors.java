/*
 * Orders exhibitors by stand text, ignoring case, one character at a time, so "A10" sorts before
 * "A2" because '1' is less than '2'.
 */
package com.norralix.primavera2018.model.Sort;

import com.norralix.primavera2018.exhibitor.Exhibitor;

import java.util.Comparator;

public class SortStandExhibitors implements Comparator<Exhibitor> {

    public SortStandExhibitors(){

    }


    @Override
    public int compare(Exhibitor r1, Exhibitor r2) {
        return r1.getStand().compareToIgnoreCase(r2.getStand());
    }


}
