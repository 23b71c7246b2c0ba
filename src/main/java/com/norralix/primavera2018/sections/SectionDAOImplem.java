/*
 * Reads and writes Section rows with id, title and desc columns in the "section" table of an
 * EventDatabase. select returns every row, selectSection returns one row by id, insert adds or
 * replaces a row, and delete empties the table. All reads go through parseSection, which maps the
 * current cursor row to a Section.
 */
package com.norralix.primavera2018.sections;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class SectionDAOImplem implements GenericDAO<Section> {

    @Override
    public ArrayList<Section> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Section> Sections = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM section";
        // An empty table skips the loop and returns an empty list. The cursor is closed in both
        // cases.
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Section  section = parseSection(cursor);
                Sections.add(section);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return Sections;
    }

    @Override
    public boolean insert(Section section, EventDatabase eventDatabase) {
        // A null writable database makes the method report false without writing.
        if (eventDatabase.getWritableDatabase() == null) {
            return false;
        }
        SQLiteDatabase db = eventDatabase.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", section.getId());
        values.put("title", section.getTitle());
        values.put("desc", section.getDesc());
        // replace inserts the row, or overwrites a row it conflicts with on a unique or primary
        // key instead of failing. The method returns true whatever replace reports.
        db.replace("section", null, values);
        return true;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() == null) {
            return false;
        }
        SQLiteDatabase db = eventDatabase.getWritableDatabase();
        // Removes every row, and returns true without checking how many were removed.
        db.execSQL("DELETE FROM section");
        return true;
    }

    /**
     * When no row matches, the caller gets a new empty Section rather than null. When several rows
     * match, the last one read is returned.
     */
    public Section selectSection(EventDatabase eventDatabase, int id_section) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM section WHERE id = "+id_section ;
        Section section = new Section();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                section = parseSection(cursor);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return section;
    }

    /**
     * Reads from the cursor's current row, so the caller must have moved it onto a valid row
     * first.
     */
    private Section parseSection(Cursor cursor){
        Section section = new Section();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String desc = cursor.getString(cursor.getColumnIndex("desc"));

        section.setId(id);
        section.setTitle(title);
        section.setDesc(desc);
        return section;
    }
}
