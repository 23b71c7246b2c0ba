/*
 * Reads and writes GameQR objects in the game_qr table of the EventDatabase, mapping the columns
 * id, title, code, scanned and url. The list queries walk the cursor from its first row to its
 * last and build one object per row through parseObject. The single-row lookups fill one new
 * GameQR and return it even when no row matches, so a caller gets an object just as constructed;
 * the scan activity treats an id of 0 as no match. insert uses replace, which is how a scanned
 * flag is saved back, and delete empties the whole table.
 */
package com.norralix.primavera2018.GameQR;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class GameQRDAOImplem implements GenericDAO<GameQR> {

    // SELECT
    @Override
    public ArrayList<GameQR> select(EventDatabase eventDatabase) {

        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        GameQR gameQR;
        ArrayList<GameQR> gameQRArrayList = new ArrayList<>();
        // On an empty table moveToFirst is false and an empty list is returned; the cursor is
        // closed either way.
        Cursor cursor = db.rawQuery("SELECT * FROM game_qr", null);
        if(cursor.moveToFirst()) {
            do {
                gameQR = parseObject(cursor);
                gameQRArrayList.add(gameQR);
            }while (cursor.moveToNext());
        }
        cursor.close();

        return gameQRArrayList;
    }

    // INSERT

    @Override
    public boolean insert(GameQR gameQR, EventDatabase eventDatabase) {

        // The result is false only when no writable database is returned; the outcome of replace
        // itself is not checked.
        if(eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("id", gameQR.getId());
            values.put("title", gameQR.getTitle());
            values.put("code", gameQR.getCode());
            values.put("scanned", gameQR.getScanned());
            values.put("url", gameQR.getUrl());
            // replace runs SQLite INSERT OR REPLACE: when the values collide with an existing row
            // on a unique key, that row is removed and the new one is written, so saving an object
            // again does not duplicate it under that key.
            db.replace("game_qr", null, values);

            return true;
        }else
            return false;

    }

    // DELETE

    @Override
    public boolean delete(EventDatabase eventDatabase) {

        if(eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Removes every row but keeps the table, so later inserts work without recreating it.
            db.execSQL("DELETE FROM game_qr");

            return true;
        }else {
            return false;
        }
    }

    // SELECT BY ID

    public GameQR selectIdGameQR(EventDatabase eventDatabase, int id) {

        String selectExhibitor = "SELECT * FROM game_qr WHERE id = '"+id+"'";
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        GameQR gameQR = new GameQR();
        Cursor cursor = db.rawQuery(selectExhibitor, null);
        // If several rows match, each pass overwrites the same object and the last row wins; with
        // no match the object keeps its constructed values.
        if(cursor.moveToFirst()) {
            do {
                int idQR = cursor.getInt(cursor
                        .getColumnIndex("id"));
                String title = cursor.getString(cursor
                        .getColumnIndex("title"));
                String code = cursor.getString(cursor
                        .getColumnIndex("code"));
                int scanned = cursor.getInt(cursor
                        .getColumnIndex("scanned"));
                String url = cursor.getString(cursor
                        .getColumnIndex("url"));

                gameQR.setId(idQR);
                gameQR.setTitle(title);
                gameQR.setCode(code);
                gameQR.setScanned(scanned);
                gameQR.setUrl(url);

            }while (cursor.moveToNext());
        }
        cursor.close();

        return gameQR;
    }

    public GameQR selectGameQR(EventDatabase eventDatabase, String code) {

        // The code is bound as a query argument; this is the lookup the scanner uses to map a
        // scanned string to its stored row.
        String selectExhibitor = "SELECT * FROM game_qr WHERE code = ?";
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        GameQR gameQR = new GameQR();
        Cursor cursor = db.rawQuery(selectExhibitor, new String[]{String.valueOf(code)});
        if(cursor.moveToFirst()) {
            do {
                int idQR = cursor.getInt(cursor
                        .getColumnIndex("id"));
                String title = cursor.getString(cursor
                        .getColumnIndex("title"));
                String code2 = cursor.getString(cursor
                        .getColumnIndex("code"));
                int scanned = cursor.getInt(cursor
                        .getColumnIndex("scanned"));
                String url = cursor.getString(cursor
                        .getColumnIndex("url"));

                gameQR.setId(idQR);
                gameQR.setTitle(title);
                gameQR.setCode(code2);
                gameQR.setScanned(scanned);
                gameQR.setUrl(url);

            }while (cursor.moveToNext());
        }
        cursor.close();

        return gameQR;
    }

    // SELECT BY SCANNED
    public ArrayList<GameQR> selectCompleted(EventDatabase eventDatabase) {

        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        GameQR gameQR;
        ArrayList<GameQR> gameQRArrayList = new ArrayList<>();
        // Only rows with scanned equal to 1 are returned; comparing this count with select() tells
        // whether every code has been found.
        Cursor cursor = db.rawQuery("SELECT * FROM game_qr WHERE scanned = 1", null);
        if(cursor.moveToFirst()) {
            do {
                gameQR = parseObject(cursor);
                gameQRArrayList.add(gameQR);
            }while (cursor.moveToNext());
        }
        cursor.close();

        return gameQRArrayList;
    }

    /**
     * Expects the cursor on a valid row, with a result that has all five columns.
     */
    private GameQR parseObject(Cursor cursor) {
        GameQR gameQR = new GameQR();

        int id = cursor.getInt(cursor
                .getColumnIndex("id"));
        String title = cursor.getString(cursor
                .getColumnIndex("title"));
        String code = cursor.getString(cursor
                .getColumnIndex("code"));
        int scanned = cursor.getInt(cursor
                .getColumnIndex("scanned"));
        String url = cursor.getString(cursor
                .getColumnIndex("url"));

        gameQR.setId(id);
        gameQR.setTitle(title);
        gameQR.setCode(code);
        gameQR.setScanned(scanned);
        gameQR.setUrl(url);

        return gameQR;
    }

}
