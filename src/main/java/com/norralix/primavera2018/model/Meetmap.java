/*
 * Holds one event record as a flat set of fields, one per column of the Meetmap table, along with
 * the column-name strings used to read or write that table. Values enter through field
 * initializers and setters and leave through getters. No method checks, converts or links one
 * field to another, so the object keeps exactly what a loader stored. The one computed view is
 * mapPointArrayList, which parses the map_points text into MapPoint objects afresh on each call
 * and never changes any field.
 */
package com.norralix.primavera2018.model;

import java.util.ArrayList;

/**
 * There is no declared constructor, so a new instance starts from the field initializers below.
 * Some text fields start as empty strings and the others as null. Every int starts at 0 except
 * layout and dynamic_join, which start at 1.
 */
public class Meetmap {

    /**
     * The table name and the COLUMN_ values are plain strings. Editing one changes which table or
     * column a caller addresses, and nothing here checks that it exists.
     */
    public static final String TABLE_NAME = "Meetmap";

    /**
     * Each COLUMN_ value is the exact column key, and the constant name is only a Java label. The
     * label does not always match the value letter for letter, so renaming a constant is harmless
     * while editing a value retargets the column.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_JOINED = "joined";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_SUBTITLE = "subtitle";
    /**
     * Pairs with the eventCode field, which defaults to an empty string.
     */
    public static final String COLUMN_EVENT_CODE = "event_code";
    public static final String COLUMN_WEB = "web";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_DESC = "description";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_LOGO_COLOR = "logo_color";
    /**
     * data_disable pairs with dateDisabled, an int. data_start and data_end pair with dateStart
     * and dataEnd, which are Strings.
     */
    public static final String COLUMN_DATA_DISABLE = "data_disable";
    public static final String COLUMN_DATA_START = "data_start";
    public static final String COLUMN_DATA_END = "data_end";
    public static final String COLUMN_CLOSED = "closed";
    public static final String COLUMN_LOGO = "logo";
    public static final String COLUMN_BACKGROUND = "background";
    /**
     * The key carries an _android suffix. The field it pairs with is forceUpdate, held as a String
     * and null by default, unlike the int flag-style fields.
     */
    public static final String COLUMN_FORCE_UPDATE = "force_update_android";

    // Perms
    public static final String COLUMN_PERMS_NOTIS = "perms_notis";
    /**
     * Each perms_ key pairs with an int perms field below. Nothing in this class limits their
     * values, so any meaning of the numbers is set by the code that reads them.
     */
    public static final String COLUMN_PERMS_HOME = "perms_home";
    public static final String COLUMN_PERMS_AGENDA = "perms_agenda";
    public static final String COLUMN_PERMS_AGENDA_RATING = "perms_agenda_rating";
    public static final String COLUMN_PERMS_BOARDS = "perms_boards";
    public static final String COLUMN_PERMS_MESSAGES = "perms_messages";
    public static final String COLUMN_PERMS_SPONSORS = "perms_sponsors";
    public static final String COLUMN_PERMS_SPEAKERS = "perms_speakers";
    public static final String COLUMN_PERMS_GALLERY = "perms_gallery";
    public static final String COLUMN_PERMS_MAP_EXHIBITOR = "perms_map_exhibitor";
    public static final String COLUMN_PERMS_LIST_EXHIBITOR = "perms_list_exhibitor";
    public static final String COLUMN_PERMS_SURVEYS = "perms_surveys";
    public static final String COLUMN_PERMS_DOCUMENTS = "perms_documents";
    public static final String COLUMN_PERMS_CONTACT = "perms_contact";
    public static final String COLUMN_PERMS_FACEBOOK = "perms_facebook";
    public static final String COLUMN_PERMS_TWITTER = "perms_twitter";
    public static final String COLUMN_PERMS_INSTAGRAM = "perms_instagram";
    public static final String COLUMN_PERMS_PERISCOPE = "perms_periscope";
    public static final String COLUMN_PERMS_NETWORK = "perms_network";
    /**
     * Refer to this column through the constant rather than retyping the key, since the stored
     * string is not simply the constant name in lowercase.
     */
    public static final String COLUMN_PERMS_YOUTUBE = "perms_yotube";
    public static final String COLUMN_PERMS_ACCESS_CODE = "perms_access_code";
    public static final String COLUMN_PERMS_COMPANIES = "perms_companies";
    public static final String COLUMN_PERMS_DELEGATES = "perms_delegates";
    public static final String COLUMN_PERMS_BADGE = "perms_badge";
    public static final String COLUMN_PERMS_SCANNER = "perms_scaner";
    public static final String COLUMN_PERMS_POLLS = "perms_polls";
    public static final String COLUMN_PERMS_QA = "perms_qa";
    public static final String COLUMN_PERMS_MEETING = "perms_meeting";
    public static final String COLUMN_PERMS_MEETING_SLOTS = "perms_meeting_slots";

    /**
     * access_code and perms_access_code are separate columns: one pairs with the String
     * accessCode, the other with the int permsAccessCode.
     */
    public static final String COLUMN_ACCESS_CODE = "access_code";
    public static final String COLUMN_CONTACT_TEXT = "contact_text";

    public static final String COLUMN_URL_FACEBOOK = "url_facebook";
    public static final String COLUMN_URL_TWITTER = "url_twitter";
    public static final String COLUMN_URL_INSTAGRAM = "url_intagram";
    public static final String COLUMN_URL_LINKEDIN = "url_linkedin";
    public static final String COLUMN_URL_PERISCOPE = "url_periscope";
    public static final String COLUMN_URL_YOUTUBE = "url_youtube";
    /**
     * Grouped with the URL keys but pairs with the logo_ball field, which starts null.
     */
    public static final String COLUMN_LOGO_BALL = "logo_ball";

    public static final String COLUMN_WIFI_NAME = "wifi_name";
    public static final String COLUMN_WIFI_PASS = "wifi_pass";

    public static final String COLUMN_AUTOCOMPLETE_LINKEDIN = "autocomplete_linkedin";
    public static final String COLUMN_LOGIN_LINKEDIN = "login_linkedin";

    public static final String COLUMN_LAYOUT = "layout";
    public static final String COLUMN_STREAMING_ACTIVATED = "streaming_activated";
    public static final String COLUMN_STREAMING_CONTENT = "streaming_content";
    public static final String COLUMN_STREAMING_PLATFORM = "streaming_platform";

    public static final String COLUMN_UTC_NOTICE_TEXT = "utc_notice_text";
    public static final String COLUMN_UTC_NOTICE_ACTIVATED = "utc_notice_activated";

    public static final String COLUMN_GDPR_TABLE = "gdpr_table";
    public static final String COLUMN_GDPR_TABLE_ACTIVATED = "gdpr_table_activated";

    public static final String COLUMN_URL_POLICY = "url_policy";
    public static final String COLUMN_CUSTOM_POLICY = "custom_policy";

    public static final String COLUMN_TERMS_TEXT = "terms_text";
    /**
     * The key is terms_text_activated, matching the field name terms_text_activated rather than
     * the constant name.
     */
    public static final String COLUMN_TERMS_ACTIVATED = "terms_text_activated";

    /**
     * As with the other keys, the stored string is what matters. Use the constant so the value is
     * written in only one place.
     */
    public static final String COLUMN_STANDS_PRO = "stantds_pro";

    public static final String COLUMN_MEETINGS_STAND_ACTIVATED = "meetings_stand_activated";

    public static final String COLUMN_AGENDA_ALL_IN = "agenda_all_in";

    public static final String COLUMN_ATTENDEE_STATUS_ACTIVE = "attendee_status_active";

    public static final String COLUMN_USE_NODE_CHAT = "use_node_chat";
    public static final String COLUMN_USE_NODE_STAGE_CHANNEL = "use_node_stage_channel";
    public static final String COLUMN_USE_NODE_STAGE_POLLS = "use_node_stage_polls";
    public static final String COLUMN_USE_NODE_STAGE_QA = "use_node_stage_qa";

    public static final String COLUMN_UNIQUE_LOGIN = "unique_login";

    public static final String COLUMN_JOIN_MODE = "join_mode";
    /**
     * Holds the packed text that mapPointArrayList parses. The entry format is described on that
     * method.
     */
    public static final String COLUMN_MAP_POINTS = "map_points";

    /**
     * Pairs with dynamic_join, one of the two int fields that default to 1 instead of 0.
     */
    public static final String COLUMN_DYNAMIC_JOIN = "dynamic_join";
    public static final String COLUMN_EXPLORE_MAP_HIDE = "explore_map_hide";

    // Values
    private int id;
    private int joined;
    /**
     * No COLUMN_ constant in this class names a column for admin. It is set and read only through
     * setAdmin and getAdmin.
     */
    private int admin;
    private String forceUpdate;
    /**
     * Starting these at "" lets getTitle through getDescription be used without a null check,
     * until a setter is given null.
     */
    private String title = "";
    private String subtitle = "";
    private String eventCode = "";
    private String web = "";
    private String location = "";
    private String city = "";
    private String address = "";
    private String description = "";
    /**
     * color and logo_color have no initializer, so they stay null until their setters run.
     */
    private String color;
    private String logo_color;
    /**
     * Held as an int, while the start and end values beside it are Strings returned without
     * parsing.
     */
    private int dateDisabled ;
    private String dateStart;
    private String dataEnd;
    private int closed;
    /**
     * logo defaults to "", but logo_ball and background default to null, so callers must treat
     * those two differently.
     */
    private String logo = "";
    private String logo_ball;
    private String background;
    private String contact_text = "";

    // All perms
    private int permsNotis;
    /**
     * Each perms field starts at 0 and changes only through its own setter; none is derived from
     * another field.
     */
    private int permsHome;
    private int permsAgenda;
    private int permsAgendaRating;
    private int permsBoards;
    private int permsDocuments;
    private int permsContact;
    private int permsSurveys;
    private int permsMessages;
    private int permsSponsors;
    private int permsSpeakers;
    private int permsGallery;
    private int permsMapExhibitor;
    private int permsListExhibitor;
    private int permsFacebook;
    private int permsTwitter;
    private int permsInstagram;
    private int permsPeriscope;
    private int permsNetwork;
    private int permsYoutube;
    private int permsAccessCode;
    private int permsCompanies;
    private int permsDelegates;
    private int permsBadge;
    private int permsScanner;
    private int permsPolls;
    private int permsQA;
    private int permsMeeting;
    private int permsMeetingSlots;

    // Urls
    private String urlLinkedin;
    /**
     * All six URL fields start null, not empty.
     */
    private String urlTwitter;
    private String urlFacebook;
    private String urlInstagram;
    private String urlPeriscope;
    private String urlYoutube;

    // WIFI
    private String wifi_name;
    /**
     * wifi_name and wifi_pass both start null and are stored exactly as passed.
     */
    private String wifi_pass;

    /**
     * The access code text is separate from permsAccessCode, and neither setter updates the other.
     */
    private String accessCode;

    // Auto complete
    private int autocomplete_linkedin = 0;
    /**
     * Both LinkedIn-related ints are explicitly 0, the same as the Java default for int.
     */
    private int login_linkedin = 0;

    /**
     * Starts at 1, so an object whose layout was never set reports 1 rather than 0.
     */
    private int layout = 1;
    private int streaming_activated = 0;
    /**
     * The streaming text fields start as "", and the int that accompanies them starts at 0.
     */
    private String streaming_content = "";
    private String streaming_platform = "";

    private int utc_notice_activated = 0;
    private String utc_notice_text = "";

    // GDPR
    private int gdpr_table_activated = 0;
    /**
     * The GDPR text starts as "" and its int companion starts at 0. The policy and terms pairs
     * below follow the same pattern.
     */
    private String gdpr_table = "";

    // Custom policy
    private int custom_policy = 0;
    private String url_policy = "";

    // Terms
    private int terms_text_activated = 0;
    private String terms_text = "";

    // Stand PRO
    private int stands_pro = 0;

    private int meetings_stand_activated = 0;

    private int agenda_all_in = 0;

    private int attendee_status_active = 0;

    private int use_node_chat = 0;
    private int use_node_stage_channel = 0;
    private int use_node_stage_polls = 0;
    private int use_node_stage_qa = 0;

    private int unique_login = 0;

    private int join_mode;
    /**
     * Starts null. Calling mapPointArrayList before setMap_points throws a NullPointerException
     * from split, which the method's catch does not handle.
     */
    private String map_points;

    /**
     * Defaults to 1, so a record never given a value reports 1 here.
     */
    private int dynamic_join = 1;
    /**
     * No initializer, so this starts at 0.
     */
    private int explore_map_hide;

    /**
     * Accessors from here on, apart from mapPointArrayList, read or write a single field. Setters
     * accept any value, including null for String fields that otherwise default to "".
     */
    public int getUnique_login() {
        return unique_login;
    }

    public void setUnique_login(int unique_login) {
        this.unique_login = unique_login;
    }

    public int getUse_node_chat() {
        return use_node_chat;
    }

    public void setUse_node_chat(int use_node_chat) {
        this.use_node_chat = use_node_chat;
    }

    public int getUse_node_stage_channel() {
        return use_node_stage_channel;
    }

    public void setUse_node_stage_channel(int use_node_stage_channel) {
        this.use_node_stage_channel = use_node_stage_channel;
    }

    public int getUse_node_stage_polls() {
        return use_node_stage_polls;
    }

    public void setUse_node_stage_polls(int use_node_stage_polls) {
        this.use_node_stage_polls = use_node_stage_polls;
    }

    public int getUse_node_stage_qa() {
        return use_node_stage_qa;
    }

    public void setUse_node_stage_qa(int use_node_stage_qa) {
        this.use_node_stage_qa = use_node_stage_qa;
    }

    public int getAttendee_status_active() {
        return attendee_status_active;
    }

    public void setAttendee_status_active(int attendee_status_active) {
        this.attendee_status_active = attendee_status_active;
    }

    public int getAgenda_all_in() {
        return agenda_all_in;
    }

    public void setAgenda_all_in(int agenda_all_in) {
        this.agenda_all_in = agenda_all_in;
    }

    public int getMeetings_stand_activated() {
        return meetings_stand_activated;
    }

    public void setMeetings_stand_activated(int meetings_stand_activated) {
        this.meetings_stand_activated = meetings_stand_activated;
    }

    public int getStands_pro() {
        return stands_pro;
    }

    public void setStands_pro(int stands_pro) {
        this.stands_pro = stands_pro;
    }

    public int getTerms_text_activated() {
        return terms_text_activated;
    }

    public void setTerms_text_activated(int terms_text_activated) {
        this.terms_text_activated = terms_text_activated;
    }

    public String getTerms_text() {
        return terms_text;
    }

    public void setTerms_text(String terms_text) {
        this.terms_text = terms_text;
    }

    public int getCustom_policy() {
        return custom_policy;
    }

    public void setCustom_policy(int custom_policy) {
        this.custom_policy = custom_policy;
    }

    public String getUrl_policy() {
        return url_policy;
    }

    public void setUrl_policy(String url_policy) {
        this.url_policy = url_policy;
    }

    public int getGdpr_table_activated() {
        return gdpr_table_activated;
    }

    public void setGdpr_table_activated(int gdpr_table_activated) {
        this.gdpr_table_activated = gdpr_table_activated;
    }

    public String getGdpr_table() {
        return gdpr_table;
    }

    public void setGdpr_table(String gdpr_table) {
        this.gdpr_table = gdpr_table;
    }

    public int getUtc_notice_activated() {
        return utc_notice_activated;
    }

    public void setUtc_notice_activated(int utc_notice_activated) {
        this.utc_notice_activated = utc_notice_activated;
    }

    public String getUtc_notice_text() {
        return utc_notice_text;
    }

    public void setUtc_notice_text(String utc_notice_text) {
        this.utc_notice_text = utc_notice_text;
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

    public int getStreaming_activated() {
        return streaming_activated;
    }

    public void setStreaming_activated(int streaming_activated) {
        this.streaming_activated = streaming_activated;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getLogin_linkedin() {
        return login_linkedin;
    }

    public void setLogin_linkedin(int login_linkedin) {
        this.login_linkedin = login_linkedin;
    }

    public int getAutocomplete_linkedin() {
        return autocomplete_linkedin;
    }

    public void setAutocomplete_linkedin(int autocomplete_linkedin) {
        this.autocomplete_linkedin = autocomplete_linkedin;
    }

    public String getWifi_name() {
        return wifi_name;
    }

    public void setWifi_name(String wifi_name) {
        this.wifi_name = wifi_name;
    }

    public String getWifi_pass() {
        return wifi_pass;
    }

    public void setWifi_pass(String wifi_pass) {
        this.wifi_pass = wifi_pass;
    }

    public String getLogo_color() {
        return logo_color;
    }

    public void setLogo_color(String logo_color) {
        this.logo_color = logo_color;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    /**
     * Stores the text as given. Any comparison against a version happens outside this class.
     */
    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getPermsContact() {
        return permsContact;
    }

    public void setPermsContact(int permsContact) {
        this.permsContact = permsContact;
    }

    public int getPermsDocuments() {
        return permsDocuments;
    }

    public void setPermsDocuments(int permsDocuments) {
        this.permsDocuments = permsDocuments;
    }

    public int getPermsSurveys() {
        return permsSurveys;
    }

    public void setPermsSurveys(int permsSurveys) {
        this.permsSurveys = permsSurveys;
    }

    public int getPermsTwitter() {
        return permsTwitter;
    }

    public void setPermsTwitter(int permsTwitter) {
        this.permsTwitter = permsTwitter;
    }

    public int getPermsInstagram() {
        return permsInstagram;
    }

    public void setPermsInstagram(int permsInstagram) {
        this.permsInstagram = permsInstagram;
    }

    public String getLogo_ball() {
        return logo_ball;
    }

    public void setLogo_ball(String logo_ball) {
        this.logo_ball = logo_ball;
    }

    public String getUrlLinkedin() {
        return urlLinkedin;
    }

    public void setUrlLinkedin(String urlLinkedin) {
        this.urlLinkedin = urlLinkedin;
    }

    public String getUrlTwitter() {
        return urlTwitter;
    }

    public void setUrlTwitter(String urlTwitter) {
        this.urlTwitter = urlTwitter;
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public void setUrlFacebook(String urlFacebook) {
        this.urlFacebook = urlFacebook;
    }

    public String getUrlInstagram() {
        return urlInstagram;
    }

    public void setUrlInstagram(String urlInstagram) {
        this.urlInstagram = urlInstagram;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getJoined() {
        return joined;
    }

    public void setJoined(int joined) {
        this.joined = joined;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Passing null replaces the "" default, so getTitle can then return null.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getDateDisabled() {
        return dateDisabled;
    }

    /**
     * Takes an int, unlike setDateStart and setDataEnd, which take Strings.
     */
    public void setDateDisabled(int dateDisabled) {
        this.dateDisabled = dateDisabled;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    /**
     * Returns the stored text unparsed. It pairs with getDateStart but is named with data rather
     * than date.
     */
    public String getDataEnd() {
        return dataEnd;
    }

    public void setDataEnd(String dataEnd) {
        this.dataEnd = dataEnd;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getPermsAgenda() {
        return permsAgenda;
    }

    public void setPermsAgenda(int permsAgenda) {
        this.permsAgenda = permsAgenda;
    }

    public int getPermsBoards() {
        return permsBoards;
    }

    public void setPermsBoards(int permsBoards) {
        this.permsBoards = permsBoards;
    }

    public int getPermsMessages() {
        return permsMessages;
    }

    public void setPermsMessages(int permsMessages) {
        this.permsMessages = permsMessages;
    }

    public int getPermsSponsors() {
        return permsSponsors;
    }

    public void setPermsSponsors(int permsSponsors) {
        this.permsSponsors = permsSponsors;
    }

    public int getPermsSpeakers() {
        return permsSpeakers;
    }

    public void setPermsSpeakers(int permsSpeakers) {
        this.permsSpeakers = permsSpeakers;
    }

    public int getPermsGallery() {
        return permsGallery;
    }

    public void setPermsGallery(int permsGallery) {
        this.permsGallery = permsGallery;
    }

    public int getPermsMapExhibitor() {
        return permsMapExhibitor;
    }

    public void setPermsMapExhibitor(int permsMapExhibitor) {
        this.permsMapExhibitor = permsMapExhibitor;
    }

    public int getPermsListExhibitor() {
        return permsListExhibitor;
    }

    public void setPermsListExhibitor(int permsListExhibitor) {
        this.permsListExhibitor = permsListExhibitor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrlPeriscope() {
        return urlPeriscope;
    }

    public void setUrlPeriscope(String urlPeriscope) {
        this.urlPeriscope = urlPeriscope;
    }

    public int getPermsPeriscope() {
        return permsPeriscope;
    }

    public void setPermsPeriscope(int permsPeriscope) {
        this.permsPeriscope = permsPeriscope;
    }

    public int getPermsFacebook() {
        return permsFacebook;
    }

    public void setPermsFacebook(int permsFacebook) {
        this.permsFacebook = permsFacebook;
    }

    public int getPermsNetwork() {
        return permsNetwork;
    }

    public void setPermsNetwork(int permsNetwork) {
        this.permsNetwork = permsNetwork;
    }

    public String getUrlYoutube() {
        return urlYoutube;
    }

    public void setUrlYoutube(String urlYoutube) {
        this.urlYoutube = urlYoutube;
    }

    public int getPermsYoutube() {
        return permsYoutube;
    }

    public void setPermsYoutube(int permsYoutube) {
        this.permsYoutube = permsYoutube;
    }

    public int getPermsAccessCode() {
        return permsAccessCode;
    }

    public void setPermsAccessCode(int permsAccessCode) {
        this.permsAccessCode = permsAccessCode;
    }

    public String getAccessCode() {
        return accessCode;
    }

    /**
     * Independent of setPermsAccessCode; setting one leaves the other unchanged.
     */
    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getContact_text() {
        return contact_text;
    }

    public void setContact_text(String contact_text) {
        this.contact_text = contact_text;
    }

    public int getPermsAgendaRating() {
        return permsAgendaRating;
    }

    public void setPermsAgendaRating(int permsAgendaRating) {
        this.permsAgendaRating = permsAgendaRating;
    }

    public int getPermsNotis() {
        return permsNotis;
    }

    public void setPermsNotis(int permsNotis) {
        this.permsNotis = permsNotis;
    }

    public int getPermsCompanies() {
        return permsCompanies;
    }

    public void setPermsCompanies(int permsCompanies) {
        this.permsCompanies = permsCompanies;
    }

    public int getPermsDelegates() {
        return permsDelegates;
    }

    public void setPermsDelegates(int permsDelegates) {
        this.permsDelegates = permsDelegates;
    }

    public int getPermsHome() {
        return permsHome;
    }

    public void setPermsHome(int permsHome) {
        this.permsHome = permsHome;
    }

    public int getPermsBadge() {
        return permsBadge;
    }

    public void setPermsBadge(int permsBadge) {
        this.permsBadge = permsBadge;
    }

    public int getPermsScanner() {
        return permsScanner;
    }

    public void setPermsScanner(int permsScanner) {
        this.permsScanner = permsScanner;
    }

    public int getJoin_mode() {
        return join_mode;
    }

    /**
     * Stores any int. This class gives join_mode no default beyond 0.
     */
    public void setJoin_mode(int join_mode) {
        this.join_mode = join_mode;
    }

    public int getPermsPolls() {
        return permsPolls;
    }

    public void setPermsPolls(int permsPolls) {
        this.permsPolls = permsPolls;
    }

    public int getPermsQA() {
        return permsQA;
    }

    public void setPermsQA(int permsQA) {
        this.permsQA = permsQA;
    }

    public String getMap_points() {
        return map_points;
    }

    /**
     * No parsing happens here. A malformed value surfaces only when mapPointArrayList runs, and
     * again on every later call.
     */
    public void setMap_points(String map_points) {
        this.map_points = map_points;
    }

    /**
     * Builds a new list each call from map_points. Entries are separated by @--@, and each entry
     * holds title, url, latitude and longitude separated by l--l. For example, "Gate", "g", "40.1"
     * and "-3.7" joined by l--l give one point with latitude 40.1 and longitude -3.7.
     */
    public ArrayList<MapPoint> mapPointArrayList(){
        ArrayList<MapPoint> points = new ArrayList<>();
        try {
            // split treats its argument as a regular expression, but @--@ has no special
            // characters, so it matches literally. Trailing empty pieces are dropped, so a closing
            // @--@ adds no entry. A leading @--@ yields an empty first entry, which fails at
            // parts[1], so the list comes back empty.
            String[] pointData = map_points.split("@--@");
            // This check fails only when map_points holds nothing but "@--@" delimiters, which
            // split to an empty array.
            if (pointData.length > 0){
                for (String data: pointData) {
                    // Pieces beyond the fourth are ignored. With fewer than four pieces, the index
                    // reads below throw ArrayIndexOutOfBoundsException, and no later entries are
                    // read. An empty map_points splits to one empty entry and also ends here with
                    // an empty list.
                    String[] parts = data.split("l--l");
                    // The title is used as split returns it, so spaces around the delimiters stay
                    // in the title and url.
                    String title = parts[0];
                    String url = parts[1];
                    // A piece that is not a number throws NumberFormatException. The catch below
                    // does not handle it, so it reaches the caller and any points already parsed
                    // are lost.
                    double lat = Double.parseDouble(parts[2]);
                    double lng = Double.parseDouble(parts[3]);
                    // Arguments go in the order title, url, latitude, longitude, matching the
                    // third and fourth pieces of the entry.
                    MapPoint mapPoint = new MapPoint(title,url,lat,lng);
                    points.add(mapPoint);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e){
            // An incomplete entry stops parsing; points read so far are kept
        }

        // Never null. The list may be empty, and it is a fresh list not shared with any field.
        return points;
    }

    public int getPermsMeeting() {
        return permsMeeting;
    }

    public void setPermsMeeting(int permsMeeting) {
        this.permsMeeting = permsMeeting;
    }

    public int getPermsMeetingSlots() {
        return permsMeetingSlots;
    }

    public void setPermsMeetingSlots(int permsMeetingSlots) {
        this.permsMeetingSlots = permsMeetingSlots;
    }

    /**
     * Returns 1 for a new instance, because of the field initializer.
     */
    public int getDynamic_join() {
        return dynamic_join;
    }

    public void setDynamic_join(int dynamic_join) {
        this.dynamic_join = dynamic_join;
    }

    public int getExplore_map_hide() {
        return explore_map_hide;
    }

    /**
     * Stores any int. The field has no initializer, so it reads 0 until set.
     */
    public void setExplore_map_hide(int explore_map_hide) {
        this.explore_map_hide = explore_map_hide;
    }
}
