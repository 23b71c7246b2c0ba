/*
 * Opens one SQLite file per event and builds the same set of tables in each. getInstance caches
 * one helper for the event stored in preferences, while the two-argument constructor reaches any
 * event's file without touching that cache. onCreate runs every CREATE statement in TABLES when a
 * file is first opened, and onUpgrade drops each table named there before running onCreate again.
 * The table list and the schema therefore move together: an entry added to TABLES is created and
 * dropped by both methods with no other change.
 */
package com.norralix.primavera2018.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norralix.primavera2018.api.PreferencesNorralix;

/**
 * The app's SQLite database. getInstance opens the current event's file (event from preferences);
 * the (Context, int) constructor opens the file of the given event, 0 being the one shared by the
 * event lists (events, categories, sessions). Callers reset mInstance when the event changes.
 */
public class EventDatabase extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper with each file. When a file on disk holds a lower version,
     * onUpgrade runs as the file is opened and all stored rows of that file are lost. Each event
     * file is upgraded on its own, the next time it is opened.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Cache for getInstance. Once set, it keeps pointing at the file of the event that was current
     * when it was created, even after the preferences change, until a caller sets it back to null.
     * Being public and static, any class can replace or clear it.
     */
    public static EventDatabase mInstance;

    /** One CREATE TABLE statement a table; the DAOs read and write these columns. */
    private static final String[] TABLES = {
            // event lists (shared database of event 0) and the event itself
            "CREATE TABLE Event (id INTEGER, name TEXT, logo TEXT, date_start TEXT, date_end TEXT,"
                    + " ubicacion TEXT, type TEXT, joined INTEGER, event_code INTEGER, main_image TEXT,"
                    + " access_code TEXT, perms_access_code INTEGER, background TEXT, eb_type INTEGER,"
                    + " force_update_android TEXT, hub INTEGER, categories TEXT)",
            "CREATE TABLE me_category (id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE session (event INTEGER PRIMARY KEY, state INTEGER)",
            "CREATE TABLE Meetmap (id INTEGER PRIMARY KEY, joined INTEGER, title TEXT, subtitle TEXT,"
                    + " description TEXT, event_code TEXT, web TEXT, location TEXT, city TEXT, address TEXT,"
                    + " color TEXT, data_disable INTEGER, data_start TEXT, data_end TEXT, closed INTEGER,"
                    + " logo TEXT, logo_color TEXT, background TEXT, logo_ball TEXT, contact_text TEXT,"
                    + " dynamic_join INTEGER, explore_map_hide INTEGER, perms_access_code INTEGER,"
                    + " access_code TEXT, streaming_activated INTEGER, streaming_content TEXT,"
                    + " streaming_platform TEXT, perms_meeting INTEGER, perms_meeting_slots INTEGER,"
                    + " perms_polls INTEGER, perms_qa INTEGER, perms_agenda INTEGER, perms_boards INTEGER,"
                    + " perms_messages INTEGER, perms_sponsors INTEGER, perms_speakers INTEGER,"
                    + " perms_gallery INTEGER, perms_list_exhibitor INTEGER, perms_map_exhibitor INTEGER,"
                    + " perms_surveys INTEGER, perms_documents INTEGER, perms_contact INTEGER,"
                    + " perms_network INTEGER, perms_agenda_rating INTEGER, perms_notis INTEGER,"
                    + " perms_companies INTEGER, perms_delegates INTEGER, perms_home INTEGER, join_mode INTEGER,"
                    + " map_points TEXT, url_linkedin TEXT, url_twitter TEXT, url_intagram TEXT, url_facebook TEXT,"
                    + " url_periscope TEXT, url_youtube TEXT, perms_twitter INTEGER, perms_instagram INTEGER,"
                    + " perms_facebook INTEGER, perms_periscope INTEGER, perms_yotube INTEGER,"
                    + " force_update_android TEXT, wifi_name TEXT, wifi_pass TEXT, login_linkedin INTEGER,"
                    + " autocomplete_linkedin INTEGER, layout INTEGER, utc_notice_activated INTEGER,"
                    + " utc_notice_text TEXT, terms_text_activated INTEGER, terms_text TEXT, custom_policy INTEGER,"
                    + " url_policy TEXT, gdpr_table_activated INTEGER, gdpr_table TEXT, stantds_pro INTEGER,"
                    + " meetings_stand_activated INTEGER, attendee_status_active INTEGER, agenda_all_in INTEGER,"
                    + " use_node_chat INTEGER, use_node_stage_channel INTEGER, use_node_stage_polls INTEGER,"
                    + " use_node_stage_qa INTEGER, unique_login INTEGER)",
            "CREATE TABLE menu (id INTEGER, id_nav INTEGER, title TEXT, icon INTEGER, type INTEGER,"
                    + " content TEXT, id_page INTEGER, admin INTEGER, social INTEGER, location INTEGER,"
                    + " athome INTEGER, pro INTEGER, order_menu INTEGER, main INTEGER, filters TEXT)",
            "CREATE TABLE dynamicJoin (id INTEGER, title TEXT, type INTEGER, ref TEXT, placeholder TEXT,"
                    + " is_required INTEGER, is_filter INTEGER, is_main INTEGER, join_options TEXT, value TEXT,"
                    + " at_join INTEGER, at_edit_profile INTEGER, at_profile INTEGER)",
            "CREATE TABLE blank_page (id INTEGER PRIMARY KEY, title TEXT, content TEXT, type INTEGER,"
                    + " icon INTEGER, page_to INTEGER)",
            "CREATE TABLE section (id INTEGER PRIMARY KEY, title TEXT, desc TEXT)",
            "CREATE TABLE section_page (id INTEGER PRIMARY KEY, title TEXT, body TEXT, type INTEGER,"
                    + " url TEXT, file TEXT, section INTEGER)",
            // people
            "CREATE TABLE attendee (id INTEGER PRIMARY KEY, vip INTEGER, sponsor INTEGER,"
                    + " speaker INTEGER, exhibitor INTEGER, is_organizer INTEGER, favorite INTEGER,"
                    + " networking INTEGER, role INTEGER, score INTEGER, attendee_order INTEGER, orden INTEGER,"
                    + " sponsor_category INTEGER, perms_leads INTEGER, num_att INTEGER, user_exhibitor INTEGER,"
                    + " register_validated INTEGER, status INTEGER, deactivated INTEGER, me INTEGER,"
                    + " available INTEGER, complete INTEGER, num_meetings_max INTEGER, num_meetings_used INTEGER,"
                    + " name TEXT, last_name TEXT, position TEXT, company TEXT, img TEXT, description TEXT,"
                    + " web TEXT, linkedin TEXT, twitter TEXT, facebook TEXT, instagram TEXT, youtube TEXT,"
                    + " behance TEXT, soundcloud TEXT, contactmail TEXT, stand TEXT, phone TEXT, note TEXT,"
                    + " subroles TEXT, fields TEXT, name_search TEXT, last_name_search TEXT, position_search TEXT,"
                    + " company_search TEXT)",
            "CREATE TABLE attendee_chats (chat_to INTEGER PRIMARY KEY, news INTEGER)",
            "CREATE TABLE speaker (id INTEGER PRIMARY KEY, name TEXT, last_name TEXT, position TEXT,"
                    + " company TEXT, image TEXT, description TEXT, web TEXT, linkedin TEXT, twitter TEXT,"
                    + " facebook TEXT, email TEXT, instagram TEXT, sort INTEGER, city TEXT, country TEXT,"
                    + " user INTEGER, favorite INTEGER)",
            "CREATE TABLE sponsor (id INTEGER PRIMARY KEY, name TEXT, web TEXT, mail TEXT, phone TEXT,"
                    + " linkedin TEXT, twitter TEXT, instagram TEXT, facebook TEXT, youtube TEXT, logo TEXT,"
                    + " hidden INTEGER, category INTEGER, favorite INTEGER, exhibitor INTEGER, sort INTEGER,"
                    + " description TEXT)",
            "CREATE TABLE catSponsor2 (id INTEGER PRIMARY KEY, name TEXT, color TEXT, columns INTEGER,"
                    + " cat_spo_order INTEGER)",
            "CREATE TABLE exhibitor (id INTEGER PRIMARY KEY, name TEXT, stand TEXT, web TEXT, phone TEXT,"
                    + " mail TEXT, linkedin TEXT, twitter TEXT, facebook TEXT, instagram TEXT, hidden INTEGER,"
                    + " categories TEXT, logo TEXT, sort INTEGER, desc TEXT, favorite INTEGER, user INTEGER,"
                    + " video TEXT, video_platform TEXT, documents TEXT, html_activated INTEGER,"
                    + " banner_activated INTEGER, chat_activated INTEGER, docs_activated INTEGER,"
                    + " video_activated INTEGER, banner_height INTEGER, html TEXT, banner TEXT,"
                    + " meetings_activated INTEGER)",
            "CREATE TABLE catExhibitor (id INTEGER PRIMARY KEY, name TEXT, color TEXT,"
                    + " cat_exhi_order INTEGER)",
            "CREATE TABLE exhibitor_map (id INTEGER PRIMARY KEY, image TEXT, map_order INTEGER)",
            // agenda, documents, maps, galleries
            "CREATE TABLE Agenda (id INTEGER, id_event INTEGER, name TEXT, desc TEXT, location TEXT,"
                    + " speakers TEXT, date TEXT, time_start TEXT, time_end TEXT, my INTEGER, categories TEXT,"
                    + " rated REAL, times_rated INTEGER, my_rated INTEGER, url TEXT, list_speakers TEXT,"
                    + " limited INTEGER, capacity INTEGER, assistants INTEGER, list_moderators TEXT, slot INTEGER,"
                    + " queue INTEGER, in_queue INTEGER, agenda_order INTEGER, hidden INTEGER, imap_point INTEGER,"
                    + " streaming_activated INTEGER, streaming_content TEXT, streaming_platform TEXT,"
                    + " qa_session INTEGER, qa_activated INTEGER, poll_session INTEGER, poll_activated INTEGER,"
                    + " no_end_time INTEGER, channel INTEGER, channel_activated INTEGER, list_sponsors TEXT,"
                    + " url_out TEXT, url_out_activated INTEGER)",
            "CREATE TABLE catAgenda (id INTEGER, id_event INTEGER, name TEXT, color TEXT,"
                    + " cat_age_order INTEGER)",
            "CREATE TABLE documents (id INTEGER, name TEXT, desc TEXT, file TEXT, format TEXT,"
                    + " session INTEGER, folder INTEGER, my INTEGER, doc_order INTEGER)",
            "CREATE TABLE docFolders (id INTEGER, name TEXT, doc_fol_order INTEGER)",
            "CREATE TABLE interactive_map (id INTEGER PRIMARY KEY, image TEXT, idPoint INTEGER,"
                    + " desc TEXT, number TEXT, type INTEGER, x INTEGER, y INTEGER, imap_order INTEGER,"
                    + " array_points TEXT)",
            "CREATE TABLE Gallery (id INTEGER PRIMARY KEY, name TEXT, image TEXT, thumb TEXT, date TEXT,"
                    + " total INTEGER, gallery_order INTEGER, photos TEXT)",
            "CREATE TABLE Photo (id INTEGER PRIMARY KEY, user INTEGER, image TEXT, thumb TEXT, desc TEXT,"
                    + " likes INTEGER, my_like INTEGER, gallery INTEGER, photo_order INTEGER)",
            "CREATE TABLE imagenews (id INTEGER PRIMARY KEY, description TEXT, image TEXT)",
            "CREATE TABLE game_qr (id INTEGER PRIMARY KEY, title TEXT, code TEXT, scanned INTEGER,"
                    + " url TEXT)",
            // messages, boards, meetings, notifications
            "CREATE TABLE messages (id INTEGER PRIMARY KEY, chat_to INTEGER, sender TEXT, message TEXT,"
                    + " date TEXT, readed INTEGER, utc INTEGER, type INTEGER, file TEXT, ref INTEGER, send INTEGER,"
                    + " user_chat INTEGER)",
            "CREATE TABLE messages_not_send (chat_to INTEGER, sender TEXT, message TEXT, date TEXT,"
                    + " readed INTEGER, utc INTEGER, type INTEGER, file TEXT, ref INTEGER PRIMARY KEY,"
                    + " send INTEGER)",
            "CREATE TABLE board (id INTEGER PRIMARY KEY, name TEXT, color TEXT, private INTEGER,"
                    + " readed INTEGER, desc TEXT, disabled INTEGER, n_messages INTEGER, n_users INTEGER,"
                    + " image TEXT, icon TEXT, userimage1 TEXT, userimage2 TEXT, n_news INTEGER, users TEXT,"
                    + " board_order INTEGER, chat_images INTEGER, chat_pdf INTEGER, in_session INTEGER)",
            "CREATE TABLE messageBoard (id INTEGER PRIMARY KEY, id_board INTEGER, user INTEGER,"
                    + " message TEXT, date TEXT, readed INTEGER, reply_of INTEGER, times_liked INTEGER,"
                    + " liked INTEGER, type INTEGER, file TEXT, thumb TEXT, message_format TEXT)",
            "CREATE TABLE meetings (id INTEGER, date TEXT, time_start TEXT, time_end TEXT, comment TEXT,"
                    + " status INTEGER, user_get INTEGER, user_set INTEGER, user INTEGER, sender TEXT,"
                    + " meeting_order INTEGER, location TEXT)",
            "CREATE TABLE meetingsSlot (id INTEGER, date TEXT, time_start TEXT, time_end TEXT,"
                    + " comment TEXT, status INTEGER, user_get INTEGER, user_set INTEGER, user INTEGER,"
                    + " sender TEXT, location TEXT, meeting_slot_order INTEGER)",
            "CREATE TABLE notification (id INTEGER PRIMARY KEY, user INTEGER, message TEXT, date TEXT,"
                    + " new_noti INTEGER, noti_order INTEGER)",
            // polls and Q&A
            "CREATE TABLE poll_session (id INTEGER PRIMARY KEY, name TEXT, date TEXT, location TEXT,"
                    + " streaming_content TEXT, streaming_platform TEXT, time_start TEXT, time_end TEXT,"
                    + " order_poll INTEGER)",
            "CREATE TABLE poll (id INTEGER PRIMARY KEY, question TEXT, screen INTEGER, results INTEGER,"
                    + " closed INTEGER, state INTEGER, play INTEGER, votes INTEGER, my_vote INTEGER, answers TEXT,"
                    + " one_vote INTEGER, poll_order INTEGER, session INTEGER, hidden INTEGER)",
            "CREATE TABLE pollNotSend (poll INTEGER PRIMARY KEY, answer INTEGER, send INTEGER)",
            "CREATE TABLE qa_session (id INTEGER PRIMARY KEY, name TEXT, date TEXT, location TEXT,"
                    + " streaming_content TEXT, streaming_platform TEXT, time_start TEXT, time_end TEXT,"
                    + " order_qa INTEGER)",
            "CREATE TABLE qanative (id INTEGER PRIMARY KEY, name TEXT, question TEXT, user INTEGER,"
                    + " state INTEGER, play INTEGER, date_created TEXT, date_accepted TEXT, my_like INTEGER,"
                    + " likes INTEGER, screen INTEGER, anonymous INTEGER)",
            "CREATE TABLE qaNotSend (id INTEGER PRIMARY KEY, name TEXT, question TEXT, anonymous INTEGER,"
                    + " screen INTEGER, send INTEGER)",
            "CREATE TABLE screen (id INTEGER, name TEXT)",
            // roles, slots, surveys, tasks, agenda slots, quizzes
            "CREATE TABLE roles (id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE slots (id INTEGER, header INTEGER, date TEXT, time_start TEXT, time_end TEXT)",
            "CREATE TABLE surveys (id INTEGER PRIMARY KEY, name TEXT, desc TEXT, uri TEXT, sort INTEGER)",
            "CREATE TABLE task (id INTEGER PRIMARY KEY, gamification INTEGER, title TEXT, done INTEGER,"
                    + " points INTEGER, points_user INTEGER)",
            "CREATE TABLE agenda_slot (id INTEGER PRIMARY KEY, id_agenda INTEGER, agenda_date TEXT,"
                    + " time_start TEXT, time_end TEXT, capacity INTEGER, assistance INTEGER, my INTEGER)",
            "CREATE TABLE quiz (id INTEGER PRIMARY KEY, title TEXT, limit_time INTEGER, maked INTEGER,"
                    + " launch_time TEXT, desc TEXT, closed INTEGER, show_answers INTEGER, questions TEXT)",
    };

    /**
     * synchronized, so two threads calling at once cannot each build a helper with one overwriting
     * the other. A helper built elsewhere with the (Context, int) constructor is never stored
     * here.
     */
    public static synchronized EventDatabase getInstance(Context context) {
        // Null on first use and after a caller clears mInstance. The next call then reads the
        // event id afresh and opens that event's file.
        if (mInstance == null) {
            // Passing the application context lets the cached helper live on without holding any
            // activity.
            mInstance = new EventDatabase(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Reads the event id once, here. Later changes to the preferences do not move this helper to
     * another file.
     */
    public EventDatabase(Context context) {
        // Delegating to the two-argument constructor builds the file name the same way on both
        // paths.
        this(context, PreferencesNorralix.getIdEvent(context));
    }

    /**
     * The file name is event_ plus the id plus .db: event 12 gives event_12.db and event 0 gives
     * the shared event_0.db. The null factory gives default cursors. SQLiteOpenHelper opens the
     * file lazily, on the first request for a readable or writable database, and onCreate or
     * onUpgrade run at that point.
     */
    public EventDatabase(Context context, int event) {
        super(context, "event_" + event + ".db", null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no schema version yet, and it runs the
     * call inside a transaction. If any statement throws, none of the tables remain and the next
     * open tries again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every file gets every table, including the event-list tables in an event's own file and
        // the event tables in event 0's file. Event, menu, dynamicJoin, Agenda, catAgenda,
        // documents, docFolders, meetings, meetingsSlot, screen and slots declare no primary key,
        // so writing the same id twice there keeps two rows. The other tables reject a duplicate
        // key unless the insert asks to replace it.
        for (String table : TABLES) {
            // execSQL runs one statement at a time and returns nothing. A syntax error in any
            // entry throws here and aborts the whole creation.
            db.execSQL(table);
        }
    }

    /**
     * Ignores oldVersion and newVersion. Any raise of DATABASE_VERSION, whatever its size, ends in
     * the same drop and rebuild, and all data stored in the file is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // The table name is the third space-separated word of its CREATE statement. "CREATE
            // TABLE me_category (id ..." splits into CREATE, TABLE, me_category, (id, and so on,
            // so index 2 is me_category. This holds only while each statement keeps single spaces
            // and a space between the name and its opening bracket. IF EXISTS lets a file that
            // never had a given table pass without error.
            db.execSQL("DROP TABLE IF EXISTS " + table.split(" ")[2]);
        }
        // Recreating the tables from the current TABLES after all the drops leaves the file with
        // exactly the present schema and no rows.
        onCreate(db);
    }
}
