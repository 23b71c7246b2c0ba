/*
 * Reads and writes SectionPage rows in the "section_page" table of an EventDatabase. The columns
 * are id, title, body, type, url, file and the section id the page belongs to. select returns
 * every row, selectSectionPage returns one row by id, insert adds or replaces a row, and delete
 * empties the table. All reads go through parseSectionPage, which maps the current cursor row to a
 * SectionPage.
 */
package com.norralix.primavera2018.sections;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class SectionPageDAOImplem implements GenericDAO<SectionPage> {

    @Override
    public ArrayList<SectionPage> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<SectionPage> sectionPages = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM section_page";
        // An empty table skips the loop and returns an empty list. The cursor is closed in both
        // cases.
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                SectionPage sectionPage = parseSectionPage(cursor);
                sectionPages.add(sectionPage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return sectionPages;
    }

    @Override
    public boolean insert(SectionPage sectionPage, EventDatabase eventDatabase) {
        // A null writable database makes the method report false without writing.
        if (eventDatabase.getWritableDatabase() == null) {
            return false;
        }
        SQLiteDatabase db = eventDatabase.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", sectionPage.getId());
        values.put("title", sectionPage.getTitle());
        values.put("body", sectionPage.getBody());
        values.put("type", sectionPage.getType());
        values.put("url", sectionPage.getUrl());
        values.put("file", sectionPage.getFile());
        // The section column links the page to its parent section row.
        values.put("section", sectionPage.getSection());
        // replace inserts the row, or overwrites a row it conflicts with on a unique or primary
        // key instead of failing. The method returns true whatever replace reports.
        db.replace("section_page", null, values);
        return true;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() == null) {
            return false;
        }
        SQLiteDatabase db = eventDatabase.getWritableDatabase();
        // Removes every page of every section, and returns true without checking the outcome.
        db.execSQL("DELETE FROM section_page");
        return true;
    }

    /**
     * When no row matches, the caller gets a new empty SectionPage rather than null. When several
     * rows match, the last one read is returned.
     */
    public SectionPage selectSectionPage(EventDatabase eventDatabase, int id_section_page) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM section_page WHERE id = "+id_section_page ;
        SectionPage sectionPage = new SectionPage();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                sectionPage = parseSectionPage(cursor);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return sectionPage;
    }

    /**
     * Reads from the cursor's current row, so the caller must have positioned it first. The int
     * columns type and section are read with getInt, and the remaining text columns with
     * getString.
     */
    private SectionPage parseSectionPage(Cursor cursor){
        SectionPage sectionPage = new SectionPage();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String body = cursor.getString(cursor.getColumnIndex("body"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String file = cursor.getString(cursor.getColumnIndex("file"));
        int section = cursor.getInt(cursor.getColumnIndex("section"));
        sectionPage.setId(id);
        sectionPage.setTitle(title);
        sectionPage.setBody(body);
        sectionPage.setType(type);
        sectionPage.setUrl(url);
        sectionPage.setFile(file);
        sectionPage.setSection(section);
        return sectionPage;
    }
}
