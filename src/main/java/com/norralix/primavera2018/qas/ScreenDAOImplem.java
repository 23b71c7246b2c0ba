/*
 * Saves and loads screens, each an id and a name, in the local screen table, turning every row
 * read into a Screen object. Unlike the other DAOs here, insert uses a plain insert instead of
 * replace. Writes return false only when no writable database can be obtained.
 */
package com.norralix.primavera2018.qas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class ScreenDAOImplem implements GenericDAO<Screen> {
    @Override
    public ArrayList<Screen> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Screen> screens = new ArrayList<>();

        // Reads all rows in no particular order; an empty table gives an empty list.
        Cursor cursor = db.rawQuery("SELECT * FROM screen", null);

        if (cursor.moveToFirst()) {
            do {
                Screen screen = new Screen();

                screen.setId(cursor.getInt(cursor.getColumnIndex("id")));
                screen.setName(cursor.getString(cursor.getColumnIndex("name")));
                screens.add(screen);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return screens;
    }

    @Override
    public boolean insert(Screen screen, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase(); // Get a writable reference to the database

            ContentValues values = new ContentValues(); // Create a new map of values, where column names are the keys
            values.put("id", screen.getId());
            values.put("name", screen.getName());

            // With a plain insert, a key conflict makes SQLiteDatabase.insert return -1 rather
            // than throw; that result is not checked, so true is returned either way.
            db.insert("screen", null, values);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase(); // Get a writable reference to the database

            // Removes every screen row and keeps the table.
            db.execSQL("DELETE FROM screen");

            return true;
        } else {
            return false;
        }
    }
}
