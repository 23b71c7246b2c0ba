/*
 * Tracks one integer state per event in the session table. Reads go through the private query
 * helper, which turns each row into a Session(event, state). selectSession narrows the read to one
 * event and falls back to state 0. updateState writes the state for the event id held in
 * preferences, and creates the row when it is missing. insert and delete work on whole rows and on
 * the whole table.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Session;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the session table: the user's state in each event, one row an event (kept in
 * the shared database of event 0). insert replaces the row of the same event.
 */
public class SessionsDAOImplem implements GenericDAO<Session> {

    @Override
    public ArrayList<Session> select(EventDatabase eventDatabase) {
        // There is no ORDER BY, so sessions come back in whatever order SQLite returns them.
        return query(eventDatabase, "SELECT * FROM session", null);
    }

    /** The session of this event, or a Session in state 0 if there is none. */
    public Session selectSession(EventDatabase eventDatabase, int event) {
        // The event id is passed as a bound argument rather than joined into the SQL, and only the
        // first matching row is used.
        ArrayList<Session> list = query(eventDatabase, "SELECT * FROM session WHERE event = ?",
                new String[]{String.valueOf(event)});
        // A missing row is not written back. The returned Session(event, 0) exists only in memory
        // until insert or updateState stores it.
        return list.isEmpty() ? new Session(event, 0) : list.get(0);
    }

    /** Sets the state of the current event's session (event from preferences). */
    public boolean updateState(EventDatabase eventDatabase, Context context, int state) {
        if (eventDatabase.getWritableDatabase() != null) {
            ContentValues values = new ContentValues();
            values.put("state", state);
            // update returns the number of rows it changed; 0 means this event has no session row
            // yet.
            int rows = eventDatabase.getWritableDatabase().update("session", values, "event = ?",
                    new String[]{String.valueOf(PreferencesNorralix.getIdEvent(context))});
            if (rows == 0) {
                // The update values carried only state, so the event column is added before the
                // same values are written. For example, with event 7 in preferences and no row,
                // the result is a new row (event 7, state).
                values.put("event", PreferencesNorralix.getIdEvent(context));
                eventDatabase.getWritableDatabase().replace("session", null, values);
            }
            // Returns true once a writable database is available, whether the row was updated or
            // created.
            return true;
        }
        return false;
    }

    @Override
    public boolean insert(Session session, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            ContentValues values = new ContentValues();
            values.put("event", session.getEvent());
            values.put("state", session.getState());
            eventDatabase.getWritableDatabase().replace("session", null, values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM session");
            return true;
        }
        return false;
    }

    private ArrayList<Session> query(EventDatabase eventDatabase, String sql, String[] args) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<Session> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                // The constructor takes event first and state second, the same order that
                // selectSession uses for its default.
                list.add(new Session(cursor.getInt(cursor.getColumnIndex("event")),
                        cursor.getInt(cursor.getColumnIndex("state"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
