/*
 * Reads and writes poll session rows in the poll_session table of EventDatabase, converting
 * between cursor rows and PollSession objects. select reads every row through parsePollSession.
 * insert and updatePollSession build the same nine-column ContentValues from a PollSession, and
 * delete empties the whole table. The column names used here must match both the table schema and
 * the keys read back in parsePollSession, because a mismatch only shows up at runtime.
 */
package com.norralix.primavera2018.polls;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class PollSessionDAOImplem implements GenericDAO<PollSession> {


    @Override
    public ArrayList<PollSession> select(EventDatabase database) {
        SQLiteDatabase pollSessionDataBase = database.getReadableDatabase();
        // query a la database de las sesiones de polls
        String selectQuery = "SELECT * FROM poll_session";
        ArrayList<PollSession> pollSessionArrayList = new ArrayList<>();
        Cursor mCursor = pollSessionDataBase.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty result, so an empty table yields an empty list
        // instead of an error, and the cursor is still closed below.
        if (mCursor.moveToFirst()) {
            do {
                PollSession pollSession = parsePollSession(mCursor);

                pollSessionArrayList.add(pollSession);
            } while (mCursor.moveToNext());
        }
        // The cursor is closed only after every row has been copied into a PollSession, so nothing
        // in the returned list depends on it.
        mCursor.close();
        return pollSessionArrayList;
    }

    @Override
    public boolean insert(PollSession data, EventDatabase database) {
        // true only means that a writable handle was obtained; the row id returned by replace is
        // not checked.
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase pollsDataBase = database.getWritableDatabase();
            ContentValues pollValues = new ContentValues();
            pollValues.put("id", data.getId());
            pollValues.put("name", data.getName());
            pollValues.put("date", data.getDate());
            pollValues.put("location", data.getLocation());
            pollValues.put("streaming_content", data.getStreaming_content());
            pollValues.put("streaming_platform", data.getStreaming_platform());
            pollValues.put("time_start", data.getTime_start());
            pollValues.put("time_end", data.getTime_end());
            pollValues.put("order_poll", data.getOrder());

            // replace runs INSERT OR REPLACE, so a session that clashes with a unique key on the
            // table overwrites that row instead of failing with a conflict.
            pollsDataBase.replace("poll_session", null, pollValues);

            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase pollsDataBase = database.getWritableDatabase();
            // Removes every session row, since there is no WHERE clause; the table itself stays.
            pollsDataBase.execSQL("DELETE FROM poll_session");

            return true;
        }
        return false;
    }


    /**
     * Overwrites all columns of the row whose id equals the session's id, writing id back with the
     * same value; if no row has that id nothing changes, and the method still returns true.
     */
    public boolean updatePollSession(PollSession pollSession, EventDatabase database) {

        if (database.getWritableDatabase() != null) {
            SQLiteDatabase pollsDataBase = database.getWritableDatabase();
            ContentValues pollSessionValues = new ContentValues();
            pollSessionValues.put("id", pollSession.getId());
            pollSessionValues.put("name", pollSession.getName());
            pollSessionValues.put("date", pollSession.getDate());
            pollSessionValues.put("location", pollSession.getLocation());
            pollSessionValues.put("streaming_content", pollSession.getStreaming_content());
            pollSessionValues.put("streaming_platform", pollSession.getStreaming_platform());
            pollSessionValues.put("time_start", pollSession.getTime_start());
            pollSessionValues.put("time_end", pollSession.getTime_end());
            pollSessionValues.put("order_poll", pollSession.getOrder());

            // The id is bound through the ? placeholder as a string, e.g. id 7 is passed as "7".
            String where = "id= ?";

            pollsDataBase.update("poll_session", pollSessionValues, where, new String[]{String.valueOf(pollSession.getId())});

            return true;
        }
        return false;
    }

    /**
     * Copies the cursor's current row into a new PollSession. Each column is looked up by name, so
     * the column order of SELECT * does not matter, and the cursor must already be positioned on a
     * row.
     */
    private PollSession parsePollSession (Cursor mCursor){

        PollSession pollSessionAux = new PollSession();

        int id = mCursor.getInt(mCursor.getColumnIndex("id"));
        String name = mCursor.getString(mCursor.getColumnIndex("name"));
        String date = mCursor.getString(mCursor.getColumnIndex("date"));
        String location = mCursor.getString(mCursor.getColumnIndex("location"));
        String streamingContent = mCursor.getString(mCursor.getColumnIndex("streaming_content"));
        String streamingPlatform = mCursor.getString(mCursor.getColumnIndex("streaming_platform"));
        String timeStart = mCursor.getString(mCursor.getColumnIndex("time_start"));
        String timeEnd = mCursor.getString(mCursor.getColumnIndex("time_end"));
        // order_poll is this table's name for the ordering column, which insert and update write
        // from getOrder.
        int orderPos = mCursor.getInt(mCursor.getColumnIndex("order_poll"));

        pollSessionAux.setId(id);
        pollSessionAux.setName(name);
        pollSessionAux.setDate(date);
        pollSessionAux.setLocation(location);
        pollSessionAux.setStreaming_content(streamingContent);
        pollSessionAux.setStreaming_platform(streamingPlatform);
        pollSessionAux.setTime_start(timeStart);
        pollSessionAux.setTime_end(timeEnd);
        pollSessionAux.setOrder(orderPos);
        
        return pollSessionAux;
    }
}
