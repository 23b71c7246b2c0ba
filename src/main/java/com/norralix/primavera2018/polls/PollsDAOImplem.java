/*
 * Reads and writes rows of the poll table in EventDatabase as Poll objects. The three read methods
 * differ only in their SQL: all sort by play descending and all map rows through parsePoll. insert
 * writes the same fourteen columns that parsePoll reads back, and delete clears the whole table.
 * Some column names differ from the field names, such as votes for total votes and poll_order for
 * order, so both sides must change together.
 */
package com.norralix.primavera2018.polls;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class PollsDAOImplem implements GenericDAO<Poll> {


    @Override
    public ArrayList<Poll> select(EventDatabase database) {
        SQLiteDatabase pollsDataBase = database.getReadableDatabase();
        // query a la database de los polls feeds
        String selectQuery = "SELECT * FROM poll ORDER BY play DESC";
        ArrayList<Poll> pollArrayList = new ArrayList<>();
        Cursor mCursor = pollsDataBase.rawQuery(selectQuery, null);

        // On an empty result moveToFirst is false, so an empty list is returned.
        if (mCursor.moveToFirst()) {
            do {
                Poll poll = parsePoll(mCursor);

                pollArrayList.add(poll);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return pollArrayList;
    }

    /**
     * Works like select but keeps only rows whose session column equals sessionId, with the same
     * play ordering.
     */
    public ArrayList<Poll> selectBySession(EventDatabase database, int sessionId) {
        SQLiteDatabase pollsDataBase = database.getReadableDatabase();
        // query a la database de los polls feeds
        String selectQuery = "SELECT * FROM poll WHERE session = " + sessionId + " ORDER BY play DESC";
        ArrayList<Poll> pollArrayList = new ArrayList<>();
        Cursor mCursor = pollsDataBase.rawQuery(selectQuery, null);

        if (mCursor.moveToFirst()) {
            do {
                Poll poll = parsePoll(mCursor);

                pollArrayList.add(poll);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return pollArrayList;
    }

    /**
     * Returns the poll with the given id; when several rows match, the loop keeps the last one
     * read.
     */
    public Poll selectPoll(EventDatabase database, int idPoll) {
        SQLiteDatabase pollsDataBase = database.getReadableDatabase();
        // query a la database de los polls feeds
        String selectQuery = "SELECT * FROM poll WHERE id = " + idPoll;
        // This default object is returned when the query finds nothing, so the method never
        // returns null and callers get a Poll with default field values.
        Poll poll = new Poll();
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
    public boolean insert(Poll data, EventDatabase database) {
        // true only means that a writable handle was obtained; the result of replace is not
        // checked.
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase pollsDataBase = database.getWritableDatabase();
            ContentValues pollValues = new ContentValues();
            pollValues.put("id", data.getId());
            pollValues.put("question", data.getQuestion());
            pollValues.put("screen", data.getScreen());
            pollValues.put("results", data.getResults());
            pollValues.put("closed", data.getClosed());
            pollValues.put("state", data.getState());
            pollValues.put("play", data.getPlay());
            pollValues.put("votes", data.getTotal_votes());
            pollValues.put("my_vote", data.getMy_vote());
            pollValues.put("answers", data.getAnswers());
            pollValues.put("one_vote", data.getOne_vote());
            pollValues.put("poll_order", data.getOrder());
            pollValues.put("session", data.getSession());
            pollValues.put("hidden", data.getHidden());

            // replace runs INSERT OR REPLACE, so a poll that clashes with a unique key on the
            // table overwrites the existing row instead of raising a conflict error.
            pollsDataBase.replace("poll", null, pollValues);

            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase pollsDataBase = database.getWritableDatabase();
            // Clears every poll of every session at once.
            pollsDataBase.execSQL("DELETE FROM poll");

            return true;
        }
        return false;
    }

    /**
     * Builds a Poll from the cursor's current row, finding each column by name so the column order
     * of SELECT * does not matter; the integer columns closed, play and my_vote read here drive
     * the row styling in PollsAdapter.
     */
    private Poll parsePoll (Cursor mCursor){

        Poll poll = new Poll();

        int id = mCursor.getInt(mCursor.getColumnIndex("id"));
        String question = mCursor.getString(mCursor.getColumnIndex("question"));
        int screen = mCursor.getInt(mCursor.getColumnIndex("screen"));
        int results = mCursor.getInt(mCursor.getColumnIndex("results"));
        int closed = mCursor.getInt(mCursor.getColumnIndex("closed"));
        int state = mCursor.getInt(mCursor.getColumnIndex("state"));
        int play = mCursor.getInt(mCursor.getColumnIndex("play"));
        int total_votes = mCursor.getInt(mCursor.getColumnIndex("votes"));
        int my_vote = mCursor.getInt(mCursor.getColumnIndex("my_vote"));
        String answers = mCursor.getString(mCursor.getColumnIndex("answers"));
        int oneVote = mCursor.getInt(mCursor.getColumnIndex("one_vote"));
        int orderPos = mCursor.getInt(mCursor.getColumnIndex("poll_order"));
        int session = mCursor.getInt(mCursor.getColumnIndex("session"));
        int hidden = mCursor.getInt(mCursor.getColumnIndex("hidden"));

        poll.setId(id);
        poll.setQuestion(question);
        poll.setScreen(screen);
        poll.setResults(results);
        poll.setClosed(closed);
        poll.setState(state);
        poll.setPlay(play);
        poll.setTotal_votes(total_votes);
        poll.setMy_vote(my_vote);
        poll.setAnswers(answers);
        poll.setOne_vote(oneVote);
        poll.setOrder(orderPos);
        poll.setSession(session);
        poll.setHidden(hidden);

        return poll;
    }
}
