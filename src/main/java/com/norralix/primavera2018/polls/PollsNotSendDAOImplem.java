/*
 * Stores answer entries in the pollNotSend table as PollNotSend objects holding a poll id, an
 * answer and a send flag. selectPollsNotSend returns the entries whose send flag is 0, and
 * selectPoll finds the entry for one poll. insert writes or replaces an entry, and delete clears
 * the table. All reads go through parsePoll, which reads the same three columns that insert
 * writes.
 */
package com.norralix.primavera2018.polls;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class PollsNotSendDAOImplem implements GenericDAO<PollNotSend> {


    @Override
    public ArrayList<PollNotSend> select(EventDatabase database) {
        SQLiteDatabase pollsDataBase = database.getReadableDatabase();
        // query a la database de los polls no enviados
        String selectQuery = "SELECT * FROM pollNotSend";
        ArrayList<PollNotSend> pollArrayList = new ArrayList<>();
        Cursor mCursor = pollsDataBase.rawQuery(selectQuery, null);

        if (mCursor.moveToFirst()) {
            do {
                PollNotSend poll = parsePoll(mCursor);

                pollArrayList.add(poll);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return pollArrayList;
    }

    /*
 * Return de los PollNotSend que todavía no se han enviado al servidor
 */
    public ArrayList<PollNotSend> selectPollsNotSend(EventDatabase database) {
        SQLiteDatabase pollsDataBase = database.getReadableDatabase();
        // query a la database de los polls no enviados
        String selectQuery = "SELECT * FROM pollNotSend WHERE send = 0";
        ArrayList<PollNotSend> pollArrayList = new ArrayList<>();
        Cursor mCursor = pollsDataBase.rawQuery(selectQuery, null);

        if (mCursor.moveToFirst()) {
            do {
                PollNotSend poll = parsePoll(mCursor);

                pollArrayList.add(poll);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return pollArrayList;
    }

    /**
     * Looks the entry up by the poll column, not by a row id. When no entry exists it returns a
     * new PollNotSend with default values, and when several rows match, the last one read wins.
     */
    public PollNotSend selectPoll(EventDatabase database, int idPoll) {
        SQLiteDatabase pollsDataBase = database.getReadableDatabase();
        // query a la database de los polls no enviados
        String selectQuery = "SELECT * FROM pollNotSend WHERE poll = " + idPoll;
        PollNotSend poll = new PollNotSend();
        Cursor mCursor = pollsDataBase.rawQuery(selectQuery, null);

        if (mCursor.moveToFirst()) {
            do {
                poll = parsePoll(mCursor);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return poll;
    }

    @Override
    public boolean insert(PollNotSend data, EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase pollsDataBase = database.getWritableDatabase();
            ContentValues pollValues = new ContentValues();
            pollValues.put("poll", data.getPoll());
            pollValues.put("answer", data.getAnswer());
            pollValues.put("send", data.getSend());
            
            // INSERT OR REPLACE means that, if the table has a unique key on poll, writing the
            // same poll again with send 1 replaces the earlier row with send 0 instead of adding a
            // second one.
            pollsDataBase.replace("pollNotSend", null, pollValues);

            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase pollsDataBase = database.getWritableDatabase();
            // Removes every stored entry, whether its send flag is 0 or not.
            pollsDataBase.execSQL("DELETE FROM pollNotSend");

            return true;
        }
        return false;
    }

    /**
     * Reads the three columns of the current row by name; the poll column fills setPoll, matching
     * the key that insert writes.
     */
    private PollNotSend parsePoll (Cursor mCursor){

        PollNotSend poll = new PollNotSend();

        int id = mCursor.getInt(mCursor.getColumnIndex("poll"));
        int answer = mCursor.getInt(mCursor.getColumnIndex("answer"));
        int send = mCursor.getInt(mCursor.getColumnIndex("send"));
        
        poll.setPoll(id);
        poll.setAnswer(answer);
        poll.setSend(send);

        return poll;
    }
}
