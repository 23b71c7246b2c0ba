/*
 * Reads and writes rows of the SQLite "documents" table as Document objects, using the database
 * helper passed in on each call. Every select method runs a raw query, walks the cursor from the
 * first row to the last through parseDocument, closes the cursor and returns a new list, which is
 * empty when no row matches. insert writes the nine fields of one Document, and delete removes all
 * rows with no filter.
 */
package com.norralix.primavera2018.documents;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.documents.doc.Document;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class DocumentsDAOImplem implements GenericDAO<Document> {

    @Override
    public ArrayList<Document> select(EventDatabase db) {
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        ArrayList<Document> documentArrayList = new ArrayList<>();

        // Only this query sorts, by doc_order; the filtered selects below return rows in whatever
        // order SQLite yields them.
        String selectQuery = "SELECT * FROM documents ORDER BY doc_order";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                documentArrayList.add(parseDocument(cursor));
            } while (cursor.moveToNext());
        }
        // closing cursor
        cursor.close();

        return documentArrayList;
    }

    @Override
    public boolean insert(Document document, EventDatabase db) {
        boolean success = false;

        // Returns false only when getWritableDatabase gives null; otherwise it returns true once
        // insert has been called.
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase writableDatabase = db.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            // These column names must match the ones parseDocument reads back, with getOrder
            // stored under doc_order.
            contentValues.put("id", document.getId());
            contentValues.put("name", document.getName());
            contentValues.put("desc", document.getDesc());
            contentValues.put("file", document.getFile());
            contentValues.put("format", document.getFormat());
            contentValues.put("session", document.getSession());
            contentValues.put("folder", document.getFolder());
            contentValues.put("my", document.getMy());
            contentValues.put("doc_order", document.getOrder());

            writableDatabase.insert("documents", null, contentValues);
            success = true;
        }

        return success;
    }

    @Override
    public boolean delete(EventDatabase db) {
        boolean success = false;
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase writableDatabase = db.getWritableDatabase();
            // Clears every row of the table; there is no way to delete a single document here.
            writableDatabase.execSQL("DELETE FROM documents");
            success = true;
        }

        return success;
    }

    /**
     * Matches only rows where my, folder and session are all 0. A row with any of these set to a
     * non-zero value is left out.
     */
    public ArrayList<Document> selectDocumentsNoFolders(EventDatabase db) {
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        ArrayList<Document> documentArrayList = new ArrayList<>();

        String selectQuery = "SELECT * FROM documents WHERE my = 0 AND folder = 0 AND session = 0";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                documentArrayList.add(parseDocument(cursor));
            } while (cursor.moveToNext());
        }
        // closing cursor
        cursor.close();

        return documentArrayList;
    }

    /**
     * Matches my equal to 1 exactly, so other non-zero values of my are not returned, and the
     * result is not sorted.
     */
    public ArrayList<Document> selectMyDocuments(EventDatabase db) {
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        ArrayList<Document> documentArrayList = new ArrayList<>();

        String selectQuery = "SELECT * FROM documents WHERE my = 1";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                documentArrayList.add(parseDocument(cursor));
            } while (cursor.moveToNext());
        }
        // closing cursor
        cursor.close();

        return documentArrayList;


    }

    /**
     * folder is an int, so it is concatenated as a plain number; for example, folder 3 gives
     * "WHERE folder = 3". Passing 0 returns every row whose folder is 0, including rows with my or
     * session set.
     */
    public ArrayList<Document> selectDocumentsWithFolders(EventDatabase db, int folder) {
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();

        String selectQuery = "SELECT * FROM documents WHERE folder = " + folder;
        ArrayList<Document> documentArrayList = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                documentArrayList.add(parseDocument(cursor));
            } while (cursor.moveToNext());
        }
        // closing cursor
        cursor.close();

        return documentArrayList;
    }

    /**
     * Same pattern keyed on the session column; id 0 matches every row whose session is 0.
     */
    public ArrayList<Document> selectAgendaDocuments(EventDatabase db, int id) {
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();

        String selectQuery = "SELECT * FROM documents WHERE session = " + id;
        ArrayList<Document> documentArrayList = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                documentArrayList.add(parseDocument(cursor));
            } while (cursor.moveToNext());
        }
        // closing cursor
        cursor.close();

        return documentArrayList;
    }

    /**
     * Columns are looked up by name, so their order in the table doesn't matter, but each named
     * column must exist in the result. A NULL integer column reads as 0, and a NULL text column
     * reads as null.
     */
    private Document parseDocument(Cursor cursor) {
        Document document = new Document();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String desc = cursor.getString(cursor.getColumnIndex("desc"));
        String file = cursor.getString(cursor.getColumnIndex("file"));
        String format = cursor.getString(cursor.getColumnIndex("format"));
        int session = cursor.getInt(cursor.getColumnIndex("session"));
        int folder = cursor.getInt(cursor.getColumnIndex("folder"));
        int my = cursor.getInt(cursor.getColumnIndex("my"));
        int order = cursor.getInt(cursor.getColumnIndex("doc_order"));

        document.setId(id);
        document.setName(name);
        document.setDesc(desc);
        document.setFile(file);
        document.setFormat(format);
        document.setSession(session);
        document.setFolder(folder);
        document.setMy(my);
        document.setOrder(order);

        return document;
    }
}
