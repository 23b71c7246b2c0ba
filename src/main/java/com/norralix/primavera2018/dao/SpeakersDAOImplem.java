/*
 * Stores speaker profiles in the speaker table. Three reads share one private query helper: every
 * speaker in table order, every speaker by sort, and one speaker by id. insert writes all eighteen
 * columns of a Speaker and delete empties the table. The helper maps each row back field by field,
 * so a column added here has to be added both to insert and to the helper.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.Speaker;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the speaker table. insert replaces the row with the same id.
 */
public class SpeakersDAOImplem implements GenericDAO<Speaker> {

    @Override
    public ArrayList<Speaker> select(EventDatabase eventDatabase) {
        // There is no ORDER BY, so the order is whatever SQLite returns; speakersSorted is the
        // read to use when display order matters.
        return query(eventDatabase, "SELECT * FROM speaker", null);
    }

    /** All speakers in the event's order (sort). */
    public ArrayList<Speaker> speakersSorted(EventDatabase eventDatabase) {
        // Sorts by sort, ascending. Speakers with equal sort values have no defined order among
        // themselves.
        return query(eventDatabase, "SELECT * FROM speaker ORDER BY sort", null);
    }

    /** The speaker with this id, or a new Speaker (id 0) if there is none. */
    public Speaker selectSpeaker(EventDatabase eventDatabase, int id) {
        // The id goes in as a bound string argument, and only the first matching row is returned.
        ArrayList<Speaker> list = query(eventDatabase, "SELECT * FROM speaker WHERE id = ?",
                new String[]{String.valueOf(id)});
        // Callers never get null; a missing speaker shows up as id 0.
        return list.isEmpty() ? new Speaker() : list.get(0);
    }

    @Override
    public boolean insert(Speaker speaker, EventDatabase eventDatabase) {
        // false only when no writable database is obtained; the row id from replace is not
        // checked.
        if (eventDatabase.getWritableDatabase() != null) {
            ContentValues values = new ContentValues();
            values.put("id", speaker.getId());
            values.put("name", speaker.getName());
            // The column is last_name while the getter is getLastname; the helper reads the same
            // column name back.
            values.put("last_name", speaker.getLastname());
            values.put("position", speaker.getPosition());
            values.put("company", speaker.getCompany());
            values.put("image", speaker.getImage());
            values.put("description", speaker.getDescription());
            values.put("web", speaker.getWeb());
            values.put("linkedin", speaker.getLinkedin());
            values.put("twitter", speaker.getTwitter());
            values.put("facebook", speaker.getFacebook());
            values.put("email", speaker.getEmail());
            values.put("instagram", speaker.getInstagram());
            values.put("sort", speaker.getSort());
            values.put("city", speaker.getCity());
            values.put("country", speaker.getCountry());
            values.put("user", speaker.getUser());
            // favorite is written from the object. Inserting a freshly loaded speaker therefore
            // overwrites a favourite stored earlier for that id.
            values.put("favorite", speaker.getFavorite());
            eventDatabase.getWritableDatabase().replace("speaker", null, values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM speaker");
            return true;
        }
        return false;
    }

    /**
     * Shared by the three reads. It runs the SQL with its optional arguments (null when there are
     * none) and returns one Speaker per row, or an empty list when nothing matches.
     */
    private ArrayList<Speaker> query(EventDatabase eventDatabase, String sql, String[] args) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<Speaker> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, args);
        // Each new Speaker is filled from the row by column name, so the column order of SELECT *
        // does not matter.
        if (cursor.moveToFirst()) {
            do {
                Speaker speaker = new Speaker();
                speaker.setId(cursor.getInt(cursor.getColumnIndex("id")));
                speaker.setName(cursor.getString(cursor.getColumnIndex("name")));
                speaker.setLastname(cursor.getString(cursor.getColumnIndex("last_name")));
                speaker.setPosition(cursor.getString(cursor.getColumnIndex("position")));
                speaker.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                speaker.setImage(cursor.getString(cursor.getColumnIndex("image")));
                speaker.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                speaker.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                speaker.setLinkedin(cursor.getString(cursor.getColumnIndex("linkedin")));
                speaker.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
                speaker.setFacebook(cursor.getString(cursor.getColumnIndex("facebook")));
                speaker.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                speaker.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                // sort, user and favorite are read as integers. The other fields are read as text,
                // which may be null.
                speaker.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
                speaker.setCity(cursor.getString(cursor.getColumnIndex("city")));
                speaker.setCountry(cursor.getString(cursor.getColumnIndex("country")));
                speaker.setUser(cursor.getInt(cursor.getColumnIndex("user")));
                speaker.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
                list.add(speaker);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
