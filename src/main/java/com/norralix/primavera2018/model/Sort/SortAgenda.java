/*
 * Orders Agenda items by start time, earliest first. When two start times are equal it falls back
 * to ascending id, so ids 7 and 3 give 4 and id 3 sorts first.
 */
package com.norralix.primavera2018.model.Sort;

import com.norralix.primavera2018.agenda.Agenda;

import java.util.Comparator;

public class SortAgenda implements Comparator<Agenda> {


    public SortAgenda(){

    }

    @Override
    public int compare(Agenda r1, Agenda r2) {
        int result= r1.getTime_start().compareTo(r2.getTime_start());
        if(result==0){
            result=r1.getId()-r2.getId();
        }
        return result;
    }
}
