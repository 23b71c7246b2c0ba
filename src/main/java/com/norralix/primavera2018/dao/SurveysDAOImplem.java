/*
 * Keeps the event's surveys in the surveys table. select returns them with id, name, desc, uri and
 * sort filled in, insert writes one survey's five columns, and delete clears the table. Every call
 * gets its database from the passed helper.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.Survey;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Maps surveys rows to Survey objects and back; the list comes back in sort order, and a survey
 * written again with the same id replaces the stored one.
 */
public class SurveysDAOImplem implements GenericDAO<Survey> {

    @Override
    public ArrayList<Survey> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Survey> list = new ArrayList<>();
        // Sorts by sort, ascending: surveys with sort 2, 0, 1 come back as 0, 1, 2. Ties have no
        // set order.
        Cursor c = db.rawQuery("SELECT * FROM surveys ORDER BY sort", null);
        // An empty table skips the loop and gives an empty list.
        if (c.moveToFirst()) {
            do {
                Survey survey = new Survey();
                survey.setId(c.getInt(c.getColumnIndex("id")));
                survey.setName(c.getString(c.getColumnIndex("name")));
                survey.setDesc(c.getString(c.getColumnIndex("desc")));
                survey.setUri(c.getString(c.getColumnIndex("uri")));
                survey.setSort(c.getInt(c.getColumnIndex("sort")));
                list.add(survey);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    @Override
    public boolean insert(Survey survey, EventDatabase eventDatabase) {
        // false only if no writable database is obtained; the result of replace is not checked.
        if (eventDatabase.getWritableDatabase() != null) {
            ContentValues cv = new ContentValues();
            cv.put("id", survey.getId());
            cv.put("name", survey.getName());
            cv.put("desc", survey.getDesc());
            cv.put("uri", survey.getUri());
            cv.put("sort", survey.getSort());
            // All five columns are rewritten, so a survey sent again with a new uri or sort takes
            // effect in the next select.
            eventDatabase.getWritableDatabase().replace("surveys", null, cv);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM surveys");
            return true;
        }
        return false;
    }
}
