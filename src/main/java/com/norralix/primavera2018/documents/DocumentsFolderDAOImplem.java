/*
 * Reads and writes the SQLite "docFolders" table as DocumentFolder objects, using the database
 * helper passed in on each call. select returns every folder sorted by doc_fol_order, insert
 * stores one folder's id, name and order, and delete empties the table.
 */
package com.norralix.primavera2018.documents;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.documents.folder.DocumentFolder;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class DocumentsFolderDAOImplem implements GenericDAO<DocumentFolder> {

    @Override
    public ArrayList<DocumentFolder> select(EventDatabase db) {
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        ArrayList<DocumentFolder> documentFolderArrayList = new ArrayList<>();

        // Sorting is done in SQL, so the returned list is already in display order by
        // doc_fol_order.
        String selectQuery = "SELECT * FROM docFolders order by doc_fol_order";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                DocumentFolder documentFolder = new DocumentFolder();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // Column names here must match those written by insert, with order stored as
                // doc_fol_order.
                int order = cursor.getInt(cursor.getColumnIndex("doc_fol_order"));


                documentFolder.setId(id);
                documentFolder.setName(name);
                documentFolder.setOrder(order);


                documentFolderArrayList.add(documentFolder);
            } while (cursor.moveToNext());
        }
        // closing cursor
        cursor.close();

        return documentFolderArrayList;
    }

    @Override
    public boolean insert(DocumentFolder documentFolder, EventDatabase db) {
        boolean success = false;

        // Returns false only when getWritableDatabase gives null; otherwise it returns true once
        // insert has been called.
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase writableDatabase = db.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("id", documentFolder.getId());
            contentValues.put("name", documentFolder.getName());
            contentValues.put("doc_fol_order", documentFolder.getOrder());

            writableDatabase.insert("docFolders", null, contentValues);
            success = true;
        }

        return success;
    }

    @Override
    public boolean delete(EventDatabase db) {
        boolean success = false;
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase writableDatabase = db.getWritableDatabase();
            // Removes every folder row; no single folder can be deleted here.
            writableDatabase.execSQL("DELETE FROM docFolders");
            success = true;
        }

        return success;
    }
}
