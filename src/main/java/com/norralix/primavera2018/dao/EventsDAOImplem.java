/*
 * Copies Event objects to and from the table named by Event.TABLE_NAME, naming every column
 * through the Event.COLUMN_* constants so that the model defines the schema names once. select
 * reads each row into a new Event by column name, insert writes all seventeen fields, and delete
 * removes every row. The two writers return false only when getWritableDatabase gives null.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.Event;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the Event table (the event lists, kept in the shared database of event 0). The
 * lists are emptied with delete before they are stored again, so insert is a plain insert.
 */
public class EventsDAOImplem implements GenericDAO<Event> {

    /** The stored events in the order they were stored; the screens sort them. */
    @Override
    public ArrayList<Event> select(EventDatabase eventDatabase) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<Event> list = new ArrayList<>();
        // The table name is joined into the SQL from the constant; no arguments are bound.
        Cursor cursor = database.rawQuery("SELECT * FROM " + Event.TABLE_NAME, null);
        // An empty table gives an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                Event event = new Event();
                event.setId(cursor.getInt(cursor.getColumnIndex(Event.COLUMN_ID)));
                event.setName(cursor.getString(cursor.getColumnIndex(Event.COLUMN_NAME)));
                event.setLogo(cursor.getString(cursor.getColumnIndex(Event.COLUMN_LOGO)));
                event.setDate_start(cursor.getString(cursor.getColumnIndex(Event.COLUMN_DATE_START)));
                event.setDate_end(cursor.getString(cursor.getColumnIndex(Event.COLUMN_DATE_END)));
                event.setUbicacion(cursor.getString(cursor.getColumnIndex(Event.COLUMN_UBICACION)));
                // type is kept as text, while joined, event_code, eb_type and hub are integers.
                event.setType(cursor.getString(cursor.getColumnIndex(Event.COLUMN_TYPE)));
                event.setJoined(cursor.getInt(cursor.getColumnIndex(Event.COLUMN_JOINED)));
                event.setEvent_code(cursor.getInt(cursor.getColumnIndex(Event.COLUMN_EVENT_CODE)));
                event.setMain_image(cursor.getString(cursor.getColumnIndex(Event.COLUMN_MAIN_IMAGE)));
                event.setAccess_code(cursor.getString(cursor.getColumnIndex(Event.COLUMN_ACCESS_CODE)));
                event.setPerms_access_code(cursor.getInt(cursor.getColumnIndex(Event.COLUMN_PERMS_ACCESS_CODE)));
                event.setBackground(cursor.getString(cursor.getColumnIndex(Event.COLUMN_BACKGROUND)));
                event.setEb_type(cursor.getInt(cursor.getColumnIndex(Event.COLUMN_EB_TYPE)));
                // forceUpdate is also stored and read as text.
                event.setForceUpdate(cursor.getString(cursor.getColumnIndex(Event.COLUMN_FORCE_UPDATE)));
                event.setHub(cursor.getInt(cursor.getColumnIndex(Event.COLUMN_HUB)));
                event.setCategories(cursor.getString(cursor.getColumnIndex(Event.COLUMN_CATEGORIES)));
                list.add(event);
            } while (cursor.moveToNext());
        }
        // Closed after copying; the Events hold no reference to the cursor.
        cursor.close();
        return list;
    }

    @Override
    public boolean insert(Event event, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // The keys here must be the same constants select reads; otherwise a field would be
            // written and never read back.
            ContentValues values = new ContentValues();
            values.put(Event.COLUMN_ID, event.getId());
            values.put(Event.COLUMN_NAME, event.getName());
            values.put(Event.COLUMN_LOGO, event.getLogo());
            values.put(Event.COLUMN_DATE_START, event.getDate_start());
            values.put(Event.COLUMN_DATE_END, event.getDate_end());
            values.put(Event.COLUMN_UBICACION, event.getUbicacion());
            values.put(Event.COLUMN_TYPE, event.getType());
            values.put(Event.COLUMN_JOINED, event.getJoined());
            values.put(Event.COLUMN_EVENT_CODE, event.getEvent_code());
            values.put(Event.COLUMN_MAIN_IMAGE, event.getMain_image());
            values.put(Event.COLUMN_ACCESS_CODE, event.getAccess_code());
            values.put(Event.COLUMN_PERMS_ACCESS_CODE, event.getPerms_access_code());
            values.put(Event.COLUMN_BACKGROUND, event.getBackground());
            values.put(Event.COLUMN_EB_TYPE, event.getEb_type());
            values.put(Event.COLUMN_FORCE_UPDATE, event.getForceUpdate());
            values.put(Event.COLUMN_HUB, event.getHub());
            values.put(Event.COLUMN_CATEGORIES, event.getCategories());
            // true means the insert was issued; SQLiteDatabase.insert signals a rejected row by
            // returning -1 rather than throwing.
            eventDatabase.getWritableDatabase().insert(Event.TABLE_NAME, null, values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // DELETE without WHERE removes every row, whatever its id or hub value.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM " + Event.TABLE_NAME);
            return true;
        }
        return false;
    }
}
