/*
 * Keeps a local SQLite table, messages_not_send, of outgoing chat messages and their delivery
 * flag, and turns its rows into MessageNotSend objects. Rows are written with insert, marked
 * delivered with updateSend, and removed one at a time by ref or all together with delete. Reads
 * return the whole table, only rows whose send is 0, or only rows for one chat_to. Each read opens
 * a cursor, maps every row with the same ten columns and closes the cursor before returning the
 * list. Every method takes the EventDatabase on each call, and the DAO itself holds no state.
 */
package com.norralix.primavera2018.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Stateless, so a single instance can serve any number of callers and databases.
 */
public class MessagesNotSendDAOImplem implements GenericDAO<MessageNotSend> {

    public MessagesNotSendDAOImplem() {
    }

    /**
     * Loads every row, delivered or not, in the order SQLite returns them; an empty table gives an
     * empty list, because moveToFirst fails and the do-while loop never runs.
     */
    @Override
    public ArrayList<MessageNotSend> select(EventDatabase eventDatabase) {

        SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase();

        ArrayList<MessageNotSend> notSends = new ArrayList<>();

        String SELECT_QUERY = "SELECT * FROM messages_not_send";

        Cursor cursor = sqLiteDatabase.rawQuery(SELECT_QUERY, null);

        if (cursor.moveToFirst()) {

            do {

                MessageNotSend notSend = new MessageNotSend();

                // Column indexes are looked up by name on each row, so the mapping does not depend
                // on the column order of SELECT *.
                int idChatTo = cursor.getInt(cursor.getColumnIndex("chat_to"));

                String sender = cursor.getString(cursor.getColumnIndex("sender"));

                String message = cursor.getString(cursor.getColumnIndex("message"));

                String date = cursor.getString(cursor.getColumnIndex("date"));

                int readed = cursor.getInt(cursor.getColumnIndex("readed"));

                int utc = cursor.getInt(cursor.getColumnIndex("utc"));

                int type = cursor.getInt(cursor.getColumnIndex("type"));

                int ref = cursor.getInt(cursor.getColumnIndex("ref"));

                int send = cursor.getInt(cursor.getColumnIndex("send"));

                String file = cursor.getString(cursor.getColumnIndex("file"));

                notSend.setChat_to(idChatTo);
                notSend.setSender(sender);
                notSend.setMessage(message);
                notSend.setDate(date);
                notSend.setReaded(readed);
                notSend.setUtc(utc);
                notSend.setType(type);
                notSend.setFile(file);
                notSend.setRef(ref);
                notSend.setSend(send);

                notSends.add(notSend);

            } while (cursor.moveToNext());//end bucle do-while

        }//end if

        // Closed on both paths, including the empty one, before the list is returned.
        cursor.close();
        return notSends;
    }

    /**
     * Returns false only when getWritableDatabase yields null; true does not mean that a row was
     * actually written.
     */
    @Override
    public boolean insert(MessageNotSend messageNotSend, EventDatabase eventDatabase) {
        if(eventDatabase.getWritableDatabase()!=null){
            SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("chat_to", messageNotSend.getChat_to());
            values.put("sender", messageNotSend.getSender());
            values.put("message", messageNotSend.getMessage());
            values.put("date", messageNotSend.getDate());
            values.put("readed", messageNotSend.getReaded());
            values.put("utc", messageNotSend.getUtc());
            values.put("type", messageNotSend.getType());
            values.put("file", messageNotSend.getFile());
            values.put("ref", messageNotSend.getRef());
            values.put("send", messageNotSend.getSend());//0 no se a enviado / 1 enviado

            // replace rather than insert: a row that conflicts on a unique constraint of the table
            // is overwritten instead of being rejected.
            sqLiteDatabase.replace("messages_not_send", null, values);

            return true;
        }else{
            return false;
        }
    }

    /**
     * Empties the whole table, not just the sent rows.
     */
    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if(eventDatabase.getWritableDatabase()!=null){
            SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase();

            String DELETE_QUERY= "DELETE FROM messages_not_send";

            sqLiteDatabase.execSQL(DELETE_QUERY);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Marks every row with this ref as sent (send = 1), so it drops out of selectNotSend while
     * staying in the table; for example ref 42 runs "update messages_not_send set send = 1 where
     * ref = 42". The result is true even when no row matches.
     */
    public boolean updateSend(EventDatabase eventDatabase,int ref) {
        if(eventDatabase.getWritableDatabase()!=null){
            String UPDATE_QUERY="update messages_not_send set send = 1 where ref = "+ref;
            eventDatabase.getWritableDatabase().execSQL(UPDATE_QUERY);

            return true;
        }else{
            return false;
        }
    }

    /**
     * Removes all rows whose ref matches; as with updateSend, a ref that matches nothing still
     * returns true.
     */
    public boolean deleteMessageNotSend(int ref, EventDatabase eventDatabase) {
        if(eventDatabase.getWritableDatabase()!=null){

            String DELETE_QUERY="DELETE FROM messages_not_send WHERE ref = " + ref;

            eventDatabase.getWritableDatabase().execSQL(DELETE_QUERY);

            return true;
        }else{
            return false;
        }

    }

    /**
     * Only rows still waiting to be sent (send = 0), each mapped through parseMessageNotSend.
     */
    public ArrayList<MessageNotSend> selectNotSend(EventDatabase eventDatabase) {

        SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase();

        ArrayList<MessageNotSend> notSends = new ArrayList<>();

        String SELECT_QUERY = "SELECT * FROM messages_not_send WHERE send = 0";

        Cursor cursor = sqLiteDatabase.rawQuery(SELECT_QUERY, null);

        if (cursor.moveToFirst()) {

            do {

                MessageNotSend notSend = parseMessageNotSend(cursor);

                notSends.add(notSend);

            } while (cursor.moveToNext());//end bucle do-while

        }//end if

        cursor.close();
        return notSends;
    }

    /**
     * Rows for one conversation, matched on chat_to, whatever their send flag.
     */
    public ArrayList<MessageNotSend> selectMessageNotSends(EventDatabase eventDatabase, int idChatTo) {
        SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase();

        String SELECT_QUERY = "SELECT * FROM messages_not_send WHERE chat_to = "+idChatTo;

        ArrayList<MessageNotSend> notSends = new ArrayList<>();

        Cursor cursor = sqLiteDatabase.rawQuery(SELECT_QUERY,null);

        if(cursor.moveToFirst()){

            do{

                MessageNotSend notSend = new MessageNotSend();

                int chat_to = cursor.getInt(cursor.getColumnIndex("chat_to"));

                String sender = cursor.getString(cursor.getColumnIndex("sender"));

                String message = cursor.getString(cursor.getColumnIndex("message"));

                String date = cursor.getString(cursor.getColumnIndex("date"));

                int readed = cursor.getInt(cursor.getColumnIndex("readed"));

                int utc = cursor.getInt(cursor.getColumnIndex("utc"));

                int type = cursor.getInt(cursor.getColumnIndex("type"));

                String file = cursor.getString(cursor.getColumnIndex("file"));

                int ref = cursor.getInt(cursor.getColumnIndex("ref"));

                int send = cursor.getInt(cursor.getColumnIndex("send"));

                notSend.setChat_to(chat_to);
                notSend.setSender(sender);
                notSend.setMessage(message);
                notSend.setDate(date);
                notSend.setReaded(readed);
                notSend.setUtc(utc);
                notSend.setType(type);
                notSend.setFile(file);
                notSend.setRef(ref);
                notSend.setSend(send);

                notSends.add(notSend);

            }while(cursor.moveToNext());

        }


        cursor.close();//cerrar cursor
        return notSends;
    }

    /**
     * Reads the row the cursor is currently on and does not move it, so the caller must position
     * the cursor first and advance it afterwards.
     */
    public MessageNotSend parseMessageNotSend(Cursor cursor){
        MessageNotSend notSend = new MessageNotSend();

        int idChatTo = cursor.getInt(cursor.getColumnIndex("chat_to"));

        String sender = cursor.getString(cursor.getColumnIndex("sender"));

        String message = cursor.getString(cursor.getColumnIndex("message"));

        String date = cursor.getString(cursor.getColumnIndex("date"));

        int readed = cursor.getInt(cursor.getColumnIndex("readed"));

        int utc = cursor.getInt(cursor.getColumnIndex("utc"));

        int type = cursor.getInt(cursor.getColumnIndex("type"));

        String file = cursor.getString(cursor.getColumnIndex("file"));

        int ref = cursor.getInt(cursor.getColumnIndex("ref"));

        int send = cursor.getInt(cursor.getColumnIndex("send"));

        notSend.setChat_to(idChatTo);
        notSend.setSender(sender);
        notSend.setMessage(message);
        notSend.setDate(date);
        notSend.setReaded(readed);
        notSend.setUtc(utc);
        notSend.setType(type);
        notSend.setFile(file);
        notSend.setRef(ref);
        notSend.setSend(send);

        return notSend;
    }

}
