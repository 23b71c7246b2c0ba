/*
 * Stores and loads Meetmap records in the Meetmap table of the SQLite database that an
 * EventDatabase helper opens. Reading and writing both work column by column. select and
 * selectMeetmapById copy each named column of a cursor row into a Meetmap through its setters.
 * insert gathers the same values from the getters into a ContentValues map and writes it with
 * replace, and delete clears the whole table. The class keeps no state between calls: every method
 * takes the helper as an argument and opens the database itself, so the column names in the two
 * readers and the writer must stay in step with each other and with the table schema.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Implements the GenericDAO contract for Meetmap. It has no fields, so sharing one instance and
 * making a new one per call behave the same.
 */
public class MeetmapDAOImplem implements GenericDAO<Meetmap> {


    //SQLite Meetmap
    public MeetmapDAOImplem() {
    }

    /**
     * Returns each row of the Meetmap table as its own Meetmap, in the order the cursor yields
     * them. With an empty table the loop is skipped and an empty, non-null list comes back.
     */
    @Override
    public ArrayList<Meetmap> select(EventDatabase mDbHelper) {
        // Only reads happen here, so a readable handle is enough.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ArrayList<Meetmap> mMetmap = new ArrayList<>();

        // SELECT * with no WHERE or ORDER BY, so every row comes back in whatever order SQLite
        // returns them. The null argument means the query has no bound parameters.
        Cursor cursor = db.rawQuery("SELECT * FROM Meetmap", null);
        // moveToFirst returns false when the result has no rows, which skips the do-while. The
        // do-while form processes the already positioned first row before moveToNext is ever
        // called.
        if (cursor.moveToFirst()){
            do{
                // A fresh object is made per row, so each list entry holds one row's values and no
                // two entries share an object.
                Meetmap meetmap = new Meetmap();
                // Each column is found by name with getColumnIndex, so the order of these calls
                // does not depend on the table's column order. Each name here has to match,
                // character for character, the key insert writes.
                meetmap.setId(cursor.getInt(cursor.getColumnIndex("id")));
                meetmap.setJoined(cursor.getInt(cursor.getColumnIndex("joined")));
                meetmap.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                meetmap.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                meetmap.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                meetmap.setEventCode(cursor.getString(cursor.getColumnIndex("event_code")));
                meetmap.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                meetmap.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                meetmap.setCity(cursor.getString(cursor.getColumnIndex("city")));
                meetmap.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                meetmap.setColor(cursor.getString(cursor.getColumnIndex("color")));
                // The date columns use a data_ prefix (data_disable, data_start, data_end) while
                // the setters say Date or Data. data_disable is read as an int and the other two
                // as strings.
                meetmap.setDateDisabled(cursor.getInt(cursor.getColumnIndex("data_disable")));
                meetmap.setDateStart(cursor.getString(cursor.getColumnIndex("data_start")));
                meetmap.setDataEnd(cursor.getString(cursor.getColumnIndex("data_end")));
                meetmap.setClosed(cursor.getInt(cursor.getColumnIndex("closed")));
                meetmap.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                meetmap.setLogo_color(cursor.getString(cursor.getColumnIndex("logo_color")));
                meetmap.setLogo_ball(cursor.getString(cursor.getColumnIndex("logo_ball")));
                meetmap.setBackground(cursor.getString(cursor.getColumnIndex("background")));
                meetmap.setContact_text(cursor.getString(cursor.getColumnIndex("contact_text")));
                meetmap.setMap_points(cursor.getString(cursor.getColumnIndex("map_points")));
                meetmap.setDynamic_join(cursor.getInt(cursor.getColumnIndex("dynamic_join")));
                meetmap.setExplore_map_hide(cursor.getInt(cursor.getColumnIndex("explore_map_hide")));
                meetmap.setStreaming_activated(cursor.getInt(cursor.getColumnIndex("streaming_activated")));
                meetmap.setStreaming_content(cursor.getString(cursor.getColumnIndex("streaming_content")));
                meetmap.setStreaming_platform(cursor.getString(cursor.getColumnIndex("streaming_platform")));
                // Every perms_ column is read with getInt, one column per setter.
                meetmap.setPermsMeeting(cursor.getInt(cursor.getColumnIndex("perms_meeting")));
                meetmap.setPermsMeetingSlots(cursor.getInt(cursor.getColumnIndex("perms_meeting_slots")));
                meetmap.setPermsPolls(cursor.getInt(cursor.getColumnIndex("perms_polls")));
                meetmap.setPermsQA(cursor.getInt(cursor.getColumnIndex("perms_qa")));
                meetmap.setPermsAgenda(cursor.getInt(cursor.getColumnIndex("perms_agenda")));
                meetmap.setPermsBoards(cursor.getInt(cursor.getColumnIndex("perms_boards")));
                meetmap.setPermsMessages(cursor.getInt(cursor.getColumnIndex("perms_messages")));
                meetmap.setPermsSponsors(cursor.getInt(cursor.getColumnIndex("perms_sponsors")));
                meetmap.setPermsSpeakers(cursor.getInt(cursor.getColumnIndex("perms_speakers")));
                meetmap.setPermsMapExhibitor(cursor.getInt(cursor.getColumnIndex("perms_map_exhibitor")));
                meetmap.setPermsListExhibitor(cursor.getInt(cursor.getColumnIndex("perms_list_exhibitor")));
                meetmap.setPermsGallery(cursor.getInt(cursor.getColumnIndex("perms_gallery")));
                meetmap.setPermsDocuments(cursor.getInt(cursor.getColumnIndex("perms_documents")));
                meetmap.setPermsSurveys(cursor.getInt(cursor.getColumnIndex("perms_surveys")));
                meetmap.setPermsContact(cursor.getInt(cursor.getColumnIndex("perms_contact")));
                meetmap.setPermsNetwork(cursor.getInt(cursor.getColumnIndex("perms_network")));
                meetmap.setPermsAgendaRating(cursor.getInt(cursor.getColumnIndex("perms_agenda_rating")));
                meetmap.setPermsNotis(cursor.getInt(cursor.getColumnIndex("perms_notis")));
                meetmap.setPermsCompanies(cursor.getInt(cursor.getColumnIndex("perms_companies")));
                meetmap.setPermsDelegates(cursor.getInt(cursor.getColumnIndex("perms_delegates")));
                meetmap.setPermsHome(cursor.getInt(cursor.getColumnIndex("perms_home")));
                meetmap.setJoin_mode(cursor.getInt(cursor.getColumnIndex("join_mode")));
                meetmap.setUrlLinkedin(cursor.getString(cursor.getColumnIndex("url_linkedin")));
                meetmap.setAccessCode(cursor.getString(cursor.getColumnIndex("access_code")));
                meetmap.setPermsAccessCode(cursor.getInt(cursor.getColumnIndex("perms_access_code")));
                meetmap.setUrlTwitter(cursor.getString(cursor.getColumnIndex("url_twitter")));
                // The column name url_intagram is used as it stands, and insert writes the same
                // key. Renaming it in only one place would stop this value round-tripping between
                // insert and the readers.
                meetmap.setUrlInstagram(cursor.getString(cursor.getColumnIndex("url_intagram")));
                meetmap.setUrlFacebook(cursor.getString(cursor.getColumnIndex("url_facebook")));
                meetmap.setUrlPeriscope(cursor.getString(cursor.getColumnIndex("url_periscope")));
                meetmap.setUrlYoutube(cursor.getString(cursor.getColumnIndex("url_youtube")));
                meetmap.setPermsTwitter(cursor.getInt(cursor.getColumnIndex("perms_twitter")));
                meetmap.setPermsInstagram(cursor.getInt(cursor.getColumnIndex("perms_instagram")));
                meetmap.setPermsFacebook(cursor.getInt(cursor.getColumnIndex("perms_facebook")));
                meetmap.setPermsPeriscope(cursor.getInt(cursor.getColumnIndex("perms_periscope")));
                // perms_yotube is likewise the exact key insert uses for getPermsYoutube.
                meetmap.setPermsYoutube(cursor.getInt(cursor.getColumnIndex("perms_yotube")));
                // force_update_android is read as a string, not as an int like the perms_ flags.
                meetmap.setForceUpdate(cursor.getString(cursor.getColumnIndex("force_update_android")));
                meetmap.setWifi_name(cursor.getString(cursor.getColumnIndex("wifi_name")));
                meetmap.setWifi_pass(cursor.getString(cursor.getColumnIndex("wifi_pass")));
                meetmap.setLogin_linkedin(cursor.getInt(cursor.getColumnIndex("login_linkedin")));
                meetmap.setAutocomplete_linkedin(cursor.getInt(cursor.getColumnIndex("autocomplete_linkedin")));
                meetmap.setLayout(cursor.getInt(cursor.getColumnIndex("layout")));
                meetmap.setUtc_notice_activated(cursor.getInt(cursor.getColumnIndex("utc_notice_activated")));
                meetmap.setUtc_notice_text(cursor.getString(cursor.getColumnIndex("utc_notice_text")));

                meetmap.setTerms_text_activated(cursor.getInt(cursor.getColumnIndex("terms_text_activated")));
                meetmap.setTerms_text(cursor.getString(cursor.getColumnIndex("terms_text")));

                meetmap.setCustom_policy(cursor.getInt(cursor.getColumnIndex("custom_policy")));
                meetmap.setUrl_policy(cursor.getString(cursor.getColumnIndex("url_policy")));

                meetmap.setGdpr_table_activated(cursor.getInt(cursor.getColumnIndex("gdpr_table_activated")));
                meetmap.setGdpr_table(cursor.getString(cursor.getColumnIndex("gdpr_table")));

                // stantds_pro feeds setStands_pro, and insert writes under the same spelling.
                meetmap.setStands_pro(cursor.getInt(cursor.getColumnIndex("stantds_pro")));
                meetmap.setMeetings_stand_activated(cursor.getInt(cursor.getColumnIndex("meetings_stand_activated")));
                meetmap.setAttendee_status_active(cursor.getInt(cursor.getColumnIndex("attendee_status_active")));

                meetmap.setAgenda_all_in(cursor.getInt(cursor.getColumnIndex("agenda_all_in")));

                meetmap.setUse_node_chat(cursor.getInt(cursor.getColumnIndex("use_node_chat")));
                meetmap.setUse_node_stage_channel(cursor.getInt(cursor.getColumnIndex("use_node_stage_channel")));
                meetmap.setUse_node_stage_polls(cursor.getInt(cursor.getColumnIndex("use_node_stage_polls")));
                meetmap.setUse_node_stage_qa(cursor.getInt(cursor.getColumnIndex("use_node_stage_qa")));
                meetmap.setUnique_login(cursor.getInt(cursor.getColumnIndex("unique_login")));

                // The object is added only after all of its columns are set.
                mMetmap.add(meetmap);
            }while (cursor.moveToNext());}
        // The cursor is closed once the loop ends and before the list is returned, which releases
        // its query resources. The built objects no longer need it.
        cursor.close();
        return mMetmap;
    }


    /**
     * Writes one Meetmap as a row of the Meetmap table. It returns false only when no writable
     * database is obtained; otherwise it returns true whatever replace reports.
     */
    @Override
    public boolean insert(Meetmap object, EventDatabase mDbHelper) {

        // The writable handle is fetched once for this null check and fetched again below for use.
        if(mDbHelper.getWritableDatabase() != null){
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            // The map is keyed by column name, so the order of the puts below has no effect on the
            // stored row; for example, logo_ball and background are put in a different order than
            // select reads them. Putting the same key twice would keep only the last value.
            ContentValues values = new ContentValues();
            // id is copied from the object like every other field. selectMeetmapById later looks
            // rows up by this stored value.
            values.put("id",object.getId());
            values.put("joined",object.getJoined());
            values.put("title",object.getTitle());
            values.put("subtitle",object.getSubtitle());
            values.put("description",object.getDescription());
            values.put("event_code",object.getEventCode());
            values.put("web",object.getWeb());
            values.put("location",object.getLocation());
            values.put("city",object.getCity());
            values.put("address",object.getAddress());
            values.put("color",object.getColor());
            // data_disable, data_start and data_end are written under the same data_ keys that
            // both readers look up.
            values.put("data_disable",object.getDateDisabled());
            values.put("data_start",object.getDateStart());
            values.put("data_end",object.getDataEnd());
            values.put("closed",object.getClosed());

            values.put("logo",object.getLogo());
            values.put("logo_color",object.getLogo_color());
            values.put("background",object.getBackground());
            values.put("logo_ball",object.getLogo_ball());
            values.put("contact_text",object.getContact_text());

            values.put("dynamic_join",object.getDynamic_join());
            values.put("explore_map_hide",object.getExplore_map_hide());

            values.put("perms_access_code",object.getPermsAccessCode());
            values.put("access_code",object.getAccessCode());

            values.put("streaming_activated",object.getStreaming_activated());
            values.put("streaming_content",object.getStreaming_content());
            values.put("streaming_platform",object.getStreaming_platform());

            // Each perms_ key pairs with the getter of the matching name and with the setter
            // select calls for that same key.
            values.put("perms_meeting",object.getPermsMeeting());
            values.put("perms_meeting_slots",object.getPermsMeetingSlots());
            values.put("perms_polls",object.getPermsPolls());
            values.put("perms_qa",object.getPermsQA());
            values.put("perms_agenda",object.getPermsAgenda());
            values.put("perms_boards",object.getPermsBoards());
            values.put("perms_messages",object.getPermsMessages());
            values.put("perms_sponsors",object.getPermsSponsors());
            values.put("perms_speakers",object.getPermsSpeakers());
            values.put("perms_gallery",object.getPermsGallery());
            values.put("perms_list_exhibitor",object.getPermsListExhibitor());
            values.put("perms_map_exhibitor",object.getPermsMapExhibitor());
            values.put("perms_surveys",object.getPermsSurveys());
            values.put("perms_documents",object.getPermsDocuments());
            values.put("perms_contact",object.getPermsContact());
            values.put("perms_network",object.getPermsNetwork());
            values.put("perms_agenda_rating",object.getPermsAgendaRating());
            values.put("perms_notis",object.getPermsNotis());
            values.put("perms_companies",object.getPermsCompanies());
            values.put("perms_delegates",object.getPermsDelegates());
            values.put("perms_home",object.getPermsHome());
            values.put("join_mode",object.getJoin_mode());
            // map_points is put among the perms_ keys here but is a separate column. select reads
            // it back as a string.
            values.put("map_points",object.getMap_points());
            values.put("url_linkedin",object.getUrlLinkedin());
            values.put("url_twitter",object.getUrlTwitter());
            // url_intagram, and below it perms_yotube and stantds_pro, are the exact keys the two
            // readers look up.
            values.put("url_intagram",object.getUrlInstagram());
            values.put("url_facebook",object.getUrlFacebook());
            values.put("url_periscope",object.getUrlPeriscope());
            values.put("url_youtube",object.getUrlYoutube());
            values.put("perms_twitter",object.getPermsTwitter());
            values.put("perms_instagram",object.getPermsInstagram());
            values.put("perms_facebook",object.getPermsFacebook());
            values.put("perms_periscope",object.getPermsPeriscope());
            values.put("perms_yotube",object.getPermsYoutube());
            values.put("force_update_android",object.getForceUpdate());
            values.put("wifi_name",object.getWifi_name());
            values.put("wifi_pass",object.getWifi_pass());
            values.put("login_linkedin",object.getLogin_linkedin());
            values.put("autocomplete_linkedin",object.getAutocomplete_linkedin());
            values.put("layout",object.getLayout());
            values.put("utc_notice_activated",object.getUtc_notice_activated());
            values.put("utc_notice_text",object.getUtc_notice_text());

            values.put("terms_text_activated",object.getTerms_text_activated());
            values.put("terms_text",object.getTerms_text());

            values.put("custom_policy",object.getCustom_policy());
            values.put("url_policy",object.getUrl_policy());

            values.put("gdpr_table_activated",object.getGdpr_table_activated());
            values.put("gdpr_table",object.getGdpr_table());

            values.put("stantds_pro",object.getStands_pro());
            values.put("meetings_stand_activated",object.getMeetings_stand_activated());
            values.put("attendee_status_active",object.getAttendee_status_active());

            values.put("agenda_all_in",object.getAgenda_all_in());

            values.put("use_node_chat",object.getUse_node_chat());
            values.put("use_node_stage_channel",object.getUse_node_stage_channel());
            values.put("use_node_stage_polls",object.getUse_node_stage_polls());
            values.put("use_node_stage_qa",object.getUse_node_stage_qa());
            values.put("unique_login",object.getUnique_login());

            // replace inserts the row. If the row clashes with an existing one on a unique or
            // primary-key constraint, SQLite removes the old row first and then inserts this one.
            // The returned row id (or -1 on error) is discarded, so this method's result does not
            // reflect it.
            db.replace("Meetmap",null,values);

        }else{
            // Reached only when getWritableDatabase returned null, and nothing is written.
            return false;
        }

        // true here means a database handle was obtained and replace was called.
        return true;
    }

    /**
     * Empties the Meetmap table, using the same null check and true/false result as insert.
     */
    @Override
    public boolean delete(EventDatabase mDbHelper) {

        if(mDbHelper.getWritableDatabase() != null){
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            // With no WHERE clause, every Meetmap row is removed. The table itself remains, so
            // later inserts can refill it.
            db.execSQL("DELETE FROM Meetmap");
        }else{
            return false;
        }

        return true;
    }

    //Select Object
    public Meetmap selectMeetmapById(EventDatabase mDbHelper, int id) {

        // Reads the Meetmap whose id column equals the given id. The result is never null.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // The int is appended straight into the SQL text; for id 7 the query becomes SELECT * FROM
        // Meetmap WHERE id = 7.
        String  retrieve = "SELECT * FROM Meetmap WHERE id" + " = "+id;
        // The object is created before the query runs. When no row matches, the caller gets this
        // unpopulated Meetmap rather than null and can only tell the two cases apart by its
        // fields.
        Meetmap meetmap = new Meetmap();

        Cursor cursor = db.rawQuery(retrieve, null);
        // With no match, moveToFirst returns false and the empty object above is returned.
        if (cursor.moveToFirst()){
            // The same object is filled on every pass. If several rows share the id, the values of
            // the last row the cursor yields are the ones kept.
            do{
                // These lookups mirror those in select, with the same names and types. A column
                // added to the table must therefore be added here, in select and in insert.
                meetmap.setId(cursor.getInt(cursor.getColumnIndex("id")));
                meetmap.setJoined(cursor.getInt(cursor.getColumnIndex("joined")));
                meetmap.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                meetmap.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                meetmap.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                meetmap.setEventCode(cursor.getString(cursor.getColumnIndex("event_code")));
                meetmap.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                meetmap.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                meetmap.setCity(cursor.getString(cursor.getColumnIndex("city")));
                meetmap.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                meetmap.setColor(cursor.getString(cursor.getColumnIndex("color")));
                meetmap.setDateDisabled(cursor.getInt(cursor.getColumnIndex("data_disable")));
                meetmap.setDateStart(cursor.getString(cursor.getColumnIndex("data_start")));
                meetmap.setDataEnd(cursor.getString(cursor.getColumnIndex("data_end")));
                meetmap.setClosed(cursor.getInt(cursor.getColumnIndex("closed")));
                meetmap.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                meetmap.setLogo_color(cursor.getString(cursor.getColumnIndex("logo_color")));
                meetmap.setLogo_ball(cursor.getString(cursor.getColumnIndex("logo_ball")));
                meetmap.setBackground(cursor.getString(cursor.getColumnIndex("background")));
                meetmap.setContact_text(cursor.getString(cursor.getColumnIndex("contact_text")));
                meetmap.setMap_points(cursor.getString(cursor.getColumnIndex("map_points")));
                meetmap.setDynamic_join(cursor.getInt(cursor.getColumnIndex("dynamic_join")));
                meetmap.setExplore_map_hide(cursor.getInt(cursor.getColumnIndex("explore_map_hide")));
                meetmap.setStreaming_activated(cursor.getInt(cursor.getColumnIndex("streaming_activated")));
                meetmap.setStreaming_content(cursor.getString(cursor.getColumnIndex("streaming_content")));
                meetmap.setStreaming_platform(cursor.getString(cursor.getColumnIndex("streaming_platform")));
                meetmap.setPermsMeeting(cursor.getInt(cursor.getColumnIndex("perms_meeting")));
                meetmap.setPermsMeetingSlots(cursor.getInt(cursor.getColumnIndex("perms_meeting_slots")));
                meetmap.setPermsPolls(cursor.getInt(cursor.getColumnIndex("perms_polls")));
                meetmap.setPermsQA(cursor.getInt(cursor.getColumnIndex("perms_qa")));
                meetmap.setPermsAgenda(cursor.getInt(cursor.getColumnIndex("perms_agenda")));
                meetmap.setPermsBoards(cursor.getInt(cursor.getColumnIndex("perms_boards")));
                meetmap.setPermsMessages(cursor.getInt(cursor.getColumnIndex("perms_messages")));
                meetmap.setPermsSponsors(cursor.getInt(cursor.getColumnIndex("perms_sponsors")));
                meetmap.setPermsSpeakers(cursor.getInt(cursor.getColumnIndex("perms_speakers")));
                meetmap.setPermsMapExhibitor(cursor.getInt(cursor.getColumnIndex("perms_map_exhibitor")));
                meetmap.setPermsListExhibitor(cursor.getInt(cursor.getColumnIndex("perms_list_exhibitor")));
                meetmap.setPermsGallery(cursor.getInt(cursor.getColumnIndex("perms_gallery")));
                meetmap.setPermsDocuments(cursor.getInt(cursor.getColumnIndex("perms_documents")));
                meetmap.setPermsSurveys(cursor.getInt(cursor.getColumnIndex("perms_surveys")));
                meetmap.setPermsContact(cursor.getInt(cursor.getColumnIndex("perms_contact")));
                meetmap.setPermsNetwork(cursor.getInt(cursor.getColumnIndex("perms_network")));
                meetmap.setPermsAgendaRating(cursor.getInt(cursor.getColumnIndex("perms_agenda_rating")));
                meetmap.setPermsNotis(cursor.getInt(cursor.getColumnIndex("perms_notis")));
                meetmap.setPermsCompanies(cursor.getInt(cursor.getColumnIndex("perms_companies")));
                meetmap.setPermsDelegates(cursor.getInt(cursor.getColumnIndex("perms_delegates")));
                // url_linkedin is read earlier here than in select. Because lookup is by name, the
                // order makes no difference.
                meetmap.setUrlLinkedin(cursor.getString(cursor.getColumnIndex("url_linkedin")));
                meetmap.setPermsHome(cursor.getInt(cursor.getColumnIndex("perms_home")));
                meetmap.setJoin_mode(cursor.getInt(cursor.getColumnIndex("join_mode")));
                meetmap.setAccessCode(cursor.getString(cursor.getColumnIndex("access_code")));
                meetmap.setPermsAccessCode(cursor.getInt(cursor.getColumnIndex("perms_access_code")));
                meetmap.setUrlTwitter(cursor.getString(cursor.getColumnIndex("url_twitter")));
                meetmap.setUrlInstagram(cursor.getString(cursor.getColumnIndex("url_intagram")));
                meetmap.setUrlFacebook(cursor.getString(cursor.getColumnIndex("url_facebook")));
                meetmap.setUrlPeriscope(cursor.getString(cursor.getColumnIndex("url_periscope")));
                meetmap.setUrlYoutube(cursor.getString(cursor.getColumnIndex("url_youtube")));
                meetmap.setPermsTwitter(cursor.getInt(cursor.getColumnIndex("perms_twitter")));
                meetmap.setPermsInstagram(cursor.getInt(cursor.getColumnIndex("perms_instagram")));
                meetmap.setPermsFacebook(cursor.getInt(cursor.getColumnIndex("perms_facebook")));
                meetmap.setPermsPeriscope(cursor.getInt(cursor.getColumnIndex("perms_periscope")));
                meetmap.setPermsYoutube(cursor.getInt(cursor.getColumnIndex("perms_yotube")));
                meetmap.setForceUpdate(cursor.getString(cursor.getColumnIndex("force_update_android")));
                meetmap.setWifi_name(cursor.getString(cursor.getColumnIndex("wifi_name")));
                meetmap.setWifi_pass(cursor.getString(cursor.getColumnIndex("wifi_pass")));
                meetmap.setLogin_linkedin(cursor.getInt(cursor.getColumnIndex("login_linkedin")));
                meetmap.setAutocomplete_linkedin(cursor.getInt(cursor.getColumnIndex("autocomplete_linkedin")));
                meetmap.setLayout(cursor.getInt(cursor.getColumnIndex("layout")));
                meetmap.setUtc_notice_activated(cursor.getInt(cursor.getColumnIndex("utc_notice_activated")));
                meetmap.setUtc_notice_text(cursor.getString(cursor.getColumnIndex("utc_notice_text")));

                meetmap.setTerms_text_activated(cursor.getInt(cursor.getColumnIndex("terms_text_activated")));
                meetmap.setTerms_text(cursor.getString(cursor.getColumnIndex("terms_text")));

                meetmap.setCustom_policy(cursor.getInt(cursor.getColumnIndex("custom_policy")));
                meetmap.setUrl_policy(cursor.getString(cursor.getColumnIndex("url_policy")));

                meetmap.setGdpr_table_activated(cursor.getInt(cursor.getColumnIndex("gdpr_table_activated")));
                meetmap.setGdpr_table(cursor.getString(cursor.getColumnIndex("gdpr_table")));

                meetmap.setStands_pro(cursor.getInt(cursor.getColumnIndex("stantds_pro")));
                meetmap.setMeetings_stand_activated(cursor.getInt(cursor.getColumnIndex("meetings_stand_activated")));
                meetmap.setAttendee_status_active(cursor.getInt(cursor.getColumnIndex("attendee_status_active")));

                meetmap.setAgenda_all_in(cursor.getInt(cursor.getColumnIndex("agenda_all_in")));

                meetmap.setUse_node_chat(cursor.getInt(cursor.getColumnIndex("use_node_chat")));
                meetmap.setUse_node_stage_channel(cursor.getInt(cursor.getColumnIndex("use_node_stage_channel")));
                meetmap.setUse_node_stage_polls(cursor.getInt(cursor.getColumnIndex("use_node_stage_polls")));
                meetmap.setUse_node_stage_qa(cursor.getInt(cursor.getColumnIndex("use_node_stage_qa")));
                meetmap.setUnique_login(cursor.getInt(cursor.getColumnIndex("unique_login")));

            }while (cursor.moveToNext());}
        // The cursor is closed after the loop and before returning. The filled object no longer
        // needs the cursor.
        cursor.close();
        return meetmap;
    }
}
