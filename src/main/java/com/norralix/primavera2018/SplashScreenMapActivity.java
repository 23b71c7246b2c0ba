/*
 * Rebuilds the local event data as a chain of steps that run one after another. Each Volley
 * listener or IResult callback either parses its response on the main thread or passes it to an
 * AsyncTask, and that task's onPostExecute starts the next request. The attendee and speaker steps
 * are the exception: their background parsing overlaps with the request that follows them. The
 * parsers share instance fields. The event parse fills meetmap_aux, meetmap_layout and main_menu.
 * The settings parse fills icons_style, closed and text_closed, and the menu parse reads them all.
 * The retry dialog restarts the whole chain from the language request, so every table is rebuilt
 * again.
 */
package com.norralix.primavera2018;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.DynamicJoin.JoinDAOImplem;
import com.norralix.primavera2018.DynamicJoin.JoinOption;
import com.norralix.primavera2018.api.AttendeeAPI;
import com.norralix.primavera2018.api.IResult;
import com.norralix.primavera2018.api.MeetmapAPI;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.api.SettingsAPI;
import com.norralix.primavera2018.api.SpeakerAPI;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.BlankPageDAOImplem;
import com.norralix.primavera2018.dao.CatSponsor2DAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.dao.MenuDAOImplem;
import com.norralix.primavera2018.dao.SpeakersDAOImplem;
import com.norralix.primavera2018.dao.SponsorDAOImplem;
import com.norralix.primavera2018.exhibitor.CatExhibitor;
import com.norralix.primavera2018.exhibitor.CatExhibitorDAOImplem;
import com.norralix.primavera2018.exhibitor.Exhibitor;
import com.norralix.primavera2018.exhibitor.ExhibitorDAOImplem;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.BlankPage;
import com.norralix.primavera2018.model.CatSponsor2;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.model.Menu;
import com.norralix.primavera2018.model.Speaker;
import com.norralix.primavera2018.model.Sponsor;
import com.norralix.primavera2018.notifications.GcmIntentService;
import com.norralix.primavera2018.sections.Section;
import com.norralix.primavera2018.sections.SectionDAOImplem;
import com.norralix.primavera2018.sections.SectionPage;
import com.norralix.primavera2018.sections.SectionPageDAOImplem;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen that rebuilds the local event store through one chain of requests. Each step is
 * started only when the previous one completes: languages, dynamic fields, event code, event,
 * settings, menu, attendees and speakers, sections, blank pages, sponsors, exhibitors and finally
 * meeting slots. Only the meeting-slot response opens MapNorralixActivity and finishes this
 * screen. A closed event leaves through ClosedActivity instead, and a failed request shows the
 * retry dialog.
 */
public class SplashScreenMapActivity extends AppCompatActivity {
    private String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * Request code passed to GoogleApiAvailability.getErrorDialog when Play Services report an
     * error the user can resolve.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Registered in onResume for the registrationComplete and pushNotification local broadcasts
     * and unregistered in onPause. Its onReceive body is empty, so a broadcast changes nothing on
     * this screen.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private String imageLogo;
    private ImageView powered;
    private ImageView imageSplashMapEvent;
    private ImageView imageSplashMap;
    private EventDatabase eventDatabase;
    /**
     * Dynamic fields built by parseJSONGetDynamicJoin. The list is cleared at the start of each
     * parse and saved whole to PreferencesNorralix at the end, where parseJSONgetAllAttendees
     * reads the fields back to find which ids feed the search columns.
     */
    private ArrayList<Join> joinArrayList = new ArrayList<>();
    /**
     * Language options from the first request of the chain. parseJSONGetDynamicJoin attaches this
     * same list object as the options of the field whose ref is lang, so the list must be filled
     * before that parse runs.
     */
    private ArrayList<JoinOption> joinLangArrayList = new ArrayList<>();

    private AttendeeAPI attendeeAPI;
    private MeetmapAPI meetmapAPI;
    private SpeakerAPI speakerAPI;
    private SettingsAPI settingsAPI;
    private MeetmapDAOImplem meetmapDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private SpeakersDAOImplem speakersDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private MenuDAOImplem menuDAOImplem;
    private JoinDAOImplem joinDAOImplem;
    private BlankPageDAOImplem blankPageDAOImplem;
    private SectionDAOImplem sectionDAOImplem;
    private SectionPageDAOImplem sectionPageDAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    private DAOFactory daoFactory;
    /**
     * Stays null until initVolleyCallback runs. The four API objects take this value when they are
     * constructed, so onCreate must build them after the callback exists, or they would hold null.
     */
    private IResult mResultCallback = null;

    private SpinKitView spinKitView;

    /**
     * Icon set chosen by the settings response. 1 and 2 select the alternate drawables in
     * menuGetIcon, and any other value uses the default set. The value stays 0 when the settings
     * never parse.
     */
    private int icons_style = 0;
    /**
     * closed and text_closed are written only by a successful settings parse and read in
     * GetSettings.onPostExecute. A closed value of 1 sends the user to ClosedActivity instead of
     * continuing to the menu.
     */
    private int closed = 0;
    private String text_closed = "";

    /**
     * meetmap_layout and main_menu come from the event response and steer parseJSONGetMenu. Layout
     * 1 builds an explore entry and any other layout builds a home entry. The menu entry whose id
     * equals main_menu is flagged as main.
     */
    private int meetmap_layout = 0;
    private int main_menu = 0;

    /**
     * Event object shared by two parsers. The event parse assigns and stores it; the settings
     * parse adds the time-zone notice text and stores it again. It is null until the first
     * successful event parse.
     */
    private Meetmap meetmap_aux;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen_map);
        Log.d("splash2", "SplashScreenMap: langgggg 1 "+Locale.getDefault().getLanguage());
        // A saved app language is applied before any request is built, but only when it is not
        // empty. The requests and parsers below pick their text by
        // Locale.getDefault().getLanguage().
        if (!PreferencesNorralix.getAppLang(SplashScreenMapActivity.this).equals("")){
            PreferencesApp.setLocale(SplashScreenMapActivity.this, PreferencesNorralix.getAppLang(SplashScreenMapActivity.this));
        }
        Log.d("splash2", "SplashScreenMap: langgggg 2 "+Locale.getDefault().getLanguage());
        EventDatabase.mInstance = null;
        eventDatabase = EventDatabase.getInstance(SplashScreenMapActivity.this);
        spinKitView = findViewById(R.id.spin_splash);

        powered = findViewById(R.id.poweredSplash);
        imageSplashMapEvent = findViewById(R.id.imageSplashMapEvent);
        imageSplashMap = findViewById(R.id.imageSplashMap);

        // Every DAO is created once here and shared by the main-thread callbacks and the
        // background tasks, all writing into the same eventDatabase.
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        joinDAOImplem = daoFactory.createJoinDAOImplem();
        blankPageDAOImplem = daoFactory.createBlankPageDAOImplem();
        sectionDAOImplem = daoFactory.createSectionDAOImplem();
        sectionPageDAOImplem = daoFactory.createSectionPageDAOImplem();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();




        // The powered-by image starts hidden. parseJSONGetNorralix shows it only when the event's
        // white_label is 0.
        powered.setVisibility(View.GONE);


        // An EVENT_TYPE of 0 shows the fixed event splash image. Any other value shows
        // imageSplashMap instead and tints the spinner and the powered image with a fixed color.
        // In that branch the stored app logo is loaded with Picasso, but only when its URL is not
        // empty.
        if (SplashScreenActivity.EVENT_TYPE == 0){
            imageSplashMap.setVisibility(View.GONE);
            imageSplashMapEvent.setVisibility(View.VISIBLE);
        }else{
            spinKitView.setColor(Color.parseColor("#3b8bec"));
            powered.setColorFilter(Color.parseColor("#3b8bec"));
            imageSplashMap.setVisibility(View.VISIBLE);
            imageSplashMapEvent.setVisibility(View.GONE);
            String logo = PreferencesNorralix.getAppLogo(this);
            if(!logo.equals("")){
                Picasso.get().load(logo).into(imageSplashMap);
            }
        }

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        // When Play Services are missing, no GCM registration is started. The unresolvable case
        // also calls finish(), yet the request chain below is still started in this onCreate.
        if (checkPlayServices()) {
            registerGCM();
        }


        // The callback has to exist before the API objects below are built, because each one
        // receives mResultCallback in its constructor.
        initVolleyCallback();

        attendeeAPI = new AttendeeAPI(mResultCallback,this);
        meetmapAPI = new MeetmapAPI(mResultCallback,this);
        speakerAPI = new SpeakerAPI(mResultCallback,this);
        settingsAPI = new SettingsAPI(mResultCallback,this);

        // First step of the chain. Languages are fetched before the dynamic fields because the
        // lang field takes its options from them.
        getDynamicJoinLang();

    }

    void initVolleyCallback(){
        // A single callback serves attendeeAPI, meetmapAPI, speakerAPI and settingsAPI and
        // dispatches on the request type string. Each case starts the step that follows it, so a
        // type that is not handled ends the chain at the toast.
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                switch (requestType){
                    // This response only carries the event code. A JSONException here shows the
                    // retry dialog, because no further request can be made.
                    case "meetmap_get_code":
                        try{
                            JSONObject main_object = new JSONObject(response);
                            String event_code = main_object.getString("event_code");
                            meetmapAPI.getMeetmap(event_code);
                        }catch(JSONException e){
                            e.printStackTrace();
                            tryAgaing();
                        }
                        break;
                    case "meetmap_get":
                        Log.e("hasiodjaodna123", "notifySuccess: ");
                        try {
                            // The stored event is replaced only when the response parses without
                            // error; otherwise the old row stays and meetmap_aux keeps its previous
                            // value, which is null on a first run. Settings are still requested.
                            parseJSONGetNorralix(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Settings must come after the event because parseJsonGetSettings writes
                        // into meetmap_aux, which only parseJSONGetNorralix assigns.
                        settingsAPI.getSettings();
                        break;
                    // Settings are parsed off the main thread. GetSettings.onPostExecute then
                    // chooses between ClosedActivity and the menu request, based on the closed
                    // value the parse left behind.
                    case "event_get_settings":
                        Log.e("hasiodjaodna1234", "notifySuccess: "+response);
                        new GetSettings().execute(response);
                        break;

                    // The attendees are parsed in the background while the speaker request is sent
                    // at once. Nothing later in the chain waits for AddAtendees to finish.
                    case "attendee_get_event":
                        Log.d("kkkkkkkkkkkkkk", ""+response);
                        new AddAtendees().execute(response);

                        speakerAPI.getSpeakers();
                        break;
                    // The speaker table is emptied on the main thread before AddSpeakers is
                    // queued, so the background parse inserts into an empty table. Sections are
                    // requested without waiting for that parse.
                    case "e_speaker_get_event":
                        Log.d("spikerhelospikers", ""+response);
                        speakersDAOImplem.delete(eventDatabase);
                        new AddSpeakers().execute(response);
                        getSections();
                        break;
                    // An unknown request type only shows a toast. No next request is started, so
                    // the splash stays on screen.
                    default:
                        Toast.makeText(getApplicationContext(),"error callback",Toast.LENGTH_SHORT).show();
                }
            }

            // A failure in any of the four API requests opens the retry dialog. Retrying restarts
            // the chain from the language request, not from the failed step.
            @Override
            public void notifyError(String requestType, VolleyError error) {
                tryAgaing();
            }
        };
    }


    /**
     * Runs inside GetSettings.doInBackground. The result block needs error 0 and a non-null
     * meetmap_aux. Otherwise closed keeps its earlier value, 0 on a first run, and the chain
     * continues to the menu. A missing required key throws, and the task only logs the exception.
     */
    public void parseJsonGetSettings(String response) throws JSONException {
        JSONObject main_object = new JSONObject(response);
        Log.d(TAG, "parseJsonGetSettings: "+response);
        int error = main_object.getInt("error");
        String error_name = main_object.getString("error_name");
        int total = main_object.getInt("total");
        if (error == 0 && meetmap_aux!=null) {

            JSONObject json_object = main_object.getJSONObject("result");
            int icons_style_r = json_object.getInt("icons_style");
            int login_linkedin = json_object.getInt("login_linkedin");
            int autocomplete_linkedin = json_object.getInt("autocomplete_linkedin");
            int closed_r = json_object.getInt("closed");
            String text_closed_r = json_object.getString("text_closed");
            // The three fields are assigned only after all five result values parsed. A
            // JSONException before this point leaves closed, text_closed and icons_style as they
            // were.
            closed = closed_r;
            text_closed = text_closed_r;
            icons_style = icons_style_r;

            if (json_object.has("content")){
                JSONObject json_object_content = json_object.getJSONObject("content");

                // The English notice is taken first, then replaced by the device-language entry
                // when one exists. Only the first element of each language array is read. Example:
                // with device language es and both en and es arrays, the es text wins. With fr,
                // the en text stays.
                if (json_object_content.has("utc")){
                    JSONObject json_object_utc = json_object_content.getJSONObject("utc");
                    if (json_object_utc.has("en")){
                        JSONArray lang_disclaimer = json_object_utc.getJSONArray("en");
                        if (lang_disclaimer.length()>0){
                            json_object_content = lang_disclaimer.getJSONObject(0);
                            if (json_object_content.has("text")){
                                String utc_notice_text = json_object_content.getString("text");
                                meetmap_aux.setUtc_notice_text(utc_notice_text);
                            }
                        }
                    }
                    if (json_object_utc.has(Locale.getDefault().getLanguage())){
                        JSONArray lang_disclaimer = json_object_utc.getJSONArray(Locale.getDefault().getLanguage());
                        if (lang_disclaimer.length()>0){
                            json_object_content = lang_disclaimer.getJSONObject(0);
                            if (json_object_content.has("text")){
                                String utc_notice_text = json_object_content.getString("text");
                                meetmap_aux.setUtc_notice_text(utc_notice_text);
                            }
                        }
                    }
                }
            }
            // meetmap_aux is written again, now carrying the notice text from the settings,
            // without deleting the row that parseJSONGetNorralix stored first.
            meetmapDAOImplem.insert(meetmap_aux,eventDatabase);
        }

    }


    /**
     * Runs on the main thread from the meetmap_get callback. Only error 0 changes anything. A
     * JSONException part way through leaves the stored event row untouched, but tables and
     * preferences already written before the throw stay changed.
     */
    private void parseJSONGetNorralix(String response) throws JSONException {
        Log.d("optttttttttttt", "parseJSONGetNorralix: "+response);
        JSONObject main_object = new JSONObject(response);
        int error = main_object.getInt("error");
        String error_name = main_object.getString("error_name");
        if (error == 0) {
            // Chats and boards are cleared as soon as error is 0, before any event field is read.
            // A later failing key therefore still leaves these two tables empty.
            daoFactory.createAttendeeChatsDAOImplem().delete(eventDatabase);

            daoFactory.createBoardsDAOImplem().delete(eventDatabase);


            // result is read as a string and parsed again. getString returns the text of a nested
            // object, so both an embedded object and a JSON-encoded string work here.
            String result = main_object.getString("result");
            JSONObject json_object = new JSONObject(result);
            Meetmap new_meetmap = new Meetmap();

            // The presence of use_node_chat gates the three stage flags as well. If it is present,
            // all four keys are required. Each preference is true only when its value is exactly
            // 1.
            if (json_object.has("use_node_chat")){
                int use_node_chat = json_object.getInt("use_node_chat");
                new_meetmap.setUse_node_chat(use_node_chat);
                int use_node_stage_channel = json_object.getInt("use_node_stage_channel");
                new_meetmap.setUse_node_stage_channel(use_node_stage_channel);
                int use_node_stage_polls = json_object.getInt("use_node_stage_polls");
                new_meetmap.setUse_node_stage_polls(use_node_stage_polls);
                int use_node_stage_qa = json_object.getInt("use_node_stage_qa");
                new_meetmap.setUse_node_stage_qa(use_node_stage_qa);
                PreferencesNorralix.setNodeChats(getApplicationContext(),new_meetmap.getUse_node_chat()==1?true:false);
                PreferencesNorralix.setNodeChannels(getApplicationContext(),new_meetmap.getUse_node_stage_channel()==1?true:false);
                PreferencesNorralix.setNodePolls(getApplicationContext(),new_meetmap.getUse_node_stage_polls()==1?true:false);
                PreferencesNorralix.setNodeQA(getApplicationContext(),new_meetmap.getUse_node_stage_qa()==1?true:false);
            }

            if (json_object.has("unique_login")){
                int unique_login = json_object.getInt("unique_login");
                new_meetmap.setUnique_login(unique_login);
            }
            // utc is saved to preferences before the remaining required keys are read, so it is
            // kept even when a later key is missing.
            String utc = json_object.getString("utc");
            PreferencesNorralix.setServetUTC(getApplicationContext(), utc);
            int id = json_object.getInt("id");
            String title = json_object.getString("title");
            String description = json_object.getString("description");

            // The plain description is the default. Any entry whose lang equals the device
            // language replaces it, and if several match, the last one wins.
            if (json_object.has("descriptions")) {
                JSONArray descriptions = json_object.getJSONArray("descriptions");
                for (int i = 0; i < descriptions.length(); i++) {
                    JSONObject infoObject = descriptions.getJSONObject(i);
                    String desc_lang = infoObject.getString("lang");
                    String desc_text = infoObject.getString("text");
                    if (desc_lang.equals(Locale.getDefault().getLanguage())) {
                        description = desc_text;
                    }

                }
            }

            if (json_object.getInt("white_label")==0){
                powered.setVisibility(View.VISIBLE);
            }


            // Both texts are reset to empty before contents is read. A missing or non-object
            // contents then leaves them empty instead of carrying over the previous event's
            // values.
            PreferencesNorralix.setSMHelp(getApplicationContext(),"");
            PreferencesNorralix.setAgendaButton(getApplicationContext(),"");

            Log.d("optttttttttttt", "parseJSONGetNorralix: "+json_object.optJSONArray("contents"));
            Log.d("optttttttttttt", "parseJSONGetNorralix: "+json_object.optJSONObject("contents"));

            if (json_object.has("contents")){
                // optJSONObject returns null when contents is an array or another type, so both
                // blocks below are skipped. The two logs above show which form arrived.
                JSONObject contents = json_object.optJSONObject("contents");
                if (contents != null){
                    // The device language always wins; en is used only while nothing has been
                    // chosen yet. Example: with language es and entries [en "Help", es "Ayuda"],
                    // content becomes Help, then Ayuda. In the order [es, en] it stays Ayuda. With
                    // language fr the result is Help.
                    if (contents.has("m_help")){
                        JSONArray infoObject = contents.getJSONArray("m_help");
                        String content = "";
                        for (int i = 0; i < infoObject.length(); i++) {
                            JSONObject object = infoObject.getJSONObject(i);
                            String text = object.getString("text");
                            String lang = object.getString("lang");
                            if (lang.equals(Locale.getDefault().getLanguage())){
                                content = text;
                            }
                            if (lang.equals("en")){
                                if (content.equals("")){
                                    content = text;
                                }
                            }

                        }
                        PreferencesNorralix.setSMHelp(getApplicationContext(),content);
                    }
                }
                if (contents != null){
                    // Same selection rule as m_help: a device-language entry overrides, and en
                    // fills in only while content is still empty.
                    if (contents.has("btn_agenda_streaming")){
                        JSONArray infoObject = contents.getJSONArray("btn_agenda_streaming");
                        String content = "";
                        for (int i = 0; i < infoObject.length(); i++) {
                            JSONObject object = infoObject.getJSONObject(i);
                            String text = object.getString("text");
                            String lang = object.getString("lang");
                            if (lang.equals(Locale.getDefault().getLanguage())){
                                content = text;
                            }
                            if (lang.equals("en")){
                                if (content.equals("")){
                                    content = text;
                                }
                            }

                        }
                        PreferencesNorralix.setAgendaButton(getApplicationContext(),content);
                    }
                }
            }


            String web = json_object.getString("web");
            String city = json_object.getString("city");
            String color = json_object.getString("color");
            String date_start = json_object.getString("date_start");
            String date_end = json_object.getString("date_end");
            int closed = json_object.getInt("closed");
            String logo = json_object.getString("logo");
            String logo_color = json_object.getString("logo_color");
            String logo_ball = json_object.getString("logo_ball");
            String background = json_object.getString("background");
            // Stored in the field as well as on the event, because parseJSONGetMenu reads it later
            // to choose between the explore and home entries.
            meetmap_layout = json_object.getInt("layout");

            // The key is optional. The preference is written from the Meetmap getter either way,
            // so a missing key saves whatever initial value Meetmap holds.
            if (json_object.has("attendee_status_active")){
                int attendee_status_active = json_object.getInt("attendee_status_active");
                new_meetmap.setAttendee_status_active(attendee_status_active);
            }
            PreferencesNorralix.setAttendeeStatusActive(getApplicationContext(),new_meetmap.getAttendee_status_active());

            if (json_object.has("agenda_all_in")){
                int agenda_all_in = json_object.getInt("agenda_all_in");
                new_meetmap.setAgenda_all_in(agenda_all_in);
            }
            PreferencesNorralix.setAgendaAllIn(getApplicationContext(),new_meetmap.getAgenda_all_in());

            // From here on, every getInt and getString key is required. One missing key throws and
            // aborts the parse before the old event row is deleted.
            int perms_agenda_rating = json_object.getInt("perms_agenda_rating");
            String url_linkedin = json_object.getString("url_linkedin");
            String url_twitter = json_object.getString("url_twitter");
            String url_instagram = json_object.getString("url_instagram");
            String url_facebook = json_object.getString("url_facebook");
            String url_youtube = json_object.getString("url_youtube");
            String force_update_android = json_object.getString("force_update_android");
            String qr_text = json_object.getString("qr_text");

            String wifi_name = json_object.getString("wifi_name");
            String wifi_pass = json_object.getString("wifi_pass");
            int login_linkedin = json_object.getInt("login_linkedin");
            int autocomplete_linkedin = json_object.getInt("autocomplete_linkedin");

            String streaming_platform = json_object.getString("streaming_platform");
            String streaming_content = json_object.getString("streaming_content");
            int streaming_activated = json_object.getInt("streaming_activated");

            new_meetmap.setStreaming_platform(streaming_platform);
            new_meetmap.setStreaming_content(streaming_content);
            new_meetmap.setStreaming_activated(streaming_activated);

            int utc_notice_activated = json_object.getInt("utc_notice_activated");
            // This notice text can be replaced afterwards by the per-language text from the
            // settings response.
            String utc_notice_text = json_object.getString("utc_notice_text");

            new_meetmap.setUtc_notice_text(utc_notice_text);
            new_meetmap.setUtc_notice_activated(utc_notice_activated);

            new_meetmap.setStands_pro(json_object.getInt("product_stands_pro"));
            new_meetmap.setMeetings_stand_activated(json_object.getInt("meetings_stand_activated"));

            PreferencesNorralix.setQRText(getApplicationContext(),qr_text);

            if (json_object.has("location")){
                new_meetmap.setLocation(json_object.getString("location"));
            }

            if (json_object.has("address")){
                new_meetmap.setAddress(json_object.getString("address"));
            }

            if (json_object.has("contact_text")){
                new_meetmap.setContact_text(json_object.getString("contact_text"));
            }


            // joined is always stored as 0 here, whatever the server sends.
            new_meetmap.setId(id);
            new_meetmap.setJoined(0);
            new_meetmap.setTitle(title);
            new_meetmap.setDescription(description);
            new_meetmap.setWeb(web);
            new_meetmap.setCity(city);
            new_meetmap.setColor(color);
            new_meetmap.setDateStart(date_start);
            new_meetmap.setDataEnd(date_end);
            new_meetmap.setClosed(closed);
            new_meetmap.setLogo(logo);
            new_meetmap.setLogo_color(logo_color);
            new_meetmap.setBackground(background);
            new_meetmap.setLogo_ball(logo_ball);
            new_meetmap.setLayout(meetmap_layout);


            // Both access flags are reset to 0 first. An access_type of 1 enables the access code,
            // 2 enables join mode, and any other value leaves both off. Without the key, Meetmap
            // keeps its initial values.
            if (json_object.has("access_type")){
                new_meetmap.setJoin_mode(0);
                new_meetmap.setPermsAccessCode(0);
                int access_type = json_object.getInt("access_type");
                if (access_type == 1){
                    new_meetmap.setPermsAccessCode(1);
                }
                if (access_type == 2){
                    new_meetmap.setJoin_mode(1);
                }
            }


            new_meetmap.setPermsAgendaRating(perms_agenda_rating);

            new_meetmap.setUrlTwitter(url_twitter);
            new_meetmap.setUrlInstagram(url_instagram);
            new_meetmap.setUrlFacebook(url_facebook);
            new_meetmap.setUrlLinkedin(url_linkedin);
            new_meetmap.setUrlYoutube(url_youtube);
            new_meetmap.setForceUpdate(force_update_android);
            new_meetmap.setWifi_name(wifi_name);
            new_meetmap.setWifi_pass(wifi_pass);
            new_meetmap.setLogin_linkedin(login_linkedin);
            new_meetmap.setAutocomplete_linkedin(autocomplete_linkedin);

            int terms_text_activated = json_object.getInt("terms_text_activated");
            String terms_text = json_object.getString("terms_text");

            int custom_policy = json_object.getInt("custom_policy");
            String url_policy = json_object.getString("url_policy");

            int gdpr_table_activated = json_object.getInt("gdpr_table_activated");

            // Only activated tables are copied. The general gdpr_table is the default, and a gdpr
            // entry whose lang matches the device language replaces it. Both require their keys
            // once activation is 1.
            if (gdpr_table_activated == 1){
                new_meetmap.setGdpr_table(json_object.getJSONObject("gdpr_table").toString());
                if (json_object.has("gdpr")){
                    JSONArray gdpr = json_object.getJSONArray("gdpr");
                    for (int a = 0;a<gdpr.length();a++){
                        JSONObject json_lang = gdpr.getJSONObject(a);
                        String lang = json_lang.getString("lang");
                        JSONObject table_lang = json_lang.getJSONObject("table");
                        if (lang.equals(Locale.getDefault().getLanguage())){
                            new_meetmap.setGdpr_table(table_lang.toString());
                            Log.d("tableeeeeeeeeee", "parseJSONGetNorralix: "+table_lang.toString());
                        }
                    }
                }
            }

            new_meetmap.setTerms_text_activated(terms_text_activated);
            new_meetmap.setTerms_text(terms_text);
            new_meetmap.setCustom_policy(custom_policy);
            new_meetmap.setUrl_policy(url_policy);
            new_meetmap.setGdpr_table_activated(gdpr_table_activated);
            // dynamic_join is always set to 1 on the stored event.
            new_meetmap.setDynamic_join(1);


            // Map points are flattened into one string. Fields are separated by l--l and each
            // point ends with @--@. Example: name Hall, address Main St, lat 41.3, lng 2.1 gives
            // Hall l--l Main St l--l 41.3 l--l 2.1 @--@ without the spaces. An empty array stores
            // an empty string.
            JSONArray marcas = json_object.getJSONArray("map_points");
            String markers_result = "";
            for (int m = 0; m < marcas.length(); m++) {
                JSONObject json_marker = marcas.getJSONObject(m);
                String marker_name = json_marker.getString("name");
                String marker_address = json_marker.getString("address");
                // cords is read as a string and parsed again, which handles both an embedded
                // object and a JSON-encoded string.
                JSONObject cords = new JSONObject(json_marker.getString("cords"));
                marker_name += "l--l";
                marker_name += marker_address;
                marker_name += "l--l";
                marker_name += cords.getString("lat");
                marker_name += "l--l";
                marker_name += cords.getString("lng");
                marker_name += "@--@";
                markers_result += marker_name;
            }
            new_meetmap.setMap_points(markers_result);
            // The event color is saved in two preference classes, this package's and the emptypage
            // one, so screens reading either one see it.
            PreferencesNorralix.setAppColor(color,this);

            primaveraspro2016.norralix.com.emptypage.PreferencesNorralix.setAppColor(color,this);
            main_menu = json_object.getInt("main_menu");
            // meetmap_aux is set before the row is replaced, because the settings step, which runs
            // next, writes into this same object and inserts it again.
            meetmap_aux = new_meetmap;
            // The old event row is deleted only here, after every required key has parsed, so a
            // malformed response keeps the previous event stored.
            meetmapDAOImplem.delete(eventDatabase);
            meetmapDAOImplem.insert(new_meetmap,eventDatabase);

        }
    }

    /**
     * Runs in AddSpeakers.doInBackground after the table was emptied on the main thread. date_host
     * is required even here. A missing key on row n throws and leaves rows 0 to n-1 stored.
     */
    private void parseJSONgetSpeakers(String response) throws JSONException {
        JSONObject main_object = new JSONObject(response);
        int error = main_object.getInt("error");
        String error_name = main_object.getString("error_name");
        String date_host = main_object.getString("date_host");
        if (error == 0) {

            JSONArray results = main_object.getJSONArray("results");
            Log.e("spikermeetlen", "parseJSONgetSpeakers: "+results.length());
            for (int i = 0; i < results.length(); i++) {
                JSONObject json_object = results.getJSONObject(i);
                Speaker speaker = new Speaker();

                int id = json_object.getInt("id");
                String name = json_object.getString("name");
                String last_name = json_object.getString("last_name");
                String position = json_object.getString("position");
                String company = json_object.getString("company");
                String image = json_object.getString("image");
                String desc = json_object.getString("desc");

                String web = json_object.getString("web");
                String linkedin = json_object.getString("linkedin");
                String tw = json_object.getString("twitter");
                String fb = json_object.getString("facebook");
                String email = json_object.getString("email");
                String instagram = json_object.getString("instagram");


                int sort = json_object.getInt("sort");
                String city = json_object.getString("city");
                String country = json_object.getString("country");
                int user = json_object.getInt("user");
                int favorite = json_object.getInt("favorite");

                speaker.setId(id);
                speaker.setName(name);
                speaker.setLastname(last_name);
                speaker.setPosition(position);
                speaker.setCompany(company);
                speaker.setImage(image);
                speaker.setDescription(desc);

                speaker.setWeb(web);
                speaker.setLinkedin(linkedin);
                speaker.setTwitter(tw);
                speaker.setFacebook(fb);
                speaker.setEmail(email);
                speaker.setInstagram(instagram);

                speaker.setSort(sort);
                speaker.setCity(city);
                speaker.setCountry(country);
                speaker.setUser(user);
                speaker.setFavorite(favorite);
                Log.e("spikerinsert", "parseJSONgetSpeakers: "+speaker.getId());
                speakersDAOImplem.insert(speaker,eventDatabase);
            }
        }
    }




    /**
     * Runs in AddAtendees.doInBackground. No table delete happens here; rows go through
     * dynamicInsert. The update time is saved before any row is parsed, so it is kept even when a
     * later row throws.
     */
    private void parseJSONgetAllAttendees(String response) throws JSONException {
        Gson gson = new Gson();
        JSONObject main_object = new JSONObject(response);
        int error = main_object.getInt("error");
        String error_name = main_object.getString("error_name");
        String date_host = main_object.getString("date_host");
        if (error == 0) {
            PreferencesNorralix.setAttendeeLastUpdate(getApplicationContext(),date_host);

            // Ids of the dynamic fields whose ref is name, last_name, position or company, taken
            // from the fields saved by parseJSONGetDynamicJoin earlier in the chain. A ref that is
            // not found keeps id 0.
            int dynamic_name = 0;
            int dynamic_last_name = 0;
            int dynamic_position = 0;
            int dynamic_company = 0;
            ArrayList<Join> join_arrays = PreferencesNorralix.getDynamicFields(getApplicationContext());
            for (Join join : join_arrays)
            {
                switch (join.getRef()){
                    case "name":
                        dynamic_name = join.getId();
                        break;
                    case "last_name":
                        dynamic_last_name = join.getId();
                        break;
                    case "position":
                        dynamic_position = join.getId();
                        break;
                    case "company":
                        dynamic_company = join.getId();
                        break;
                    default:
                        break;
                }
            }

            JSONArray results = main_object.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject json_object = results.getJSONObject(i);
                Attendee new_attend = new Attendee();

                int attend_id = json_object.getInt("id");
                String name = json_object.getString("name");
                int deactivated = json_object.getInt("deactivated");
                String last_name = json_object.getString("last_name");
                String position = json_object.getString("position");
                String company = json_object.getString("company");
                String img = json_object.getString("img");
                int role = json_object.getInt("role");
                String descr = json_object.getString("description");
                String web = json_object.getString("web");
                String linkedin = json_object.getString("linkedin");
                String twitter = json_object.getString("twitter");
                String facebook = json_object.getString("facebook");
                String behance = json_object.getString("behance");
                String youtube = json_object.getString("youtube");
                String soundcloud = json_object.getString("soundcloud");
                String contactmail = json_object.getString("contactmail");
                String instagram = json_object.getString("instagram");
                int is_vip = json_object.getInt("is_vip");
                int is_sponsor = json_object.getInt("is_sponsor");
                int is_speaker = json_object.getInt("is_speaker");
                int is_exhibitor = json_object.getInt("is_exhibitor");
                int is_organizer = json_object.getInt("is_organizer");
                int score = json_object.getInt("score");
                int attend_order = json_object.getInt("order");

                int sponsor_category = json_object.getInt("sponsor_category");
                int perms_lead_scanner = json_object.getInt("perms_lead_scanner");
                int orden = json_object.getInt("orden");
                int networking = json_object.getInt("networking");
                int user_exhibitor = json_object.getInt("user_exhibitor");
                int register_validated = json_object.getInt("register_validated");
                int status = json_object.getInt("status");

                String stand = json_object.getString("stand");
                String phone = json_object.getString("phone");

                // The search columns start from the plain profile values. Names lose their accents
                // for matching, while position and company are kept as given. The dynamic field
                // loop below can override all four.
                new_attend.setName_search(removeDiacriticalMarks(name));
                new_attend.setLast_name_search(removeDiacriticalMarks(last_name));
                new_attend.setPosition_search(position);
                new_attend.setCompany_search(company);

                // subroles is required. Each element must be an integer, or getInt throws.
                JSONArray subroles = json_object.getJSONArray("subroles");
                ArrayList<Integer> subRoles = new ArrayList<Integer>();
                for (int j=0;j<subroles.length();j++){
                    subRoles.add(subroles.getInt(j));
                }
                //Add fields
                ArrayList<Join>joinList= new ArrayList<>();
                JSONArray fields = json_object.getJSONArray("fields");
                // An entry equal by Join.equals to one already kept is skipped entirely. A kept
                // entry with a non-empty value replaces the matching search column. Example: if
                // the company field has id 12 and this attendee has {id 12, value Foo},
                // company_search becomes Foo.
                for (int j = 0; j < fields.length(); j++) {
                    JSONObject jsonJoin = fields.getJSONObject(j);
                    Join join = new Join();

                    int id = jsonJoin.getInt("id");
                    String value = jsonJoin.getString("value");

                    join.setId(id);
                    join.setValue(value);
                    boolean add =true;
                    for (Join j2 : joinList){
                        if (join.equals(j2)){
                            add=false;
                            break;
                        }
                    }
                    if (add){
                        joinList.add(join);
                        if (!value.equals("")){
                            // The checks are an else-if chain, so a field id equal to more than
                            // one of the four ids only updates the first one matched, in the order
                            // name, last name, position, company.
                            if (id == dynamic_name){
                                new_attend.setName_search(removeDiacriticalMarks(value));
                            }else if (id == dynamic_last_name){
                                new_attend.setLast_name_search(removeDiacriticalMarks(value));
                            }else if (id == dynamic_position){
                                new_attend.setPosition_search(value);
                            }else if (id == dynamic_company){
                                new_attend.setCompany_search(value);
                            }
                        }
                    }

                }
                // Only the kept, de-duplicated entries are stored, serialized by Gson into one
                // JSON string.
                new_attend.setFields(gson.toJson(joinList));


                new_attend.setId(attend_id);
                new_attend.setName(name);
                new_attend.setDeactivated(deactivated);
                new_attend.setLastname(last_name);
                new_attend.setPosition(position);
                new_attend.setCompany(company);
                new_attend.setImg(img);
                new_attend.setRole(role);
                new_attend.setDescription(descr);
                new_attend.setWeb(web);
                new_attend.setLinkedin(linkedin);
                new_attend.setTwitter(twitter);
                new_attend.setFacebook(facebook);
                new_attend.setBehance(behance);
                new_attend.setYoutube(youtube);
                new_attend.setContactmail(contactmail);
                new_attend.setInstagram(instagram);
                new_attend.setVip(is_vip);
                new_attend.setSponsor(is_sponsor);
                new_attend.setSpeaker(is_speaker);
                new_attend.setExhibitor(is_exhibitor);
                new_attend.setFavorite(0);
                new_attend.setNote("");
                new_attend.setSoundCloud(soundcloud);
                new_attend.setOrder(attend_order);
                new_attend.setScore(score);
                new_attend.setIsOrganizer(is_organizer);
                // ArrayList.toString gives a bracketed list, and the spaces are removed. Example:
                // [3, 5] becomes [3,5], and no subroles gives [].
                new_attend.setSubroles(subRoles.toString().replace(" ", ""));
                new_attend.setSponsor_category(sponsor_category);
                new_attend.setPerms_leads(perms_lead_scanner);
                new_attend.setNum_att(0);
                new_attend.setOrden(orden);
                new_attend.setNetworking(networking);
                new_attend.setUser_exhibitor(user_exhibitor);
                new_attend.setStand(stand);
                new_attend.setPhone(phone);
                new_attend.setRegister_validated(register_validated);
                new_attend.setStatus(status);





                // The server's favorite flag and note replace the 0 and empty values set above.
                // Both keys are required.
                int is_favorite = json_object.getInt("is_favorite");
                String note = json_object.getString("note");

                new_attend.setFavorite(is_favorite);
                new_attend.setNote(note);

                attendeeDAOImplem.dynamicInsert(new_attend,eventDatabase,getApplicationContext());

            }
        }

    }


    //Strips combining diacritical marks (accents) from the text
    public static String removeDiacriticalMarks(String string) {
        // NFD splits an accented letter into its base letter plus combining marks, and the regex
        // deletes runs of those marks. Example: Muñoz becomes Munoz and José becomes Jose.
        return Normalizer.normalize(string, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }


    //obtener los patrocinadores
    private void getSponsors() {
        // Sponsors step. It is reached from blankPages.onPostExecute, and its response goes to the
        // parseSponsors task. Both listeners stop when the activity is finishing, so no task or
        // dialog starts after the screen has been closed.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.eventplatform.example/api/index.php",
                new Response.Listener<String>(){
                    public void onResponse(String response) {
                        if (SplashScreenMapActivity.this.isFinishing()) {
                            return;
                        }
                        new parseSponsors().execute(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (SplashScreenMapActivity.this.isFinishing()) {
                            return;
                        }
                        tryAgaing();
                    }
                }
        ) {
            // Volley calls getParams when the request is sent, so token, event id and language are
            // read at send time, not when the request is created.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "sponsor_get_all");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    //Procesar los patrocinadores
    private void parseJSONgetSponsors(String response) throws JSONException {
        // Runs inside parseSponsors after both tables were emptied. total is required though the
        // loops use the array lengths. Each sponsor and category is built from its JSON object
        // together with its position in the array.
        JSONObject main_object = new JSONObject(response);
        int error = main_object.getInt("error");
        String error_name = main_object.getString("error_name");
        int total = main_object.getInt("total");

        if (error == 0) {
            JSONArray results = main_object.getJSONArray("results");
            JSONArray jsonCategorias = main_object.getJSONArray("categories");
            for (int i = 0; i < results.length(); i++) {
                JSONObject json_object = results.getJSONObject(i);
                Sponsor newSponsor = new Sponsor(json_object,i);
                sponsorDAOImplem.insert(newSponsor,eventDatabase);
            }
            for (int j = 0; j < jsonCategorias.length(); j++) {
                JSONObject json_object = jsonCategorias.getJSONObject(j);
                CatSponsor2 newCat = new CatSponsor2(json_object,j);
                catSponsor2DAOImplem.insert(newCat,eventDatabase);
            }
        }
    }

    /**
     * Exhibitors step, started from parseSponsors.onPostExecute. The response goes to the
     * parseExhibitors task, whose completion requests the meeting slots.
     */
    private void getExhibitors() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.eventplatform.example/api/index.php",
                new Response.Listener<String>(){
                    public void onResponse(String response) {
                        if (SplashScreenMapActivity.this.isFinishing()) {
                            return;
                        }
                        new parseExhibitors().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (SplashScreenMapActivity.this.isFinishing()) {
                            return;
                        }
                        tryAgaing();
                    }
                }
        ) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "exhibitor_get_all");
                params.put("api_key", "YOUR_API_KEY");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);

    }

    /**
     * Runs inside parseExhibitors after both tables were emptied. Exhibitors whose hidden flag is
     * 1 are left out, while every category is stored along with its array position.
     */
    private void parseJSONgetExhibitors(String response) throws JSONException {
        JSONObject main_object = new JSONObject(response);
        int error = main_object.getInt("error");
        String error_name = main_object.getString("error_name");
        if (error == 0) {
            JSONArray results = main_object.getJSONArray("results");
            JSONArray arrayCategorias = main_object.getJSONArray("categories");
            for (int i = 0; i < results.length(); i++) {
                JSONObject json_object = results.getJSONObject(i);
                Exhibitor newExhibitor = new Exhibitor(json_object, i);
                if (newExhibitor.getHidden() != 1) {
                    exhibitorDAOImplem.insert(newExhibitor, eventDatabase);
                }
            }
            for (int j = 0; j < arrayCategorias.length(); j++) {
                JSONObject json_object = arrayCategorias.getJSONObject(j);
                CatExhibitor newCat = new CatExhibitor(json_object, j);
                catExhibitorDAOImplem.insert(newCat, eventDatabase);
            }
        }
    }



    /**
     * Menu step, started only when the event is not closed. The response is handled on the main
     * thread, and the attendee request is sent afterwards even when the menu parse throws.
     */
    public void getMenu() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.eventplatform.example/api/index.php",
                new Response.Listener<String>()
                {
                    public void onResponse(String response)
                    {
                        try {
                            // All nine permission flags are cleared before parsing. A feature then
                            // stays enabled only if its menu entry is present in this response,
                            // and a failed parse leaves them all off.
                            PreferencesNorralix.setPermsMessages(false, getApplicationContext());
                            PreferencesNorralix.setPermsMeetings(false, getApplicationContext());
                            PreferencesNorralix.setPermsMeetings1to1(false, getApplicationContext());
                            PreferencesNorralix.setPermsMeetingSlots(false, getApplicationContext());
                            PreferencesNorralix.setPermsSocialNetworks(false, getApplicationContext());
                            PreferencesNorralix.setPermsNotis(false, getApplicationContext());
                            PreferencesNorralix.setPermsBoards(false, getApplicationContext());
                            PreferencesNorralix.setPermsNotes(false, getApplicationContext());
                            PreferencesNorralix.setPermsFavs(false, getApplicationContext());
                            menuDAOImplem.delete(eventDatabase);
                            Log.e("getmenusito", "onResponse: "+response);
                            parseJSONGetMenu(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        attendeeAPI.getAttendees();

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        tryAgaing();
                    }
                }
        ) {
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "menu_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(postRequest);
    }

    /**
     * A non-zero error stores no menu rows at all, not even the explore or home entry.
     */
    private void parseJSONGetMenu(String response) throws JSONException {

        JSONObject main_object = new JSONObject(response);
        int error = main_object.getInt("error");
        String error_name = main_object.getString("error_name");
        String title_explore = "";
        String title_home = "";
        if (error == 0) {
            JSONArray results = main_object.getJSONArray("results");
            // Home is marked inactive before the loop. menuGetIcon reads this flag for the bubble
            // icon, so every entry built here, including the explore entry, sees 0. Only a non-1
            // layout sets it back to 1 after the loop.
            PreferencesNorralix.setHomeActivated(getApplicationContext(),0);



            for (int i = 0; i < results.length(); i++) {
                JSONObject json_object = results.getJSONObject(i);
                Menu new_menu = new Menu();

                int id = json_object.getInt("id");
                String title = json_object.getString("title");
                String icon = json_object.getString("icon");
                int type = json_object.getInt("type");
                String content = json_object.getString("content");
                int page = json_object.getInt("page");
                int admin = json_object.getInt("admin");
                int social = json_object.getInt("social");
                int location = json_object.getInt("location");
                int at_home = json_object.getInt("at_home");
                int pro = json_object.getInt("pro");
                String filters = json_object.getString("filters");

                new_menu.setId(id);
                new_menu.setTitle(title);
                new_menu.setType(type);
                new_menu.setContent(content);
                new_menu.setId_page(page);
                new_menu.setAdmin(admin);
                new_menu.setSocial(social);
                new_menu.setLocation(location);
                new_menu.setAtHome(at_home);
                new_menu.setPro(pro);
                // Server entries get orders from 3 upward in response order, while the built-in
                // explore or home entry below takes order 1.
                new_menu.setOrder(i+3);
                new_menu.setFilters(filters);



                if (new_menu.getId() == main_menu){
                    new_menu.setMain(1);
                }else{
                    new_menu.setMain(0);
                }

                // Three content types force their own icon name over the server's icon. Example:
                // content network with icon public becomes icon network, which picks the
                // style-dependent social networks drawable.
                icon = new_menu.getContent().equals("game_qr")?"game_qr":icon;
                icon = new_menu.getContent().equals("gamification")?"gamification":icon;
                icon = new_menu.getContent().equals("network")?"network":icon;
                new_menu.setId_nav(menuGetIdNav(new_menu.getContent(), new_menu.getId(), new_menu.getType()));
                new_menu.setIcon(menuGetIcon(icon));

                // Each permission flag cleared in getMenu is set again when an entry with the
                // matching content appears.
                if (new_menu.getContent().equals("messages")){
                    PreferencesNorralix.setPermsMessages(true,getApplicationContext());
                }
                if (new_menu.getContent().equals("meetings")){
                    PreferencesNorralix.setPermsMeetings(true,getApplicationContext());
                }
                if (new_menu.getContent().equals("meetings1to1")){
                    PreferencesNorralix.setPermsMeetings1to1(true,getApplicationContext());
                }
                if (new_menu.getContent().equals("meetings_slots")){
                    PreferencesNorralix.setPermsMeetingSlots(true,getApplicationContext());
                }

                if (new_menu.getContent().equals("network")){
                    PreferencesNorralix.setPermsSocialNetworks(true,getApplicationContext());
                }
                if (new_menu.getContent().equals("channels")){
                    PreferencesNorralix.setPermsBoards(true,getApplicationContext());
                }
                if (new_menu.getContent().equals("notifications")){
                    PreferencesNorralix.setPermsNotis(true,getApplicationContext());
                }
                if (new_menu.getContent().equals("notes")){
                    PreferencesNorralix.setPermsNotes(true,getApplicationContext());
                }

                if (new_menu.getContent().equals("favorites")){
                    PreferencesNorralix.setPermsFavs(true,getApplicationContext());
                }


                if (new_menu.getContent().equals("gamification")){
                    PreferencesNorralix.setGamificationTitle(getApplicationContext(),title);
                }

                if(new_menu.getContent().equals("speakers")){
                    PreferencesNorralix.setSpeakerTitle(getApplicationContext(),title);
                }

                // The explore title is captured only in layout 1, where an explore entry is built.
                // The home title is captured for any layout.
                if (new_menu.getContent().equals("explore")){
                    if(meetmap_layout == 1){
                        title_explore = title;
                    }

                }else if (new_menu.getContent().equals("home")){
                    title_home = title;
                }

                // menuGetIdNav returns 0 only for unknown content whose type is outside 1 to 8.
                // Such entries still set permissions and titles above but are not stored.
                if (new_menu.getId_nav() != 0){
                    menuDAOImplem.insert(new_menu,eventDatabase);
                }
            }

            // A missing or empty title falls back to the localized string resource.
            if (title_explore.equals("")){
                title_explore = getResources().getString(R.string.menu_explore);
            }
            if (title_home.equals("")){
                title_home = getResources().getString(R.string.menu_home);
            }
            // Layout 1 builds an explore entry. Any other layout marks home as activated and
            // builds a home entry. Both use id 1 and order 1, and are saved when the server's menu
            // has no entry of their own.
            if(meetmap_layout == 1){
                Menu explore = new Menu();
                explore.setId(1);
                explore.setContent("explore");
                explore.setTitle(title_explore);
                explore.setIcon(menuGetIcon("bubble"));
                explore.setType(0);
                explore.setLocation(2);
                explore.setAtHome(0);
                explore.setOrder(1);
                explore.setId_nav(menuGetIdNav(explore.getContent(), explore.getId(), explore.getType()));
                if (menuDAOImplem.selectMenu(eventDatabase, "explore").getId() == 0) {
                    menuDAOImplem.insert(explore, eventDatabase);
                }
            }else{
                PreferencesNorralix.setHomeActivated(getApplicationContext(), 1);
                Menu home = new Menu();
                home.setId(1);
                home.setContent("home");
                home.setTitle(title_home);
                home.setIcon(menuGetIcon("apps"));
                home.setType(0);
                home.setLocation(2);
                home.setAtHome(0);
                home.setOrder(1);
                home.setId_nav(menuGetIdNav(home.getContent(), home.getId(), home.getType()));
                if (menuDAOImplem.selectMenu(eventDatabase, "home").getId() == 0) {
                    menuDAOImplem.insert(home, eventDatabase);
                }
            }
        }
    }

    /**
     * Maps an icon name to a drawable. Most names have three variants chosen by icons_style: 1, 2,
     * or the default set for any other value. Example: qa with style 1 gives ic_fa_qas, and with
     * style 0 or 5 gives ic_menu_qa. Names without a case get ic_menu_info, so the initial value
     * is never returned.
     */
    public int menuGetIcon(String icon){
        int drawable = R.drawable.ic_material_networking;
        switch (icon)
        {
            case "imaps":
                // The default label comes first, but Java switch matches by value, not order, so
                // it still only catches values other than 1 and 2.
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_map;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_imaps;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_imaps;
                        break;
                }
                break;
            case "gamification":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_gamification;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_gamification;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_gamification;
                        break;
                }
                break;
            case "game_qr":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_game_qr;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_game_qr;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_game_qr;
                        break;
                }
                break;
            case "play":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_play;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_quiz;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_quiz;
                        break;
                }
                break;
            case "map":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_exhibitors_map;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_imaps;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_imaps;
                        break;
                }
                break;
            // A few names, such as home, folder, email and the social network names, have a single
            // drawable and ignore icons_style.
            case "home":
                drawable=R.drawable.ic_menu_house;
                break;
            case "apps":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_home;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_home;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_home;
                        break;
                }
                break;
            case "news":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_news;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_news;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_news;
                        break;
                }
                break;
            case "qa":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_qa;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_qas;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_qa;
                        break;
                }
                break;
            case "flag":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_sponsors;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_sponsors;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_sponsors;
                        break;
                }
                break;
            case "business":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_companies;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_companies;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_companies;
                        break;
                }
                break;
            case "voice":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_speakers;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_speakers;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_speakers;
                        break;
                }
                break;
            case "image":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_gallery;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_gallery;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_gallery;
                        break;
                }
                break;
            case "file":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_documents;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_documents;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_documents;
                        break;
                }
                break;
            case "folder":
                drawable=R.drawable.ic_folder;
                break;
            case "folder_user":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_folder_user;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_my_docs;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_my_docs;
                        break;
                }
                break;
            case "poll":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_polls;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_polls;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_polls;
                        break;
                }
                break;
            case "form":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_form;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_surveys;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_surveys;
                        break;
                }
                break;
            case "message":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_bottom_messages;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_messages;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_messages;
                        break;
                }
                break;
            case "board":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_boards;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_boards;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_boards;
                        break;
                }
                break;
            case "email":
                drawable=R.drawable.ic_menu_contact;
                break;
            case "info":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_info;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_info;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_info;
                        break;
                }
                break;
            case "group":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_delegates;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_delegates;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_delegates;
                        break;
                }
                break;
            case "bubble":
                // bubble depends on the home flag as well. With home active it uses the delegates
                // set. Otherwise style 2 and the default both use ic_material_networking, and only
                // style 1 differs.
                if (PreferencesNorralix.getHomeActivated(this) == 1){

                    switch (icons_style)
                    {
                        default:
                            drawable=R.drawable.ic_menu_delegates;
                            break;
                        case 1:
                            drawable=R.drawable.ic_fa_delegates;
                            break;
                        case 2:
                            drawable=R.drawable.ic_material_delegates;
                            break;
                    }
                }else{
                    switch (icons_style)
                    {
                        default:
                            drawable=R.drawable.ic_material_networking;
                            break;
                        case 1:
                            drawable=R.drawable.ic_fa_networking;
                            break;
                        case 2:
                            drawable=R.drawable.ic_material_networking;
                            break;
                    }
                }
                break;
            case "note":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_bottom_notes;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_notes;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_notes;
                        break;
                }
                break;
            case "star":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_bottom_favorites;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_favorites;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_favorites;
                        break;
                }
                break;
            case "help":
                drawable=R.drawable.ic_menu_help;
                break;
            case "public":
                drawable=R.drawable.ic_menu_networks;
                break;
            case "facebook":
                drawable=R.drawable.ic_menu_facebook;
                break;
            case "twitter":
                drawable=R.drawable.ic_menu_twitter;
                break;
            case "linkedin":
                drawable=R.drawable.ic_menu_linkedin;
                break;
            case "youtube":
                drawable=R.drawable.ic_menu_youtube;
                break;
            case "googleplus":
                drawable=R.drawable.ic_menu_google_plus;
                break;
            case "instagram":
                drawable=R.drawable.ic_menu_instagram;
                break;
            case "periscope":
                drawable=R.drawable.ic_menu_periscope;
                break;
            case "network":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_networks;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_social_networks;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_social_networks;
                        break;
                }
                break;
            case "location":
                drawable=R.drawable.ic_menu_location;
                break;
            case "notification":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_notifications;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_notis;
                        break;
                    case 2:
                       drawable=R.drawable.ic_material_notis;
                        break;
                }
                break;
            case "cart":
                drawable=R.drawable.ic_cart;
                break;
            case "timeline":
                drawable=R.drawable.ic_timeline;
                break;
            case "circle":
                drawable=R.drawable.ic_circle;
                break;
            case "tv":
                drawable=R.drawable.ic_live_tv;
                break;
            case "meeting":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_meetings;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_meetings;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_meetings;
                        break;
                }
                break;
            case "account_circle":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_scanner;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_lead_scanner;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_lead_scanner;
                        break;
                }
                break;
            case "person":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_bottom_profile;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_profile;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_profile;
                        break;
                }
                break;
            case "feedback":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_incidence;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_contact;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_contact;
                        break;
                }
                break;
            case "badge":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_my_badge;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_my_badge;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_my_badge;
                        break;
                }
                break;
            case "store":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_exhibitors_list;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_exhibitors;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_exhibitors;
                        break;
                }
                break;
            case "sched":
                drawable=R.drawable.ic_menu_schedule;
                break;
            case "today":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_menu_agenda;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_agenda;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_agenda;
                        break;
                }
                break;
            case "favorite":
                switch (icons_style)
                {
                    default:
                        drawable=R.drawable.ic_favorite;
                        break;
                    case 1:
                        drawable=R.drawable.ic_fa_favorites;
                        break;
                    case 2:
                        drawable=R.drawable.ic_material_favorites;
                        break;
                }
                break;
            default:
                drawable=R.drawable.ic_menu_info;

        }
        return drawable;
    }

    /**
     * Returns the navigation id for a menu entry. Known content names map to fixed ids and ignore
     * the id passed in. Other content keeps that id for types 1 to 8 and gets 0 otherwise.
     * Example: unknown content with id 57 and type 3 returns 57; with type 0 it returns 0, and the
     * entry is then not stored.
     */
    public int menuGetIdNav(String content, int id, int type){
        switch (content) {
            case "news":
                id = R.id.nav_news;
                break;
            // quiz and gam_vw_quiz both open the same quiz destination.
            case "quiz":
                id = R.id.nav_game_quizz;
                break;
            case "gam_vw_quiz":
                id = R.id.nav_game_quizz;
                break;
            case "gamification":
                id = R.id.nav_gamification;
                break;
            case "gamaction":
                id = R.id.nav_gamaction;
                break;
            case "game_qr":
                id = R.id.nav_game_qr;
                break;
            case "imaps":
                id = R.id.nav_imaps;
                break;
            case "videos":
                id = R.id.nav_videos;
                break;
            case "tickets":
                id = R.id.nav_tickets;
                break;
            case "network":
                id = R.id.nav_network;
                break;
            case "home":
                id = R.id.nav_home;
                break;
            case "explore":
                id = R.id.nav_explorar;
                break;
            case "info":
                id = R.id.nav_info;
                break;
            case "speakers":
                id = R.id.nav_speakers;
                break;
            case "sponsors":
                id = R.id.nav_sponsors;
                break;
            case "exhibitors":
                id = R.id.nav_exhibition_list;
                break;
            case "map_exhibitors":
                id = R.id.nav_exhibition_map;
                break;
            case "channels":
                id = R.id.nav_board;
                break;
            case "agenda":
                id = R.id.nav_agenda;
                break;
            case "qa":
                id = R.id.nav_qa;
                break;
            case "polls":
                id = R.id.nav_polls;
                break;
            case "companies":
                id = R.id.nav_companies;
                break;
            case "documents":
                id = R.id.nav_doc;
                break;
            case "delegates":
                id = R.id.nav_delegates;
                break;
            case "badge":
                id = R.id.nav_my_badge;
                break;
            case "gallery":
                id = R.id.nav_gallery;
                break;
            case "surveys":
                id = R.id.nav_surveys;
                break;
            case "contact":
                id = R.id.nav_contact;
                break;
            case "my_documents":
                id = R.id.nav_my_doc;
                break;
            case "meetings":
                id = R.id.nav_meetings;
                break;
            case "esurveys":
                id = R.id.nav_esurveys;
                break;
            case "access_control":
                id = R.id.nav_access_control;
                break;
            case "leads":
                id = R.id.nav_leads;
                break;
            case "messages":
                id = R.id.nav_messages;
                break;
            case "edit_profile":
                id = R.id.nav_profile;
                break;
            case "notes":
                id = R.id.nav_notes;
                break;
            case "favorites":
                id = R.id.nav_favorites;
                break;
            case "notifications":
                id = R.id.nav_notifications;
                break;
            case "meetings1to1":
                id = R.id.nav_1to1;
                break;
            case "meetings_slots":
                id = R.id.nav_meetings_slots;
                break;
            default:
                // Custom menu types keep their own id as navigation id
                switch (type) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        break;
                    default:
                        id = 0;
                }
        }
        return id;
    }

    /**
     * Second step of the chain, started by dynamicJoinLang.onPostExecute. Its response goes to the
     * dynamicJoin task, whose completion asks for the event code.
     */
    public void getDynamicJoin() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.eventplatform.example/api/index.php",
                new Response.Listener<String>()
                {
                    public void onResponse(String response)
                    {
                        Log.e("dynamicjoin", "onResponse: "+response);
                        dynamicJoin parseDynamicJoin = new dynamicJoin();
                        parseDynamicJoin.execute(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        tryAgaing();
                    }
                }
        ) {
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "field_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(postRequest);
    }

    /**
     * Runs in dynamicJoin.doInBackground after the join table was emptied. The networking
     * preferences are reset before error is checked: activated 1, module false and exists false.
     * Even an error response therefore changes them.
     */
    private void parseJSONGetDynamicJoin(String response) throws JSONException {
        JSONObject main_object = new JSONObject(response);
        int error = main_object.getInt("error");
        String error_name = main_object.getString("error_name");
        joinArrayList.clear();
        PreferencesNorralix.setNetworkingActivated(getApplicationContext(), 1);
        PreferencesNorralix.setNetworkingModule(getApplicationContext(), false);
        PreferencesNorralix.setNetworkingExists(getApplicationContext(), false);
        if (error == 0) {
            JSONArray results = main_object.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {
                JSONObject json_object = results.getJSONObject(i);

                Join join = new Join();

                int id = json_object.getInt("id");
                String title = json_object.getString("title");
                int type = json_object.getInt("type");
                String ref = json_object.getString("ref");
                String placeholder = json_object.getString("placeholder");
                int required = json_object.getInt("required");
                int is_filter = json_object.getInt("is_filter");
                int is_main = json_object.getInt("is_main");
                String value = json_object.getString("value");
                // at_import, at_onsite and at_register are not stored on the Join. They only count
                // toward whether a networking field exists.
                int at_join = json_object.getInt("at_join");
                int at_edit_profile = json_object.getInt("at_edit_profile");
                int at_profile = json_object.getInt("at_profile");
                int at_import = json_object.getInt("at_import");
                int at_onsite = json_object.getInt("at_onsite");
                int at_register = json_object.getInt("at_register");

                Log.d(TAG, "parseJSONGetDynamicJoin: "+title);


                Log.d(TAG, "parseJSONGetDynamicJoin: "+json_object.toString());


                JSONObject hola = json_object.put("value_text","hola");
                hola.put("value","hola2");

                Log.d(TAG, "parseJSONGetDynamicJoin: "+hola);


                join.setId(id);
                join.setTitle(title);
                join.setType(type);
                join.setRef(ref);
                join.setPlaceholder(placeholder);
                join.setRequired(required);
                join.setIs_filter(is_filter);
                join.setIs_main(is_main);
                join.setValue(value);
                join.setAt_join(at_join);
                join.setAt_edit_profile(at_edit_profile);
                join.setAt_profile(at_profile);

                ArrayList<JoinOption>joinOptions = new ArrayList<>();

                JSONArray options = json_object.getJSONArray("options");
                for (int j = 0; j < options.length(); j++) {
                    JSONObject jsonOptions = options.getJSONObject(j);
                    JoinOption option = new JoinOption();
                    int id_option = jsonOptions.getInt("id");
                    String value_option = jsonOptions.getString("value");
                    String color = jsonOptions.getString("color");

                    option.setId(id_option);
                    option.setValue(value_option);
                    option.setColor(color);
                    Log.e("colorsplash", "parseJSONGetDynamicJoin: "+color+" "+value_option);
                    joinOptions.add(option);
                }

                // A networking field counts as existing when any of its six at_ flags is 1. It
                // enables the module when editable in the profile and is activated as 2 only for
                // value 2. An empty value becomes 1. Fixed No (id 2) and Yes (id 1) options are
                // appended after the server's own options, and the type is forced to 2.
                if (ref.equals("networking")){
                    if (at_edit_profile == 1 || at_import == 1 || at_join==1 || at_onsite==1 || at_profile==1 || at_register==1){
                        PreferencesNorralix.setNetworkingExists(getApplicationContext(), true);
                    }

                    if (join.getAt_edit_profile() == 1){
                        PreferencesNorralix.setNetworkingModule(getApplicationContext(), true);
                    }

                    if (join.getValue().equals("2")){
                        PreferencesNorralix.setNetworkingActivated(getApplicationContext(), 2);
                    }else{
                        PreferencesNorralix.setNetworkingActivated(getApplicationContext(), 1);
                    }

                    if (join.getValue().equals("")){
                        join.setValue("1");
                    }

                    JoinOption op_no = new JoinOption();
                    op_no.setId(2);
                    op_no.setValue(getResources().getString(R.string.no));
                    JoinOption op_yes = new JoinOption();
                    op_yes.setId(1);
                    op_yes.setValue(getResources().getString(R.string.yes));
                    joinOptions.add(op_no);
                    joinOptions.add(op_yes);

                    join.setType(2);
                }

                join.setJoinOptions(joinOptions);
                // A lang field is shown as type 2 with the language list as its options. Its value
                // is applied as the app locale and saved, replacing the language set in onCreate
                // for the requests that follow.
                if (ref.equals("lang")){
                    join.setType(2);
                    join.setJoinOptions(joinLangArrayList);
                    PreferencesApp.setLocale(getApplicationContext(), join.getValue());
                    PreferencesNorralix.setAppLang(getApplicationContext(), join.getValue());
                }
                // A type 3 field with an empty value is stored as 0.
                if(join.getType() == 3){
                    if (join.getValue().equals("")){
                        join.setValue("0");
                    }
                }
                joinArrayList.add(join);
                joinDAOImplem.insert(join,eventDatabase);
            }
            // The field list is saved only when error is 0 and every row parsed. A throw part way
            // through leaves the previously saved fields in preferences, while the rows already
            // inserted stay in the table.
            PreferencesNorralix.setDynamicFields(joinArrayList,getApplicationContext());
        }
    }

    /**
     * First step of the chain, and the step the retry dialog restarts from. Unlike the other
     * requests it sends no lang parameter. The response goes to the dynamicJoinLang task.
     */
    public void getDynamicJoinLang() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.eventplatform.example/api/index.php",
                new Response.Listener<String>()
                {
                    public void onResponse(String response)
                    {
                        Log.e("dynamicjoin", "onResponse: "+response);
                        dynamicJoinLang parseDynamicJoin = new dynamicJoinLang();
                        parseDynamicJoin.execute(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        tryAgaing();
                    }
                }
        ) {
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "event_get_languages");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(postRequest);
    }

    /**
     * Runs in dynamicJoinLang.doInBackground. The list is cleared before error is checked, so an
     * error response leaves it empty. Each result is a plain string. Ids start at 3, so the
     * options ["es","en"] get ids 3 and 4, apart from the 1 and 2 used by the Yes and No options.
     */
    private void parseJSONGetDynamicJoinLang(String response) throws JSONException {
        JSONObject main_object = new JSONObject(response);
        int error = main_object.getInt("error");
        String error_name = main_object.getString("error_name");
        joinLangArrayList.clear();
        if (error == 0) {
            JSONArray results = main_object.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {
                String res_value = results.getString(i);

                JoinOption joinOption= new JoinOption();

                joinOption.setId(i+3);
                joinOption.setValue(res_value);
                joinLangArrayList.add(joinOption);
            }
        }
    }

    /**
     * Blank pages step, started from parseSection.onPostExecute. Its response goes to the
     * blankPages task, which then requests the sponsors.
     */
    private void getBlankPages() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.eventplatform.example/api/index.php",
                new Response.Listener<String>(){
                    public void onResponse(String response)
                    {
                        if (SplashScreenMapActivity.this.isFinishing()) {
                            return;
                        }
                        new blankPages().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (SplashScreenMapActivity.this.isFinishing()) {
                            return;
                        }
                        tryAgaing();
                    }
                }
        ) {
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "meetmap_get_bp");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    private void parseJSONgetBlankPages(String response) throws JSONException {
        JSONObject main_object = new JSONObject(response);
        int error = main_object.getInt("error");
        String error_name = main_object.getString("error_name");

        if (error == 0) {
            JSONArray results = main_object.getJSONArray("results");
            int total = main_object.getInt("total");
            int iconInt = 0;
            // The loop runs to total, not to the array length. total must not exceed the number of
            // results, or getJSONObject throws at the first missing index, keeping the pages
            // stored before it.
            for (int i = 0; i < total; i++) {
                BlankPage page = new BlankPage();
                JSONObject json_object = results.getJSONObject(i);

                String icon_menu = json_object.getString("icon");
                // Only public and place have their own drawables; any other icon name is stored as
                // ic_menu_info.
                switch (icon_menu) {
                    case "public":
                        iconInt =R.drawable.ic_menu_networks;
                        break;
                    case "place":
                        iconInt = R.drawable.ic_menu_location;
                        break;
                    default:
                        iconInt = R.drawable.ic_menu_info;
                        break;
                }

                page.setId(json_object.getInt("id"));
                page.setContent(json_object.getString("content"));
                page.setType(json_object.getInt("type"));
                page.setIcon(iconInt);
                page.setTitle(json_object.getString("title"));
                page.setTo(json_object.getInt("to"));
                blankPageDAOImplem.insert(page, eventDatabase);
            }
        }
    }

    /**
     * Each chain task below catches its JSONException and still runs onPostExecute. A malformed
     * response therefore continues the chain with whatever rows were stored before the failure.
     */
    private class blankPages extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... jsonResult)
        {
            try
            {
                // The table is emptied first, so the pages stored afterwards are exactly those
                // parsed from this response.
                blankPageDAOImplem.delete(eventDatabase);
                parseJSONgetBlankPages(jsonResult[0]);
            } catch (JSONException e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (SplashScreenMapActivity.this.isFinishing()) {
                return;
            }
            // Next step: sponsors. It is skipped when the activity is finishing.
            getSponsors();
        }
    }

    private class dynamicJoinLang extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... jsonResult)
        {
            try
            {
                parseJSONGetDynamicJoinLang(jsonResult[0]);
            } catch (JSONException e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // Unlike the later tasks, this one starts the next step without checking isFinishing.
            getDynamicJoin();
        }
    }

    private class dynamicJoin extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... jsonResult)
        {
            try
            {
                // The join table is emptied before parsing, so stale fields from an earlier run
                // are gone even when the parse fails.
                joinDAOImplem.delete(eventDatabase);
                parseJSONGetDynamicJoin(jsonResult[0]);
            } catch (JSONException e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // The event code request goes through meetmapAPI. Its answer arrives in the
            // meetmap_get_code case of the shared callback.
            meetmapAPI.getMeetmapCode();
        }
    }

    private class parseExhibitors extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... jsonResult)
        {
            try
            {
                // Both exhibitor tables are emptied before the response is parsed into them.
                exhibitorDAOImplem.delete(eventDatabase);
                catExhibitorDAOImplem.delete(eventDatabase);
                parseJSONgetExhibitors(jsonResult[0]);
            } catch (JSONException e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (SplashScreenMapActivity.this.isFinishing()) {
                return;
            }
            // Next step: meeting slots, the last request before leaving the splash.
            getMeetingSlots();
        }
    }

    private class parseSponsors extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... jsonResult)
        {
            try
            {
                // Both sponsor tables are emptied before the response is parsed into them.
                sponsorDAOImplem.delete(eventDatabase);
                catSponsor2DAOImplem.delete(eventDatabase);
                parseJSONgetSponsors(jsonResult[0]);
            } catch (JSONException e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (SplashScreenMapActivity.this.isFinishing()) {
                return;
            }
            getExhibitors();
        }
    }

    /**
     * Has no onPostExecute, so nothing follows its completion. The chain has already moved on to
     * the speakers by the time it runs.
     */
    public class AddAtendees extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... res) {
            try {
                parseJSONgetAllAttendees(res[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "";
        }
    }

    /**
     * Also ends without a follow-up step. The sections request was started right after this task
     * was queued.
     */
    public class AddSpeakers extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... res) {
            try {
                parseJSONgetSpeakers(res[0]);
                Log.e("spikeraddspeakers", "doInBackground: eeeea"+res[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    //obtener el listado de sesiones planificadas
    private void getMeetingSlots() {
        // Last step of the chain. It opens MapNorralixActivity and finishes this screen even when
        // the slot response fails to parse.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.eventplatform.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            parseJSONgetMeetingSlots(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(SplashScreenMapActivity.this, MapNorralixActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        SplashScreenMapActivity.this.finish();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        tryAgaing();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "meeting_slots_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    /**
     * error is not checked. requests_left is required, and a missing key throws before the limit
     * is saved, which getMeetingSlots only logs.
     */
    private void  parseJSONgetMeetingSlots(String response) throws JSONException {
        JSONObject main_object = new JSONObject(response);
        int error = main_object.getInt("error");
        String error_name = main_object.getString("error_name");
        PreferencesNorralix.setMaxSlots(main_object.getInt("requests_left"), this);
    }

    /**
     * Register this device to the GCM server
     */
    private void registerGCM() {
        // The service receives the key extra set to register. What registration does is handled
        // inside GcmIntentService.
        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "register");
        startService(intent);
    }

    /**
     * Returns true only when Play Services report SUCCESS. A resolvable problem shows Google's
     * error dialog; any other problem shows a toast and finishes the activity. Both return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported. Google Play Services not installed!");
                Toast.makeText(getApplicationContext(), "This device is not supported. Google Play Services not installed!", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();


        // register GCM registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,new IntentFilter("registrationComplete"));

        // register new push message receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,new IntentFilter("pushNotification"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    public class GetSettings extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... res) {
            try {
                // The parse runs here, off the main thread, and leaves its result in closed and
                // text_closed for onPostExecute to read.
                parseJsonGetSettings(res[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("hasiodjaodna", "parseJsonGetSettings: "+closed);
            // A closed event opens ClosedActivity with the closing text. This activity is not
            // finished here and no menu request is made, so the chain ends.
            if (closed == 1){
                Intent intent = new Intent(SplashScreenMapActivity.this, ClosedActivity.class);
                intent.putExtra("text",text_closed);
                startActivity(intent);
            }else{
                getMenu();
            }
        }
    }

    /**
     * Shows the modal retry dialog unless the activity is already finishing. It cannot be
     * dismissed by tapping outside. Close and exit both finish the activity. Retry dismisses the
     * dialog and restarts the chain from the language request, so every table is cleared and
     * filled again.
     */
    public void tryAgaing(){
        if (isFinishing()) {
            return;
        }
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService
                (this.LAYOUT_INFLATER_SERVICE);
        View new_view = inflater.inflate(R.layout.dialog_general_retry, null);
        dialog.setView(new_view);
        dialog.setCancelable(false);
        final AlertDialog big_modal = dialog.create();

        ImageButton close = (ImageButton) new_view.findViewById(R.id.general_retry_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button exit = (Button) new_view.findViewById(R.id.general_retry_button_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        exit.setText(getResources().getString(R.string.try_again_no2));

        Button tryAgain = (Button) new_view.findViewById(R.id.general_retry_button_retry);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                big_modal.dismiss();
                getDynamicJoinLang();
            }
        });
        // The retry button is tinted with the event color stored in preferences.
        tryAgain.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        big_modal.show();
    }

    /**
     * Sections step, started from the e_speaker_get_event callback. It sends neither lang nor os.
     * Its response goes to the parseSection task, which then requests the blank pages.
     */
    private void getSections() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.eventplatform.example/api/index.php",
                new Response.Listener<String>(){
                    public void onResponse(String response) {
                        if (SplashScreenMapActivity.this.isFinishing()) {
                            return;
                        }
                        new parseSection().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (SplashScreenMapActivity.this.isFinishing()) {
                            return;
                        }
                        tryAgaing();
                    }
                }
        ) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "section_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    private void parseJSONgetSections(String response) throws JSONException {
        JSONObject main_object = new JSONObject(response);
        int error = main_object.getInt("error");
        String error_name = main_object.getString("error_name");

        // Each section is stored before its pages, and each page stores its parent section's id.
        // json_object is reused for the pages only after the section's own keys have been read.
        if (error == 0) {
            JSONArray results = main_object.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject json_object = results.getJSONObject(i);
                Section new_sect = new Section();
                int id_sect = json_object.getInt("id");
                String title_sect = json_object.getString("title");
                String desc_sect = json_object.getString("desc");

                new_sect.setId(id_sect);
                new_sect.setTitle(title_sect);
                new_sect.setDesc(desc_sect);
                sectionDAOImplem.insert(new_sect,eventDatabase);

                JSONArray jsonPages = json_object.getJSONArray("pages");
                for (int j = 0; j < jsonPages.length(); j++) {
                    json_object = jsonPages.getJSONObject(j);

                    SectionPage new_page = new SectionPage();
                    int id = json_object.getInt("id");
                    String title = json_object.getString("title");
                    String body = json_object.getString("body");
                    int type = json_object.getInt("type");
                    String url = json_object.getString("url");
                    String file_sect = json_object.getString("file");
                    new_page.setId(id);
                    new_page.setTitle(title);
                    new_page.setBody(body);
                    new_page.setType(type);
                    new_page.setUrl(url);
                    new_page.setFile(file_sect);
                    new_page.setSection(new_sect.getId());
                    sectionPageDAOImplem.insert(new_page,eventDatabase);
                }
            }
        }
    }

    public class parseSection extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... jsonResult)
        {
            try
            {
                // Sections and their pages are emptied together before the response is parsed into
                // them.
                sectionDAOImplem.delete(eventDatabase);
                sectionPageDAOImplem.delete(eventDatabase);
                parseJSONgetSections(jsonResult[0]);
            } catch (JSONException e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (SplashScreenMapActivity.this.isFinishing()) {
                return;
            }
            // Next step: blank pages. It is skipped when the activity is finishing.
            getBlankPages();
        }
    }

}
