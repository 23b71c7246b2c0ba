/*
 * Persists exhibitor map images in the exhibitor_map table, each with an id, an image string and a
 * display position. select returns every row sorted by map_order through the private
 * parseMapExhibitor, insert replaces rows by key and delete clears the table.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.MapExhibitor;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapExhibitorDAOImplem implements GenericDAO<MapExhibitor> {

    @Override
    public ArrayList<MapExhibitor> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<MapExhibitor> list = new ArrayList<>();
        // Sorting in SQL gives callers the maps in display order: rows stored with map_order 3, 1,
        // 2 come back as 1, 2, 3.
        String selectQuery = "SELECT * FROM exhibitor_map ORDER BY map_order";

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                list.add(parseMapExhibitor(c));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    @Override
    public boolean insert(MapExhibitor mapExhibitor, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", mapExhibitor.getId());
            cv.put("image", mapExhibitor.getImage());
            // The model's order is stored under map_order, the same column that select sorts on
            // and the parser reads back.
            cv.put("map_order", mapExhibitor.getOrder());
            db.replace("exhibitor_map", null, cv);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM exhibitor_map");
            return true;
        }
        return false;
    }

    private MapExhibitor parseMapExhibitor(Cursor c) {
        // The local variable has its class's name, and Java resolves the name to the variable
        // here, so the MapExhibitor.setX calls below act on this instance.
        MapExhibitor MapExhibitor = new MapExhibitor();

        int id = c.getInt(c.getColumnIndex("id"));
        String image = c.getString(c.getColumnIndex("image"));
        int order = c.getInt(c.getColumnIndex("map_order"));

        MapExhibitor.setId(id);
        MapExhibitor.setImage(image);
        MapExhibitor.setOrder(order);

        return MapExhibitor;
    }
}
