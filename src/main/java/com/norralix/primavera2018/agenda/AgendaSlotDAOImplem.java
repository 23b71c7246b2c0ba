/*
 * Maps AgendaSlot objects to rows of the agenda_slot table in the EventDatabase and back. Both
 * reads go through one private query helper that turns each cursor row into an AgendaSlot, copying
 * the same eight columns that insert writes. select returns every slot grouped by session, and
 * selectByAgenda returns one session's slots. insert writes with SQLite's replace, so a row
 * clashing with a stored one on its key is overwritten, and delete empties the whole table.
 */
package com.norralix.primavera2018.agenda;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.model.AgendaSlot;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the agenda_slot table. insert replaces the row with the same id, which is how
 * the session screen saves a slot after booking or leaving it.
 */
public class AgendaSlotDAOImplem implements GenericDAO<AgendaSlot> {

    @Override
    public ArrayList<AgendaSlot> select(EventDatabase eventDatabase) {
        // Sorting by id_agenda first keeps each session's slots together, and time_start then
        // orders them within the session.
        return query(eventDatabase, "SELECT * FROM agenda_slot ORDER BY id_agenda, time_start", null);
    }

    /**
     * The slots of one session, earliest first.
     */
    public ArrayList<AgendaSlot> selectByAgenda(EventDatabase eventDatabase, int idAgenda) {
        // The session id is passed as a bound argument. time_start is compared as text, so
        // "09:30:00" sorts before "10:00:00".
        return query(eventDatabase, "SELECT * FROM agenda_slot WHERE id_agenda = ? ORDER BY time_start",
                new String[]{String.valueOf(idAgenda)});
    }

    @Override
    public boolean insert(AgendaSlot agendaSlot, EventDatabase eventDatabase) {
        // Returns false without writing when there is no writable database. Otherwise it returns
        // true once replace has been called; the row id that replace returns is not checked.
        if (eventDatabase.getWritableDatabase() != null) {
            ContentValues values = new ContentValues();
            values.put("id", agendaSlot.getId());
            values.put("id_agenda", agendaSlot.getId_agenda());
            values.put("agenda_date", agendaSlot.getAgenda_date());
            values.put("time_start", agendaSlot.getTime_start());
            values.put("time_end", agendaSlot.getTime_end());
            values.put("capacity", agendaSlot.getCapacity());
            values.put("assistance", agendaSlot.getAssistance());
            values.put("my", agendaSlot.getMy());
            // replace deletes any row that conflicts on a unique key and inserts this one, so
            // saving a slot again after a booking change updates it in place.
            eventDatabase.getWritableDatabase().replace("agenda_slot", null, values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Removes the slots of every session, not only one agenda's.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM agenda_slot");
            return true;
        }
        return false;
    }

    private ArrayList<AgendaSlot> query(EventDatabase eventDatabase, String sql, String[] args) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<AgendaSlot> list = new ArrayList<>();
        // args is null for the full select, which rawQuery treats as having no bound arguments.
        Cursor cursor = database.rawQuery(sql, args);
        // moveToFirst is false on an empty result, so an empty table yields an empty list rather
        // than null.
        if (cursor.moveToFirst()) {
            do {
                AgendaSlot agendaSlot = new AgendaSlot();
                agendaSlot.setId(cursor.getInt(cursor.getColumnIndex("id")));
                agendaSlot.setId_agenda(cursor.getInt(cursor.getColumnIndex("id_agenda")));
                agendaSlot.setAgenda_date(cursor.getString(cursor.getColumnIndex("agenda_date")));
                agendaSlot.setTime_start(cursor.getString(cursor.getColumnIndex("time_start")));
                agendaSlot.setTime_end(cursor.getString(cursor.getColumnIndex("time_end")));
                agendaSlot.setCapacity(cursor.getInt(cursor.getColumnIndex("capacity")));
                agendaSlot.setAssistance(cursor.getInt(cursor.getColumnIndex("assistance")));
                agendaSlot.setMy(cursor.getInt(cursor.getColumnIndex("my")));
                list.add(agendaSlot);
            } while (cursor.moveToNext());
        }
        // Only the cursor is closed here, once every row has been copied into the list.
        cursor.close();
        return list;
    }
}
