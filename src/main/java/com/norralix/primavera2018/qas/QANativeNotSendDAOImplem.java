/*
 * Keeps questions in the local qaNotSend table, where send acts as a flag column, and reads them
 * back as QANotSend objects through one shared private parser. select returns every row,
 * selectQasNotSend returns only rows whose send is 0, and selectQaNotSend looks one row up by id.
 * insert overwrites a conflicting row and delete empties the table; both return false without
 * touching the table when no writable database is available.
 */
package com.norralix.primavera2018.qas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class QANativeNotSendDAOImplem implements GenericDAO<QANotSend> {

    @Override
    public ArrayList<QANotSend> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<QANotSend> qANotSends = new ArrayList<>();

        // No ORDER BY, so the list follows SQLite's own row order.
        String query = "SELECT * FROM qaNotSend";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
               QANotSend qaNotSend = parseQa(cursor);
                qANotSends.add(qaNotSend);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return qANotSends;
    }

    public ArrayList<QANotSend> selectQasNotSend(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<QANotSend> qANotSends = new ArrayList<>();

        // Only rows with send equal to 0 are kept; any other value, or NULL, is left out.
        String query = "SELECT * FROM qaNotSend WHERE send = 0";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                QANotSend qaNotSend = parseQa(cursor);
                qANotSends.add(qaNotSend);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return qANotSends;
    }

    /**
     * When no row has this id, the blank object created below is returned instead of null, so
     * callers cannot detect a miss by a null check.
     */
    public QANotSend selectQaNotSend(EventDatabase eventDatabase, int id) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();


        String query = "SELECT * FROM qaNotSend WHERE id = " + id;
        QANotSend qaNotSendRow = new QANotSend();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                QANotSend qaNotSend = parseQa(cursor);
                qaNotSendRow= qaNotSend;    // The last matching row wins
            } while (cursor.moveToNext());
        }

        cursor.close();

        return qaNotSendRow;
    }

    @Override
    public boolean insert(QANotSend qaNotSend, EventDatabase eventDatabase) {

        if (eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase db = eventDatabase.getWritableDatabase(); // Get a writable reference to the database

            ContentValues values = new ContentValues(); // Create a new map of values, where column names are the keys

            values.put("id", qaNotSend.getId());
            values.put("name", qaNotSend.getName());
            values.put("question", qaNotSend.getQuestion());
            values.put("anonymous", qaNotSend.getAnonymous());
            values.put("screen", qaNotSend.getScreen());
            values.put("send", qaNotSend.getSend());

            // The send value stored with the object is written as given; a row clashing on a key
            // is overwritten by INSERT OR REPLACE.
            db.replace("qaNotSend", null, values);

            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase db = eventDatabase.getWritableDatabase(); // Get a writable reference to the database

            db.execSQL("DELETE FROM qaNotSend");

            return true;
        }else{
            return false;
        }

    }


    /**
     * Reads the current cursor row; all six columns must be present in the query result or
     * getColumnIndex yields -1.
     */
    private QANotSend parseQa(Cursor cursor) {

        QANotSend qaNotSend = new QANotSend();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String question = cursor.getString(cursor.getColumnIndex("question"));
        int anonymous = cursor.getInt(cursor.getColumnIndex("anonymous"));
        int screen = cursor.getInt(cursor.getColumnIndex("screen"));
        int send = cursor.getInt(cursor.getColumnIndex("send"));


        qaNotSend.setId(id);
        qaNotSend.setName(name);
        qaNotSend.setQuestion(question);
        qaNotSend.setAnonymous(anonymous);
        qaNotSend.setScreen(screen);
        qaNotSend.setSend(send);


        return qaNotSend;

    }
}
