/*
 * Copies notification rows to and from Notification objects through the EventDatabase helper.
 * select builds a fresh list from a cursor, insert writes one object's six columns, and delete
 * empties the table. Each call gets its database from the passed helper, so callers hold no
 * connection between calls.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.Notification;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the notification table. insert replaces the row with the same id.
 */
public class NotisDAOImplem implements GenericDAO<Notification> {

    /** All notifications by noti_order, lowest first (a new one gets the lowest). */
    @Override
    public ArrayList<Notification> select(EventDatabase eventDatabase) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<Notification> list = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM notification ORDER BY noti_order", null);
        // moveToFirst is false for an empty table, so the loop is skipped and an empty list is
        // returned rather than null.
        if (cursor.moveToFirst()) {
            do {
                Notification notification = new Notification();
                notification.setId(cursor.getInt(cursor.getColumnIndex("id")));
                notification.setUser(cursor.getInt(cursor.getColumnIndex("user")));
                notification.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                notification.setDate(cursor.getString(cursor.getColumnIndex("date")));
                notification.setNewNoti(cursor.getInt(cursor.getColumnIndex("new_noti")));
                notification.setOrder(cursor.getInt(cursor.getColumnIndex("noti_order")));
                list.add(notification);
            } while (cursor.moveToNext());
        }
        // Closed only after every row has been copied into plain objects, so the returned list
        // stays usable without the cursor.
        cursor.close();
        return list;
    }

    @Override
    public boolean insert(Notification notification, EventDatabase eventDatabase) {
        // A false result means only that no writable database was obtained. true is returned once
        // replace has been called, and the row id that replace gives back is not checked.
        if (eventDatabase.getWritableDatabase() != null) {
            ContentValues values = new ContentValues();
            values.put("id", notification.getId());
            values.put("user", notification.getUser());
            values.put("message", notification.getMessage());
            values.put("date", notification.getDate());
            values.put("new_noti", notification.getNewNoti());
            values.put("noti_order", notification.getOrder());
            // All six columns are written, so a notification that is sent again also resets
            // new_noti and noti_order to the object's values.
            eventDatabase.getWritableDatabase().replace("notification", null, values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Removes every notification row in one statement but keeps the table, so a select
            // afterwards returns an empty list.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM notification");
            return true;
        }
        return false;
    }
}
