/*
 * Orders notifications by date, newest first, by calling compareTo on r2's date with r1's date.
 */
package com.norralix.primavera2018.model.Sort;

import com.norralix.primavera2018.model.Notification;

import java.util.Comparator;

public class SortNotifications implements Comparator<Notification> {


    public SortNotifications(){

    }

    @Override
    public int compare(Notification r1, Notification r2) {
        return   r2.getDate().compareTo(r1.getDate());
    }
}
