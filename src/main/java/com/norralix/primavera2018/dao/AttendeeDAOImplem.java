/*
 * Maps Attendee objects to and from the attendee table of an EventDatabase. Every read goes
 * through query, which runs SQL with optional bound arguments and copies each named column into a
 * new Attendee. Every full write goes through values, which builds the column map from the
 * getters, so the two methods must name the same columns. The filtered reads differ only in their
 * WHERE, ORDER BY and LIMIT clauses, and single-column edits share the id-keyed update helper.
 * Each write method checks getWritableDatabase for null, returns false in that case and returns
 * true once the statement has been issued.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Sort.SortName;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the attendee table. Attendees are stored with replace(), so storing one again
 * (a sync or a 1-to-1 host list) overwrites the row with the same id.
 */
public class AttendeeDAOImplem implements GenericDAO<Attendee> {

    /** Every stored attendee, deactivated ones included (the id sync compares against all). */
    @Override
    public ArrayList<Attendee> select(EventDatabase eventDatabase) {
        return query(eventDatabase, "SELECT * FROM attendee", null);
    }

    /**
     * The attendees the lists show: not deactivated, and when the event's attendee_status_active
     * setting is 1, only those with status 3 (active).
     */
    public ArrayList<Attendee> onlyAttendees(EventDatabase eventDatabase, Context context) {
        // Both branches exclude deactivated rows. Example: with the setting at 1, a
        // non-deactivated attendee with status 2 is left out; with the setting at 0, the same
        // attendee is listed.
        if (PreferencesNorralix.getAttendeeStatusActive(context) == 1) {
            return query(eventDatabase, "SELECT * FROM attendee WHERE deactivated = 0 AND status = 3", null);
        }
        return getDelegates(eventDatabase);
    }

    /** The attendees that are not deactivated. */
    public ArrayList<Attendee> getDelegates(EventDatabase eventDatabase) {
        return query(eventDatabase, "SELECT * FROM attendee WHERE deactivated = 0", null);
    }

    /** Same as getDelegates, under the name the first delegates screen uses. */
    public ArrayList<Attendee> delegates(EventDatabase eventDatabase) {
        return getDelegates(eventDatabase);
    }

    /** The attendees flagged as speakers, not deactivated. */
    public ArrayList<Attendee> speakers(EventDatabase eventDatabase) {
        return query(eventDatabase, "SELECT * FROM attendee WHERE speaker = 1 AND deactivated = 0", null);
    }

    /** Up to six attendees that are not deactivated, picked at random. */
    public ArrayList<Attendee> getRandomAttendees(EventDatabase eventDatabase) {
        // ORDER BY RANDOM() shuffles the rows on each call, so two calls can return different
        // attendees. With fewer than six rows, all of them come back, shuffled.
        return query(eventDatabase, "SELECT * FROM attendee WHERE deactivated = 0 ORDER BY RANDOM() LIMIT 6", null);
    }

    /** The attendee with this id, or a new Attendee (id 0) if there is none. */
    public Attendee selectAttendee(EventDatabase eventDatabase, int id) {
        // The id is passed as a bound argument rather than spliced into the SQL text.
        ArrayList<Attendee> list = query(eventDatabase, "SELECT * FROM attendee WHERE id = ?",
                new String[]{String.valueOf(id)});
        // If several rows match, only the first is used.
        return list.isEmpty() ? new Attendee() : list.get(0);
    }

    public boolean attendeeExists(EventDatabase eventDatabase, int id) {
        // Existence is judged from the returned id, so a missing row and a row stored with id 0
        // both give false.
        return selectAttendee(eventDatabase, id).getId() != 0;
    }

    /**
     * replace inserts the row, or on a key conflict deletes the old row and inserts the new one.
     * Every listed column, favorite and note included, therefore takes the value this Attendee
     * carries.
     */
    @Override
    public boolean insert(Attendee attendee, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            eventDatabase.getWritableDatabase().replace("attendee", null, values(attendee));
            return true;
        }
        return false;
    }

    /**
     * Stores the attendee like insert, first filling an empty name_search or last_name_search
     * from the displayed name (dynamic fields applied, accents removed), so that the name sorts
     * find every attendee.
     */
    public boolean dynamicInsert(Attendee attendee, EventDatabase eventDatabase, Context context) {
        // Only empty search names are filled, and a non-empty one is kept as it is.
        // position_search and company_search are never filled here.
        if (attendee.getName_search().isEmpty()) {
            attendee.setName_search(SortName.removeDiacriticalMarks(attendee.getName(context)));
        }
        if (attendee.getLast_name_search().isEmpty()) {
            attendee.setLast_name_search(SortName.removeDiacriticalMarks(attendee.getLastName(context)));
        }
        // Goes through insert, so the same replace-on-conflict rule applies.
        return insert(attendee, eventDatabase);
    }

    /** Overwrites the stored row of this attendee; nothing happens if there is none. */
    public boolean updateAttendee(Attendee attendee, EventDatabase eventDatabase) {
        // Unlike insert, update never adds a row, and true is returned whether or not a row with
        // that id existed.
        if (eventDatabase.getWritableDatabase() != null) {
            eventDatabase.getWritableDatabase().update("attendee", values(attendee), "id = ?",
                    new String[]{String.valueOf(attendee.getId())});
            return true;
        }
        return false;
    }

    /**
     * The flag is passed as text through the shared update helper; only the favorite column of
     * that row changes.
     */
    public boolean setFavorite(EventDatabase eventDatabase, int id, int favorite) {
        return update(eventDatabase, id, "favorite", String.valueOf(favorite));
    }

    /**
     * Only the note column changes; a later insert or updateAttendee writes whatever note the
     * passed Attendee carries.
     */
    public boolean setNote(EventDatabase eventDatabase, int id, String note) {
        return update(eventDatabase, id, "note", note);
    }

    /**
     * Returns true even when no row had that id.
     */
    public boolean deleteAttendee(EventDatabase eventDatabase, int id) {
        if (eventDatabase.getWritableDatabase() != null) {
            eventDatabase.getWritableDatabase().delete("attendee", "id = ?", new String[]{String.valueOf(id)});
            return true;
        }
        return false;
    }

    /**
     * DELETE without WHERE removes every row, so the next select returns an empty list.
     */
    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM attendee");
            return true;
        }
        return false;
    }

    /**
     * Shared by setFavorite and setNote. The column name comes only from those two callers, while
     * the value is bound through ContentValues.
     */
    private boolean update(EventDatabase eventDatabase, int id, String column, String value) {
        if (eventDatabase.getWritableDatabase() != null) {
            ContentValues values = new ContentValues();
            values.put(column, value);
            eventDatabase.getWritableDatabase().update("attendee", values, "id = ?", new String[]{String.valueOf(id)});
            return true;
        }
        return false;
    }

    /**
     * The column names here must match those read back in query; otherwise a field would be
     * written and never read, or read and never written. The order field is stored in
     * attendee_order, and orden is a separate column.
     */
    private ContentValues values(Attendee attendee) {
        ContentValues values = new ContentValues();
        values.put("id", attendee.getId());
        values.put("vip", attendee.getVip());
        values.put("sponsor", attendee.getSponsor());
        values.put("speaker", attendee.getSpeaker());
        values.put("exhibitor", attendee.getExhibitor());
        values.put("is_organizer", attendee.getIsOrganizer());
        values.put("favorite", attendee.getFavorite());
        values.put("networking", attendee.getNetworking());
        values.put("role", attendee.getRole());
        values.put("score", attendee.getScore());
        values.put("attendee_order", attendee.getOrder());
        values.put("orden", attendee.getOrden());
        values.put("sponsor_category", attendee.getSponsor_category());
        values.put("perms_leads", attendee.getPerms_leads());
        values.put("num_att", attendee.getNum_att());
        values.put("user_exhibitor", attendee.getUser_exhibitor());
        values.put("register_validated", attendee.getRegister_validated());
        values.put("status", attendee.getStatus());
        values.put("deactivated", attendee.getDeactivated());
        values.put("me", attendee.getMe());
        values.put("available", attendee.getAvailable());
        values.put("complete", attendee.getComplete());
        values.put("num_meetings_max", attendee.getNum_meetings_max());
        values.put("num_meetings_used", attendee.getNum_meetings_used());
        // getName and getLastname without a Context store the raw names. The displayed names built
        // with dynamic fields reach only the search columns, through dynamicInsert.
        values.put("name", attendee.getName());
        values.put("last_name", attendee.getLastname());
        values.put("position", attendee.getPosition());
        values.put("company", attendee.getCompany());
        values.put("img", attendee.getImg());
        values.put("description", attendee.getDescription());
        values.put("web", attendee.getWeb());
        values.put("linkedin", attendee.getLinkedin());
        values.put("twitter", attendee.getTwitter());
        values.put("facebook", attendee.getFacebook());
        values.put("instagram", attendee.getInstagram());
        values.put("youtube", attendee.getYoutube());
        values.put("behance", attendee.getBehance());
        values.put("soundcloud", attendee.getSoundCloud());
        values.put("contactmail", attendee.getContactmail());
        values.put("stand", attendee.getStand());
        values.put("phone", attendee.getPhone());
        values.put("note", attendee.getNote());
        values.put("subroles", attendee.getSubroles());
        values.put("fields", attendee.getFields());
        values.put("name_search", attendee.getName_search());
        values.put("last_name_search", attendee.getLast_name_search());
        values.put("position_search", attendee.getPosition_search());
        values.put("company_search", attendee.getCompany_search());
        return values;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter, but each name
     * used must exist in the result. No matching row gives an empty list, never null.
     */
    private ArrayList<Attendee> query(EventDatabase eventDatabase, String sql, String[] args) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<Attendee> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, args);
        // moveToFirst is false on an empty cursor, so the do-while body never runs without a row.
        if (cursor.moveToFirst()) {
            do {
                Attendee attendee = new Attendee();
                // getInt on a NULL column gives 0, so a missing number reads as 0.
                attendee.setId(cursor.getInt(cursor.getColumnIndex("id")));
                attendee.setVip(cursor.getInt(cursor.getColumnIndex("vip")));
                attendee.setSponsor(cursor.getInt(cursor.getColumnIndex("sponsor")));
                attendee.setSpeaker(cursor.getInt(cursor.getColumnIndex("speaker")));
                attendee.setExhibitor(cursor.getInt(cursor.getColumnIndex("exhibitor")));
                attendee.setIsOrganizer(cursor.getInt(cursor.getColumnIndex("is_organizer")));
                attendee.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
                attendee.setNetworking(cursor.getInt(cursor.getColumnIndex("networking")));
                attendee.setRole(cursor.getInt(cursor.getColumnIndex("role")));
                attendee.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                attendee.setOrder(cursor.getInt(cursor.getColumnIndex("attendee_order")));
                attendee.setOrden(cursor.getInt(cursor.getColumnIndex("orden")));
                attendee.setSponsor_category(cursor.getInt(cursor.getColumnIndex("sponsor_category")));
                attendee.setPerms_leads(cursor.getInt(cursor.getColumnIndex("perms_leads")));
                attendee.setNum_att(cursor.getInt(cursor.getColumnIndex("num_att")));
                attendee.setUser_exhibitor(cursor.getInt(cursor.getColumnIndex("user_exhibitor")));
                attendee.setRegister_validated(cursor.getInt(cursor.getColumnIndex("register_validated")));
                attendee.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                attendee.setDeactivated(cursor.getInt(cursor.getColumnIndex("deactivated")));
                attendee.setMe(cursor.getInt(cursor.getColumnIndex("me")));
                attendee.setAvailable(cursor.getInt(cursor.getColumnIndex("available")));
                attendee.setComplete(cursor.getInt(cursor.getColumnIndex("complete")));
                attendee.setNum_meetings_max(cursor.getInt(cursor.getColumnIndex("num_meetings_max")));
                attendee.setNum_meetings_used(cursor.getInt(cursor.getColumnIndex("num_meetings_used")));
                // getString returns null for a NULL column, so any text field of a read Attendee
                // may be null.
                attendee.setName(cursor.getString(cursor.getColumnIndex("name")));
                attendee.setLastname(cursor.getString(cursor.getColumnIndex("last_name")));
                attendee.setPosition(cursor.getString(cursor.getColumnIndex("position")));
                attendee.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                attendee.setImg(cursor.getString(cursor.getColumnIndex("img")));
                attendee.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                attendee.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                attendee.setLinkedin(cursor.getString(cursor.getColumnIndex("linkedin")));
                attendee.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
                attendee.setFacebook(cursor.getString(cursor.getColumnIndex("facebook")));
                attendee.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                attendee.setYoutube(cursor.getString(cursor.getColumnIndex("youtube")));
                attendee.setBehance(cursor.getString(cursor.getColumnIndex("behance")));
                attendee.setSoundCloud(cursor.getString(cursor.getColumnIndex("soundcloud")));
                attendee.setContactmail(cursor.getString(cursor.getColumnIndex("contactmail")));
                attendee.setStand(cursor.getString(cursor.getColumnIndex("stand")));
                attendee.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                attendee.setNote(cursor.getString(cursor.getColumnIndex("note")));
                attendee.setSubroles(cursor.getString(cursor.getColumnIndex("subroles")));
                attendee.setFields(cursor.getString(cursor.getColumnIndex("fields")));
                attendee.setName_search(cursor.getString(cursor.getColumnIndex("name_search")));
                attendee.setLast_name_search(cursor.getString(cursor.getColumnIndex("last_name_search")));
                attendee.setPosition_search(cursor.getString(cursor.getColumnIndex("position_search")));
                attendee.setCompany_search(cursor.getString(cursor.getColumnIndex("company_search")));
                list.add(attendee);
            } while (cursor.moveToNext());
        }
        // The cursor is closed once all rows are copied; the returned Attendees hold no reference
        // to it.
        cursor.close();
        return list;
    }
}
