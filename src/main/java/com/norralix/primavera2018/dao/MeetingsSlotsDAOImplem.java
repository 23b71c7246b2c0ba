/*
 * Stores meeting slots in the meetingsSlot table, shaped like meetings but with a
 * meeting_slot_order column, and lists them by id. select maps twelve columns onto a MeetingSlot
 * per row, insert writes the same twelve, delete empties the table and updateStatus sets one
 * slot's status by id. The EventDatabase is passed into every call, so the class keeps no state.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.MeetingSlot;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class MeetingsSlotsDAOImplem implements GenericDAO<MeetingSlot> {

    @Override
    public ArrayList<MeetingSlot> select(EventDatabase eventDatabase) {

        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<MeetingSlot> list = new ArrayList<>();
        // Rows are sorted by id, not by meeting_slot_order, so the stored order value is read back
        // but does not set a slot's place in the list.
        String selectQuery = "SELECT * FROM meetingsSlot ORDER BY id";

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {

                // A fresh object is made per row, so the list holds a distinct MeetingSlot for
                // each cursor row.
                MeetingSlot meetingSlot = new MeetingSlot();

                int id = c.getInt(c.getColumnIndex("id"));
                String date = c.getString(c.getColumnIndex("date"));
                String timeStart = c.getString(c.getColumnIndex("time_start"));
                String timeEnd = c.getString(c.getColumnIndex("time_end"));
                String comment = c.getString(c.getColumnIndex("comment"));
                String location = c.getString(c.getColumnIndex("location"));
                int status = c.getInt(c.getColumnIndex("status"));
                int user_get = c.getInt(c.getColumnIndex("user_get"));
                int user_set = c.getInt(c.getColumnIndex("user_set"));
                int user = c.getInt(c.getColumnIndex("user"));
                // The model's order comes from meeting_slot_order, the column that insert fills
                // from getOrder.
                int orderMeeting = c.getInt(c.getColumnIndex("meeting_slot_order"));
                String sender = c.getString(c.getColumnIndex("sender"));

                meetingSlot.setId(id);
                meetingSlot.setDate(date);
                meetingSlot.setTime_end(timeEnd);
                meetingSlot.setTime_start(timeStart);
                meetingSlot.setComment(comment);
                meetingSlot.setLocation(location);
                meetingSlot.setStatus(status);
                meetingSlot.setUser_get(user_get);
                meetingSlot.setUser_set(user_set);
                meetingSlot.setUser(user);
                meetingSlot.setSender(sender);
                meetingSlot.setOrder(orderMeeting);

                list.add(meetingSlot);

            } while (c.moveToNext());
        }
        c.close();
        return list;
    }


    @Override
    public boolean insert(MeetingSlot meetingSlot, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", meetingSlot.getId());
            cv.put("date", meetingSlot.getDate());
            cv.put("time_start", meetingSlot.getTime_start());
            cv.put("time_end", meetingSlot.getTime_end());
            cv.put("comment", meetingSlot.getComment());
            cv.put("status", meetingSlot.getStatus());
            cv.put("user_get", meetingSlot.getUser_get());
            cv.put("user_set", meetingSlot.getUser_set());
            cv.put("user", meetingSlot.getUser());
            cv.put("sender", meetingSlot.getSender());
            cv.put("location", meetingSlot.getLocation());
            cv.put("meeting_slot_order", meetingSlot.getOrder());


            // This is insert, not replace, so a row whose key already exists is not overwritten;
            // SQLite's insert reports that with -1 rather than an exception, and the value is not
            // read before returning true.
            db.insert("meetingsSlot", null, cv);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Removing all rows lets a later round of insert calls start from an empty table,
            // which matters because insert does not overwrite existing keys.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM meetingsSlot");
            return true;
        }
        return false;
    }

    public boolean updateStatus(EventDatabase eventDatabase, MeetingSlot meetingSlot, int status){
        if (eventDatabase.getWritableDatabase() != null) {
            // With status 1 and a slot whose id is 4, this runs "update meetingsSlot set status =
            // 1 where id = 4"; slots with other ids are untouched.
            String query = "update meetingsSlot set status = " + status + " where id = " + meetingSlot.getId();
            eventDatabase.getWritableDatabase().execSQL(query);
            return true;
        }
        return false;
    }
}
