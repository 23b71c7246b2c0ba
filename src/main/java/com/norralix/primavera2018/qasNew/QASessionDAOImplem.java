/*
 * Moves session records between QASession objects and the local qa_session table. select parses
 * every row with the private parser, and insert writes all nine columns with INSERT OR REPLACE.
 * updateQASession rewrites the row whose id matches, and delete empties the table. The object's
 * order value is stored in a column named order_qa and read back from it. Each write returns false
 * without touching the table when no writable database is available.
 */
package com.norralix.primavera2018.qasNew;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class QASessionDAOImplem implements GenericDAO<QASession> {
    @Override
    public ArrayList<QASession> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<QASession> qaSessions = new ArrayList<>();

        // No ORDER BY: rows come back in SQLite's own order, and order_qa is not used for sorting
        // here.
        Cursor cursor = db.rawQuery("SELECT * FROM qa_session", null);

        if (cursor.moveToFirst()) {
            do {
                QASession qaSession = parseQASession(cursor);
                qaSessions.add(qaSession);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return qaSessions;
    }

    @Override
    public boolean insert(QASession qaSession, EventDatabase eventDatabase) {

        if (eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase db = eventDatabase.getWritableDatabase(); // Get a writable reference to the database

            ContentValues values = new ContentValues(); // Create a new map of values, where column names are the keys

            values.put("id", qaSession.getId());
            values.put("name", qaSession.getName());
            values.put("date", qaSession.getDate());
            values.put("location", qaSession.getLocation());
            values.put("streaming_content", qaSession.getStreaming_content());
            values.put("streaming_platform", qaSession.getStreaming_platform());
            values.put("time_start", qaSession.getTime_start());
            values.put("time_end", qaSession.getTime_end());
            values.put("order_qa", qaSession.getOrder());

            // A row conflicting on a key is removed and this one written, so inserting the same
            // session again does not fail.
            db.replace("qa_session", null, values);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase(); // Get a writable reference to the database

            db.execSQL("DELETE FROM qa_session");

            return true;
        } else {
            return false;
        }

    }

    /**
     * Unlike insert, this never creates a row: if no row has this id, zero rows change and true is
     * still returned.
     */
    public boolean updateQASession(QASession qaSession, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase(); // Get a writable reference to the database

            ContentValues values = new ContentValues();
            // id is written among the new values too, but because the WHERE clause selects that
            // same id, the stored id does not change.
            values.put("id", qaSession.getId());
            values.put("name", qaSession.getName());
            values.put("date", qaSession.getDate());
            values.put("location", qaSession.getLocation());
            values.put("streaming_content", qaSession.getStreaming_content());
            values.put("streaming_platform", qaSession.getStreaming_platform());
            values.put("time_start", qaSession.getTime_start());
            values.put("time_end", qaSession.getTime_end());
            values.put("order_qa", qaSession.getOrder());

            // The id is passed as a bound argument for the ? placeholder, so id 7 becomes the
            // string "7" and matches the row with id 7.
            db.update("qa_session", values, "id= ?", new String[]{String.valueOf(qaSession.getId())});
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the cursor's current row; the query must return every listed column, and order_qa is
     * the one that fills setOrder.
     */
    private QASession parseQASession(Cursor cursor) {

        QASession qaSession = new QASession();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        String location = cursor.getString(cursor.getColumnIndex("location"));
        String streaming_content = cursor.getString(cursor.getColumnIndex("streaming_content"));
        String streaming_platform = cursor.getString(cursor.getColumnIndex("streaming_platform"));
        String time_start = cursor.getString(cursor.getColumnIndex("time_start"));
        String time_end = cursor.getString(cursor.getColumnIndex("time_end"));
        int order = cursor.getInt(cursor.getColumnIndex("order_qa"));

        qaSession.setId(id);
        qaSession.setName(name);
        qaSession.setDate(date);
        qaSession.setLocation(location);
        qaSession.setStreaming_content(streaming_content);
        qaSession.setStreaming_platform(streaming_platform);
        qaSession.setTime_start(time_start);
        qaSession.setTime_end(time_end);
        qaSession.setOrder(order);

        return qaSession;

    }
}
