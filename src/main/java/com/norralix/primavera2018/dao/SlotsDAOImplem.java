/*
 * Saves and restores the meeting slots in the slots table, in the order they are written. insert
 * flattens each Slot into five columns and select rebuilds it from them. Because insert never
 * replaces a row, a refresh must call delete before writing the new list, or every slot would
 * appear twice.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.Slot;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Stores 1-to-1 meeting slots. Ids are not unique (headings and unbookable slots all have id 0), so
 * rows are plain inserts and come back in the order they were written. selected is screen state
 * and is not stored.
 */
public class SlotsDAOImplem implements GenericDAO<Slot> {

    @Override
    public ArrayList<Slot> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Slot> list = new ArrayList<>();
        // rowid grows with each insert, so ORDER BY rowid replays the write order, for example a
        // heading followed by its slots.
        Cursor c = db.rawQuery("SELECT * FROM slots ORDER BY rowid", null);
        if (c.moveToFirst()) {
            do {
                Slot slot = new Slot();
                slot.setId(c.getInt(c.getColumnIndex("id")));
                slot.setHeader(c.getInt(c.getColumnIndex("header")));
                slot.setDate(c.getString(c.getColumnIndex("date")));
                slot.setTime_start(c.getString(c.getColumnIndex("time_start")));
                slot.setTime_end(c.getString(c.getColumnIndex("time_end")));
                list.add(slot);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    @Override
    public boolean insert(Slot slot, EventDatabase eventDatabase) {
        // false only when no writable database is obtained.
        if (eventDatabase.getWritableDatabase() != null) {
            ContentValues cv = new ContentValues();
            cv.put("id", slot.getId());
            cv.put("header", slot.getHeader());
            cv.put("date", slot.getDate());
            cv.put("time_start", slot.getTime_start());
            cv.put("time_end", slot.getTime_end());
            // A plain insert adds one row on every call. The row id it returns is not checked, so
            // true says only that a writable database was found.
            eventDatabase.getWritableDatabase().insert("slots", null, cv);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Clears all slots, so the rows written afterwards start a fresh list in write order.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM slots");
            return true;
        }
        return false;
    }
}
