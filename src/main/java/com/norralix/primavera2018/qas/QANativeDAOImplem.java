/*
 * Stores question entries in the local SQLite table qanative through the EventDatabase helper and
 * reads them back as QANative objects. Every row read is turned into an object by the single
 * private parser. Reads come back ordered by play from highest to lowest. Writes go through
 * insert, which overwrites a conflicting row, or through targeted deletes and updates that each
 * run one SQL statement. Each write method first checks that a writable database can be obtained;
 * it returns false without touching the table when it cannot and true once its statement has been
 * issued.
 */
package com.norralix.primavera2018.qas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class QANativeDAOImplem implements GenericDAO<QANative> {

    @Override
    public ArrayList<QANative> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<QANative> qaNatives = new ArrayList<>();

        // Descending play puts the highest play value first; rows with equal play come back in no
        // guaranteed order.
        String query = "SELECT * FROM qanative ORDER BY play DESC";

        Cursor cursor = db.rawQuery(query, null);

        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
        // returned rather than null.
        if (cursor.moveToFirst()) {
            do {
                QANative qaNative = parseQANative(cursor);
                qaNatives.add(qaNative);
            } while (cursor.moveToNext());
        }

        // Closed only after every row has been parsed, because parseQANative reads from the
        // cursor's current row.
        cursor.close();

        return qaNatives;
    }

    @Override
    public boolean insert(QANative qaNative, EventDatabase eventDatabase) {

        // The true returned below only means the statement was issued, not that any row was
        // written.
        if (eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase db = eventDatabase.getWritableDatabase(); // Get a writable reference to the database

            ContentValues values = new ContentValues(); // Create a new map of values, where column names are the keys

            values.put("id", qaNative.getId());
            values.put("name", qaNative.getName());
            values.put("question", qaNative.getQuestion());
            values.put("user", qaNative.getUser());
            values.put("state", qaNative.getState());
            values.put("play", qaNative.getPlay());
            values.put("date_created", qaNative.getDate_created());
            values.put("date_accepted", qaNative.getDate_accepted());
            values.put("my_like", qaNative.getMy_like());
            values.put("likes", qaNative.getLikes());
            values.put("screen", qaNative.getScreen());
            values.put("anonymous", qaNative.getAnonymous());

            // replace runs SQLite's INSERT OR REPLACE: a row that clashes on a primary or unique
            // key is removed and this one written, so saving the same entry again does not fail.
            db.replace("qanative", null, values);

            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase db = eventDatabase.getWritableDatabase(); // Get a writable reference to the database

            // Removes every row but keeps the table, so later inserts work without recreating it.
            db.execSQL("DELETE FROM qanative");

            return true;
        }else{
            return false;
        }

    }

    /**
     * Together with deleteMy this clears one screen completely: for screen 3 holding rows with
     * state 1, 0 and 2, this method drops the state-1 row and deleteMy drops the other two.
     */
    public boolean deleteLive(EventDatabase eventDatabase, int screen) {
        if (eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase db = eventDatabase.getWritableDatabase(); // Get a writable reference to the database

            String sql = "DELETE FROM qanative WHERE state = 1 AND screen  = " + screen;

            db.execSQL(sql);

            return true;
        }else{
            return false;
        }

    }

    public boolean deleteMy(EventDatabase eventDatabase, int screen) {
        if (eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase db = eventDatabase.getWritableDatabase(); // Get a writable reference to the database

            // Rows whose state is NULL match neither this filter nor the one in deleteLive, since
            // a comparison with NULL is never true in SQL.
            String sql = "DELETE FROM qanative WHERE state != 1 AND screen  = " + screen;

            db.execSQL(sql);

            return true;
        }else{
            return false;
        }

    }

    /**
     * Sets only my_like on the row with this id and leaves likes alone; an id with no row changes
     * nothing yet still returns true.
     */
    public boolean likeMessage(EventDatabase eventDatabase, int id, int like) {
        if (eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase db = eventDatabase.getWritableDatabase(); // Get a writable reference to the database

            String sql = "update qanative set my_like = " +  like + " where id = " + id;

            db.execSQL(sql);

            return true;
        }else{
            return false;
        }

    }

    /**
     * Copies the object's likes count onto the stored row with the same id; every other column
     * keeps its stored value.
     */
    public boolean totalMessagesLiked(EventDatabase eventDatabase, QANative qaNative) {
        if (eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase db = eventDatabase.getWritableDatabase(); // Get a writable reference to the database

            String sql = "update qanative set likes = " +  qaNative.getLikes() + " where id = " + qaNative.getId() ;

            db.execSQL(sql);

            return true;
        }else{
            return false;
        }

    }

    /**
     * Maps the row at the cursor's current position to a new QANative, so the caller must already
     * have moved onto a row; each named column must be in the result, since getColumnIndex gives
     * -1 for an absent name.
     */
    private QANative parseQANative(Cursor cursor) {

        QANative qaNative = new QANative();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String question = cursor.getString(cursor.getColumnIndex("question"));
        int user = cursor.getInt(cursor.getColumnIndex("user"));
        int state = cursor.getInt(cursor.getColumnIndex("state"));
        int play = cursor.getInt(cursor.getColumnIndex("play"));
        String date_created = cursor.getString(cursor.getColumnIndex("date_created"));
        String date_accepted = cursor.getString(cursor.getColumnIndex("date_accepted"));
        int my_like = cursor.getInt(cursor.getColumnIndex("my_like"));
        int likes = cursor.getInt(cursor.getColumnIndex("likes"));
        int screen = cursor.getInt(cursor.getColumnIndex("screen"));
        int anonymous = cursor.getInt(cursor.getColumnIndex("anonymous"));

        qaNative.setId(id);
        qaNative.setName(name);
        qaNative.setQuestion(question);
        qaNative.setUser(user);
        qaNative.setState(state);
        qaNative.setPlay(play);
        qaNative.setDate_created(date_created);
        qaNative.setDate_accepted(date_accepted);
        qaNative.setMy_like(my_like);
        qaNative.setLikes(likes);
        qaNative.setScreen(screen);
        qaNative.setAnonymous(anonymous);

        return qaNative;

    }
}
