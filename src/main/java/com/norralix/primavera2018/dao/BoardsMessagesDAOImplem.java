/*
 * Stores chat messages in the SQLite messageBoard table and loads them back as MessageBoard
 * objects. The three read methods share one cursor loop and one column-to-setter mapping. They
 * differ only in their WHERE clause: all rows, the rows of one board matched on id_board, or the
 * direct replies to one message matched on reply_of. insert uses replace. Three update methods
 * rewrite only the like fields of one message, picked by id. Two delete methods clear either the
 * whole table or one board's messages. Every write returns false only when getWritableDatabase
 * yields null.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.MessageBoard;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class BoardsMessagesDAOImplem implements GenericDAO<MessageBoard> {

    /**
     * Returns every message of every board. The query has no ORDER BY, so the list follows
     * whatever order SQLite returns the rows in.
     */
    public ArrayList<MessageBoard> select(EventDatabase event_database_app){
        SQLiteDatabase  db = event_database_app.getReadableDatabase();
        ArrayList<MessageBoard> messages = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM messageBoard",null);
        // A table with no rows makes moveToFirst false, leaving the list empty.
        if(cursor.moveToFirst()){
            do{
                MessageBoard mess = new MessageBoard();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int id_board = cursor.getInt(cursor.getColumnIndex("id_board"));
                int user = cursor.getInt(cursor.getColumnIndex("user"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int readed = cursor.getInt(cursor.getColumnIndex("readed"));
                int reply_of = cursor.getInt(cursor.getColumnIndex("reply_of"));
                int times_liked = cursor.getInt(cursor.getColumnIndex("times_liked"));
                int liked = cursor.getInt(cursor.getColumnIndex("liked"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String file = cursor.getString(cursor.getColumnIndex("file"));
                String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                // The model's format property lives in the message_format column, the same name
                // insert writes to.
                String format = cursor.getString(cursor.getColumnIndex("message_format"));
                mess.setId(id);
                mess.setId_board(id_board);
                mess.setUser(user);
                mess.setMessage(message);
                mess.setDate(date);
                mess.setReaded(readed);
                mess.setReply_of(reply_of);
                mess.setTimes_liked(times_liked);
                mess.setLiked(liked);
                mess.setFile(file);
                mess.setType(type);
                mess.setThumb(thumb);
                mess.setFormat(format);
                messages.add(mess);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return messages;
    }

    /**
     * Writes all thirteen message fields, including id, so the stored row keeps the id held by the
     * object. Returns true once a writable database is available.
     */
    public boolean insert(MessageBoard mess, EventDatabase event_database_app){
        if(event_database_app.getWritableDatabase() != null){
            SQLiteDatabase db = event_database_app.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", mess.getId());
            cv.put("id_board", mess.getId_board());
            cv.put("user", mess.getUser());
            cv.put("message", mess.getMessage());
            cv.put("date",mess.getDate());
            cv.put("readed", mess.getReaded());
            cv.put("reply_of", mess.getReply_of());
            cv.put("times_liked", mess.getTimes_liked());
            cv.put("liked", mess.getLiked());
            cv.put("type", mess.getType());
            cv.put("file", mess.getFile());
            cv.put("thumb", mess.getThumb());
            cv.put("message_format", mess.getFormat());
            // replace overwrites any row that collides on a key, so inserting a message already
            // present updates it instead of failing.
            db.replace("messageBoard", null, cv);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Removes the messages of all boards at once; deleteMessagesBoard limits this to one board.
     */
    public boolean delete(EventDatabase event_database_app){
        if(event_database_app.getWritableDatabase() != null){
            SQLiteDatabase db = event_database_app.getWritableDatabase();
            String query = "DELETE FROM messageBoard";
            db.execSQL(query);
            return true;
        }else{
            return false;
        }
    }

    /**
     * The id parameter is a board id, compared against id_board. A board without messages yields
     * an empty list.
     */
    public ArrayList<MessageBoard> selectMessagesBoard(EventDatabase event_database_app, int id){
        SQLiteDatabase  db = event_database_app.getReadableDatabase();
        String sql ="SELECT * FROM messageBoard WHERE id_board = "+id;
        ArrayList<MessageBoard> messages = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql,null);
        if(cursor.moveToFirst()){
            do{
                MessageBoard mess = new MessageBoard();
                // Named id_mess so the row's own id does not clash with the board-id parameter.
                int id_mess = cursor.getInt(cursor.getColumnIndex("id"));
                int id_board = cursor.getInt(cursor.getColumnIndex("id_board"));
                int user = cursor.getInt(cursor.getColumnIndex("user"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int readed = cursor.getInt(cursor.getColumnIndex("readed"));
                int reply_of = cursor.getInt(cursor.getColumnIndex("reply_of"));
                int times_liked = cursor.getInt(cursor.getColumnIndex("times_liked"));
                int liked = cursor.getInt(cursor.getColumnIndex("liked"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String file = cursor.getString(cursor.getColumnIndex("file"));
                String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                String format = cursor.getString(cursor.getColumnIndex("message_format"));
                mess.setId(id_mess);
                mess.setId_board(id_board);
                mess.setUser(user);
                mess.setMessage(message);
                mess.setDate(date);
                mess.setReaded(readed);
                mess.setReply_of(reply_of);
                mess.setTimes_liked(times_liked);
                mess.setLiked(liked);
                mess.setFile(file);
                mess.setType(type);
                mess.setThumb(thumb);
                mess.setFormat(format);
                messages.add(mess);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return messages;
    }

    /**
     * Collects messages whose reply_of equals the given message's id. Only direct replies are
     * returned; replies to those replies need another call per reply.
     */
    public ArrayList<MessageBoard> selectReplies(EventDatabase event_database_app, MessageBoard message){
        SQLiteDatabase  db = event_database_app.getReadableDatabase();
        // For a message with id 40 this becomes "SELECT * FROM messageBoard WHERE reply_of = 40".
        String sql ="SELECT * FROM messageBoard WHERE reply_of = "+message.getId();
        ArrayList<MessageBoard> messages = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql,null);
        if(cursor.moveToFirst()){
            do{
                MessageBoard mess = new MessageBoard();
                int id_mess = cursor.getInt(cursor.getColumnIndex("id"));
                int id_board = cursor.getInt(cursor.getColumnIndex("id_board"));
                int user = cursor.getInt(cursor.getColumnIndex("user"));
                String string_message = cursor.getString(cursor.getColumnIndex("message"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int readed = cursor.getInt(cursor.getColumnIndex("readed"));
                int reply_of = cursor.getInt(cursor.getColumnIndex("reply_of"));
                int times_liked = cursor.getInt(cursor.getColumnIndex("times_liked"));
                int liked = cursor.getInt(cursor.getColumnIndex("liked"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String file = cursor.getString(cursor.getColumnIndex("file"));
                String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                String format = cursor.getString(cursor.getColumnIndex("message_format"));
                mess.setId(id_mess);
                mess.setId_board(id_board);
                mess.setUser(user);
                mess.setMessage(string_message);
                mess.setDate(date);
                mess.setReaded(readed);
                mess.setReply_of(reply_of);
                mess.setTimes_liked(times_liked);
                mess.setLiked(liked);
                mess.setFile(file);
                mess.setType(type);
                mess.setThumb(thumb);
                mess.setFormat(format);
                messages.add(mess);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return messages;
    }

    /**
     * Deletes only rows whose id_board matches; messages of other boards stay.
     */
    public boolean deleteMessagesBoard(EventDatabase event_database_app, int id_board){
        if(event_database_app.getWritableDatabase() != null){
            String query_d = "DELETE FROM messageBoard WHERE id_board = "+id_board;
            SQLiteDatabase db = event_database_app.getWritableDatabase();
            db.execSQL(query_d);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Writes value as given into liked for the message with this id. times_liked is not changed,
     * so the counter must be stored through totalMessagesLiked or updateBoard.
     */
    public boolean likeMessage(EventDatabase event_database_app, int id, int value){
        if(event_database_app.getWritableDatabase() != null){
            String query_d = "update messageBoard set liked = "+value+" where id = "+id;
            SQLiteDatabase db = event_database_app.getWritableDatabase();
            db.execSQL(query_d);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Copies the object's current times_liked into the stored row. The caller has to change the
     * count on the MessageBoard first, since nothing is incremented here.
     */
    public boolean totalMessagesLiked(EventDatabase event_database_app, MessageBoard message){

        if(event_database_app.getWritableDatabase() != null){
            String query_d = "update messageBoard set times_liked = "+message.getTimes_liked()+" where id = "+message.getId();
            SQLiteDatabase db = event_database_app.getWritableDatabase();
            db.execSQL(query_d);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Despite its name, this updates a message row rather than the board table. It writes
     * times_liked and liked together, so the two fields cannot end up from different updates.
     */
    public boolean updateBoard(EventDatabase event_database_app,  MessageBoard message){
        if(event_database_app.getWritableDatabase() != null){
            // For id 7 with times_liked 3 and liked 1 the statement is "update messageBoard set
            // times_liked = 3, liked = 1 where id = 7".
            String query_d = "update messageBoard set times_liked = "+message.getTimes_liked()+", liked = "+message.getLiked()+" where id = "+message.getId();
            SQLiteDatabase db = event_database_app.getWritableDatabase();

            db.execSQL(query_d);
            return true;
        }else{
            return false;
        }
    }
}
