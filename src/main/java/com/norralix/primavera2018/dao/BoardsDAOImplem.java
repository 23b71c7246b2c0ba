/*
 * Reads and writes rows of the SQLite board table, turning each row into a Board and each Board
 * back into a row. Every read gets a readable database from the EventDatabase and runs a query. It
 * walks the cursor with moveToFirst and moveToNext, builds each object through parseBoard, and
 * closes the cursor before returning. Writes go through replace, execSQL updates or a table-wide
 * delete. Because insert and parseBoard both address columns by name, a column renamed on one side
 * must be renamed on the other.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.Board;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class BoardsDAOImplem implements GenericDAO<Board> {

    /**
     * Returns every board, sorted ascending by board_order; an empty table gives an empty list
     * rather than null.
     */
    public ArrayList<Board> select(EventDatabase event_database_app){
        SQLiteDatabase  db = event_database_app.getReadableDatabase();
        ArrayList<Board> boards = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM board ORDER BY board_order",null);
        // moveToFirst is false on a cursor with no rows, so the do-while body never runs without a
        // current row.
        if(cursor.moveToFirst()){
            do{
                Board b = parseBoard(cursor);
                boards.add(b);
            }while (cursor.moveToNext());
        }
        // The cursor is closed only after the loop has copied every row into Board objects, which
        // remain usable afterwards.
        cursor.close();
        return boards;
    }

    /**
     * Same loop as select, but keeps only rows whose in_session equals 0; a board with any other
     * in_session value is left out of the list.
     */
    public ArrayList<Board> boards(EventDatabase event_database_app){
        SQLiteDatabase db = event_database_app.getReadableDatabase();
        ArrayList<Board> boards = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM board WHERE in_session == 0 ORDER BY board_order",null);
        if(cursor.moveToFirst()){
            do{
                Board b = parseBoard(cursor);
                boards.add(b);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return boards;
    }

    /**
     * Copies each Board property into the column of the same meaning and returns true whenever a
     * writable database was obtained. The chat-disabling flag from getUnableChat is stored in the
     * disabled column, and parseBoard reads it back from there.
     */
    public boolean insert(Board b, EventDatabase event_database_app){
        if(event_database_app.getWritableDatabase() != null){
            SQLiteDatabase db = event_database_app.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", b.getId());
            cv.put("name", b.getName());
            cv.put("color", b.getColor());
            cv.put("private", b.getPrivate());
            cv.put("readed", b.getReaded());
            cv.put("desc", b.getDesc());
            cv.put("disabled", b.getUnableChat());
            cv.put("n_messages", b.getN_messages());
            cv.put("n_users", b.getN_users());
            cv.put("image", b.getImage());
            cv.put("icon", b.getIcon());
            cv.put("userimage1", b.getUserImage1());
            cv.put("userimage2", b.getUserImage2());
            cv.put("n_news", b.getN_news());
            cv.put("users", b.getUsers());
            cv.put("board_order", b.getOrder());
            cv.put("chat_images", b.getChat_images());
            cv.put("chat_pdf", b.getChat_pdf());
            cv.put("in_session", b.getIn_session());
            // replace runs an insert-or-replace, so a row that collides with an existing key is
            // overwritten instead of being rejected.
            db.replace("board", null, cv);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Clears the whole board table, not one board; messages stored elsewhere are not touched here.
     */
    public boolean delete(EventDatabase event_database_app){
        if(event_database_app.getWritableDatabase() != null){
            SQLiteDatabase db = event_database_app.getWritableDatabase();
            String query = "DELETE FROM board";
            db.execSQL(query);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Looks up one board by id. When nothing matches, the freshly constructed Board is returned
     * unchanged, never null. If several rows matched, the loop would leave the last one in board.
     */
    public Board selectBoard(EventDatabase event_database_app, int id){
        SQLiteDatabase  db = event_database_app.getReadableDatabase();
        // For id 12 the query text becomes "SELECT * FROM board WHERE id = 12".
        String sql = "SELECT * FROM board WHERE id = "+id;
        Board board = new Board();
        Cursor cursor = db.rawQuery(sql,null);
        if(cursor.moveToFirst()){
            do{
                board = parseBoard(cursor);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return board;
    }

    /**
     * Sets readed to 0 on the row whose id equals i; rows with other ids keep their value.
     */
    public boolean setReaded(EventDatabase event_database_app, int i){
        if(event_database_app.getWritableDatabase() != null){
            String query_d = "update board set readed = 0 where id = "+i;
            SQLiteDatabase db =  event_database_app.getWritableDatabase();
            db.execSQL(query_d);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Reads only the row the cursor currently points at, so callers must have positioned it first.
     * Column order in the table does not matter because every value is fetched by column name.
     */
    private Board parseBoard(Cursor cursor){
        Board b = new Board();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String color = cursor.getString(cursor.getColumnIndex("color"));
        int privat = cursor.getInt(cursor.getColumnIndex("private"));
        int readed = cursor.getInt(cursor.getColumnIndex("readed"));
        String desc = cursor.getString(cursor.getColumnIndex("desc"));
        int disabled = cursor.getInt(cursor.getColumnIndex("disabled"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        String icon = cursor.getString(cursor.getColumnIndex("icon"));
        int n_users = cursor.getInt(cursor.getColumnIndex("n_users"));
        int n_messages = cursor.getInt(cursor.getColumnIndex("n_messages"));
        String userimage1 = cursor.getString(cursor.getColumnIndex("userimage1"));
        String userimage2 = cursor.getString(cursor.getColumnIndex("userimage2"));
        int n_news = cursor.getInt(cursor.getColumnIndex("n_news"));
        String users = cursor.getString(cursor.getColumnIndex("users"));
        int order = cursor.getInt(cursor.getColumnIndex("board_order"));
        int chat_images = cursor.getInt(cursor.getColumnIndex("chat_images"));
        int chat_pdf = cursor.getInt(cursor.getColumnIndex("chat_pdf"));
        // in_session is read here so that boards loaded by select still carry the flag that
        // boards() filters on.
        int session = cursor.getInt(cursor.getColumnIndex("in_session"));

        b.setId(id);
        b.setName(name);
        b.setColor(color);
        b.setPrivate(privat);
        b.setReaded(readed);
        b.setDesc(desc);
        b.setUnableChat(disabled);
        b.setN_users(n_users);
        b.setN_messages(n_messages);
        b.setIcon(icon);
        b.setImage(image);
        b.setUserImage1(userimage1);
        b.setUserImage2(userimage2);
        b.setN_news(n_news);
        b.setUsers(users);
        b.setOrder(order);
        b.setChat_images(chat_images);
        b.setIn_session(session);
        b.setChat_pdf(chat_pdf);
        return b;
    }
}
