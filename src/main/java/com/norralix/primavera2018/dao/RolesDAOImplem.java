/*
 * Keeps the roles in the roles table. select reads every row into Roles objects with id and name,
 * insert writes one role, and delete clears the table. Each method gets its database from the
 * passed helper.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.Roles;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Maps roles rows to Roles objects and back. A role written again with the same id replaces the
 * stored one.
 */
public class RolesDAOImplem implements GenericDAO<Roles> {

    @Override
    public ArrayList<Roles> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Roles> list = new ArrayList<>();
        // Ordering by id gives a stable list: roles stored as 3, 1, 2 come back as 1, 2, 3.
        Cursor c = db.rawQuery("SELECT * FROM roles ORDER BY id", null);
        if (c.moveToFirst()) {
            do {
                Roles roles = new Roles();
                roles.setId(c.getInt(c.getColumnIndex("id")));
                roles.setName(c.getString(c.getColumnIndex("name")));
                list.add(roles);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    @Override
    public boolean insert(Roles roles, EventDatabase eventDatabase) {
        // false only when no writable database is obtained; the result of replace is not checked.
        if (eventDatabase.getWritableDatabase() != null) {
            ContentValues cv = new ContentValues();
            cv.put("id", roles.getId());
            cv.put("name", roles.getName());
            // Both columns are written, so a role sent again with a new name for an existing id is
            // renamed in place.
            eventDatabase.getWritableDatabase().replace("roles", null, cv);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM roles");
            return true;
        }
        return false;
    }
}
