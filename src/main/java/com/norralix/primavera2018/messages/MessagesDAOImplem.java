/*
 * Reads and writes Message rows in the local SQLite "messages" table through an EventDatabase
 * helper. Every query method builds SQL text, walks the cursor from moveToFirst to the last row,
 * turns each row into a Message with parseMessage and closes the cursor, returning an empty list
 * when nothing matches. Writes first check that a writable database is obtained and report that
 * check as their boolean result.
 */
package com.norralix.primavera2018.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class MessagesDAOImplem implements GenericDAO<Message> {

    @Override
    public ArrayList<Message> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Message> messageArrayList = new ArrayList<>();
        // Returns every message, oldest date first, as ordered by the stored date value.
        Cursor cursor = db.rawQuery("SELECT * FROM messages ORDER BY date", null);
        // moveToFirst is false on an empty result, so the do-while never runs and the list stays
        // empty.
        if (cursor.moveToFirst()) {
            do {
                Message message = parseMessage(cursor);
                messageArrayList.add(message);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return messageArrayList;
    }

    @Override
    public boolean insert(Message message, EventDatabase eventDatabase) {
        // The return value reflects only whether a writable database was obtained, not the outcome
        // of replace.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();
            // The id is written from the Message, so the caller supplies it rather than the
            // database.
            values.put(Message.COLUMN_ID, message.getId());
            values.put(Message.COLUMN_CHAT_TO, message.getChat_to());
            values.put(Message.COLUMN_SENDER, message.getSender());
            values.put(Message.COLUMN_MESSAGE, message.getMessage());
            values.put(Message.COLUMN_DATE, message.getDate());
            values.put(Message.COLUMN_READED, message.getReaded());
            values.put(Message.COLUMN_UTC, message.getUtc());
            values.put(Message.COLUMN_TYPE, message.getType());
            values.put(Message.COLUMN_FILE, message.getFile());
            values.put(Message.COLUMN_REF, message.getRef());
            values.put(Message.COLUMN_SEND, message.getSend());
            values.put(Message.COLUMN_USER_CHAT, message.getUser_chat());

            // replace inserts the row, or, when it clashes with an existing row on a unique key,
            // deletes that row first; if id is such a key, inserting the same id twice keeps the
            // latest copy.
            db.replace(Message.getTableName(), null, values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Removes every row of the table; the table itself stays.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM " + Message.getTableName());
            return true;
        }
        return false;
    }

    public boolean deleteMessage(int ref, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {

            // Removes all rows sharing this ref, so ref 0, the Message default, removes every
            // message whose ref was never set.
            String query = "DELETE FROM messages WHERE ref = " + ref;

            eventDatabase.getWritableDatabase().execSQL(query);
            return true;
        }
        return false;
    }

    public ArrayList<Message> messageNotSend(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Message> messageArrayList = new ArrayList<>();
        // Picks messages whose send column is 0, in no stated order.
        Cursor cursor = db.rawQuery("SELECT * FROM messages WHERE "+Message.COLUMN_SEND+" = 0", null);
        if (cursor.moveToFirst()) {
            do {
                Message message = parseMessage(cursor);
                messageArrayList.add(message);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return messageArrayList;
    }

    public ArrayList<Message> selectAll(EventDatabase eventDatabase, int user_chat) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        // Newest first: one user_chat's messages ordered by date descending.
        String query = "SELECT * FROM " + Message.getTableName()
                + " WHERE "+Message.COLUMN_USER_CHAT+" = " + user_chat
                + " ORDER BY "+Message.COLUMN_DATE+" DESC";

        ArrayList<Message> messageArrayList = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Message message = parseMessage(cursor);
                messageArrayList.add(message);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return messageArrayList;
    }

    public ArrayList<Message> selectNotReaded(EventDatabase eventDatabase, int user_chat, int id_chat) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        // Unread messages (readed = 0) for one user_chat that are addressed to chat_to = id_chat,
        // newest first.
        String query = "SELECT * FROM " + Message.getTableName()
                + " WHERE "+Message.COLUMN_USER_CHAT+" = " + user_chat
                + " AND "+Message.COLUMN_CHAT_TO+" = " + id_chat
                + " AND " + Message.COLUMN_READED + " = 0 ORDER BY "+Message.COLUMN_DATE+" DESC";

        ArrayList<Message> messageArrayList = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Message message = parseMessage(cursor);
                messageArrayList.add(message);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return messageArrayList;
    }

    public ArrayList<Message> selectAllNotReaded(EventDatabase eventDatabase, int user_chat) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        // Like selectNotReaded but across every chat_to of the user_chat.
        String query = "SELECT * FROM " + Message.getTableName()
                + " WHERE "+Message.COLUMN_USER_CHAT+" = " + user_chat
                + " AND " + Message.COLUMN_READED + " = 0 ORDER BY "+Message.COLUMN_DATE+" DESC";

        ArrayList<Message> messageArrayList = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Message message = parseMessage(cursor);
                messageArrayList.add(message);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return messageArrayList;
    }

    public ArrayList<Message> selectMessages(EventDatabase eventDatabase, int chat_to) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        // Filters on chat_to only, with no user_chat condition and no ORDER BY.
        String query = "SELECT * FROM "+ Message.getTableName()
                +" WHERE "+ Message.COLUMN_CHAT_TO + " = " + chat_to;

        ArrayList<Message> messageArrayList = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Message message = parseMessage(cursor);
                messageArrayList.add(message);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return messageArrayList;
    }

    /**
     * Reads the row the cursor is on without moving it; columns are found by name, so the table's
     * column order does not matter, and getColumnIndex returns -1 for a missing column.
     */
    public Message parseMessage(Cursor cursor) {
        Message message = new Message();
        message.setId(cursor.getInt(cursor.getColumnIndex(Message.COLUMN_ID)));
        message.setChat_to(cursor.getInt(cursor.getColumnIndex(Message.COLUMN_CHAT_TO)));
        // A NULL text column comes back from getString as null and replaces the empty-string
        // default that the adapter compares against.
        message.setSender(cursor.getString(cursor.getColumnIndex(Message.COLUMN_SENDER)));
        message.setMessage(cursor.getString(cursor.getColumnIndex(Message.COLUMN_MESSAGE)));
        message.setDate(cursor.getString(cursor.getColumnIndex(Message.COLUMN_DATE)));
        message.setReaded(cursor.getInt(cursor.getColumnIndex(Message.COLUMN_READED)));
        message.setUtc(cursor.getInt(cursor.getColumnIndex(Message.COLUMN_UTC)));
        message.setType(cursor.getInt(cursor.getColumnIndex(Message.COLUMN_TYPE)));
        message.setFile(cursor.getString(cursor.getColumnIndex(Message.COLUMN_FILE)));
        message.setRef(cursor.getInt(cursor.getColumnIndex(Message.COLUMN_REF)));
        message.setSend(cursor.getInt(cursor.getColumnIndex(Message.COLUMN_SEND)));
        message.setUser_chat(cursor.getInt(cursor.getColumnIndex(Message.COLUMN_USER_CHAT)));

        return message;
    }
}
