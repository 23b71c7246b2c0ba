/*
 * Stores app, user and event settings in Android SharedPreferences through static getter and
 * setter pairs. Values live in two files: a shared file named HMPrefs, and a per-event file whose
 * name adds the current event id read from the shared file. Every per-event call therefore depends
 * on setIdEvent having run first for the event in use. Most setters open an editor, put one value
 * and call apply, and most getters return a fixed default when the key is absent. A few methods
 * derive values instead: the color getters parse stored hex with a fallback, the networking and
 * hub getters let other flags override stored values, key builders combine event and user ids, and
 * getTotalNoRead adds stored counters to counts held on in-memory session objects.
 */
package com.norralix.primavera2018.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.SpeedMeetings.SPSession;
import com.norralix.primavera2018.SplashScreenActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Holds no instance state; every value read or written goes through one of the two preference
 * files, so calls from any screen see the same data once apply has run.
 */
public class PreferencesNorralix {

    /**
     * Public so other classes can use the same key string; it is read and written here only in the
     * shared file, through getEventType and setEventType.
     */
    public static final String KEY_EVENT_TYPE = "key_event_type";
    /**
     * Each constant is the key under which one value is stored; renaming the string makes values
     * already on the device unreachable under the new name.
     */
    private static final String KEYQRTEXT = "keyqrtext";
    private static final String KEY_GAMIFICATION_TITLE = "key_gamification_title";
    private static final String KEY_SPEAKER_TITLE = "key_speaker_title";
    private static final String KEY_NODE_CHATS = "node_chats";
    private static final String KEY_NODE_CHANNELS = "node_channels";
    private static final String KEY_NODE_POLLS = "node_polls";
    private static final String KEY_NODE_QA = "node_qa";

    /**
     * The room id and name keys are always written together by registerSala.
     */
    private static final String KEYSALANAME = "keysalaname";
    private static final String KEYSALAID = "keysalaid";
    /**
     * The key name alone does not tell which file a value lives in; the accessor decides, by
     * calling either getSettings or getSettingsEvent.
     */
    private static String KEY_TOKEN = "token";
    private static String KEY_ID = "id";
    private static String KEY_ID_EVENT = "id_event";
    private static String KEY_APP_COLOR = "app_color";
    private static String KEY_ME_COLOR = "me_color";
    private static String KEY_APP_LOGO = "app_logo";
    private static String KEY_ME_LOGO = "me_logo";
    private static String KEY_ME_FORCE_UPDATE = "me_force_update";
    private static String KEY_HOME_ACTIVATED = "home_activated";
    private static String KEY_NETWORKING_ACTIVATED = "networking_activated";
    private static String KEY_NETWORKING_MODULE = "networking_module";
    private static String KEY_NETWORKING_EXISTS = "networking_exists";
    private static String KEY_DYNAMIC_FIELDS = "dynamic_fields";
    private static String KEY_AUTO_ID = "auto_id";
    private static String KEY_QR = "qr";
    private static String KEY_TOKEN_QUASATIA = "token_quasatia";
    private static String KEY_EVENT = "multi_event";
    private static String KEY_FIRST_TIME = "first_time";
    private static String KEY_STATE = "state";
    private static String KEY_LAYOUT = "layout";
    private static String KEY_HUB_TYPE = "hub_type";
    private static String KEY_HUB_EVENT = "hub_event";
    private static String KEY_FIRST_TIME_NOTIS = "first_time_noti";
    private static String KEY_CURR_MODULE = "curr_module";
    private static String KEY_APP_LANG = "app_lang";
    private static String KEY_SM_INSTRUCTIONS = "sm_instructions";
    private static String KEY_SM_INSTRUCTIONS_DETAIL = "sm_instructions_detail";
    private static String KEY_SM_HELP = "sm_help";
    private static String KEY_AGENDA_BUTTON = "agenda_button";
    private static String KEY_AGENDA_All_IN = "agenda_all_in";
    private static String KEY_ATTENDEE_STATUS_ACTIVE = "attendee_status_active";
    private static String KEY_SERVER_UTC = "server_utc";
    private static String KEY_UTC_TEXT = "utc_text";
    private static String KEY_UTC_ACTIVATED = "utc_activated";

    /**
     * The keys from here down follow the same pattern; each one is read and written through a
     * single accessor pair.
     */
    private static String KEY_CODE_REGISTER = "code_register";
    private static String KEY_CODE_LOGIN = "code_login";
    private static String KEY_CODE_LOGIN_CUID = "code_login_cuid";
    private static String KEY_MESSAGE = "message";
    private static String KEY_BOARD = "board";
    private static String KEY_NOTI = "noti";
    private static String KEY_MEET = "meet";
    private static String KEY_1TO1 = "1to1";
    private static String MEETS_SLOTS_PENDING = "meetings";
    private static String MAX_SLOTS = "slots";
    private static String KEY_PERMS_NOTES = "perms_notes";
    private static String KEY_PERMS_FAVS = "perms_favs";
    private static String KEY_PERMS_MESSAGES = "perms_messages";
    private static String KEY_PERMS_NOTIS = "perms_notis";
    private static String KEY_PERMS_BOARDS = "perms_boards";
    private static String KEY_PERMS_MEETINGS = "perms_meetings";
    private static String KEY_PERMS_MEETINGS1TO1 = "perms_meetings1to1";
    private static String KEY_PERMS_MEETING_SLOTS = "perms_meeting_slots";
    private static String KEY_PERMS_SOCIAL_NETWORKS = "perms_social_networks";
    private static String KEY_USER_EVENTS_LOADED = "get_user_events";
    private static String ATTENDEES_NEW = "attendees_new";
    private static String ATTENDEES_NEW_COUNT = "attendees_new_count";
    private static String ATTENDEES_NEW_COUNT_MIGA = "attendees_new_count_miga";
    private static String NOTIS_NO_READ = "notis_no_read";
    private static String NOTIS_NO_READ_MIGA = "notis_no_read_miga";
    private static String MESSAGES_NO_READ = "messages_no_read";
    private static String MESSAGES_NO_READ_MIGA = "messages_no_read_miga";
    private static String BOARD_NO_READ = "board_no_read";
    private static String BOARD_NO_READ_MIGA = "board_no_read_miga";
    private static String MEETINGS_NO_READ = "meetings_no_read";
    private static String MEETINGS_NO_READ_MIGA = "meetings_no_read_miga";
    private static String INTERACTIVE_MAPS_LOADED = "imap_loaded";
    private static String NUM_ATT = "num_att";
    private static String KEY_EMAIL_LINKEDIN = "key_email_linkedin";
    private static String KEY_NAME_LINKEDIN = "key_name_linkedin";
    private static String KEY_LAST_NAME_LINKEDIN = "key_last_name_linkedin";
    private static String KEY_IMAGE_LINKEDIN = "key_image_linkedin";
    private static String KEY_TOKEN_ACTIVATE = "token_activate";
    private static String LAST_ID_READED = "last_id_readed";
    private static String MEETINGS1TO1_NO_READ_MIGA = "meetings1to1_no_read_miga";
    private static String MEETINGS1TO1_FEEDBACK_NO_READ_MIGA = "meetings1to1_feedback_no_read_miga";
    private static String FILTER_ATTENDEES = "filter_attendees";
    private static String FILTER_DELEGATES = "filter_delegates";
    /**
     * The suffix is part of the stored key text, and the key builders below add event and user ids
     * after it.
     */
    private static String KEY_MESSAGES_LAST_ID = "messages_last_id_358";
    private static String KEY_ATTENDEE_LAST_UPDATED = "attendee_last_update_358";
    private static String KEY_SPEAKER_LAST_UPDATED = "speaker_last_update_358";
    private static String KEY_ACCESS_CODE = "access_code";


    /**
     * Opens the shared file that holds all values not scoped to one event; Android returns the
     * same SharedPreferences instance for the same name within a process, so repeated calls share
     * one in-memory copy.
     */
    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 until setState has stored a value.
     */
    public static int getState(Context context) {
        return getSettings(context).getInt(KEY_STATE, 0);
    }

    public static void setState(int state, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(KEY_STATE, state);
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getter called right after sees the new value, but no success or failure is reported
        // back.
        editor.apply();
    }

    /**
     * Reads the stored event type with a default of 0; the hub getters below check the static
     * SplashScreenActivity.EVENT_TYPE instead of this value.
     */
    public static int getEventType(Context context) {
        return getSettings(context).getInt(KEY_EVENT_TYPE, 0);
    }

    public static void setEventType(int event_type, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(KEY_EVENT_TYPE, event_type);
        editor.apply();
    }

    /**
     * Hands out increasing ids: it returns the stored counter and stores counter + 1. On a fresh
     * install the first call returns 0 and leaves 1, and the next call returns 1 and leaves 2.
     */
    public static int nextAutoID(Context context) {
        int auto_id = getSettings(context).getInt(KEY_AUTO_ID, 0);
        // The increment is stored before returning; since apply updates memory immediately, the
        // next call already sees the new counter.
        setAutoID(auto_id + 1, context);
        return auto_id;
    }

    public static void setAutoID(int auto_id, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(KEY_AUTO_ID, auto_id);
        editor.apply();
    }

    /**
     * Text and token getters like this one return an empty string when nothing has been stored,
     * never null.
     */
    public static String getQRText(Context context) {
        return getSettings(context).getString(KEYQRTEXT, "");
    }

    public static void setQRText(Context context, String qr) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEYQRTEXT, qr);
        editor.apply();
    }

    public static String getTokenQuasatia(Context context) {
        return getSettings(context).getString(KEY_TOKEN_QUASATIA, "");
    }

    public static void setTokenQuasatia(Context context, String token) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_TOKEN_QUASATIA, token);
        editor.apply();
    }

    public static String getAppLogo(Context context) {
        return getSettings(context).getString(KEY_APP_LOGO, "");
    }

    public static void setAppLogo(Context context, String logo) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_APP_LOGO, logo);
        editor.apply();
    }

    public static String getMeLogo(Context context) {
        return getSettings(context).getString(KEY_ME_LOGO, "");
    }

    public static void setMeLogo(Context context, String logo) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_ME_LOGO, logo);
        editor.apply();
    }

    /**
     * Kept as a plain string; nothing here parses or compares it.
     */
    public static String getMeForceUpdate(Context context) {
        return getSettings(context).getString(KEY_ME_FORCE_UPDATE, "");
    }

    public static void setMeForceUpdate(Context context, String time) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_ME_FORCE_UPDATE, time);
        editor.apply();
    }

    public static String getQR(Context context) {
        return getSettings(context).getString(KEY_QR, "");
    }

    public static void setQR(Context context, String qr) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_QR, qr);
        editor.apply();
    }

    /**
     * Returns 0 before any event is chosen; getSettingsEvent then opens the file named HMPrefs0.
     */
    public static int getIdEvent(Context context) {
        return getSettings(context).getInt(KEY_ID_EVENT, 0);
    }

    /**
     * Changing this id switches the file that every per-event getter and setter uses from then on;
     * values already written for the previous event stay in that event's file.
     */
    public static void setIdEvent(int id, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(KEY_ID_EVENT, id);
        editor.apply();
    }
    /**
     * Returns the raw stored text without a leading '#', or null if none was stored, unlike
     * getColor, which always returns a usable color int.
     */
    public static String getColorString(Context context) {
        return getSettings(context).getString(KEY_APP_COLOR, null);
    }

    /**
     * Starts from the fixed default color and replaces it only if the stored value parses.
     */
    public static int getColor(Context context) {
        int color = Color.parseColor("#3b8bec");
        try {
            // The stored value is expected without '#'. Stored "ff0000" becomes "#ff0000" and
            // parses to red. Stored "#ff0000" becomes "##ff0000", which fails, and an absent value
            // becomes "#null", which also fails; both keep the default through the empty catch.
            color = Color.parseColor("#" + getSettings(context).getString(KEY_APP_COLOR, null));
        } catch (Exception e) {
        }
        return color;
    }

    public static void setAppColor(String color, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_APP_COLOR, color);
        editor.apply();
    }

    /**
     * Stores the text exactly as given; getMeColor adds the '#' when reading.
     */
    public static void setMeColor(String color, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_ME_COLOR, color);
        editor.apply();
    }

    /**
     * Same parse-and-fallback as getColor but under its own key; on failure it returns the fixed
     * default, not the app color.
     */
    public static int getMeColor(Context context) {
        int color = Color.parseColor("#3b8bec");
        try {
            color = Color.parseColor("#" + getSettings(context).getString(KEY_ME_COLOR, null));
        } catch (Exception e) {
        }
        return color;
    }
    /**
     * The key is the user id glued to the constant text, e.g. user 42 gives "42access_code", so
     * each user on the device has a separate flag in the shared file. This method only ever writes
     * true.
     */
    public static void setAccessCode(int user_id, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putBoolean(user_id+KEY_ACCESS_CODE, true);
        editor.apply();
    }

    /**
     * Returns false for any user whose flag setAccessCode has not set.
     */
    public static boolean getAccessCode(int user_id, Context context) {
        return getSettings(context).getBoolean(user_id+KEY_ACCESS_CODE, false);
    }

    /**
     * A plain int flag with default 0; callers decide what other values mean.
     */
    public static int getFirstTime(Context context) {
        return getSettings(context).getInt(KEY_FIRST_TIME, 0);
    }

    public static void setFirstTime(int first_time, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(KEY_FIRST_TIME, first_time);
        editor.apply();
    }

    /**
     * Stored under the key text "multi_event", although it holds the event title.
     */
    public static String getTitleEvent(Context context) {
        return getSettings(context).getString(KEY_EVENT, "");
    }

    public static void setTitleEvent(Context context, String title) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_EVENT, title);
        editor.apply();
    }

    /**
     * Default 0, unlike the networking flag, which defaults to 1.
     */
    public static int getHomeActivated(Context context) {
        return getSettings(context).getInt(KEY_HOME_ACTIVATED, 0);
    }
    public static void setHomeActivated(Context context, int homeActivated) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(KEY_HOME_ACTIVATED, homeActivated);
        editor.apply();
    }

    /**
     * If the networking-exists flag is false or unset, this returns 1 whatever was stored.
     * Example: exists false and stored 0 gives 1; exists true and stored 0 gives 0; exists true
     * and nothing stored gives 1.
     */
    public static int getNetworkingActivated(Context context) {
        if (!getNetworkingExists(context)){
            return 1;
        }
        return getSettings(context).getInt(KEY_NETWORKING_ACTIVATED, 1);
    }
    public static void setNetworkingActivated(Context context, int networkingActivated) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(KEY_NETWORKING_ACTIVATED, networkingActivated);
        editor.apply();
    }

    /**
     * Like getNetworkingActivated, the stored flag counts only when networking exists. Exists
     * false gives true; exists true with nothing stored gives false.
     */
    public static boolean getNetworkingModule(Context context) {
        if (!getNetworkingExists(context)){
            return true;
        }
        return getSettings(context).getBoolean(KEY_NETWORKING_MODULE, false);
    }

    public static void setNetworkingModule(Context context, boolean networkingModule) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putBoolean(KEY_NETWORKING_MODULE, networkingModule);
        editor.apply();
    }

    /**
     * Defaults to false, so until it is set both networking getters above return their override
     * values (1 and true).
     */
    public static boolean getNetworkingExists(Context context) {
        return getSettings(context).getBoolean(KEY_NETWORKING_EXISTS, false);
    }

    public static void setNetworkingExists(Context context, boolean networkingExists) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putBoolean(KEY_NETWORKING_EXISTS, networkingExists);
        editor.apply();
    }

    /**
     * Builds the per-event file name from the current event id, e.g. event 12 opens "HMPrefs12".
     * The id is read on every call, so the same getter returns different data after setIdEvent
     * changes.
     */
    private static SharedPreferences getSettingsEvent(Context context) {
        return context.getSharedPreferences("HMPrefs" + getIdEvent(context), Context.MODE_PRIVATE);
    }

    /**
     * The token is kept in the shared file, so it survives switching events.
     */
    public static String getToken(Context context) {
        return getSettings(context).getString(KEY_TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_TOKEN, token);
        editor.apply();
    }

    public static String getNameLinkedin(Context context) {
        return getSettings(context).getString(KEY_NAME_LINKEDIN, "");
    }

    public static void setNameLinkedin(Context context, String nameLinkedin) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_NAME_LINKEDIN, nameLinkedin);
        editor.apply();
    }

    public static String getLastNameLinkedin(Context context) {
        return getSettings(context).getString(KEY_LAST_NAME_LINKEDIN, "");
    }

    public static void setLastNameLinkedin(Context context, String lastNameLinkedin) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_LAST_NAME_LINKEDIN, lastNameLinkedin);
        editor.apply();
    }

    public static String getImageLinkedin(Context context) {
        return getSettings(context).getString(KEY_IMAGE_LINKEDIN, "");
    }

    public static void setImageLinkedin(Context context, String imageLinkedin) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_IMAGE_LINKEDIN, imageLinkedin);
        editor.apply();
    }

    public static String getEmailLinkedin(Context context) {
        return getSettings(context).getString(KEY_EMAIL_LINKEDIN, "");
    }

    public static void setEmailLinkedin(Context context, String emailLinkedin) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_EMAIL_LINKEDIN, emailLinkedin);
        editor.apply();
    }

    public static String getTokenActivate(Context context) {
        return getSettings(context).getString(KEY_TOKEN_ACTIVATE, "");
    }

    public static void setTokenActivate(Context context, String tok) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_TOKEN_ACTIVATE, tok);
        editor.apply();
    }

    /**
     * Unread counters like this one live in the per-event file, so each event keeps its own count
     * and a fresh event starts at 0.
     */
    public static int getNotisNoRead(Context context) {
        return getSettingsEvent(context).getInt(NOTIS_NO_READ, 0);
    }

    public static void setNotisNoRead(Context context, int num_no_read) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putInt(NOTIS_NO_READ, num_no_read);
        editor.apply();
    }

    public static int getMessagesNoRead(Context context) {
        return getSettingsEvent(context).getInt(MESSAGES_NO_READ, 0);
    }

    public static void setMessagesNoRead(Context context, int num_no_read) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putInt(MESSAGES_NO_READ, num_no_read);
        editor.apply();
    }

    public static int getBoardsNoRead(Context context) {
        return getSettingsEvent(context).getInt(BOARD_NO_READ, 0);
    }

    public static void setBoardsNoRead(Context context, int num_no_read) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putInt(BOARD_NO_READ, num_no_read);
        editor.apply();
    }

    public static int getMeetingsNoRead(Context context) {
        return getSettingsEvent(context).getInt(MEETINGS_NO_READ, 0);
    }

    public static void setMeetingsNoRead(Context context, int num_no_read) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putInt(MEETINGS_NO_READ, num_no_read);
        editor.apply();
    }

    /**
     * This counter is in the shared file, not the per-event file, so it is not reset or separated
     * when the event id changes.
     */
    public static int getNewAtteCount(Context context) {
        return getSettings(context).getInt(ATTENDEES_NEW_COUNT, 0);
    }

    public static void setNewAtteCount(int count, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(ATTENDEES_NEW_COUNT, count);
        editor.apply();
    }

    /**
     * Badge total. Sums the five "Miga" counters and the manage and feedback counts of every
     * session in MapNorralixActivity.meeting_sessions_notis. That static list must be non-null
     * when this runs; an empty list adds 0. The non-Miga counters are not part of this sum.
     * Example: notis 2, boards 1, meetings 0, messages 3, new attendees 4 and two sessions with
     * manage 1 and feedback 2 each give 2+1+0+3+4+2+4 = 16.
     */
    public static int getTotalNoRead(Context context) {

        // Session counts are held on the in-memory session objects, not in preferences, so they
        // are added up here on each call.
        int feedback = 0;
        int manage = 0;
        for (SPSession meeting_session: MapNorralixActivity.meeting_sessions_notis){
            feedback = feedback + meeting_session.getNotisFeedback();
            manage = manage + meeting_session.getNotisManage();
        }

        // Four of the five stored terms come from the current event's file; getNewAtteCountMiga
        // reads the shared file, so switching events changes only those four.
        return getNotisNoReadMiga(context)+
                getBoardsNoReadMiga(context)+
                getMeetingsNoReadMiga(context)+
                getMessagesNoReadMiga(context)+
                getNewAtteCountMiga(context)+
                manage +
                feedback;
    }

    /**
     * Kept under its own key in the per-event file; writing this counter leaves the plain notis
     * counter unchanged, and the reverse holds too.
     */
    public static int getNotisNoReadMiga(Context context) {
        return getSettingsEvent(context).getInt(NOTIS_NO_READ_MIGA, 0);
    }

    public static void setNotisNoReadMiga(Context context, int num_no_read) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putInt(NOTIS_NO_READ_MIGA, num_no_read);
        editor.apply();
    }

    public static int getMessagesNoReadMiga(Context context) {
        return getSettingsEvent(context).getInt(MESSAGES_NO_READ_MIGA, 0);
    }

    public static void setMessagesNoReadMiga(Context context, int num_no_read) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putInt(MESSAGES_NO_READ_MIGA, num_no_read);
        editor.apply();
    }

    public static int getBoardsNoReadMiga(Context context) {
        return getSettingsEvent(context).getInt(BOARD_NO_READ_MIGA, 0);
    }

    public static void setBoardsNoReadMiga(Context context, int num_no_read) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putInt(BOARD_NO_READ_MIGA, num_no_read);
        editor.apply();
    }

    public static int getMeetingsNoReadMiga(Context context) {
        return getSettingsEvent(context).getInt(MEETINGS_NO_READ_MIGA, 0);
    }

    public static void setMeetingsNoReadMiga(Context context, int num_no_read) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putInt(MEETINGS_NO_READ_MIGA, num_no_read);
        editor.apply();
    }

    /**
     * Read from the shared file, like getNewAtteCount, even though the other Miga counters are per
     * event.
     */
    public static int getNewAtteCountMiga(Context context) {
        return getSettings(context).getInt(ATTENDEES_NEW_COUNT_MIGA, 0);
    }

    public static void setNewAtteCountMiga(int count, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(ATTENDEES_NEW_COUNT_MIGA, count);
        editor.apply();
    }


    /**
     * Returned as a string with default "0"; the key builders put this text into their keys, so
     * before setId runs they produce keys ending in "_0".
     */
    public static String getId(Context context) {
        return getSettings(context).getString(KEY_ID, "0");
    }

    /**
     * Stores the int as text, e.g. 42 becomes "42", which getId returns unchanged.
     */
    public static void setId(int user_id, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_ID, String.valueOf(user_id));
        editor.apply();
    }

    /**
     * Default false; a boolean flag in the shared file.
     */
    public static boolean getUserEventsLoaded(Context context) {
        return getSettings(context).getBoolean(KEY_USER_EVENTS_LOADED, false);
    }

    public static void setUserEventsLoaded(Context context, boolean userEventsLoaded) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putBoolean(KEY_USER_EVENTS_LOADED, userEventsLoaded);
        editor.apply();
    }

    /**
     * These single-value strings (message, board, noti, meet, 1to1) are kept in the shared file
     * with an empty-string default.
     */
    public static String getMessage(Context context) {
        return getSettings(context).getString(KEY_MESSAGE, "");
    }

    public static void setMessage(String message, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_MESSAGE, message);
        editor.apply();
    }

    public static String getBoard(Context context) {
        return getSettings(context).getString(KEY_BOARD, "");
    }

    public static void setBoard(String board, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_BOARD, board);
        editor.apply();
    }

    public static String getNoti(Context context) {
        return getSettings(context).getString(KEY_NOTI, "");
    }

    public static void setNoti(String noti, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_NOTI, noti);
        editor.apply();
    }

    public static String getMeet(Context context) {
        return getSettings(context).getString(KEY_MEET, "");
    }

    public static void setMeet(String meet, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_MEET, meet);
        editor.apply();
    }

    public static String get1to1(Context context) {
        return getSettings(context).getString(KEY_1TO1, "");
    }

    public static void set1to1(String meet, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_1TO1, meet);
        editor.apply();
    }

    /**
     * Per-event counter with default 0, stored under the key text "meetings".
     */
    public static int getMeetsSlotsPending(Context context) {
        return getSettingsEvent(context).getInt(MEETS_SLOTS_PENDING, 0);
    }

    public static void setMeetsSlotsPending(Context context, int num_slots) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putInt(MEETS_SLOTS_PENDING, num_slots);
        editor.apply();
    }

    /**
     * Per-event, default 0; the setter takes the count first and the context second, opposite to
     * setMeetsSlotsPending.
     */
    public static int getMaxSlots(Context context) {
        return getSettingsEvent(context).getInt(MAX_SLOTS, 0);
    }

    public static void setMaxSlots(int num_slots, Context context) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putInt(MAX_SLOTS, num_slots);
        editor.apply();
    }

    /**
     * Permission flags default to false, so a feature stays off for an event until its setter
     * stores true in that event's file.
     */
    public static boolean getPermsNotes(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_PERMS_NOTES, false);
    }

    public static void setPermsNotes(boolean perms, Context context) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putBoolean(KEY_PERMS_NOTES, perms);
        editor.apply();
    }

    public static boolean getPermsFavs(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_PERMS_FAVS, false);
    }

    public static void setPermsFavs(boolean perms, Context context) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putBoolean(KEY_PERMS_FAVS, perms);
        editor.apply();
    }

    public static boolean getPermsMessages(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_PERMS_MESSAGES, false);
    }

    public static void setPermsMessages(boolean perms, Context context) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putBoolean(KEY_PERMS_MESSAGES, perms);
        editor.apply();
    }

    public static boolean getPermsNotis(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_PERMS_NOTIS, false);
    }

    public static void setPermsNotis(boolean perms, Context context) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putBoolean(KEY_PERMS_NOTIS, perms);
        editor.apply();
    }

    public static boolean getPermsBoards(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_PERMS_BOARDS, false);
    }

    public static void setPermsBoards(boolean perms, Context context) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putBoolean(KEY_PERMS_BOARDS, perms);
        editor.apply();
    }

    public static boolean getPermsMeetings(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_PERMS_MEETINGS, false);
    }

    public static void setPermsMeetings(boolean perms, Context context) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putBoolean(KEY_PERMS_MEETINGS, perms);
        editor.apply();
    }

    public static boolean getPermsMeetings1to1(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_PERMS_MEETINGS1TO1, false);
    }

    public static void setPermsMeetings1to1(boolean perms, Context context) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putBoolean(KEY_PERMS_MEETINGS1TO1, perms);
        editor.apply();
    }

    public static boolean getPermsMeetingSlots(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_PERMS_MEETING_SLOTS, false);
    }

    public static void setPermsMeetingSlots(boolean perms, Context context) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putBoolean(KEY_PERMS_MEETING_SLOTS, perms);
        editor.apply();
    }

    /**
     * The only permission flag kept in the shared file; it does not change when the event id
     * changes.
     */
    public static boolean getPermsSocialNetworks(Context context) {
        return getSettings(context).getBoolean(KEY_PERMS_SOCIAL_NETWORKS, false);
    }

    public static void setPermsSocialNetworks(boolean perms, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putBoolean(KEY_PERMS_SOCIAL_NETWORKS, perms);
        editor.apply();
    }

    public static int getNumAttendee(Context context) {
        return getSettings(context).getInt(NUM_ATT, 0);
    }

    public static void setNumAttendee(int num_att, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(NUM_ATT, num_att);
        editor.apply();
    }

    /**
     * Gson turns the list into a JSON array string by reflection on Join's fields, and it is
     * stored in the current event's file, so each event keeps its own list.
     */
    public static void setDynamicFields(ArrayList<Join> list, Context context) {
        Gson gson = new Gson();
        String json = gson.toJson(list);

        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putString(KEY_DYNAMIC_FIELDS, json);
        editor.apply();
    }

    /**
     * Returns the list stored for the current event; each call parses again, so it gives a new
     * list object that is not tied to the stored text.
     */
    public static ArrayList<Join> getDynamicFields(Context context) {
        String json = getSettingsEvent(context).getString(KEY_DYNAMIC_FIELDS, "");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Join
        // objects rather than generic maps.
        Type type = new TypeToken<ArrayList<Join>>(){}.getType();

        // When nothing was stored the JSON is an empty string, and Gson returns null for empty
        // input, so callers can receive null rather than an empty list.
        return gson.fromJson(json, type);
    }

    /**
     * The key carries both event and user, e.g. event 7 and user "42" give
     * "attendee_last_update_358_7_42". It is kept in the shared file, so the event scoping comes
     * only from the key.
     */
    private static String getKeyAttendeeLastUpdate(Context context){
        return KEY_ATTENDEE_LAST_UPDATED+"_"+getIdEvent(context)+"_"+ PreferencesNorralix.getId(context);
    }
    /**
     * Scoped by event only, e.g. event 7 gives "speaker_last_update_358_7", so every user on the
     * device shares one speaker timestamp per event.
     */
    private static String getKeySpeakerLastUpdate(Context context){
        return KEY_SPEAKER_LAST_UPDATED+"_"+getIdEvent(context);
    }

    /**
     * Returns an empty string when no timestamp was saved for the current event key; the stored
     * text is not parsed here.
     */
    public static String getSpeakerLastUpdate(Context context) {
        return getSettings(context).getString(getKeySpeakerLastUpdate(context), "");
    }

    public static void setSpeakerLastUpdate(Context context, String last_date) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(getKeySpeakerLastUpdate(context), last_date);
        editor.apply();
    }

    /**
     * Per user and event via the key builder; a different logged-in id reads a different entry.
     */
    public static String getAttendeeLastUpdate(Context context) {
        return getSettings(context).getString(getKeyAttendeeLastUpdate(context), "");
    }

    public static void setAttendeeLastUpdate(Context context, String last_date) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(getKeyAttendeeLastUpdate(context), last_date);
        editor.apply();
    }

    //SALAS

    public static void registerSala(int id, String name, Context context) {
        // Both values go through one editor, so a single apply stores the id and the name
        // together.
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(KEYSALAID, id);
        editor.putString(KEYSALANAME, name);
        editor.apply();
    }

    /**
     * Returns 0 when no room was registered; the name getter returns an empty string in that case.
     */
    public static int getSalaId(Context context) {
        return getSettings(context).getInt(KEYSALAID,0);
    }

    public static String getSalaName(Context context) {
        return getSettings(context).getString(KEYSALANAME,"");
    }

    /**
     * A shared-file int with default 0; it does not depend on the event id.
     */
    public static int getLastIDReaded(Context context) {
        return getSettings(context).getInt(LAST_ID_READED,0);
    }

    public static void setLastIDReaded(int last_id, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(LAST_ID_READED, last_id);
        editor.apply();
    }

    /**
     * Separate from getFirstTime: each has its own key and default 0.
     */
    public static int getFirstTimeNotis(Context context) {
        return getSettings(context).getInt(KEY_FIRST_TIME_NOTIS, 0);
    }

    public static void setFirstTimeNotis(int first_time_notis, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(KEY_FIRST_TIME_NOTIS, first_time_notis);
        editor.apply();
    }

    /**
     * Stored as one string; any parsing of it is left to callers.
     */
    public static String getAttendeesNew(Context context) {
        return getSettings(context).getString(ATTENDEES_NEW, "");
    }

    public static void setAttendeesNew(Context context, String attNew) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(ATTENDEES_NEW, attNew);
        editor.apply();
    }

    public static String getSpeakerTitle(Context context) {
        return getSettings(context).getString(KEY_SPEAKER_TITLE, "");
    }

    public static void setSpeakerTitle(Context context, String speakerTitle) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_SPEAKER_TITLE, speakerTitle);
        editor.apply();
    }

    public static String getGamificationTitle(Context context) {
        return getSettings(context).getString(KEY_GAMIFICATION_TITLE, "");
    }

    public static void setGamificationTitle(Context context, String gamTitle) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_GAMIFICATION_TITLE, gamTitle);
        editor.apply();
    }

    /**
     * An int flag in the shared file with default 0.
     */
    public static int getiMapLoaded(Context context) {
        return getSettings(context).getInt(INTERACTIVE_MAPS_LOADED, 0);
    }

    public static void setiMapLoaded(int iMap, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(INTERACTIVE_MAPS_LOADED, iMap);
        editor.apply();
    }

    /**
     * Filter choices are shared-file ints with default 0, so they persist across events.
     */
    public static int getFilterAttendees(Context context) {
        return getSettings(context).getInt(FILTER_ATTENDEES, 0);
    }

    public static void setFilterAttendees(int filer_att, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(FILTER_ATTENDEES, filer_att);
        editor.apply();
    }

    public static int getFilterDelegates(Context context) {
        return getSettings(context).getInt(FILTER_DELEGATES,0);
    }

    public static void setFilterDelegates(int filter_delegate, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(FILTER_DELEGATES, filter_delegate);
        editor.apply();
    }

    /**
     * Register and login codes are kept as strings in the shared file with an empty default.
     */
    public static String getCodeRegister(Context context) {
        return getSettings(context).getString(KEY_CODE_REGISTER,"");
    }

    public static void setCodeRegister(Context context, String code_register) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_CODE_REGISTER, code_register);
        editor.apply();
    }

    public static String getCodeLogin(Context context) {
        return getSettings(context).getString(KEY_CODE_LOGIN,"");
    }

    public static void setCodeLogin(Context context, String code_login) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_CODE_LOGIN, code_login);
        editor.apply();
    }

    public static String getCodeLoginCUID(Context context) {
        return getSettings(context).getString(KEY_CODE_LOGIN_CUID,"");
    }

    public static void setCodeLoginCUID(Context context, String code_login_cuid) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_CODE_LOGIN_CUID, code_login_cuid);
        editor.apply();
    }

    /**
     * Default 0; the stored int is returned unchanged.
     */
    public static int getLayout(Context context) {
        return getSettings(context).getInt(KEY_LAYOUT,0);
    }

    public static void setLayout(int layout, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(KEY_LAYOUT, layout);
        editor.apply();
    }

    /**
     * Returns the stored hub type only when getHubEvent is non-zero and the static EVENT_TYPE
     * equals 1. Example: EVENT_TYPE 2 with a stored hub type 3 returns 0, but the stored 3 stays
     * in place.
     */
    public static int getHubType(Context context) {
        if(getHubEvent(context) == 0) {
            return 0;
        } else {
            if(SplashScreenActivity.EVENT_TYPE != 1) {
                return 0;
            }
            return getSettings(context).getInt(KEY_HUB_TYPE,0);
        }
    }

    public static void setHubType(int hub_type, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(KEY_HUB_TYPE, hub_type);
        editor.apply();
    }

    /**
     * The stored value counts only when the static SplashScreenActivity.EVENT_TYPE equals 1; this
     * reads that field, not the value kept by setEventType.
     */
    public static int getHubEvent(Context context) {
        if(SplashScreenActivity.EVENT_TYPE != 1) {
            return 0;
        }
        return getSettings(context).getInt(KEY_HUB_EVENT,0);
    }

    public static void setHubEvent(int hub_event, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(KEY_HUB_EVENT, hub_event);
        editor.apply();
    }

    /**
     * Empty string until set; stored as given.
     */
    public static String getCurrModule(Context context) {
        return getSettings(context).getString(KEY_CURR_MODULE,"");
    }

    public static void setCurrModule(Context context, String curr_module) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_CURR_MODULE, curr_module);
        editor.apply();
    }

    /**
     * The key carries event and user, and it is also kept in the per-event file, e.g. event 7 and
     * user "42" use file "HMPrefs7" and key "messages_last_id_358_7_42".
     */
    private static String getKeyMessagesLastID(Context context){
        return KEY_MESSAGES_LAST_ID+"_"+getIdEvent(context)+"_"+ PreferencesNorralix.getId(context);
    }

    /**
     * Returns 0 when the current user has no saved id for this event.
     */
    public static int getMessagesLastID(Context context) {
        return getSettingsEvent(context).getInt(getKeyMessagesLastID(context), 0);
    }

    public static void setMessagesLastID(Context context, int lastMessagesID) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putInt(getKeyMessagesLastID(context), lastMessagesID);
        editor.apply();
    }

    /**
     * An empty string means no language has been stored; the value is not validated here.
     */
    public static String getAppLang(Context context) {
        return getSettings(context).getString(KEY_APP_LANG,"");
    }

    public static void setAppLang(Context context, String lang) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_APP_LANG, lang);
        editor.apply();
    }


    //LABELS
    public static String getSMInstructions(Context context) {
        // Kept in the shared file, whereas the help text from getSMHelp is stored per event.
        return getSettings(context).getString(KEY_SM_INSTRUCTIONS,"");
    }

    public static void setSMInstructions(Context context, String instructions) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_SM_INSTRUCTIONS, instructions);
        editor.apply();
    }

    /**
     * Also in the shared file, next to the instructions text.
     */
    public static String getSMInstructionsDetail(Context context) {
        return getSettings(context).getString(KEY_SM_INSTRUCTIONS_DETAIL,"");
    }

    public static void setSMInstructionsDetail(Context context, String detail) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_SM_INSTRUCTIONS_DETAIL, detail);
        editor.apply();
    }

    /**
     * Per-event text; changing the event id changes which help text is returned.
     */
    public static String getSMHelp(Context context) {
        return getSettingsEvent(context).getString(KEY_SM_HELP,"");
    }

    public static void setSMHelp(Context context, String help) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putString(KEY_SM_HELP, help);
        editor.apply();
    }

    /**
     * Per-event label with an empty default.
     */
    public static String getAgendaButton(Context context) {
        return getSettingsEvent(context).getString(KEY_AGENDA_BUTTON,"");
    }

    public static void setAgendaButton(Context context, String agenda_button) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putString(KEY_AGENDA_BUTTON, agenda_button);
        editor.apply();
    }

    /**
     * Per-event int with default 0.
     */
    public static int getAgendaAllIn(Context context) {
        return getSettingsEvent(context).getInt(KEY_AGENDA_All_IN, 0);
    }

    public static void setAgendaAllIn(Context context, int agendaAllIn) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putInt(KEY_AGENDA_All_IN, agendaAllIn);
        editor.apply();
    }

    /**
     * Per-event int with default 0; it is read fresh from the current event's file on every call.
     */
    public static int getAttendeeStatusActive(Context context) {
        return getSettingsEvent(context).getInt(KEY_ATTENDEE_STATUS_ACTIVE, 0);
    }

    public static void setAttendeeStatusActive(Context context, int attendeeStatusActive) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putInt(KEY_ATTENDEE_STATUS_ACTIVE, attendeeStatusActive);
        editor.apply();
    }

    /**
     * Returns an empty string when nothing was stored; the text is not parsed.
     */
    public static String getServerUTC(Context context) {
        return getSettingsEvent(context).getString(KEY_SERVER_UTC, "");
    }

    /**
     * Writes the key that getServerUTC reads, in the current event's file.
     */
    public static void setServetUTC(Context context, String serverUTC) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putString(KEY_SERVER_UTC, serverUTC);
        editor.apply();
    }

    /**
     * Per-event label text with an empty default.
     */
    public static String getUTCText(Context context) {
        return getSettingsEvent(context).getString(KEY_UTC_TEXT,"");
    }

    public static void setUTCText(Context context, String label) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putString(KEY_UTC_TEXT, label);
        editor.apply();
    }

    /**
     * Per-event int with default 0; the UTC text and server value are stored separately and are
     * not checked against it.
     */
    public static int getUTCActivated(Context context) {
        return getSettingsEvent(context).getInt(KEY_UTC_ACTIVATED, 0);
    }

    public static void setUTCActivated(Context context, int utcActivated) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putInt(KEY_UTC_ACTIVATED, utcActivated);
        editor.apply();
    }

    /**
     * These feature flags are per event and default to false, so a new event starts with all of
     * them off.
     */
    public static boolean getNodeChats(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_NODE_CHATS, false);
    }

    public static void setNodeChats(Context context, boolean activated) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putBoolean(KEY_NODE_CHATS, activated);
        editor.apply();
    }

    /**
     * Same per-event false default as getNodeChats, under its own key.
     */
    public static boolean getNodeChannels(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_NODE_CHANNELS, false);
    }

    public static void setNodeChannels(Context context, boolean activated) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putBoolean(KEY_NODE_CHANNELS, activated);
        editor.apply();
    }

    /**
     * Read from the current event's file; false until setNodePolls stores true.
     */
    public static boolean getNodePolls(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_NODE_POLLS, false);
    }

    public static void setNodePolls(Context context, boolean activated) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putBoolean(KEY_NODE_POLLS, activated);
        editor.apply();
    }

    /**
     * Per-event and false by default, like the other three flags.
     */
    public static boolean getNodeQA(Context context) {
        return getSettingsEvent(context).getBoolean(KEY_NODE_QA, false);
    }

    public static void setNodeQA(Context context, boolean activated) {
        SharedPreferences.Editor editor = getSettingsEvent(context).edit();
        editor.putBoolean(KEY_NODE_QA, activated);
        editor.apply();
    }
}
