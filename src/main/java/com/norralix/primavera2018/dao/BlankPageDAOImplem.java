/*
 * Copies BlankPage objects to and from blank_page. select reads every row into a new BlankPage by
 * column name, insert writes the six fields, and delete empties the table. The write methods
 * return false only when getWritableDatabase gives null.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.BlankPage;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the blank_page table. insert replaces the row with the same id. The column of
 * "to" is page_to, TO being an SQL keyword.
 */
public class BlankPageDAOImplem implements GenericDAO<BlankPage> {

    @Override
    public ArrayList<BlankPage> select(EventDatabase eventDatabase) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<BlankPage> list = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM blank_page", null);
        // An empty table gives an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                BlankPage page = new BlankPage();
                page.setId(cursor.getInt(cursor.getColumnIndex("id")));
                page.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                page.setContent(cursor.getString(cursor.getColumnIndex("content")));
                page.setType(cursor.getInt(cursor.getColumnIndex("type")));
                page.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
                // The to field is read back from page_to, the column insert writes it to.
                page.setTo(cursor.getInt(cursor.getColumnIndex("page_to")));
                list.add(page);
            } while (cursor.moveToNext());
        }
        // Closed after copying; the pages hold no reference to the cursor.
        cursor.close();
        return list;
    }

    @Override
    public boolean insert(BlankPage page, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            ContentValues values = new ContentValues();
            values.put("id", page.getId());
            values.put("title", page.getTitle());
            values.put("content", page.getContent());
            values.put("type", page.getType());
            values.put("icon", page.getIcon());
            values.put("page_to", page.getTo());
            eventDatabase.getWritableDatabase().replace("blank_page", null, values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // DELETE without WHERE removes every page.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM blank_page");
            return true;
        }
        return false;
    }
}
