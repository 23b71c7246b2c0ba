/*
 * Keeps sponsor categories in the catSponsor2 table. Reads return either the full list ordered by
 * cat_spo_order or one category looked up by id. insert writes through replace, and delete empties
 * the table. Both reads copy the same five columns — id, name, color, columns and cat_spo_order —
 * into CatSponsor2 setters.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.CatSponsor2;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class CatSponsor2DAOImplem implements GenericDAO<CatSponsor2> {

    /**
     * Returns all sponsor categories sorted ascending by cat_spo_order, or an empty list when none
     * are stored.
     */
    public ArrayList<CatSponsor2> select(EventDatabase event_database_app){
        SQLiteDatabase  db = event_database_app.getReadableDatabase();
        ArrayList<CatSponsor2> cats_spo = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM catSponsor2 order by cat_spo_order", null);
        if(cursor.moveToFirst()){
            do{
                CatSponsor2 c = new CatSponsor2();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                // columns is read as an integer and stored unchanged on the category.
                int columns = cursor.getInt(cursor.getColumnIndex("columns"));
                int order = cursor.getInt(cursor.getColumnIndex("cat_spo_order"));
                c.setId(id);
                c.setName(name);
                c.setColor(color);
                c.setColumns(columns);
                c.setOrder(order);
                cats_spo.add(c);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return cats_spo;
    }

    /**
     * Stores one category and returns true once a writable database is available.
     */
    public boolean insert(CatSponsor2 cat, EventDatabase event_database_app){
        if(event_database_app.getWritableDatabase() != null){
            SQLiteDatabase db = event_database_app.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", cat.getId());
            cv.put("name", cat.getName());
            cv.put("color", cat.getColor());
            cv.put("columns", cat.getColumns());
            cv.put("cat_spo_order", cat.getOrder());
            // replace overwrites a stored category that collides on a key, so reloading the same
            // category refreshes it instead of failing.
            db.replace("catSponsor2", null, cv);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Clears every sponsor category.
     */
    @Override
    public boolean delete(EventDatabase event_database_app) {
        if(event_database_app.getWritableDatabase() != null){
            SQLiteDatabase db = event_database_app.getWritableDatabase();
            String query = "DELETE FROM catSponsor2";
            db.execSQL(query);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns the category whose id matches, filled in place on a freshly constructed CatSponsor2.
     * When nothing matches, that default object comes back instead of null, so callers cannot use
     * null to detect a missing id.
     */
    public CatSponsor2 selectCategory(EventDatabase event_database_app, int id){
        SQLiteDatabase  db = event_database_app.getReadableDatabase();
        // For id 5 the query text becomes "SELECT * FROM catSponsor2 WHERE id = 5".
        String sql = "SELECT * FROM catSponsor2 WHERE id = "+id;
        CatSponsor2 cat = new CatSponsor2();
        Cursor cursor = db.rawQuery(sql, null);
        // If more than one row matched, each pass overwrites the same object, leaving the last
        // row's values.
        if(cursor.moveToFirst()){
            do{
                int cat_id = cursor.getInt(cursor.getColumnIndex("id"));
                String cat_color = cursor.getString(cursor.getColumnIndex("color"));
                String cat_name = cursor.getString(cursor.getColumnIndex("name"));
                int cat_columns = cursor.getInt(cursor.getColumnIndex("columns"));
                int cat_order = cursor.getInt(cursor.getColumnIndex("cat_spo_order"));
                cat.setId(cat_id);
                cat.setColor(cat_color);
                cat.setName(cat_name);
                cat.setColumns(cat_columns);
                cat.setOrder(cat_order);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return cat;
    }
}
