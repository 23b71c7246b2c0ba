package com.norralix.primavera2018.GameQR;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the game_qr table with columns id, title, code, scanned and url.
 */
public class GameQRDAOImplem implements GenericDAO<GameQR> {

    // SELECT
    @Override
    public ArrayList<GameQR> select(EventDatabase eventDatabase) {

        SQLiteDatabase exhibitorReadable = eventDatabase.getReadableDatabase();
        GameQR gameQR;
        ArrayList<GameQR> gameQRArrayList = new ArrayList<>();
        // An empty table yields an empty list, not null.
        Cursor exhibitorCursor = exhibitorReadable.rawQuery("SELECT * FROM game_qr", null);
        if(exhibitorCursor.moveToFirst()) {
            do {
                gameQR = parseObject(exhibitorCursor);
                gameQRArrayList.add(gameQR);
            }while (exhibitorCursor.moveToNext());
        }
        exhibitorCursor.close();

        return gameQRArrayList;
    }

    // INSERT

    @Override
    public boolean insert(GameQR gameQR, EventDatabase eventDatabase) {

        // The false branch is reached only when getWritableDatabase returns null.
        if(eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase exhibitorWritable = eventDatabase.getWritableDatabase();
            ContentValues exhibitorValues = new ContentValues();

            exhibitorValues.put("id", gameQR.getId());
            exhibitorValues.put("title", gameQR.getTitle());
            exhibitorValues.put("code", gameQR.getCode());
            exhibitorValues.put("scanned", gameQR.getScanned());
            exhibitorValues.put("url", gameQR.getUrl());
            // replace() performs INSERT OR REPLACE, so a row that clashes on a unique constraint
            // is overwritten rather than rejected. The scan activity relies on this to write back
            // scanned = 1.
            exhibitorWritable.replace("game_qr", null, exhibitorValues);

            return true;
        }else
            return false;

    }

    // DELETE

    @Override
    public boolean delete(EventDatabase eventDatabase) {

        if(eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase exhibitorWritable = eventDatabase.getWritableDatabase();
            // Removes every row. True only means the statement ran, not that any rows existed.
            exhibitorWritable.execSQL("DELETE FROM game_qr");

            return true;
        }else {
            return false;
        }
    }

    // SELECT BY ID

    public GameQR selectIdGameQR(EventDatabase eventDatabase, int id) {

        String selectExhibitor = "SELECT * FROM game_qr WHERE id = '"+id+"'";
        SQLiteDatabase exhibitorReadable = eventDatabase.getReadableDatabase();
        // When no row matches, this fresh GameQR is returned untouched rather than null.
        GameQR gameQR = new GameQR();
        Cursor exhibitorCursor = exhibitorReadable.rawQuery(selectExhibitor, null);
        // If several rows match, each pass overwrites the fields, so the last row wins.
        if(exhibitorCursor.moveToFirst()) {
            do {
                int idQR = exhibitorCursor.getInt(exhibitorCursor
                        .getColumnIndex("id"));
                String title = exhibitorCursor.getString(exhibitorCursor
                        .getColumnIndex("title"));
                String code = exhibitorCursor.getString(exhibitorCursor
                        .getColumnIndex("code"));
                int scanned = exhibitorCursor.getInt(exhibitorCursor
                        .getColumnIndex("scanned"));
                String url = exhibitorCursor.getString(exhibitorCursor
                        .getColumnIndex("url"));

                gameQR.setId(idQR);
                gameQR.setTitle(title);
                gameQR.setCode(code);
                gameQR.setScanned(scanned);
                gameQR.setUrl(url);

            }while (exhibitorCursor.moveToNext());
        }
        exhibitorCursor.close();

        return gameQR;
    }

    /**
     * Looks up a row by the scanned code text, passed as a bound argument. As with the id lookup,
     * no match returns an untouched GameQR and with several matches the last row wins.
     */
    public GameQR selectGameQR(EventDatabase eventDatabase, String code) {

        String selectExhibitor = "SELECT * FROM game_qr WHERE code = ?";
        SQLiteDatabase exhibitorReadable = eventDatabase.getReadableDatabase();
        GameQR gameQR = new GameQR();
        Cursor exhibitorCursor = exhibitorReadable.rawQuery(selectExhibitor, new String[]{String.valueOf(code)});
        if(exhibitorCursor.moveToFirst()) {
            do {
                int idQR = exhibitorCursor.getInt(exhibitorCursor
                        .getColumnIndex("id"));
                String title = exhibitorCursor.getString(exhibitorCursor
                        .getColumnIndex("title"));
                String code2 = exhibitorCursor.getString(exhibitorCursor
                        .getColumnIndex("code"));
                int scanned = exhibitorCursor.getInt(exhibitorCursor
                        .getColumnIndex("scanned"));
                String url = exhibitorCursor.getString(exhibitorCursor
                        .getColumnIndex("url"));

                gameQR.setId(idQR);
                gameQR.setTitle(title);
                gameQR.setCode(code2);
                gameQR.setScanned(scanned);
                gameQR.setUrl(url);

            }while (exhibitorCursor.moveToNext());
        }
        exhibitorCursor.close();

        return gameQR;
    }

    // SELECT BY SCANNED
    public ArrayList<GameQR> selectCompleted(EventDatabase eventDatabase) {

        SQLiteDatabase exhibitorReadable = eventDatabase.getReadableDatabase();
        GameQR gameQR;
        ArrayList<GameQR> gameQRArrayList = new ArrayList<>();
        // Done items are stored as scanned = 1. The scan activity compares this count with
        // select() to detect that every code has been collected.
        Cursor exhibitorCursor = exhibitorReadable.rawQuery("SELECT * FROM game_qr WHERE scanned = 1", null);
        if(exhibitorCursor.moveToFirst()) {
            do {
                gameQR = parseObject(exhibitorCursor);
                gameQRArrayList.add(gameQR);
            }while (exhibitorCursor.moveToNext());
        }
        exhibitorCursor.close();

        return gameQRArrayList;
    }

    /**
     * Reads only the current row and leaves the cursor position to the caller.
     */
    private GameQR parseObject(Cursor exhibitorCursor) {
        GameQR gameQR = new GameQR();

        int id = exhibitorCursor.getInt(exhibitorCursor
                .getColumnIndex("id"));
        String title = exhibitorCursor.getString(exhibitorCursor
                .getColumnIndex("title"));
        String code = exhibitorCursor.getString(exhibitorCursor
                .getColumnIndex("code"));
        int scanned = exhibitorCursor.getInt(exhibitorCursor
                .getColumnIndex("scanned"));
        String url = exhibitorCursor.getString(exhibitorCursor
                .getColumnIndex("url"));

        gameQR.setId(id);
        gameQR.setTitle(title);
        gameQR.setCode(code);
        gameQR.setScanned(scanned);
        gameQR.setUrl(url);

        return gameQR;
    }

}
