/*
 * Keeps meetings in the meetings table. select reads every row in meeting_order order and maps
 * twelve columns onto a Meeting, insert writes the same twelve columns, delete wipes the table and
 * updateStatus changes one row's status by id. Each method takes the EventDatabase to use rather
 * than holding one. The columns read in select and written in insert must stay in step by name,
 * since no shared code maps them.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.Meeting;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class MeetingsDAOImplem implements GenericDAO<Meeting> {

    @Override
    public ArrayList<Meeting> select(EventDatabase eventDatabase) {

        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Meeting> list = new ArrayList<>();
        // Rows are sorted by meeting_order, the value stored from Meeting.getOrder, so a meeting
        // with order 1 comes before one with order 5 whatever their ids.
        String selectQuery = "SELECT * FROM meetings ORDER BY meeting_order";

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                // A new Meeting is made for each row, so each list entry is separate; reusing one
                // object would leave every entry holding the last row.
                Meeting meeting = new Meeting();

                int id = c.getInt(c.getColumnIndex("id"));
                String date = c.getString(c.getColumnIndex("date"));
                String timeStart = c.getString(c.getColumnIndex("time_start"));
                String timeEnd = c.getString(c.getColumnIndex("time_end"));
                String comment = c.getString(c.getColumnIndex("comment"));
                int status = c.getInt(c.getColumnIndex("status"));
                int user_get = c.getInt(c.getColumnIndex("user_get"));
                int user_set = c.getInt(c.getColumnIndex("user_set"));
                int user = c.getInt(c.getColumnIndex("user"));
                String sender = c.getString(c.getColumnIndex("sender"));
                String location = c.getString(c.getColumnIndex("location"));
                int orderMeeting = c.getInt(c.getColumnIndex("meeting_order"));

                meeting.setId(id);
                meeting.setDate(date);
                meeting.setTime_end(timeEnd);
                meeting.setTime_start(timeStart);
                meeting.setComment(comment);
                meeting.setStatus(status);
                meeting.setUser_get(user_get);
                meeting.setUser_set(user_set);
                meeting.setUser(user);
                meeting.setSender(sender);
                meeting.setOrder(orderMeeting);
                meeting.setLocation(location);
                list.add(meeting);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }


    @Override
    public boolean insert(Meeting meeting, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", meeting.getId());
            cv.put("date", meeting.getDate());
            cv.put("time_start", meeting.getTime_start());
            cv.put("time_end", meeting.getTime_end());
            cv.put("comment", meeting.getComment());
            cv.put("status", meeting.getStatus());
            cv.put("user_get", meeting.getUser_get());
            cv.put("user_set", meeting.getUser_set());
            cv.put("user", meeting.getUser());
            cv.put("sender", meeting.getSender());
            cv.put("meeting_order", meeting.getOrder());
            cv.put("location", meeting.getLocation());
            // This is a plain insert, unlike the replace used for other tables: on a key clash,
            // SQLite's insert returns -1 and stores nothing, and the true returned below only
            // reflects that a writable database was present.
            db.insert("meetings", null, cv);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM meetings");
            return true;
        }
        return false;
    }

    public boolean updateStatus(EventDatabase eventDatabase, Meeting meeting, int status){
        if (eventDatabase.getWritableDatabase() != null) {
            // Status and id are joined into the statement, so status 2 and id 7 run "update
            // meetings set status = 2 where id = 7". True is returned whether or not a row has
            // that id.
            String query = "update meetings set status = " + status + " where id = " + meeting.getId();
            eventDatabase.getWritableDatabase().execSQL(query);
            return true;
        }
        return false;
    }
}
