/*
 * Keeps agenda categories in the catAgenda table: a list read ordered by cat_age_order, an insert
 * and a table-wide delete. Each row maps its id, id_event, name, color and cat_age_order onto a
 * CatAgenda.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.CatAgenda;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class CatAgendaDAOImplem implements GenericDAO<CatAgenda> {

    /**
     * Returns the categories sorted ascending by cat_age_order; an empty table gives an empty
     * list.
     */
    public ArrayList<CatAgenda> select(EventDatabase event_database_app){
        SQLiteDatabase  db = event_database_app.getReadableDatabase();
        ArrayList<CatAgenda> cats_ageno = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM catAgenda ORDER BY cat_age_order", null);
        if(cursor.moveToFirst()){
            do{
                CatAgenda c = new CatAgenda();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int id_event = cursor.getInt(cursor.getColumnIndex("id_event"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                int order = cursor.getInt(cursor.getColumnIndex("cat_age_order"));
                c.setId(id);
                c.setId_event(id_event);
                c.setName(name);
                c.setColor(color);
                c.setOrder(order);
                cats_ageno.add(c);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return cats_ageno;
    }

    /**
     * Returns true whenever a writable database was obtained, whatever db.insert itself reports.
     */
    public boolean insert(CatAgenda cat, EventDatabase event_database_app){
        if(event_database_app.getWritableDatabase() != null){
            SQLiteDatabase db = event_database_app.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", cat.getId());
            cv.put("id_event", cat.getId_event());
            cv.put("name", cat.getName());
            cv.put("color", cat.getColor());
            cv.put("cat_age_order", cat.getOrder());
            // Unlike the other DAOs' replace, insert leaves an existing row in place when the new
            // one collides on a key.
            db.insert("catAgenda",null,cv);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Removes every agenda category in one statement.
     */
    @Override
    public boolean delete(EventDatabase event_database_app) {
        if(event_database_app.getWritableDatabase() != null){
            SQLiteDatabase db = event_database_app.getWritableDatabase();
            String query = "DELETE FROM catAgenda";
            db.execSQL(query);
            return true;
        }else{
            return false;
        }
    }
}
