/*
 * Signs a user in with the email from the launching intent and a typed passcode. When the server
 * ties the login to one event, it downloads that event's data, stores it locally and routes the
 * user by their membership status. Control moves through chained Volley callbacks: next starts
 * loginUser, whose parser either opens the events activity or calls getMeetmapCode, then
 * getMeetmap, then isJoined, and each parser starts the following request. The fields email,
 * event, eventDatabase, meetmap, intent and the progress dialog PD are shared by these steps, and
 * the steps that end or fail the chain dismiss PD. newPw separately sends a password-recovery
 * request and ignores taps while one is pending.
 */
package com.norralix.primavera2018.loginEventsbox;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.DynamicJoin.JoinDynamicActivity;
import com.norralix.primavera2018.PendingActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenActivity;
import com.norralix.primavera2018.SplashScreenMapActivity;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.model.Event;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordEB extends AppCompatActivity {

    private EditText password;
    private TextView change_text;

    /**
     * Destination chosen by parseJsonIsJoined; null means no activity is started, as in the
     * rejected and join-mode-1 branches.
     */
    private Intent intent;
    /**
     * Taken from the intent's "email" extra; sent as email on login and as mail on recovery.
     */
    private String email;
    /**
     * Blocking progress dialog shown by next and dismissed by the steps that end or fail the login
     * chain.
     */
    private ProgressDialog PD;
    /**
     * Event handed in by the caller. Its id, when nonzero, is sent with the login and decides
     * which logo is shown; getMeetmap also reads it when reloading the stored record.
     */
    private Event event;
    /**
     * Cleared by newPw before a recovery request and set back on that request's response or error,
     * so taps in between send nothing.
     */
    private boolean enable_recovery=true;
    /**
     * Event record last parsed from the static-data response; set by that parser and reread from
     * the database after it runs.
     */
    private Meetmap meetmap;

    /**
     * Obtained in parseJsonLogin after the new event id is saved; the later callbacks read and
     * write the event tables through it.
     */
    private EventDatabase eventDatabase;

    private ImageView logo;

    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_eb);
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }

        // Reset on every create so a fresh screen always accepts a recovery tap.
        enable_recovery=true;
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        email=getIntent().getStringExtra("email");
        password = findViewById(R.id.eb_container_pw);
        logo = findViewById(R.id.eb_login_logo);
        change_text = findViewById(R.id.eb_container_change_mail);
        change_text.setPaintFlags(change_text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Starts with a blank Event so later getId calls have an object even when no "event" extra
        // is passed.
        this.event = new Event();

        // Only the first element of the "event" list extra is used. A nonzero id with a non-empty
        // logo URL loads that image with Picasso; an empty logo or a zero id shows the default
        // drawable, and with no extra the layout's own image stays.
        ArrayList<Event> events=getIntent().getParcelableArrayListExtra("event");
        if(events!=null){
            this.event = events.get(0);
            if(this.event.getId()!=0){
                if(!event.getLogo().equals("")){
                    Picasso.get().load(event.getLogo()).into(logo);
                }else{
                    logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
                }
            }else{
                logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
            }
        }

        // Built once and reused by every request step; setCancelable(false) stops the back key
        // from closing it while a request is pending.
        PD = new ProgressDialog(PasswordEB.this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage(getResources().getString(R.string.entering));

    }

    /**
     * View-click handler: shows the dialog first, then starts the login; the dialog stays up until
     * a later step dismisses it.
     */
    public void next(View v){
        PD.show();
        loginUser();
    }

    /**
     * View-click handler for recovery; while enable_recovery is false a second tap does nothing.
     */
    public void newPw(View v){
        if(enable_recovery){
            enable_recovery=false;
            recoveryPassword();
        }
    }

    //LOGIN
    private void loginUser(){
        // Volley delivers both listeners on the main thread, so they can touch views, toasts and
        // PD directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("ooooooooooooooooo", "onResponse");
                        try {
                            // A malformed body only dismisses the dialog; no message is shown in
                            // that case.
                            parseJsonLogin(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","event_login");
                params.put("api_key", "YOUR_API_KEY");
                params.put("email", email);
                params.put("passcode", password.getText().toString().trim());
                params.put("os","android");
                // A zero event id leaves the request without an event parameter.
                if(event.getId()!=0){
                    params.put("event",""+event.getId());
                }
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void parseJsonLogin(String response) throws JSONException {
        JSONObject JSON = new JSONObject(response);
        // error 0 means success; any other value shows the fixed login_code_match toast instead of
        // the server's error_name.
        int error = JSON.getInt("error");
        String error_name = JSON.getString("error_name");
        if(error==0){
            // Token and user id are saved to preferences before any routing, because isJoined
            // later reads both back from there.
            String token = JSON.getString("token");
            int user_id = JSON.getInt("id");
            PreferencesNorralix.setToken(getApplicationContext(), token);
            PreferencesNorralix.setId(user_id, getApplicationContext());
            // The id defaults to 0 when the key is absent. With 0, the events activity opens and
            // this one finishes; any other value continues to the event download.
            int id_event = 0;
            if(JSON.has("event")){
                id_event = JSON.getInt("event");
            }
            if(id_event==0){
                Intent i = new Intent(PasswordEB.this, EventsBoxActivity.class);
                PD.dismiss();
                startActivity(i);
                finish();
            }
            else{
                PreferencesNorralix.setIdEvent(id_event, getApplicationContext());
                // The cached instance field is cleared right after the new event id is saved, and
                // getInstance is called straight after, so eventDatabase is fetched anew for this
                // event rather than reused from before.
                EventDatabase.mInstance = null;
                eventDatabase = EventDatabase.getInstance(getApplicationContext());
                getMeetmapCode(id_event);
            }
        }
        else{
            Toast.makeText(PasswordEB.this, getResources().getString(R.string.login_code_match), Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }

    /**
     * Second step: asks for the event's code by numeric id; the code parser then starts getMeetmap
     * with it.
     */
    public void getMeetmapCode(final int id_event) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Once the activity is finishing, the response is dropped and PD is left
                        // as it is.
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            parseJSONGetNorralixCode(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        PD.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "event_get_code");
                params.put("event", String.valueOf(id_event));
                params.put("api_key", "YOUR_API_KEY");
                return params;
            }
        };
        VolleySingleton.getInstance(PasswordEB.this).addToRequestQueue(stringRequest);
    }

    /**
     * Passes event_code on to getMeetmap; a response lacking that key throws JSONException, and
     * the listener then dismisses PD.
     */
    private void parseJSONGetNorralixCode(String response) throws JSONException {
        JSONObject JSON = new JSONObject(response);

        int error = JSON.getInt("error");
        String error_name = JSON.getString("error_name");

        String code = JSON.getString("event_code");

        getMeetmap(code);
    }

    /**
     * Third step: fetches the event's full data by code, sending the device language under both
     * language and lang.
     */
    public void getMeetmap(final String code) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            // The event table is cleared through the DAO before the parser inserts
                            // the new record; if parsing throws, nothing is inserted after this
                            // delete.
                            meetmapDAOImplem.delete(eventDatabase);
                            parseJSONGetNorralix(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                        // Runs after both a successful parse and a caught error, reloading meetmap
                        // from the database by the id of the event that came with the intent.
                        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, event.getId());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        PD.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "event_get_static");
                params.put("event", code);
                params.put("language", Locale.getDefault().getLanguage());
                params.put("os","android");
                params.put("lang",Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");
                return params;
            }
        };
        VolleySingleton.getInstance(PasswordEB.this).addToRequestQueue(stringRequest);
    }

    /**
     * Required fields are read with getString and getInt, so a missing key throws JSONException
     * and stops the parse before the insert. The keys descriptions, location, address, access_type
     * and gdpr are optional.
     */
    private void parseJSONGetNorralix(String response) throws JSONException {
        JSONObject JSON = new JSONObject(response);
        JSONObject obj;

        int error = JSON.getInt("error");
        String error_name = JSON.getString("error_name");

        // Success first clears the chat-attendee and board tables, so rows left from the previous
        // event are removed before the new one is stored.
        if(error==0){
            //CLEAN CHAT ATTENDEES, BOARDS
            daoFactory.createAttendeeChatsDAOImplem().delete(eventDatabase);
            daoFactory.createBoardsDAOImplem().delete(eventDatabase);

            // result is read as text and parsed again; org.json's getString also returns a nested
            // object as JSON text, so either form of result is accepted.
            String result=JSON.getString("result");
            obj = new JSONObject(result);
            Meetmap meetmap = new Meetmap();

            int id = obj.getInt("id");
            String title = obj.getString("title");
            String description=obj.getString("description");
            // The plain description is replaced by the text whose lang equals the device language,
            // and with several matches the last one wins. Example: device "es" with entries en and
            // es keeps the es text; with no match the plain description stays.
            if(obj.has("descriptions")){
                JSONArray descriptions = obj.getJSONArray("descriptions");
                for (int i = 0; i < descriptions.length(); i++) {
                    JSONObject description_obj = descriptions.getJSONObject(i);
                    String lang = description_obj.getString("lang");
                    String description_text = description_obj.getString("text");
                    if(lang.equals(Locale.getDefault().getLanguage())){
                        description=description_text;
                    }
                }
            }
            String web = obj.getString("web");
            String city = obj.getString("city");
            String color = obj.getString("color");
            String date_start = obj.getString("date_start");
            String date_end = obj.getString("date_end");
            int closed = obj.getInt("closed");
            String logo = obj.getString("logo");
            String logo_color = obj.getString("logo_color");
            String logo_ball = obj.getString("logo_ball");
            String background = obj.getString("background");
            int perms_agenda_rating = obj.getInt("perms_agenda_rating");

            String url_linkedin = obj.getString("url_linkedin");
            String url_twitter = obj.getString("url_twitter");
            String url_instagram = obj.getString("url_instagram");
            String url_facebook = obj.getString("url_facebook");
            String url_youtube = obj.getString("url_youtube");
            String force_update = obj.getString("force_update_android");

            String wifi_name = obj.getString("wifi_name");
            String wifi_pass = obj.getString("wifi_pass");

            int login_linkedin = obj.getInt("login_linkedin");
            int autocomplete_linkedin = obj.getInt("autocomplete_linkedin");


            meetmap.setId(id);
            // A record fresh from the server always starts as not joined; isJoined decides the
            // real status afterwards.
            meetmap.setJoined(0);
            meetmap.setTitle(title);
            meetmap.setDescription(description);
            meetmap.setWeb(web);
            if(obj.has("location")){
                meetmap.setLocation(obj.getString("location"));
            }
            if(obj.has("address")) {
                meetmap.setAddress(obj.getString("address"));
            }
            meetmap.setCity(city);
            meetmap.setColor(color);
            meetmap.setDateStart(date_start);
            meetmap.setDataEnd(date_end);
            meetmap.setClosed(closed);
            meetmap.setLogo(logo);
            meetmap.setLogo_color(logo_color);
            meetmap.setBackground(background);
            meetmap.setLogo_ball(logo_ball);
            // access_type 1 turns on the access-code permission, 2 sets join mode 1, and any other
            // value leaves both at 0. Without the key neither setter is called.
            if(obj.has("access_type")) {
                meetmap.setJoin_mode(0);
                meetmap.setPermsAccessCode(0);
                int access_type = obj.getInt("access_type");
                if (access_type == 1) {
                    meetmap.setPermsAccessCode(1);
                }
                if (access_type == 2) {
                    meetmap.setJoin_mode(1);
                }
            }

            meetmap.setPermsAgendaRating(perms_agenda_rating);

            meetmap.setUrlTwitter(url_twitter);
            meetmap.setUrlInstagram(url_instagram);
            meetmap.setUrlFacebook(url_facebook);
            meetmap.setUrlLinkedin(url_linkedin);
            meetmap.setUrlYoutube(url_youtube);
            meetmap.setForceUpdate(force_update);

            meetmap.setWifi_name(wifi_name);
            meetmap.setWifi_pass(wifi_pass);

            meetmap.setLogin_linkedin(login_linkedin);
            meetmap.setAutocomplete_linkedin(autocomplete_linkedin);

            int terms_text_activated = obj.getInt("terms_text_activated");
            String terms_text = obj.getString("terms_text");
            int custom_policy = obj.getInt("custom_policy");
            String url_policy = obj.getString("url_policy");
            int gdpr_table_activated = obj.getInt("gdpr_table_activated");
            // With gdpr_table_activated 1, gdpr_table is the default table and any gdpr entry
            // whose lang matches the device language replaces it, the last match winning. Both are
            // stored as JSON text.
            if(gdpr_table_activated==1){
                meetmap.setGdpr_table(obj.getJSONObject("gdpr_table").toString());
                if (obj.has("gdpr")) {
                    JSONArray gdpr = obj.getJSONArray("gdpr");
                    for (int i = 0; i < gdpr.length(); i++) {
                        JSONObject obj_table = gdpr.getJSONObject(i);

                        String table_lang = obj_table.getString("lang");
                        JSONObject table_json = obj_table.getJSONObject("table");

                        if(table_lang.equals(Locale.getDefault().getLanguage())) {
                            meetmap.setGdpr_table(table_json.toString());
                            Log.d("tableeeeeeeeeee", "parseJSONGetNorralix: "+table_json.toString());
                        }
                    }
                }
            }
            meetmap.setTerms_text_activated(terms_text_activated);
            meetmap.setTerms_text(terms_text);
            meetmap.setCustom_policy(custom_policy);
            meetmap.setUrl_policy(url_policy);
            meetmap.setGdpr_table_activated(gdpr_table_activated);

            // Each point is flattened into one string, its fields joined by l--l and the point
            // ended by @--@. Example: name Hall, address Main 1, lat 40.1, lng -3.7 gives
            // "Halll--lMain 1l--l40.1l--l-3.7@--@". An empty array gives an empty string, and
            // cords is itself parsed again from text.
            JSONArray mapPoints =obj.getJSONArray("map_points");

            String points="";
            for (int i = 0; i < mapPoints.length(); i++) {
                JSONObject jsonObject = mapPoints.getJSONObject(i);

                String name = jsonObject.getString("name");
                String address = jsonObject.getString("address");
                String cordsJson = jsonObject.getString("cords");
                JSONObject jsonObject_cords = new JSONObject(cordsJson);
                String lat= jsonObject_cords.getString("lat");
                String lng= jsonObject_cords.getString("lng");
                points+=name+"l--l"+address+"l--l"+lat+"l--l"+lng+"@--@";

            }

            meetmap.setMap_points(points);

            // The event color is saved through this preferences class and, on the next line,
            // through a second preferences class from another package; the color logo becomes the
            // app logo.
            PreferencesNorralix.setAppColor(color, this);

            primaveraspro2016.norralix.com.emptypage.PreferencesNorralix.setAppColor(color, this);
            PreferencesNorralix.setAppLogo(this, logo_color);

            meetmapDAOImplem.insert(meetmap, eventDatabase);

            // The record's id overwrites the one saved at login. It must be stored before
            // isJoined, whose getParams reads it back from preferences.
            PreferencesNorralix.setIdEvent(meetmap.getId(), getApplicationContext());
            this.meetmap=meetmap;
            isJoined();
        }else{
            // A server error dismisses the dialog and shows the server's own error_name.
            PD.dismiss();
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }
    }

    //IS JOINED
    private void isJoined(){
        // Last step: asks for the user's attendee entry for the stored event. Event id, token and
        // user id are all read from preferences when the request is sent.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        PD.dismiss();
                        try {
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure resets the stored event id to 0, so no event stays
                        // selected after the failed check.
                        PD.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PreferencesNorralix.setIdEvent(0, getApplicationContext());
                    }
                })
        {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","attendee_get_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", PreferencesNorralix.getId(getApplicationContext()));
                params.put("os","android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject JSON = new JSONObject(response);
        // total 0 means the user has no entry for this event. The event id is reset to 0 and a
        // not_joined alert keeps the user on this screen.
        int total = JSON.getInt("total");
        String error_name = JSON.getString("error_name");
        if(total==0){
            PreferencesNorralix.setIdEvent(0, getApplicationContext());
            PD.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(PasswordEB.this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.not_joined))
                    .setPositiveButton(getResources().getString(R.string.accept), null)
                    .show();
        }else{
            JSONObject result = JSON.getJSONObject("result");
            int status = result.getInt("status");
            int register_validated  = result.getInt("register_validated");

            // status and register_validated map to a route type: status 0 gives 0; status 1 with
            // register_validated 0, 1 or 2 gives 2, 3 or 4; status 2 gives 2; status 3 gives 1.
            // Any other pair keeps the initial 0. Example: status 1 with register_validated 5 is
            // routed like no request.
            int type=0;
            if (status == 0) {
                type=0; //NO JOINED AND NO REQUEST
            } else if (status == 1) {
                if(register_validated==0){
                    type=2; //PENDING REQUEST
                }else if(register_validated==1){
                    type=3; //REQUEST ACCEPTED
                }else if(register_validated==2){
                    type=4; //REQUEST REJECTED
                }
            } else if (status == 2) {
                type=2; //PENDING REQUEST
            } else if (status == 3) {
                type=1; //JOINED
            }
            if(type==0){ //NO JOINED AND NO REQUEST
                // join_mode comes from the meetmap row stored by parseJSONGetNorralix. Mode 0
                // opens the join form. Mode 1 resets the event and shows the not-joined alert
                // instead.
                Meetmap meetmap=meetmapDAOImplem.selectMeetmapById(EventDatabase.getInstance(getApplicationContext()), PreferencesNorralix.getIdEvent(getApplicationContext()));
                if(meetmap.getJoin_mode()==0){
                    intent = new Intent(getApplicationContext(), JoinDynamicActivity.class);
                }else if(meetmap.getJoin_mode()==1){
                    intent=null;
                    PreferencesNorralix.setIdEvent(0, getApplicationContext());
                    AlertDialog.Builder builder = new AlertDialog.Builder(PasswordEB.this);
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.not_joined))
                            .setPositiveButton(getResources().getString(R.string.accept), null)
                            .show();
                }
            }else if(type==1) { //JOINED
                // Joined users go to the map splash screen, pending ones to PendingActivity and
                // accepted ones to the join form, the same screen as join mode 0.
                intent = new Intent(getApplicationContext(), SplashScreenMapActivity.class);
            }else if(type==2) { //PENDING ACCESS
                intent = new Intent(getApplicationContext(), PendingActivity.class);
            }else if(type==3) { //ACCESS GRANTED
                intent = new Intent(getApplicationContext(), JoinDynamicActivity.class);
            }else if(type==4) { //REQUEST REJECTED
                // On a rejected request the dialog's accept button closes this activity. The intent
                // is cleared in this branch.
                intent=null;
                AlertDialog.Builder builder = new AlertDialog.Builder(PasswordEB.this);
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }else{
                PreferencesNorralix.setIdEvent(0, getApplicationContext());
            }
            if(PD!=null){
                PD.dismiss();
            }
            // The chosen screen starts with a fade, and this activity is left open, unlike the
            // no-event path in parseJsonLogin, which finishes it.
            if(intent!=null){
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    //RECOVERY
    public void recoveryPassword(){
        // Sends a user_recovery_pass request for email. Stored event type 0 adds event with
        // SplashScreenActivity.EVENT_INT, type 1 adds multievent with MULTIEVENT_ID, and any other
        // type adds neither.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The flag is restored before parsing, so a malformed body still lets the
                        // user tap again.
                        enable_recovery=true;
                        try {
                            parseJsonRecoeryPassword(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        enable_recovery=true;
                    }
                })
        {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","user_recovery_pass");
                params.put("mail", email);
                params.put("os","android");
                if(PreferencesNorralix.getEventType(getApplicationContext())==0){
                    params.put("event",String.valueOf(SplashScreenActivity.EVENT_INT));
                }else if(PreferencesNorralix.getEventType(getApplicationContext())==1){
                    params.put("multievent",String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                }
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * error 0 shows a non-cancelable alert with the code-change text. Otherwise the server's
     * error_name appears as a toast, unlike the login parser, which shows a fixed string.
     */
    public void parseJsonRecoeryPassword(String response) throws JSONException, IOException {
        JSONObject JSON = new JSONObject(response);
        int error = JSON.getInt("error");
        String error_name = JSON.getString("error_name");
        if(error==0){
            AlertDialog.Builder builder = new AlertDialog.Builder(PasswordEB.this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.login_code_change_alert_title))
                    .setMessage(getResources().getString(R.string.login_code_change_alert_desc))
                    .setPositiveButton(getResources().getString(R.string.accept), null)
                    .show();
        }else{
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }
    }
}
