/*
 * Reads and writes exhibitor category rows in the catExhibitor table of EventDatabase, mapping the
 * columns id, name, color and cat_exhi_order onto CatExhibitor objects. select returns all rows,
 * selectCategory looks up one row by id, insert writes or overwrites one row, and delete empties
 * the table. Each method takes the database helper as an argument, so the class holds no state
 * between calls.
 */
package com.norralix.primavera2018.exhibitor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class CatExhibitorDAOImplem implements GenericDAO<CatExhibitor> {

    @Override
    public ArrayList<CatExhibitor> select(EventDatabase eventDatabase) {
        SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase();
        ArrayList<CatExhibitor> listCategories = new ArrayList<>();
        // Rows come back in ascending cat_exhi_order, so list position follows the stored order
        // value rather than the id.
        String sql = "SELECT * FROM catExhibitor order by cat_exhi_order";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        // On an empty table moveToFirst is false, so the method returns an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                CatExhibitor catExhibitor = new CatExhibitor();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                int order = cursor.getInt(cursor.getColumnIndex("cat_exhi_order"));
                catExhibitor.setId(id);
                catExhibitor.setName(name);
                catExhibitor.setColor(color);
                catExhibitor.setOrder(order);
                listCategories.add(catExhibitor);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after every row has been copied into new objects, so the
        // returned list does not depend on it.
        cursor.close();
        return listCategories;
    }
    @Override
    public boolean insert(CatExhibitor catExhibitor, EventDatabase eventDatabase) {
        // A true result only means a writable database was obtained; the value returned by replace
        // is not checked.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase database = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", catExhibitor.getId());
            values.put("name", catExhibitor.getName());
            values.put("color", catExhibitor.getColor());
            values.put("cat_exhi_order", catExhibitor.getOrder());
            // replace inserts the row, or, when it clashes with an existing row on a unique
            // constraint, deletes that row first, so writing the same category twice leaves one
            // row.
            database.replace("catExhibitor", null, values);
            return true;
        } else {
            return false;
        }
    }
    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase database = eventDatabase.getWritableDatabase();
            // With no WHERE clause every category row is removed.
            String sql = "DELETE FROM catExhibitor";
            database.execSQL(sql);
            return true;
        } else {
            return false;
        }
    }

    public CatExhibitor selectCategory(EventDatabase eventDatabase, int id) {
        SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase();
        // When no row has this id, the caller gets a freshly constructed CatExhibitor with no
        // fields set rather than null.
        String sql = "SELECT * FROM catExhibitor WHERE id = " + id;
        CatExhibitor catExhibitor = new CatExhibitor();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            // When several rows matched, each pass overwrites the same object, so the last row's
            // values remain.
            do {
                catExhibitor.setId(cursor.getInt(cursor.getColumnIndex("id")));
                catExhibitor.setColor(cursor.getString(cursor.getColumnIndex("color")));
                catExhibitor.setName(cursor.getString(cursor.getColumnIndex("name")));
                catExhibitor.setOrder(cursor.getInt(cursor.getColumnIndex("cat_exhi_order")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return catExhibitor;
    }

}
