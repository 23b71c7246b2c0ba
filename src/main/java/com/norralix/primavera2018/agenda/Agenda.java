/*
 * Holds one agenda session as flat fields that mirror the table's columns. Flags are ints with 0
 * as off, and strings default to empty, so only date_time and speedMeeting start out null. Besides
 * plain accessors, it turns its comma-separated id lists into stored Speaker and Sponsor objects
 * through the DAO and database the caller passes in, skipping lookups whose result has id 0. It
 * also works out the free seats from capacity and assistants.
 */
package com.norralix.primavera2018.agenda;

import com.norralix.primavera2018.SpeedMeetings.SpeedMeeting;
import com.norralix.primavera2018.dao.SpeakersDAOImplem;
import com.norralix.primavera2018.dao.SponsorDAOImplem;
import com.norralix.primavera2018.model.Speaker;
import com.norralix.primavera2018.model.Sponsor;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A session of the agenda (Agenda table; order is stored as "agenda_order", imap as "imap_point",
 * my_rate as "my_rated"). list_speakers holds ids as "3,7", list_moderators and list_sponsors as
 * "3,7,", categories as "[1, 2]". A row built from a meeting holds it in speedMeeting instead.
 * Serializable: it travels in intent extras.
 */
public class Agenda implements Serializable {

    private int id = 0;
    private int id_event = 0;
    private String name = "";
    private String desc = "";
    private String location = "";
    private String speakers = "";
    private String date = "";
    private String time_start = "";
    private String time_end = "";
    /**
     * Starts null, unlike the string date and time fields, so readers must check it before use.
     */
    private Date date_time = null;
    private int my = 0;
    private String categories = "";
    private int times_rated = 0;
    private int my_rate = 0;
    private String url = "";
    private int limited = 0;
    /**
     * Together with assistants this feeds getAssistantsLeft.
     */
    private int capacity = 0;
    private int assistants = 0;
    private int slot = 0;
    private int queue = 0;
    private int in_queue = 0;
    private int order = 0;
    private int hidden = 0;
    private int imap = 0;
    private int no_end_time = 0;
    private String list_speakers = "";
    private String list_moderators = "";
    private String list_sponsors = "";
    private int streaming_activated = 0;
    private String streaming_platform = "";
    private String streaming_content = "";
    private int qa_session = 0;
    private int qa_activated = 0;
    private int poll_session = 0;
    private int poll_activated = 0;
    private int channel = 0;
    private int channel_activated = 0;
    private String url_out = "";
    private int url_out_activated = 0;
    /**
     * Null for an ordinary session; set only on rows built from a meeting.
     */
    private SpeedMeeting speedMeeting = null;
    /**
     * These start empty and are filled only through their setters; getArrayListSpeakers and
     * getArrayListModerators build new lists and never store them here.
     */
    private ArrayList<Speaker> speakersArray = new ArrayList<>();
    private ArrayList<Speaker> moderatorsArray = new ArrayList<>();

    /**
     * Kept as a float; setRated narrows the server's double into it.
     */
    private float rated = 0;
    /**
     * position and selected have getters but no setters in this class, so nothing here changes
     * them from 0.
     */
    private int position = 0;
    private int selected = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_event() {
        return id_event;
    }

    public void setId_event(int id_event) {
        this.id_event = id_event;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSpeakers() {
        return speakers;
    }

    public void setSpeakers(String speakers) {
        this.speakers = speakers;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public Date getDate_time() {
        return date_time;
    }

    public void setDate_time(Date date_time) {
        this.date_time = date_time;
    }

    public int getMy() {
        return my;
    }

    public void setMy(int my) {
        this.my = my;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public int getTimes_rated() {
        return times_rated;
    }

    public void setTimes_rated(int times_rated) {
        this.times_rated = times_rated;
    }

    public int getMy_rate() {
        return my_rate;
    }

    public void setMy_rate(int my_rate) {
        this.my_rate = my_rate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLimited() {
        return limited;
    }

    public void setLimited(int limited) {
        this.limited = limited;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getAssistants() {
        return assistants;
    }

    public void setAssistants(int assistants) {
        this.assistants = assistants;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public int getQueue() {
        return queue;
    }

    public void setQueue(int queue) {
        this.queue = queue;
    }

    public int getIn_queue() {
        return in_queue;
    }

    public void setIn_queue(int in_queue) {
        this.in_queue = in_queue;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getImap() {
        return imap;
    }

    public void setImap(int imap) {
        this.imap = imap;
    }

    public int getNo_end_time() {
        return no_end_time;
    }

    public void setNo_end_time(int no_end_time) {
        this.no_end_time = no_end_time;
    }

    public String getList_speakers() {
        return list_speakers;
    }

    public void setList_speakers(String list_speakers) {
        this.list_speakers = list_speakers;
    }

    public String getList_moderators() {
        return list_moderators;
    }

    public void setList_moderators(String list_moderators) {
        this.list_moderators = list_moderators;
    }

    public String getList_sponsors() {
        return list_sponsors;
    }

    public void setList_sponsors(String list_sponsors) {
        this.list_sponsors = list_sponsors;
    }

    public int getStreaming_activated() {
        return streaming_activated;
    }

    public void setStreaming_activated(int streaming_activated) {
        this.streaming_activated = streaming_activated;
    }

    public String getStreaming_platform() {
        return streaming_platform;
    }

    public void setStreaming_platform(String streaming_platform) {
        this.streaming_platform = streaming_platform;
    }

    public String getStreaming_content() {
        return streaming_content;
    }

    public void setStreaming_content(String streaming_content) {
        this.streaming_content = streaming_content;
    }

    public int getQa_session() {
        return qa_session;
    }

    public void setQa_session(int qa_session) {
        this.qa_session = qa_session;
    }

    public int getQa_activated() {
        return qa_activated;
    }

    public void setQa_activated(int qa_activated) {
        this.qa_activated = qa_activated;
    }

    public int getPoll_session() {
        return poll_session;
    }

    public void setPoll_session(int poll_session) {
        this.poll_session = poll_session;
    }

    public int getPoll_activated() {
        return poll_activated;
    }

    public void setPoll_activated(int poll_activated) {
        this.poll_activated = poll_activated;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getChannel_activated() {
        return channel_activated;
    }

    public void setChannel_activated(int channel_activated) {
        this.channel_activated = channel_activated;
    }

    public String getUrl_out() {
        return url_out;
    }

    public void setUrl_out(String url_out) {
        this.url_out = url_out;
    }

    public int getUrl_out_activated() {
        return url_out_activated;
    }

    public void setUrl_out_activated(int url_out_activated) {
        this.url_out_activated = url_out_activated;
    }

    public SpeedMeeting getSpeedMeeting() {
        return speedMeeting;
    }

    public void setSpeedMeeting(SpeedMeeting speedMeeting) {
        this.speedMeeting = speedMeeting;
    }

    public ArrayList<Speaker> getSpeakersArray() {
        return speakersArray;
    }

    public void setSpeakersArray(ArrayList<Speaker> speakersArray) {
        this.speakersArray = speakersArray;
    }

    public ArrayList<Speaker> getModeratorsArray() {
        return moderatorsArray;
    }

    public void setModeratorsArray(ArrayList<Speaker> moderatorsArray) {
        this.moderatorsArray = moderatorsArray;
    }

    public float getRated() {
        return rated;
    }

    /**
     * The server sends the average as a double; it is kept as a float, as the table reads it.
     */
    public void setRated(double rated) {
        // The narrowing keeps about seven significant digits: 4.333333333 becomes 4.3333335f.
        this.rated = (float) rated;
    }

    public int getPosition() {
        return position;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Seats still free: capacity minus assistants (0 or less when the session is full).
     */
    public int getAssistantsLeft() {
        // With capacity 50 and assistants 47 this returns 3. With assistants 52 it returns -2, so
        // callers test for a value of 0 or less, not exactly 0.
        return capacity - assistants;
    }

    /**
     * The stored speakers of list_speakers, in its order; ids with no stored speaker are left out.
     */
    public ArrayList<Speaker> getArrayListSpeakers(EventDatabase eventDatabase, SpeakersDAOImplem speakersDAOImplem) {
        // Each id costs one selectSpeaker query. Duplicates in the list, such as "3,3", add the
        // same speaker twice.
        ArrayList<Speaker> speakers = new ArrayList<>();
        for (int id : ids(list_speakers)) {
            Speaker speaker = speakersDAOImplem.selectSpeaker(eventDatabase, id);
            // A result whose id is 0 is taken as no stored speaker and left out, so the list can
            // be shorter than the id list.
            if (speaker.getId() != 0) speakers.add(speaker);
        }
        return speakers;
    }

    /**
     * The stored speakers of list_moderators, in its order; ids with no stored speaker are left out.
     */
    public ArrayList<Speaker> getArrayListModerators(EventDatabase eventDatabase, SpeakersDAOImplem speakersDAOImplem) {
        ArrayList<Speaker> moderators = new ArrayList<>();
        for (int id : ids(list_moderators)) {
            Speaker speaker = speakersDAOImplem.selectSpeaker(eventDatabase, id);
            // Same rule as for speakers: a result with id 0 is dropped.
            if (speaker.getId() != 0) moderators.add(speaker);
        }
        return moderators;
    }

    /**
     * The stored sponsors of list_sponsors, in its order; ids with no stored sponsor are left out.
     */
    public ArrayList<Sponsor> getArrayListSponsors(EventDatabase eventDatabase, SponsorDAOImplem sponsorDAOImplem) {
        ArrayList<Sponsor> sponsors = new ArrayList<>();
        for (int id : ids(list_sponsors)) {
            Sponsor sponsor = sponsorDAOImplem.selectSponsor(eventDatabase, id);
            // A sponsor result with id 0 is dropped, so an id missing from the table leaves no gap
            // in the list.
            if (sponsor.getId() != 0) sponsors.add(sponsor);
        }
        return sponsors;
    }

    /**
     * The ids of a comma-separated list such as "3,7" or "3,7," (empty pieces skipped).
     */
    private static ArrayList<Integer> ids(String list) {
        ArrayList<Integer> ids = new ArrayList<>();
        // String.split drops trailing empty pieces, so "3,7," gives "3" and "7". Inner empty
        // pieces such as the middle of "3,,7", and blank ones, are kept by split and skipped by
        // the trim test. An empty list string gives one empty piece and so no ids. A piece that is
        // not a number makes parseInt throw NumberFormatException.
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) ids.add(Integer.parseInt(id.trim()));
        }
        return ids;
    }
}
