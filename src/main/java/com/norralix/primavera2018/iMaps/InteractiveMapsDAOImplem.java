/*
 * Reads and writes rows of the SQLite table interactive_map as InteractiveMap objects, through the
 * EventDatabase helper passed into each call. select returns every row, selectMap returns the map
 * with one id, insert writes one map and delete empties the table. Both readers turn cursor rows
 * into objects with parseIMap, so the column names it reads must match those insert writes.
 */
package com.norralix.primavera2018.iMaps;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class InteractiveMapsDAOImplem implements GenericDAO<InteractiveMap> {


    @Override
    public ArrayList<InteractiveMap> select(EventDatabase eventDatabase) {
        SQLiteDatabase readableDatabase = eventDatabase.getReadableDatabase();
        ArrayList<InteractiveMap> maps = new ArrayList<>();
        // Rows come back sorted by the imap_order column, not in insertion order.
        String querySelect = "SELECT * FROM interactive_map ORDER BY imap_order";
        Cursor cursor = readableDatabase.rawQuery(querySelect, null);
        // moveToFirst is false on an empty table, which leaves the list empty; the cursor is
        // closed in both cases.
        if (cursor.moveToFirst()) {
            do maps.add(parseIMap(cursor));
            while (cursor.moveToNext());
        }
        cursor.close();
        return maps;
    }

    @Override
    public boolean insert(InteractiveMap interactiveMap, EventDatabase eventDatabase) {
        SQLiteDatabase writableDatabase = eventDatabase.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", interactiveMap.getId());
        values.put("image", interactiveMap.getImage());
        values.put("idPoint", interactiveMap.getIdPoint());
        values.put("desc", interactiveMap.getDesc());
        values.put("number", interactiveMap.getNumber());
        values.put("type", interactiveMap.getType());
        values.put("x", interactiveMap.getX());
        values.put("y", interactiveMap.getY());
        values.put("imap_order", interactiveMap.getOrder());
        values.put("array_points", interactiveMap.getPointsArray());
        // replace inserts the row, or overwrites an existing one that clashes on a unique or
        // primary key column, so writing the same map twice does not fail; true is returned
        // whatever replace reports.
        writableDatabase.replace("interactive_map", null, values);
        return true;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        // Returns false only when no writable database is obtained; otherwise every row of the
        // table is removed.
        if (eventDatabase.getWritableDatabase() != null) {
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM interactive_map");
            return true;
        } else
            return false;
    }

    public InteractiveMap selectMap(EventDatabase eventDatabase, int id) {
        SQLiteDatabase readableDatabase = eventDatabase.getReadableDatabase();
        String querySelect = "SELECT * FROM interactive_map WHERE id = " + id + " ORDER BY imap_order";
        Cursor cursor = readableDatabase.rawQuery(querySelect, null);

        // With no matching row the empty InteractiveMap built here is returned instead of null;
        // with several, the loop keeps the last in imap_order.
        InteractiveMap interactiveMap = new InteractiveMap();

        if (cursor.moveToFirst()) {
            do interactiveMap = parseIMap(cursor);
            while (cursor.moveToNext());
        }
        cursor.close();
        return interactiveMap;
    }

    /**
     * Builds one object from the cursor's current row, finding each column by name; the caller
     * moves and closes the cursor.
     */
    private InteractiveMap parseIMap(Cursor cursor) {
        InteractiveMap interactiveMap = new InteractiveMap();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        int idPoint = cursor.getInt(cursor.getColumnIndex("idPoint"));
        String desc = cursor.getString(cursor.getColumnIndex("desc"));
        String number = cursor.getString(cursor.getColumnIndex("number"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int x = cursor.getInt(cursor.getColumnIndex("x"));
        int y = cursor.getInt(cursor.getColumnIndex("y"));
        int order = cursor.getInt(cursor.getColumnIndex("imap_order"));
        String pointsArray = cursor.getString(cursor.getColumnIndex("array_points"));

        interactiveMap.setId(id);
        interactiveMap.setImage(image);
        interactiveMap.setIdPoint(idPoint);
        interactiveMap.setDesc(desc);
        interactiveMap.setNumber(number);
        interactiveMap.setType(type);
        interactiveMap.setX(x);
        interactiveMap.setY(y);
        interactiveMap.setOrder(order);
        interactiveMap.setPointsArray(pointsArray);

        return interactiveMap;
    }
}
