package com.norralix.primavera2018.agenda;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the Agenda table of the event database. Every read builds its objects through
 * parseAgenda, so the mapping from columns to fields lives in one place.
 */
public class AgendaDAOImplem implements GenericDAO<Agenda> {

    @Override
    public ArrayList<Agenda> select(EventDatabase eventDatabase) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        // Rows are sorted by agenda_order ascending, so the returned list is already in display
        // order.
        String selectQuery = "SELECT * FROM Agenda ORDER BY agenda_order";

        ArrayList<Agenda> agendaArrayList = new ArrayList<>();
        Cursor cursor = database.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Agenda agenda = parseAgenda(cursor);
                agendaArrayList.add(agenda);
            } while (cursor.moveToNext());
        }

        // The cursor is closed only after the loop, because parseAgenda reads from it.
        cursor.close();

        return agendaArrayList;
    }

    @Override
    public boolean insert(Agenda obj, EventDatabase eventDatabase) {

        // The result reports only that a writable database was obtained. The row id returned by
        // insert is not checked, so true comes back whatever insert reports.
        if (eventDatabase.getWritableDatabase() != null){

            SQLiteDatabase database = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            // These keys must match the Agenda table's column names and the reads in parseAgenda.
            // A column added here needs the matching getColumnIndex read there, and the reverse.
            values.put("id", obj.getId());
            values.put("id_event", obj.getId_event());
            values.put("name", obj.getName());
            values.put("desc", obj.getDesc());
            values.put("location", obj.getLocation());
            values.put("speakers", obj.getSpeakers());
            values.put("date", obj.getDate());
            values.put("time_start", obj.getTime_start());
            values.put("time_end", obj.getTime_end());
            values.put("my", obj.getMy());
            values.put("categories", obj.getCategories());
            // rated is widened from float to double for ContentValues, and parseAgenda reads it
            // back with getFloat. For example, 4.5f is stored as 4.5 and read back as 4.5f.
            values.put("rated", (double) obj.getRated());
            values.put("times_rated", obj.getTimes_rated());
            values.put("my_rated", obj.getMy_rate());
            values.put("url", obj.getUrl());
            values.put("list_speakers", obj.getList_speakers());
            values.put("limited", obj.getLimited());
            values.put("capacity", obj.getCapacity());
            values.put("assistants", obj.getAssistants());
            values.put("list_moderators", obj.getList_moderators());
            values.put("slot", obj.getSlot());
            values.put("queue", obj.getQueue());
            values.put("in_queue", obj.getIn_queue());
            values.put("agenda_order", obj.getOrder());
            values.put("hidden", obj.getHidden());
            values.put("imap_point", obj.getImap());
            values.put("streaming_activated", obj.getStreaming_activated());
            values.put("streaming_content", obj.getStreaming_content());
            values.put("streaming_platform", obj.getStreaming_platform());
            values.put("qa_session", obj.getQa_session());
            values.put("qa_activated", obj.getQa_activated());
            values.put("poll_session", obj.getPoll_session());
            values.put("poll_activated", obj.getPoll_activated());
            values.put("no_end_time", obj.getNo_end_time());
            values.put("channel", obj.getChannel());
            values.put("channel_activated", obj.getChannel_activated());
            values.put("list_sponsors", obj.getList_sponsors());
            values.put("url_out", obj.getUrl_out());
            values.put("url_out_activated", obj.getUrl_out_activated());

            // values always holds columns, so the null nullColumnHack never comes into play.
            database.insert("Agenda", null, values);

            return true;
        } else {
            return false;
        }

    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {

        if (eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase database = eventDatabase.getWritableDatabase();
            // With no WHERE clause this clears the rows of every event, not only one.
            String query = "DELETE FROM Agenda";

            database.execSQL(query);

            return true;
        } else {
            return false;
        }

    }

    /**
     * Overwrites every column of the row whose id equals agenda.getId(), including id itself with
     * the same value. If no row matches, nothing changes and true is still returned.
     */
    public boolean updateAgenda(Agenda agenda, EventDatabase eventDatabase) {

        if (eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase database = eventDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", agenda.getId());
            values.put("id_event", agenda.getId_event());
            values.put("name", agenda.getName());
            values.put("desc", agenda.getDesc());
            values.put("location", agenda.getLocation());
            values.put("speakers", agenda.getSpeakers());
            values.put("date", agenda.getDate());
            values.put("time_start", agenda.getTime_start());
            values.put("time_end", agenda.getTime_end());
            values.put("my", agenda.getMy());
            values.put("categories", agenda.getCategories());
            values.put("rated", (double) agenda.getRated());
            values.put("times_rated", agenda.getTimes_rated());
            values.put("my_rated", agenda.getMy_rate());
            values.put("url", agenda.getUrl());
            values.put("list_speakers", agenda.getList_speakers());
            values.put("list_moderators", agenda.getList_moderators());
            values.put("limited", agenda.getLimited());
            values.put("capacity", agenda.getCapacity());
            values.put("assistants", agenda.getAssistants());
            values.put("slot", agenda.getSlot());
            values.put("queue", agenda.getQueue());
            values.put("in_queue", agenda.getIn_queue());
            values.put("agenda_order", agenda.getOrder());
            values.put("hidden", agenda.getHidden());
            values.put("imap_point", agenda.getImap());
            values.put("streaming_activated", agenda.getStreaming_activated());
            values.put("streaming_content", agenda.getStreaming_content());
            values.put("streaming_platform", agenda.getStreaming_platform());
            values.put("qa_session", agenda.getQa_session());
            values.put("qa_activated", agenda.getQa_activated());
            values.put("poll_session", agenda.getPoll_session());
            values.put("poll_activated", agenda.getPoll_activated());
            values.put("no_end_time", agenda.getNo_end_time());
            values.put("channel", agenda.getChannel());
            values.put("channel_activated", agenda.getChannel_activated());
            values.put("list_sponsors", agenda.getList_sponsors());
            values.put("url_out", agenda.getUrl_out());
            values.put("url_out_activated", agenda.getUrl_out_activated());

            // updating row
            database.update("Agenda", values, "id= ?",
                    new String[]{String.valueOf(agenda.getId())});

            return true;
        } else {

            return false;
        }
    }

    public boolean updateRate(EventDatabase eventDatabase, Agenda agenda) {

        if (eventDatabase.getWritableDatabase() != null) {

            // Only the three rating columns change, and the rest of the row is left as stored.
            // Values are written as literals. For example, id 12, rated 4.5, times_rated 3 and
            // my_rate 5 give "update Agenda set rated = 4.5, times_rated = 3, my_rated = 5 where
            // id = 12".
            String query = "update Agenda set rated = " +
                    agenda.getRated() + ", times_rated = " +
                    agenda.getTimes_rated() + ", my_rated = " +
                    agenda.getMy_rate() + " where id = " + agenda.getId();

            eventDatabase.getWritableDatabase().execSQL(query);

            return true;
        } else {

            return false;
        }
    }

    /**
     * Looks up a single row by id. Callers never receive null.
     */
    public Agenda selectAgenda(EventDatabase eventDatabase, int id) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM Agenda WHERE id = " + id;

        Agenda agenda = new Agenda();
        Cursor cursor = database.rawQuery(selectQuery, null);

        // the last matching row wins; an empty Agenda is returned when none matches
        if (cursor.moveToFirst()) {
            do {
                agenda = parseAgenda(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return agenda;
    }
    public ArrayList<Agenda> selectFavorites(EventDatabase eventDatabase) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        // Returns the rows whose my column is exactly 1. With no ORDER BY, they come back in table
        // order rather than agenda_order.
        String selectQuery = "SELECT * FROM Agenda WHERE my = 1";
        Log.e("querypercntage", "selectSpeakerAgenda: " + selectQuery);
        ArrayList<Agenda> agendaArrayList = new ArrayList<>();

        Cursor cursor = database.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                agendaArrayList.add(parseAgenda(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return agendaArrayList;
    }

    public ArrayList<Agenda> selectSpeakerAgenda(EventDatabase eventDatabase, String name) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        // The % on both sides matches the name anywhere inside list_speakers, so "Ann" also
        // matches "Joanna". Any % or _ inside the name acts as a wildcard too.
        String selectQuery = "SELECT * FROM Agenda WHERE list_speakers LIKE ?";
        Log.e("querypercntage", "selectSpeakerAgenda: " + selectQuery);
        ArrayList<Agenda> agendaArrayList = new ArrayList<>();

        Cursor cursor = database.rawQuery(selectQuery, new String[]{"%" + name + "%"});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                agendaArrayList.add(parseAgenda(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return agendaArrayList;
    }

    public ArrayList<Agenda> selectMapAgenda(EventDatabase eventDatabase, int idPoint) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        // Same ordering as select, restricted to the rows placed on one map point.
        String selectQuery = "SELECT * FROM Agenda WHERE imap_point = " + idPoint + " ORDER BY agenda_order";

        ArrayList<Agenda> agendaArrayList = new ArrayList<>();

        Cursor cursor = database.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                agendaArrayList.add(parseAgenda(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return agendaArrayList;
    }

    public ArrayList<Agenda> selectSpeakerAgendaModerator(EventDatabase eventDatabase, String name) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        // Same matching as selectSpeakerAgenda, applied to list_moderators instead of
        // list_speakers.
        String selectQuery = "SELECT * FROM Agenda WHERE list_moderators LIKE ?";
        Log.e("querypercntage", "selectSpeakerAgenda: " + selectQuery);
        ArrayList<Agenda> agendaArrayList = new ArrayList<>();

        Cursor cursor = database.rawQuery(selectQuery, new String[]{"%" + name + "%"});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                agendaArrayList.add(parseAgenda(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return agendaArrayList;
    }

    /**
     * Reads each column by name, so the column order in the table does not matter. A column
     * missing from the query makes getColumnIndex return -1, and the read then fails.
     */
    private Agenda parseAgenda(Cursor cursor) {
        Agenda agenda = new Agenda();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int id_event = cursor.getInt(cursor.getColumnIndex("id_event"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String desc = cursor.getString(cursor.getColumnIndex("desc"));
        String location = cursor.getString(cursor.getColumnIndex("location"));
        String speakers = cursor.getString(cursor.getColumnIndex("speakers"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        String ts = cursor.getString(cursor.getColumnIndex("time_start"));
        String te = cursor.getString(cursor.getColumnIndex("time_end"));
        int my = cursor.getInt(cursor.getColumnIndex("my"));
        String cat = cursor.getString(cursor.getColumnIndex("categories"));
        // Read as float to match setRated and the float stored by insert and updateAgenda.
        float rated = cursor.getFloat(cursor.getColumnIndex("rated"));
        int times_rated = cursor.getInt(cursor.getColumnIndex("times_rated"));
        int my_rated = cursor.getInt(cursor.getColumnIndex("my_rated"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String speakers_list = cursor.getString(cursor.getColumnIndex("list_speakers"));
        String moderators_list = cursor.getString(cursor.getColumnIndex("list_moderators"));
        int limited = cursor.getInt(cursor.getColumnIndex("limited"));
        int capacity = cursor.getInt(cursor.getColumnIndex("capacity"));
        int assistants = cursor.getInt(cursor.getColumnIndex("assistants"));
        int slot = cursor.getInt(cursor.getColumnIndex("slot"));
        int queue = cursor.getInt(cursor.getColumnIndex("queue"));
        int in_queue = cursor.getInt(cursor.getColumnIndex("in_queue"));
        int order = cursor.getInt(cursor.getColumnIndex("agenda_order"));
        int hidden = cursor.getInt(cursor.getColumnIndex("hidden"));
        int imap = cursor.getInt(cursor.getColumnIndex("imap_point"));
        int streaming_activated = cursor.getInt(cursor.getColumnIndex("streaming_activated"));
        String streaming_platform = cursor.getString(cursor.getColumnIndex("streaming_platform"));
        String streaming_content = cursor.getString(cursor.getColumnIndex("streaming_content"));
        int qa_session = cursor.getInt(cursor.getColumnIndex("qa_session"));
        int qa_activated = cursor.getInt(cursor.getColumnIndex("qa_activated"));
        int poll_session = cursor.getInt(cursor.getColumnIndex("poll_session"));
        int poll_activated = cursor.getInt(cursor.getColumnIndex("poll_activated"));
        int no_end_time = cursor.getInt(cursor.getColumnIndex("no_end_time"));
        int channel = cursor.getInt(cursor.getColumnIndex("channel"));
        int channel_activated = cursor.getInt(cursor.getColumnIndex("channel_activated"));
        String sponsors_list = cursor.getString(cursor.getColumnIndex("list_sponsors"));
        int url_out_activated = cursor.getInt(cursor.getColumnIndex("url_out_activated"));
        String url_out = cursor.getString(cursor.getColumnIndex("url_out"));

        agenda.setId(id);
        agenda.setId_event(id_event);
        agenda.setName(name);
        agenda.setDesc(desc);
        agenda.setLocation(location);
        agenda.setSpeakers(speakers);
        agenda.setDate(date);
        agenda.setTime_start(ts);
        agenda.setTime_end(te);
        agenda.setMy(my);
        agenda.setCategories(cat);
        agenda.setRated(rated);
        agenda.setTimes_rated(times_rated);
        agenda.setMy_rate(my_rated);
        agenda.setUrl(url);
        agenda.setList_speakers(speakers_list);
        agenda.setLimited(limited);
        agenda.setCapacity(capacity);
        agenda.setAssistants(assistants);
        agenda.setSlot(slot);
        agenda.setQueue(queue);
        agenda.setIn_queue(in_queue);
        agenda.setList_moderators(moderators_list);
        agenda.setOrder(order);
        agenda.setHidden(hidden);
        agenda.setImap(imap);
        agenda.setStreaming_activated(streaming_activated);
        agenda.setStreaming_content(streaming_content);
        agenda.setStreaming_platform(streaming_platform);
        agenda.setQa_session(qa_session);
        agenda.setQa_activated(qa_activated);
        agenda.setPoll_session(poll_session);
        agenda.setPoll_activated(poll_activated);
        agenda.setNo_end_time(no_end_time);
        agenda.setChannel(channel);
        agenda.setChannel_activated(channel_activated);
        agenda.setList_sponsors(sponsors_list);
        agenda.setUrl_out_activated(url_out_activated);
        agenda.setUrl_out(url_out);


        return agenda;

    }
}
