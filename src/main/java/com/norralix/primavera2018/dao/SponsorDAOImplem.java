/*
 * Stores sponsor records in the sponsor table and serves lists filtered on the hidden and favorite
 * flags. Three reads share the private query helper: visible sponsors by sort, visible favourites
 * by sort, and one sponsor by id, which ignores hidden. updateFavorite changes only the favorite
 * flag of one row, while insert rewrites all seventeen columns. An insert after updateFavorite
 * therefore replaces the favourite with the object's value.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.Sponsor;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the sponsor table. insert replaces the row with the same id. Hidden sponsors
 * are stored but left out of the lists.
 */
public class SponsorDAOImplem implements GenericDAO<Sponsor> {

    /** The sponsors that are not hidden, in the event's order (sort). */
    @Override
    public ArrayList<Sponsor> select(EventDatabase eventDatabase) {
        // hidden = 0 keeps only rows whose flag is exactly 0; any other value, such as 1, drops
        // the sponsor from this list.
        return query(eventDatabase, "SELECT * FROM sponsor WHERE hidden = 0 ORDER BY sort", null);
    }

    /** The user's favourite sponsors that are not hidden, in the event's order. */
    public ArrayList<Sponsor> getSponsorFavorites(EventDatabase eventDatabase) {
        // Both flags are tested. A row with favorite 1 and hidden 1 is left out, and so is one
        // with favorite 2.
        return query(eventDatabase, "SELECT * FROM sponsor WHERE favorite = 1 AND hidden = 0 ORDER BY sort", null);
    }

    /** The sponsor with this id, or a new Sponsor (id 0) if there is none. */
    public Sponsor selectSponsor(EventDatabase eventDatabase, int id) {
        // There is no hidden filter here, so a hidden sponsor can still be opened by id. Only the
        // first matching row is used.
        ArrayList<Sponsor> list = query(eventDatabase, "SELECT * FROM sponsor WHERE id = ?",
                new String[]{String.valueOf(id)});
        return list.isEmpty() ? new Sponsor() : list.get(0);
    }

    /**
     * Sets the favorite column of the sponsor with this id and leaves every other column as it is.
     * Only the value 1 makes the sponsor appear in getSponsorFavorites.
     */
    public boolean updateFavorite(EventDatabase eventDatabase, int id, int favorite) {
        if (eventDatabase.getWritableDatabase() != null) {
            ContentValues values = new ContentValues();
            values.put("favorite", favorite);
            // The changed-row count is not read. An id with no row changes nothing, and the method
            // still returns true.
            eventDatabase.getWritableDatabase().update("sponsor", values, "id = ?", new String[]{String.valueOf(id)});
            return true;
        }
        return false;
    }

    @Override
    public boolean insert(Sponsor sponsor, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            ContentValues values = new ContentValues();
            values.put("id", sponsor.getId());
            values.put("name", sponsor.getName());
            values.put("web", sponsor.getWeb());
            values.put("mail", sponsor.getMail());
            values.put("phone", sponsor.getPhone());
            values.put("linkedin", sponsor.getLinkedin());
            values.put("twitter", sponsor.getTwitter());
            values.put("instagram", sponsor.getInstagram());
            values.put("facebook", sponsor.getFacebook());
            values.put("youtube", sponsor.getYoutube());
            values.put("logo", sponsor.getLogo());
            // hidden is stored as given so that the read queries can filter on it.
            values.put("hidden", sponsor.getHidden());
            values.put("category", sponsor.getCategory());
            values.put("favorite", sponsor.getFavorite());
            values.put("exhibitor", sponsor.getExhibitor());
            values.put("sort", sponsor.getSort());
            values.put("description", sponsor.getDescription());
            eventDatabase.getWritableDatabase().replace("sponsor", null, values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM sponsor");
            return true;
        }
        return false;
    }

    /**
     * Shared by the reads; args is null for the two queries without placeholders. It returns an
     * empty list, never null, when no row matches.
     */
    private ArrayList<Sponsor> query(EventDatabase eventDatabase, String sql, String[] args) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<Sponsor> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                Sponsor sponsor = new Sponsor();
                sponsor.setId(cursor.getInt(cursor.getColumnIndex("id")));
                sponsor.setName(cursor.getString(cursor.getColumnIndex("name")));
                sponsor.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                sponsor.setMail(cursor.getString(cursor.getColumnIndex("mail")));
                sponsor.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                sponsor.setLinkedin(cursor.getString(cursor.getColumnIndex("linkedin")));
                sponsor.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
                sponsor.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                sponsor.setFacebook(cursor.getString(cursor.getColumnIndex("facebook")));
                sponsor.setYoutube(cursor.getString(cursor.getColumnIndex("youtube")));
                sponsor.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                // hidden, category, favorite, exhibitor and sort are integers. The remaining
                // fields are text and may be null.
                sponsor.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
                sponsor.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
                sponsor.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
                sponsor.setExhibitor(cursor.getInt(cursor.getColumnIndex("exhibitor")));
                sponsor.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
                sponsor.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                list.add(sponsor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
