/*
 * Stores and reads categories, each an id and a name, in the me_category table of the
 * EventDatabase handed to every method. select lists all rows and selectMECategoryById fetches
 * one, and both build objects through parseMECategory; insert overwrites by key and delete empties
 * the table.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.MECategory;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class MECategoriesDAOImplem implements GenericDAO<MECategory> {

    @Override
    public ArrayList<MECategory> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<MECategory> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM me_category";

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                list.add(parseMECategory(c));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    @Override
    public boolean insert(MECategory category, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", category.getId());
            cv.put("name", category.getName());
            // replace acts as INSERT OR REPLACE, so when id is a unique key, inserting an id that
            // is already present updates its name rather than adding a duplicate.
            db.replace("me_category", null, cv);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Removes every row, with no WHERE clause, and returns true once a writable database
            // is obtained, whatever the row count.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM me_category");
            return true;
        }
        return false;
    }

    public MECategory selectMECategoryById(EventDatabase eventDatabase, int id) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM me_category WHERE id = " + id;

        // A missing id returns this empty category rather than null, so callers test its fields,
        // not the reference; with several matches the last row wins.
        MECategory category = new MECategory();

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                category = parseMECategory(c);
            } while (c.moveToNext());
        }
        c.close();
        return category;
    }

    public MECategory parseMECategory(Cursor c) {
        MECategory category = new MECategory();
        int id = c.getInt(c.getColumnIndex("id"));
        String name = c.getString(c.getColumnIndex("name"));
        category.setId(id);
        category.setName(name);
        return category;
    }
}
