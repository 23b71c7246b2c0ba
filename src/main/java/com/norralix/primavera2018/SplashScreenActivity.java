/*
 * Launch screen that applies the saved language, event type and default colour, then follows one
 * of three startup paths chosen by the static EVENT_TYPE. Type 0 chains two POSTs (event code,
 * then static event data), saves the result as the meetmap row, checks a forced minimum version
 * against the installed and Play Store versions, and routes on the is_joined reply. Type 1 reloads
 * the event and category tables through EventsAPI and routes by login token. Other types route
 * from the stored token and event id after a one-second delay. Every failure ends in tryAgaing's
 * retry dialogs.
 */
package com.norralix.primavera2018;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.security.ProviderInstaller;
import com.norralix.primavera2018.DynamicJoin.JoinDynamicActivity;
import com.norralix.primavera2018.api.EventsAPI;
import com.norralix.primavera2018.api.IResult;
import com.norralix.primavera2018.api.JoinedAPI;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.container.ContainerMailActivity;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.EventsDAOImplem;
import com.norralix.primavera2018.dao.MECategoriesDAOImplem;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.dao.SessionsDAOImplem;
import com.norralix.primavera2018.loginEventsbox.ChooseCodeMailActivity;
import com.norralix.primavera2018.loginEventsbox.EventsActivity;
import com.norralix.primavera2018.loginEventsbox.EventsBoxActivity;
import com.norralix.primavera2018.model.Event;
import com.norralix.primavera2018.model.MECategory;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.model.Session;
import com.norralix.primavera2018.model.Subrole;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SplashScreenActivity extends AppCompatActivity{

    /**
     * Public static switches hold one value for the whole process. A change made through any
     * reference is seen by every reader until the process restarts, when these initial values
     * return.
     */
    public static boolean LINKEDIN_ACTIVATED = true;
    public static boolean NEW_POLL = true;
    public static boolean NEW_QA = true;
    public static boolean NEW_EXHIBITORS = true;
    public static boolean NEW_DELEGATES = true;
    public static boolean NEW_FAVS = true;
    public static int SUGGESTED_ACTIVATED = 1;
    public static final int ANIMATIONS_ACTIVATED = 0;
    public static int NEW_ATTENDEES_ACTIVATED = 0;
    /**
     * Read by startIntentEventsActivity for types other than 0 and 1. With 1, a user without a
     * token goes to ChooseCodeMailActivity before any network call. With any other value the token
     * is not checked, and routing depends only on whether an event id is stored.
     */
    public static int NEW_LOGIN = 1;
    public static int NEW_GALLERY = 1;

    //EVENTOS TYPES
    public static int EVENT_TYPE = 0; //0 = Entrar directamente al evento //1 = Entrar a Eventbox con entrar en evento //2 = entrar a eventbox

    /**
     * Endpoint for both POSTs of the type-0 path. The action parameter (event_get_code, then
     * event_get_static) is what tells the two requests apart.
     */
    public static final String REGISTER_URL = "https://events.example/api/index.php";
    //CHATS
    public static final String CHATS_URL = "https://events.example/api/chat.php";
    /**
     * Static, so it outlives this activity. Type 0 takes the instance from
     * EventDatabase.getInstance, while every other type builds a new EventDatabase(this, 0) and
     * replaces whatever an earlier launch left here.
     */
    public static EventDatabase eventDatabase;

    //Multievent id
    public static int MULTIEVENT_ID = 14;
    /**
     * Must be assigned by initVolleyCallback before JoinedAPI or EventsAPI is constructed. Those
     * objects receive the value this field has at that moment, so an API built earlier would be
     * handed null.
     */
    private IResult mResultCallback = null;
    private JoinedAPI joinedAPI;
    private EventsAPI eventsAPI;
    private DAOFactory daoFactory;
    private EventsDAOImplem eventsDAOImplem;
    private MECategoriesDAOImplem meCategoriesDAOImplem;

    /**
     * Shared by every routing method. Each route assigns it just before startActivity, and
     * checkStatusOffline tests it for null to decide whether to show the offline toast.
     */
    private Intent intent;

    /**
     * Read once in onCreate, and only on the type-0 path. checkStatusOffline routes on this copy
     * when the user chooses to continue without network.
     */
    private int prefStatus;
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Event record for type 0. It is loaded from the table in onCreate, replaced by
     * parseJSONGetNorralix after a successful fetch, and then read by startIntent,
     * intentAfterCheckUpdate, checkStatusOffline and GetVersionCode. startIntent checks it for
     * null before reading it.
     */
    private Meetmap meetmap;
    private SessionsDAOImplem sessionsDAOImplem;
    /**
     * Static, and reset to a new empty list on each onCreate, so contents from a previous launch
     * in the same process are dropped.
     */
    public static ArrayList<Subrole> subroleArrayList;
    /**
     * Snapshot of the sessions table, taken in onCreate for types other than 0. parseJsonIsJoined
     * scans it for type 2 to choose between updating and inserting a session row.
     */
    private ArrayList<Session> sessionArrayList;
    /**
     * Token copied in onCreate. intentAfterCheckUpdate and GetVersionCode use this copy, so they
     * do not see a token set later in the launch. startIntentEventsActivity and tryAgaing read the
     * stored token afresh each time.
     */
    private String tokenShared;
    /**
     * The event id that onCreate stores with setIdEvent for EVENT_TYPE 0. is_joined requests are
     * sent with this constant too.
     */
    public static final int EVENT_INT=6578;
    /**
     * Versions are compared as floats parsed from strings, so "2.10" becomes 2.1 and counts as
     * lower than "2.9".
     */
    private Float neededVersion;
    private Float currentVersion;

    /**
     * Picks a startup path from EVENT_TYPE. On every path the Volley callback is built before the
     * API objects. Each path ends by starting a request (type 0 and type 1) or a delayed launch
     * (other types), and never finishes the activity directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up first, so that it is active for everything onCreate does
        // below.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);

        //Check appLang de pref
        if(!PreferencesNorralix.getAppLang(SplashScreenActivity.this).equals("")){
            // An empty stored language leaves the device locale unchanged. Otherwise the stored
            // language is applied before any resource strings or layouts are fetched.
            PreferencesApp.setLocale(SplashScreenActivity.this,PreferencesNorralix.getAppLang(SplashScreenActivity.this));
        }

        //Aqui se carga el tipo de evento
        PreferencesNorralix.setEventType(EVENT_TYPE,getApplicationContext());


        //Aqui default color
        PreferencesNorralix.setAppColor("#353A3F",getApplicationContext());

        Log.e("eventcontainer","onCreate: "+EVENT_TYPE);

        // Type 0 is a single fixed event: EVENT_INT is stored as the current event, both hub
        // values are reset to 0, and the path continues in getMeetmapCode.
        if(EVENT_TYPE==0){

            //EventType
            PreferencesNorralix.setIdEvent(EVENT_INT,getApplicationContext());
            PreferencesNorralix.setHubType(0,getApplicationContext());
            PreferencesNorralix.setHubEvent(0,getApplicationContext());

            //Security para https norralix
            try {
                // Asks Google Play services to update the platform security provider, then creates
                // a TLSv1.2 context initialised with the default managers. Any failure, including
                // missing Play services, is swallowed, so startup continues with the platform
                // defaults.
                ProviderInstaller.installIfNeeded(this.getApplicationContext());
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (Exception e) {
            }

            //DEFAULT IMAGES
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).cacheInMemory(true)
                    .build();


            // Configures the image loader singleton with disk and memory caching as the defaults
            // for every display call that does not pass its own options.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            ImageLoader.getInstance().init(config);


            //Init Volley Callback
            initVolleyCallback();


            // Built after initVolleyCallback so it holds the live callback. Its is_joined reply
            // reaches parseJsonIsJoined through notifySuccess.
            joinedAPI = new JoinedAPI(mResultCallback,this);
            prefStatus=PreferencesNorralix.getState(this);
            tokenShared = PreferencesNorralix.getToken(this);
            PreferencesNorralix.setIdEvent(EVENT_INT,this);

            subroleArrayList = new ArrayList<>();


            daoFactory = new DAOFactory();
            meetmapDAOImplem = daoFactory.createMeetmapDAO();
            meCategoriesDAOImplem = daoFactory.createMECategoriesDAOImplem();
            eventDatabase = EventDatabase.getInstance(this);

            // Cached row from an earlier successful fetch, loaded before any request. Routing
            // therefore still has a record when the fresh reply cannot be parsed.
            meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()));

            //Generate firma
            generateSignedHash();

            Log.e("eventcontainereven0","onCreate: "+EVENT_TYPE);

            //Aqui accedemos a obtener el eventMEET
            getMeetmapCode();

        }else if(EVENT_TYPE==1){

            //Security para https norralix
            try {
                // Same provider and TLS setup as the type-0 path, with failures swallowed in the
                // same way.
                ProviderInstaller.installIfNeeded(this.getApplicationContext());
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (Exception e) {
            }



            //SetPrefs
            PreferencesNorralix.setUserEventsLoaded(this,false);

            //Init Volley Callback
            initVolleyCallback();

            // Both API objects share mResultCallback, so their replies are told apart only by the
            // request type string that notifySuccess switches on.
            eventsAPI = new EventsAPI(mResultCallback,this);
            tokenShared=PreferencesNorralix.getToken(SplashScreenActivity.this);
            joinedAPI = new JoinedAPI(mResultCallback,this);

            subroleArrayList = new ArrayList<>();
            sessionArrayList = new ArrayList<>();
            eventDatabase = new EventDatabase(this, 0);

            daoFactory = new DAOFactory();
            eventsDAOImplem = daoFactory.createEventsDAOImplem();
            sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
            meetmapDAOImplem = daoFactory.createMeetmapDAO();
            meCategoriesDAOImplem = daoFactory.createMECategoriesDAOImplem();

            sessionArrayList.addAll(sessionsDAOImplem.select(eventDatabase));

            //Generate firma
            generateSignedHash();

            //Lamar a eventos
            eventsAPI.getEvents(MULTIEVENT_ID);

        }else{

            //PrefHubType
            PreferencesNorralix.setHubType(0,getApplicationContext());
            PreferencesNorralix.setHubEvent(0,getApplicationContext());

            //SetPrefs
            PreferencesNorralix.setUserEventsLoaded(this,false);

            //Security para https norralix
            try {
                ProviderInstaller.installIfNeeded(this.getApplicationContext());
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (Exception e) {
            }



            //Init Volley Callback
            initVolleyCallback();

            eventsAPI = new EventsAPI(mResultCallback,this);
            joinedAPI = new JoinedAPI(mResultCallback,this);
            tokenShared=PreferencesNorralix.getToken(SplashScreenActivity.this);

            subroleArrayList = new ArrayList<>();
            sessionArrayList = new ArrayList<>();
            eventDatabase = new EventDatabase(this, 0);

            daoFactory = new DAOFactory();
            eventsDAOImplem = daoFactory.createEventsDAOImplem();
            sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
            meetmapDAOImplem = daoFactory.createMeetmapDAO();
            meCategoriesDAOImplem = daoFactory.createMECategoriesDAOImplem();

            // Loaded now so that parseJsonIsJoined, when EVENT_TYPE is 2, can tell whether the
            // stored event already has a session row without querying the table again.
            sessionArrayList.addAll(sessionsDAOImplem.select(eventDatabase));

            // This path requests no event list. Routing reads only the stored token and event id,
            // after the delay in startIntentEventsActivity.
            Log.e("hokuwu","onCreate: ");

            //Generate firma
            generateSignedHash();

            //Start Intent
            startIntentEventsActivity();

        }




    }

    /**
     * Builds the single IResult that serves every request made through joinedAPI and eventsAPI.
     * Success is dispatched on the request type string. Every error, whatever request caused it,
     * opens the retry dialog through tryAgaing.
     */
    void initVolleyCallback(){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                // An unknown request type only shows a toast. A new call added to these API
                // objects needs its own case here, or its reply is dropped.
                switch (requestType){
                    case "is_joined": parseJsonIsJoined(response); break;
                    // The events and categories tables are both emptied before the new response is
                    // parsed, but only when its error is 0. After a success they hold exactly what the server returned; if
                    // parsing then throws, they stay empty. eventsDAOImplem exists only for
                    // EVENT_TYPE 1 and 2, the only types that request multievent_get.
                    case "multievent_get":
                        Log.e("eventcontainerINIT","onCreate: "+response);

                        //Borrado Lista
                        if (new JSONObject(response).getInt("error") == 0) {
                            eventsDAOImplem.delete(eventDatabase);
                            meCategoriesDAOImplem.delete(eventDatabase);
                        }

                        //parseJsonResponseGetEvents
                        parseJSONgetEvents(response);
                        break;
                    default:Toast.makeText(getApplicationContext(),"error callback",Toast.LENGTH_SHORT).show();break;
                }
            }
            @Override
            public void notifyError(String requestType, VolleyError error) {
                Log.e("eventcontainererror","onCreate: "+EVENT_TYPE);

                // This also fires for is_joined failures. tryAgaing retries according to
                // EVENT_TYPE rather than repeating the failed request; for type 0, a retry
                // restarts from getMeetmapCode.
                tryAgaing();
            }
        };
    }



    /**
     * Applies a multievent_get reply. When error is 0, it saves the container's title, logo,
     * colour, forced version and home type, inserts one row per event and per category, then calls
     * startIntent. Any other error code is only logged; no dialog or route follows.
     */
    private void parseJSONgetEvents(String response) throws JSONException {
        JSONObject jsonObject= new JSONObject(response);
        int error=jsonObject.getInt("error");
        String errorName=jsonObject.getString("error_name");
        if(error==0){

            //Pref_hub_type
            PreferencesNorralix.setHubType(0,getApplicationContext());
            PreferencesNorralix.setHubEvent(0,getApplicationContext());

            Log.e("eventcontainer0","onCreate: "+EVENT_TYPE);

            // getString also accepts a nested object and returns its JSON text, which is parsed
            // again here. The result field may therefore arrive as an object or as a string.
            JSONObject jsonObjectResult= new JSONObject(jsonObject.getString("result"));


            //SetPrefs
            PreferencesNorralix.setTitleEvent(getApplicationContext(), jsonObjectResult.getString("title"));
            PreferencesNorralix.setMeLogo(getApplicationContext(), jsonObjectResult.getString("logo"));
            PreferencesNorralix.setMeColor((jsonObjectResult.getString("color")), getApplicationContext());
            // Stored as the raw string. When EVENT_TYPE is 1, startIntent treats an empty value as
            // no requirement and otherwise parses it as a float.
            PreferencesNorralix.setMeForceUpdate(getApplicationContext(), (jsonObjectResult.getString("force_update_android")));

            PreferencesNorralix.setHubType(jsonObjectResult.getInt("home_type"),getApplicationContext());

            JSONArray jsonArrayEvents = jsonObjectResult.getJSONArray("events");

            JSONArray jsonArrayCategories = jsonObjectResult.getJSONArray("categories");


            // Every event key is required. One missing key throws JSONException partway through
            // the loop, leaving the events inserted so far in the emptied table and no categories.
            for (int i=0;i<jsonArrayEvents.length();i++){
                JSONObject eventItemJSON = jsonArrayEvents.getJSONObject(i);
                Event event = new Event();

                //Cada Evento
                int id = eventItemJSON.getInt("id");
                String logo_c= eventItemJSON.getString("logo_c");
                String nombre = eventItemJSON.getString("title");
                String fecha_inicio = eventItemJSON.getString("date_start");
                String fecha_fin = eventItemJSON.getString("date_end");
                String ubicacion = eventItemJSON.getString("location");
                int event_code=  eventItemJSON.getInt("event_code");
                int hub_int = eventItemJSON.getInt("hub");
                int perms_access_code = eventItemJSON.getInt("perms_access_code");
                String access_code=eventItemJSON.getString("access_code");
                String background=eventItemJSON.getString("background");

                //Registramos evento en memoria loca del dispositivo
                event.setId(id);
                event.setName(nombre);
                event.setLogo(logo_c);
                event.setDate_start(fecha_inicio);
                event.setDate_end(fecha_fin);
                event.setUbicacion(ubicacion);
                // Joined is set to 0 on every inserted row, whatever the response holds.
                event.setJoined(0);
                event.setEvent_code(event_code);
                event.setPerms_access_code(perms_access_code);
                event.setAccess_code(access_code);
                event.setMain_image(background);
                event.setHub(hub_int);

                JSONArray jsonArrayCategoriesItemActual = eventItemJSON.getJSONArray("categories");
                // Category ids are joined with a trailing comma: [3, 7] gives "3,7," and an empty
                // array gives "".
                String categoriesActual="";

                for(int j=0;j<jsonArrayCategoriesItemActual.length();j++){
                    categoriesActual+=jsonArrayCategoriesItemActual.getInt(j)+",";
                }

                event.setCategories(categoriesActual);

                // If several events have hub set to 1, the last one in array order wins, because
                // each overwrites the stored hub event.
                if (event.getHub()==1) {
                    PreferencesNorralix.setHubEvent(event.getId(),getApplicationContext());
                }

                eventsDAOImplem.insert(event,eventDatabase);

            }

            // Container-wide category list, stored separately from the comma-joined ids kept on
            // each event.
            for (int i=0;i<jsonArrayCategories.length();i++){

                JSONObject jsonObjectCategoriesItem = jsonArrayCategories.getJSONObject(i);

                MECategory meCategory = new MECategory();

                int idCategory = jsonObjectCategoriesItem.getInt("id");

                String nameCategory = jsonObjectCategoriesItem.getString("name");

                //Registramos categoria en memoria local del dispositivo
                meCategory.setId(idCategory);
                meCategory.setName(nameCategory);


                meCategoriesDAOImplem.insert(meCategory,eventDatabase);


            }



            Log.e("eventcontainer000size","parseJSONgetEvents: "+eventsDAOImplem.select(eventDatabase).size());

            // Routing happens only after every row is stored. If a key was missing, the exception
            // stops the method before this call.
            startIntent();


        }else{
            Log.e("eventcontainerelse","onCreate: "+EVENT_TYPE);
        }

    }


    //Empezar Intent Eventos
    public void startIntentEventsActivity()
    {

        Log.e("eventcontainerinten","onCreate: "+EVENT_TYPE);

        // Runs for every type except 0, after a one-second pause; when EVENT_TYPE is 0 nothing
        // happens here. Type 1 looks only at the token. Other types may ask the server through
        // is_joined about a stored event.
        if(EVENT_TYPE==1){

            //Iniciar Hilo delayed para animación
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    //Comprobar logeo con pref token
                    if((PreferencesNorralix.getToken(getApplicationContext())).equals("")){
                        // No token means the user is not logged in, so type 1 opens
                        // ContainerMailActivity; with a token it opens EventsActivity.
                        intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
                    }else{
                        intent = new Intent(getApplicationContext(), EventsActivity.class);
                    }

                    startActivity(intent);
                    // finish removes the splash from the back stack, so Back from the next screen
                    // does not return here.
                    finish();

                }
            },1000);

        } else if(EVENT_TYPE!=0){
            Log.e("hokuwu1","onCreate: "+PreferencesNorralix.getIdEvent(getApplicationContext()));

            Log.e("eventcontainerdins","onCreate: "+EVENT_TYPE);

            //Iniciar Hilo delayed para animación
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // With a token and a stored event id, nothing is launched here. The reply
                    // comes back through notifySuccess to parseJsonIsJoined, which starts the next
                    // screen and finishes this one.
                    if(NEW_LOGIN==1){

                        if((PreferencesNorralix.getToken(getApplicationContext())).equals("")){
                            intent = new Intent(getApplicationContext(), ChooseCodeMailActivity.class);
                            startActivity(intent);
                            finish();
                        }else{
                            if(PreferencesNorralix.getIdEvent(getApplicationContext())!=0){
                                joinedAPI.isJoined(PreferencesNorralix.getToken(getApplicationContext()),PreferencesNorralix.getIdEvent(getApplicationContext()));
                            }else{
                                //Comprobar logeo con pref token
                                if((PreferencesNorralix.getToken(getApplicationContext())).equals("")){
                                    intent = new Intent(getApplicationContext(), ChooseCodeMailActivity.class);
                                }else{
                                    intent = new Intent(getApplicationContext(), EventsBoxActivity.class);
                                }

                                startActivity(intent);
                                finish();
                            }

                        }

                    }else{
                        //Si tiene evento guardado en pref_id_event comprobar Is Joined
                        if(PreferencesNorralix.getIdEvent(getApplicationContext())!=0){
                            Log.e("eventcontainerdins","onCreate: "+EVENT_TYPE);

                            //Call Api is Joined
                            joinedAPI.isJoined(PreferencesNorralix.getToken(getApplicationContext()),PreferencesNorralix.getIdEvent(getApplicationContext()));

                        }else{
                            Log.e("eventcontainerdins","onCreate: "+EVENT_TYPE);

                            // With no stored event, the user lands on the event box whatever the
                            // token holds.
                            intent = new Intent(getApplicationContext(), EventsBoxActivity.class);



                            startActivity(intent);
                            finish();
                        }
                    }




                }
            },1000);
        }
    }

    /**
     * Shows a non-cancelable retry dialog chosen by EVENT_TYPE, the token and the cached event
     * rows. Retry waits one second and repeats the step that feeds the path: getMeetmapCode for
     * type 0, getEvents for type 1, startIntentEventsActivity for the rest. The other button
     * either closes the screen or, when cached data exists, routes from it.
     */
    public void tryAgaing() {

        // Network callbacks can arrive after the user has left. No dialog is shown on a finishing
        // activity, whose window may already be gone.
        if (SplashScreenActivity.this.isFinishing()) {
            return;
        }

        if(EVENT_TYPE==0){

            // With an empty token there is nothing to route to offline, so the only choices are to
            // retry or to close.
            if((PreferencesNorralix.getToken(SplashScreenActivity.this)).equals("")){
                //Token VACIO (HA DADO EN SALIR SESION)
                AlertDialog.Builder dialog = new AlertDialog.Builder(SplashScreenActivity.this);
                LayoutInflater inflate = (LayoutInflater) SplashScreenActivity.this.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

                View viewNo2 = inflate.inflate(R.layout.dialog_general_retry, null);
                dialog.setView(viewNo2);
                // Not cancelable, so Back cannot dismiss the dialog; the user has to pick a
                // button.
                dialog.setCancelable(false);


                TextView txt = (TextView)viewNo2.findViewById(R.id.general_retry_text);
                txt.setText(getResources().getString(R.string.try_again_message));


                final AlertDialog alertDialog = dialog.create();

                ImageButton clouseDIalog = (ImageButton)viewNo2.findViewById(R.id.general_retry_close);
                clouseDIalog.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                       finish();


                    }
                });

                Button exitButton = (Button)viewNo2.findViewById(R.id.general_retry_button_exit);
                exitButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        finish();

                    }
                });

                // try_again_no1 labels the button that only closes the screen. try_again_no2 is
                // used where the same button continues offline instead.
                exitButton.setText(getResources().getString(R.string.try_again_no1));

                Button retryButton = (Button)viewNo2.findViewById(R.id.general_retry_button_retry);
                retryButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Dismissed before the retry, so a second failure can show a fresh dialog.
                        // The delayed retry runs on the main looper, because the handler is
                        // created inside a click callback.
                        alertDialog.dismiss();

                        //Iniciar Hilo delayed para animación
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                getMeetmapCode();

                            }
                        },1000);


                    }
                });

                // Both buttons are tinted with the stored colour from getColor. The retry button's
                // background is then replaced by an outline.
                exitButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                retryButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                // shape for the border of the button
                GradientDrawable shape = new GradientDrawable();
                // setStroke and setCornerRadius take pixels, so the outline is 2 px wide with 5 px
                // corners whatever the screen density.
                shape.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                shape.setCornerRadius( 5 );

                // add border to retryButton
                retryButton.setBackground(shape);
                retryButton.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));


                alertDialog.show();






            }else{

                //TOKEN TIENE VALOR
                AlertDialog.Builder dialog = new AlertDialog.Builder(SplashScreenActivity.this);
                LayoutInflater inflate = (LayoutInflater) SplashScreenActivity.this.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

                View viewNo2 = inflate.inflate(R.layout.dialog_general_retry, null);
                dialog.setView(viewNo2);
                dialog.setCancelable(false);


                TextView txt = (TextView)viewNo2.findViewById(R.id.general_retry_text);
                txt.setText(getResources().getString(R.string.try_again_message));


                final AlertDialog alertDialog = dialog.create();

                ImageButton clouseDIalog = (ImageButton)viewNo2.findViewById(R.id.general_retry_close);
                // With a token, the close icon is hidden. The exit button becomes the offline
                // route through checkStatusOffline, which uses the status read at launch.
                clouseDIalog.setVisibility(View.GONE);


                Button exitButton = (Button)viewNo2.findViewById(R.id.general_retry_button_exit);
                exitButton.setText(getResources().getString(R.string.try_again_no2));
                exitButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // checkStatusOffline starts the next screen and finishes this activity
                        // itself. The dismiss that follows only removes the dialog's window.
                        checkStatusOffline();
                        alertDialog.dismiss();


                    }
                });




                Button retryButton = (Button)viewNo2.findViewById(R.id.general_retry_button_retry);
                retryButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        alertDialog.dismiss();

                        //Iniciar Hilo delayed para animación
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                getMeetmapCode();

                            }
                        },1000);


                    }
                });

                exitButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                retryButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                // shape for the border of the button
                GradientDrawable shape = new GradientDrawable();
                shape.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                shape.setCornerRadius( 5 );

                // add border to retryButton
                retryButton.setBackground(shape);
                retryButton.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));


                alertDialog.show();





            }

        }else {

            if(EVENT_TYPE==1){

                // An empty events table, for example on a first launch or after a refresh that
                // cleared the table and then failed while parsing, leaves nothing to show offline.
                // Only retry and exit are offered.
                if(eventsDAOImplem.select(eventDatabase).size()==0){

                    AlertDialog.Builder dialog = new AlertDialog.Builder(SplashScreenActivity.this);
                    LayoutInflater inflate = (LayoutInflater) SplashScreenActivity.this.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

                    View viewNo2 = inflate.inflate(R.layout.dialog_general_retry, null);
                    dialog.setView(viewNo2);
                    dialog.setCancelable(false);


                    TextView txt = (TextView)viewNo2.findViewById(R.id.general_retry_text);
                    txt.setText(getResources().getString(R.string.try_again_message));


                    final AlertDialog alertDialog = dialog.create();

                    ImageButton clouseDIalog = (ImageButton)viewNo2.findViewById(R.id.general_retry_close);
                    clouseDIalog.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            finish();

                        }
                    });
                    clouseDIalog.setVisibility(View.GONE);


                    Button exitButton = (Button)viewNo2.findViewById(R.id.general_retry_button_exit);
                    exitButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            finish();


                        }
                    });

                    exitButton.setText(getResources().getString(R.string.try_again_no1));

                    Button retryButton = (Button)viewNo2.findViewById(R.id.general_retry_button_retry);
                    retryButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            alertDialog.dismiss();

                            //Iniciar Hilo delayed para animación
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // Retry sends the container list request again; its reply goes
                                    // through notifySuccess as before.
                                    eventsAPI.getEvents(MULTIEVENT_ID);

                                }
                            },1000);


                        }
                    });

                    exitButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                    retryButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                    // shape for the border of the button
                    GradientDrawable shape = new GradientDrawable();
                    shape.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                    shape.setCornerRadius( 5 );

                    // add border to retryButton
                    retryButton.setBackground(shape);
                    retryButton.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));


                    alertDialog.show();


                } else{

                    AlertDialog.Builder dialog = new AlertDialog.Builder(SplashScreenActivity.this);
                    LayoutInflater inflate = (LayoutInflater) SplashScreenActivity.this.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

                    View viewNo2 = inflate.inflate(R.layout.dialog_general_retry, null);
                    dialog.setView(viewNo2);
                    dialog.setCancelable(false);


                    TextView txt = (TextView)viewNo2.findViewById(R.id.general_retry_text);
                    txt.setText(getResources().getString(R.string.try_again_message));


                    final AlertDialog alertDialog = dialog.create();

                    ImageButton clouseDIalog = (ImageButton)viewNo2.findViewById(R.id.general_retry_close);
                    clouseDIalog.setVisibility(View.GONE);


                    Button exitButton = (Button)viewNo2.findViewById(R.id.general_retry_button_exit);
                    exitButton.setText(getResources().getString(R.string.try_again_no2));
                    exitButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Offline route from cached rows: with no token, the container login;
                            // with a stored event id, the map activity; otherwise, the events
                            // list.
                            if((PreferencesNorralix.getToken(SplashScreenActivity.this)).equals("")){
                                intent = new Intent(SplashScreenActivity.this, ContainerMailActivity.class);
                                startActivity(intent);
                                finish();
                            }else{
                                if(PreferencesNorralix.getIdEvent(getApplicationContext())!=0){
                                    intent = new Intent(SplashScreenActivity.this, MapNorralixActivity.class);
                                    startActivity(intent);
                                    finish();
                                }else{
                                    intent = new Intent(SplashScreenActivity.this, EventsActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }

                        }
                    });




                    Button retryButton = (Button)viewNo2.findViewById(R.id.general_retry_button_retry);
                    retryButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            alertDialog.dismiss();

                            //Iniciar Hilo delayed para animación
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    eventsAPI.getEvents(MULTIEVENT_ID);

                                }
                            },1000);


                        }
                    });

                    exitButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                    retryButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                    // shape for the border of the button
                    GradientDrawable shape = new GradientDrawable();
                    shape.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                    shape.setCornerRadius( 5 );

                    // add border to retryButton
                    retryButton.setBackground(shape);
                    retryButton.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));


                    alertDialog.show();
                }



            }else{

                // Other types apply the same test, although their own startup path does not
                // request the event list. The count reflects whatever earlier runs left in the
                // table.
                if(eventsDAOImplem.select(eventDatabase).size()==0){

                    AlertDialog.Builder dialog = new AlertDialog.Builder(SplashScreenActivity.this);
                    LayoutInflater inflate = (LayoutInflater) SplashScreenActivity.this.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

                    View viewNo2 = inflate.inflate(R.layout.dialog_general_retry, null);
                    dialog.setView(viewNo2);
                    dialog.setCancelable(false);


                    TextView txt = (TextView)viewNo2.findViewById(R.id.general_retry_text);
                    txt.setText(getResources().getString(R.string.try_again_message));


                    final AlertDialog alertDialog = dialog.create();

                    ImageButton clouseDIalog = (ImageButton)viewNo2.findViewById(R.id.general_retry_close);
                    clouseDIalog.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            finish();

                        }
                    });
                    clouseDIalog.setVisibility(View.GONE);


                    Button exitButton = (Button)viewNo2.findViewById(R.id.general_retry_button_exit);
                    exitButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            finish();


                        }
                    });

                    exitButton.setText(getResources().getString(R.string.try_again_no1));

                    Button retryButton = (Button)viewNo2.findViewById(R.id.general_retry_button_retry);
                    retryButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            alertDialog.dismiss();

                            //Iniciar Hilo delayed para animación
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    //Hace falta empezar la app desde el principio
                                    startIntentEventsActivity();

                                }
                            },1000);


                        }
                    });

                    exitButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                    retryButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                    // shape for the border of the button
                    GradientDrawable shape = new GradientDrawable();
                    shape.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                    shape.setCornerRadius( 5 );

                    // add border to retryButton
                    retryButton.setBackground(shape);
                    retryButton.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));


                    alertDialog.show();


                } else{

                    AlertDialog.Builder dialog = new AlertDialog.Builder(SplashScreenActivity.this);
                    LayoutInflater inflate = (LayoutInflater) SplashScreenActivity.this.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

                    View viewNo2 = inflate.inflate(R.layout.dialog_general_retry, null);
                    dialog.setView(viewNo2);
                    dialog.setCancelable(false);


                    TextView txt = (TextView)viewNo2.findViewById(R.id.general_retry_text);
                    txt.setText(getResources().getString(R.string.try_again_message));


                    final AlertDialog alertDialog = dialog.create();

                    ImageButton clouseDIalog = (ImageButton)viewNo2.findViewById(R.id.general_retry_close);
                    clouseDIalog.setVisibility(View.GONE);


                    Button exitButton = (Button)viewNo2.findViewById(R.id.general_retry_button_exit);
                    exitButton.setText(getResources().getString(R.string.try_again_no2));
                    exitButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Without a token, the event box opens with no finish call, so this
                            // splash stays beneath it in the back stack.
                            if((PreferencesNorralix.getToken(SplashScreenActivity.this)).equals("")){
                                startActivity(new Intent(SplashScreenActivity.this,EventsBoxActivity.class));
                            }else{
                                if(PreferencesNorralix.getIdEvent(getApplicationContext())!=0){
                                    intent = new Intent(SplashScreenActivity.this, MapNorralixActivity.class);
                                    startActivity(intent);
                                    finish();
                                }else{
                                    intent = new Intent(SplashScreenActivity.this, EventsBoxActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }

                        }
                    });




                    Button retryButton = (Button)viewNo2.findViewById(R.id.general_retry_button_retry);
                    // This is the only variant that relabels the retry button, to try_again_yes;
                    // the other variants keep the layout's own text.
                    retryButton.setText(getResources().getString(R.string.try_again_yes));
                    retryButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            alertDialog.dismiss();

                            //Iniciar Hilo delayed para animación
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    //ESTO hace falta empezar la app desde el principio
                                    startIntentEventsActivity();

                                }
                            },1000);


                        }
                    });

                    exitButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                    retryButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                    // shape for the border of the button
                    GradientDrawable shape = new GradientDrawable();
                    shape.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                    shape.setCornerRadius( 5 );

                    // add border to retryButton
                    retryButton.setBackground(shape);
                    retryButton.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));


                    alertDialog.show();
                }

            }


        }



    }


    //GENERATE SIGNED
    public void generateSignedHash(){
        // Logs a Base64 SHA-1 digest of each signing certificate and stores or returns nothing.
        // Base64.DEFAULT ends the text with a newline. Both caught exceptions are dropped
        // silently, so nothing is logged in those cases.
        try {
            //HASH PLAYSTORE OBTENIDO
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest is created for each signature, so an app with several certificates
                // logs one line per certificate.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("HashSigned:", hash);
            }

        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }



    //CREATE STRINGREQUEST GETMEETMAPCODE
    public void getMeetmapCode(){

        // First of the two chained type-0 POSTs. It asks for the code of the stored event id, and
        // parseJSONGetNorralixCode passes that code to getMeetmap. Both a JSON parse failure and a
        // network error open the retry dialog.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,REGISTER_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Drops the reply once the activity is finishing, for example after the
                        // user has already left the screen.
                        if (SplashScreenActivity.this.isFinishing()) {
                            return;
                        }


                        try {
                            parseJSONGetNorralixCode(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tryAgaing();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (SplashScreenActivity.this.isFinishing()) {
                            return;
                        }

                        tryAgaing();
                    }
                }){
            // Volley calls getParams while building the request body, so the event id is read at
            // send time, not when this object is created.
            @Override
            protected Map<String, String> getParams() {

                Map<String,String> params = new HashMap<>();
                params.put("action","event_get_code");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("api_key","YOUR_API_KEY");

                return params;
            }
        };


        // The shared queue runs the request on Volley's worker threads and delivers both listeners
        // on the main thread.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    private void parseJSONGetNorralixCode(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");
        // The error fields are read but not checked. A response without event_code throws, and
        // onResponse then shows the retry dialog instead of calling getMeetmap.
        String code = jsonObject.getString("event_code");
        // The code is sent as the event parameter of the second request. It is reached only when
        // every field read above was present.
        getMeetmap(code);

    }


    public void getMeetmap(final String code){


        // Second type-0 POST: fetches the event's static data by code in the device language. A
        // network failure opens the retry dialog, whose retry restarts from getMeetmapCode rather
        // than repeating this request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,REGISTER_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The stored meetmap is replaced only once the response parses without
                            // error. If parsing throws or error is non-zero, the table and
                            // this.meetmap keep the copy read in onCreate. startIntent runs either
                            // way, on the old data or the new.
                            parseJSONGetNorralix(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        startIntent();

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        tryAgaing();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {

                Map<String,String> params = new HashMap<>();
                params.put("action","event_get_static");
                params.put("event", code);
                // Both keys carry the same language code from the default locale, such as "es".
                // parseJSONGetNorralix matches that same value against the languages of the
                // descriptions and GDPR tables.
                params.put("language", Locale.getDefault().getLanguage());
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());


                params.put("api_key","YOUR_API_KEY");

                return params;
            }
        };


        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Turns an event_get_static reply into a new Meetmap when error is 0; any other error leaves
     * every table and preference untouched. The chat and board tables are cleared first, while the
     * meetmap delete and insert run last. A JSONException in between therefore leaves those two
     * tables empty and the old meetmap row in place.
     */
    private void parseJSONGetNorralix(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");



        if (error==0) {

            //Delete AttendeeChats
            daoFactory.createAttendeeChatsDAOImplem().delete(eventDatabase);
            //Delete Boards
            daoFactory.createBoardsDAOImplem().delete(eventDatabase);

            // As in parseJSONgetEvents, result is read as text and parsed a second time.
            String resultString = jsonObject.getString("result");
            JSONObject jsonObjectResult = new JSONObject(resultString);

            Meetmap meetmap = new Meetmap();

            //Añado Datos meetmap por una lista
            int id = jsonObjectResult.getInt("id");
            String title = jsonObjectResult.getString("title");
            String description = jsonObjectResult.getString("description");

            //GET DESC LANG
            if(jsonObjectResult.has("descriptions")){
                JSONArray jsonArray = jsonObjectResult.getJSONArray("descriptions");
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject descriptionItem = jsonArray.getJSONObject(i);
                    String langDesc = descriptionItem.getString("lang");
                    String textDesc = descriptionItem.getString("text");

                    if(langDesc.equals(Locale.getDefault().getLanguage())){
                        description = textDesc;
                    }

                }
            }

            String web=jsonObjectResult.getString("web");
            String city = jsonObjectResult.getString("city");
            String color = jsonObjectResult.getString("color");
            String date_start = jsonObjectResult.getString("date_start");
            String date_end = jsonObjectResult.getString("date_end");
            int closed=jsonObjectResult.getInt("closed");
            String logo=jsonObjectResult.getString("logo");
            String logo_color=jsonObjectResult.getString("logo_color");
            String logo_ball=jsonObjectResult.getString("logo_ball");
            String background=jsonObjectResult.getString("background");
            int perms_agenda_rating = jsonObjectResult.getInt("perms_agenda_rating");
            String linkedin=jsonObjectResult.getString("url_linkedin");
            String twitter=jsonObjectResult.getString("url_twitter");
            String instagram=jsonObjectResult.getString("url_instagram");
            String facebook=jsonObjectResult.getString("url_facebook");
            String youtube=jsonObjectResult.getString("url_youtube");
            // Forced minimum version kept as a string. startIntent treats "" as no requirement and
            // otherwise parses it as a float.
            String min_app_version_android = jsonObjectResult.getString("force_update_android");
            String wifi_name= jsonObjectResult.getString("wifi_name");
            String wifi_pass= jsonObjectResult.getString("wifi_pass");
            int login_linkedin=jsonObjectResult.getInt("login_linkedin");
            int autocomplete_linkedin=jsonObjectResult.getInt("autocomplete_linkedin");


            //Nuevos datos Meetmap a guardar
            meetmap.setId(id);
            meetmap.setJoined(0);
            meetmap.setTitle(title);
            meetmap.setDescription(description);
            meetmap.setWeb(web);


            // location and address are optional. When a key is absent its setter is not called,
            // and the Meetmap keeps whatever value it was constructed with.
            if (jsonObjectResult.has("location")) {
                meetmap.setLocation(jsonObjectResult.getString("location"));
            }

            if (jsonObjectResult.has("address")) {
                meetmap.setAddress(jsonObjectResult.getString("address"));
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

            // access_type maps onto two flags: 1 sets PermsAccessCode to 1, 2 sets the join mode
            // to 1, and any other value leaves both at 0. Without the key, neither setter runs.
            if (jsonObjectResult.has("access_type")) {
                meetmap.setJoin_mode(0);
                meetmap.setPermsAccessCode(0);
                int accessType = jsonObjectResult.getInt("access_type");

                if (accessType ==1) {
                    meetmap.setPermsAccessCode(1);
                }

                if (accessType==2) {
                    meetmap.setJoin_mode(1);
                }

            }

            meetmap.setPermsAgendaRating(perms_agenda_rating);
            meetmap.setUrlTwitter(twitter);
            meetmap.setUrlInstagram(instagram);
            meetmap.setUrlFacebook(facebook);
            meetmap.setUrlLinkedin(linkedin);
            meetmap.setUrlYoutube(youtube);
            meetmap.setForceUpdate(min_app_version_android);
            meetmap.setWifi_name(wifi_name);
            meetmap.setWifi_pass(wifi_pass);
            meetmap.setLogin_linkedin(login_linkedin);
            meetmap.setAutocomplete_linkedin(autocomplete_linkedin);

            // Terms, policy and the GDPR switch are required keys. A missing one throws before the
            // row is saved.
            int terms_text_activated = jsonObjectResult.getInt("terms_text_activated");
            String terms_text = jsonObjectResult.getString("terms_text");
            int custom_policy = jsonObjectResult.getInt("custom_policy");
            String url_policy = jsonObjectResult.getString("url_policy");
            int gdpr_table_activated= jsonObjectResult.getInt("gdpr_table_activated");


            //SI TABLA ACTIVATED
            if(gdpr_table_activated == 1){
                JSONObject tableJSON = jsonObjectResult.getJSONObject("gdpr_table");
                meetmap.setGdpr_table(tableJSON.toString());

                if(jsonObjectResult.has("gdpr")){

                    JSONArray tablesJSON = jsonObjectResult.getJSONArray("gdpr");
                    for(int i=0;i<tablesJSON.length();i++){
                        JSONObject tableItemJSON = tablesJSON.getJSONObject(i);

                        String gdprLang = tableItemJSON.getString("lang");
                        JSONObject tableItemJSONT = tableItemJSON.getJSONObject("table");

                        if(gdprLang.equals(Locale.getDefault().getLanguage())){
                            meetmap.setGdpr_table(tableItemJSONT.toString());
                            Log.d("tableeeeeeeeeee","parseJSONGetNorralix: "+tableItemJSONT.toString());
                        }

                    }
                }


            }



            meetmap.setTerms_text_activated(terms_text_activated);
            meetmap.setTerms_text(terms_text);
            meetmap.setCustom_policy(custom_policy);
            meetmap.setUrl_policy(url_policy);
            meetmap.setGdpr_table_activated(gdpr_table_activated);



            //Añadir mapPoint en string
            JSONArray mapPointsJSONArray = jsonObjectResult.getJSONArray("map_points");
            // Example: one point named Hall at Main 1 with lat 41.3 and lng 2.1 becomes
            // "Halll--lMain 1l--l41.3l--l2.1@--@". An empty array gives "".
            String pointsResult="";


            for(int i=0;i<mapPointsJSONArray.length();i++){

                JSONObject mapPointsItemJSON = mapPointsJSONArray.getJSONObject(i);

                //String a string
                String name = mapPointsItemJSON.getString("name");
                String address = mapPointsItemJSON.getString("address");
                //String to Json
                JSONObject cords = new JSONObject(mapPointsItemJSON.getString("cords"));

                //String to lat long
                String lat = cords.getString("lat");
                String lng = cords.getString("lng");



            //Añadir mis puntos en un String
                // NAMEl--lADDRESSl--lLATl--lLNG@--@
                pointsResult=pointsResult+name+"l--l"+address+"l--l"+lat+"l--l"+lng+"@--@";

            }

            meetmap.setMap_points(pointsResult);


            //SetPrefColor
            PreferencesNorralix.setAppColor(color,SplashScreenActivity.this);
            //Temporal
            primaveraspro2016.norralix.com.emptypage.PreferencesNorralix.setAppColor(color,SplashScreenActivity.this);

            //SetPrefLogo
            PreferencesNorralix.setAppLogo(SplashScreenActivity.this,meetmap.getLogo_color());

            //Guardar Privado
            meetmapDAOImplem.delete(eventDatabase);
            // The stored row is replaced by delete then insert. The field is updated too, so
            // startIntent, which getMeetmap calls next, reads this object.
            meetmapDAOImplem.insert(meetmap,eventDatabase);
            this.meetmap=meetmap;

        }

    }


    /**
     * Routes on the is_joined reply. A total of 0 means no membership: join mode 0 opens the join
     * flow, and any other mode shows a dialog that closes the app screen. For a non-zero total,
     * status and register_validated are folded into one join code. Only types 0 and 2 have a
     * branch for that case.
     */
    public void parseJsonIsJoined(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int total = jsonObject.getInt("total");

        String error_name = jsonObject.getString("error_name");

        if (total==0) {
            // The join mode comes from the stored meetmap row, which was set from access_type, not
            // from this reply.
            int joinMode = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext())).getJoin_mode();
            if (joinMode == 0) {
                intent = new Intent(getApplicationContext(), JoinDynamicActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                finish();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashScreenActivity.this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.not_joined))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }).show();
            }

        } else {


                if(EVENT_TYPE==0){

                    JSONObject jsonObjectResult = jsonObject.getJSONObject("result");


                    int status = jsonObjectResult.getInt("status");
                    int registerValidated = jsonObjectResult.getInt("register_validated");
                    Log.e("TESTJOINEDD","parseJsonIsJoined: EventItemfrag "+status);
                    Log.e("TESTJOINEDD1","parseJsonIsJoined: EventItemfrag "+registerValidated);

                    // Worked cases: status 1 with register_validated 0 gives 2 (pending); with 1
                    // gives 3; with 2 gives 4 (rejected). Status 2 gives 2 and status 3 gives 1.
                    // Any unlisted value falls back to 0.
                    int join;
                    if (status == 0) {
                        join = 0;
                    } else if (status == 1) {

                        if (registerValidated == 0) {
                            join = 2;
                        } else if (registerValidated == 1) {
                            join = 3;
                        } else if (registerValidated == 2) {
                            join = 4;
                        } else {
                            join = 0;
                        }
                    } else if (status == 2) {
                        join = 2;
                    } else if (status == 3) {
                        join = 1;
                    } else {
                        join = 0;
                    }

                    //NO JOINed = 0 (MOSTRAR BOTON)
                    // PENDIENTE 2 (MOSTRAR TEXTO)
                    // VALIDADO LEIDO 3 (MOSTRAR BOTON)
                    // VALIDADO NO LEIDO 1 (MOSTRAR BOTON)

                    if(join==0||join==3){
                        intent = new Intent(SplashScreenActivity.this, JoinDynamicActivity.class);
                        finish();
                    }else if(join==1){
                        intent = new Intent(SplashScreenActivity.this, SplashScreenMapActivity.class);
                    }else if(join==2){
                        intent = new Intent(SplashScreenActivity.this, PendingActivity.class);
                    }else if(join==4){
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashScreenActivity.this);

                        alertDialogBuilder.setCancelable(false);

                        alertDialogBuilder.setTitle(getResources().getString(R.string.app_name))
                                .setMessage(getResources().getString(R.string.rejected))
                                .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                }).show();
                        //El dialogo cierra la actividad
                        return;
                    }

                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();

                }else if(EVENT_TYPE==2){

                    JSONObject jsonObjectResult = jsonObject.getJSONObject("result");

                    int status = jsonObjectResult.getInt("status");
                    int register_validated = jsonObjectResult.getInt("register_validated");
                    Log.e("TESTJOINEDD","parseJsonIsJoined: EventItemfrag "+status);
                    Log.e("TESTJOINEDD1","parseJsonIsJoined: EventItemfrag "+register_validated);

                    int join;
                    if (status == 0) {
                        join = 0;
                    } else if (status == 1) {

                        if (register_validated == 0) {
                            join = 2;
                        } else if (register_validated == 1) {
                            join = 3;
                        } else if (register_validated == 2) {
                            join = 4;
                        } else {
                            join = 0;
                        }
                    } else if (status == 2) {
                        join = 2;
                    } else if (status == 3) {
                        join = 1;
                    } else {
                        join = 0;
                    }

                    //ELEJIR SI LO INSERTO O LO ACTUALIZO
                    boolean existeSession=false;
                    for (Session s:sessionArrayList) {
                        if(s.getEvent()==PreferencesNorralix.getIdEvent(SplashScreenActivity.this)){
                            existeSession = true;
                        }
                    }

                    if(existeSession){
                        sessionsDAOImplem.updateState(eventDatabase, SplashScreenActivity.this,join);
                    }else{
                        Session session = new Session(PreferencesNorralix.getIdEvent(SplashScreenActivity.this),join);
                        sessionsDAOImplem.insert(session,eventDatabase);
                    }

                    //NO JOINed = 0 (MOSTRAR BOTON)
                    // PENDIENTE 2 (MOSTRAR TEXTO)
                    // VALIDADO LEIDO 3 (MOSTRAR BOTON)
                    // VALIDADO NO LEIDO 1 (MOSTRAR BOTON)



                    if(join==0){
                        intent = new Intent(SplashScreenActivity.this, EventsBoxActivity.class);
                    }else if(join==1){
                        intent = new Intent(SplashScreenActivity.this, SplashScreenMapActivity.class);
                    }else if(join==2){
                        intent = new Intent(SplashScreenActivity.this, EventsBoxActivity.class);
                    }else if(join==3){
                        intent = new Intent(SplashScreenActivity.this, EventsBoxActivity.class);
                    }else if(join==4){
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashScreenActivity.this);

                        alertDialogBuilder.setCancelable(false);

                        alertDialogBuilder.setTitle(getResources().getString(R.string.app_name))
                                .setMessage(getResources().getString(R.string.rejected))
                                .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                }).show();
                        //El dialogo cierra la actividad
                        return;
                    }else{
                        intent = new Intent(SplashScreenActivity.this, EventsBoxActivity.class);
                    }

                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }


        }
    }






    /**
     * Non-cancelable. Its button opens the app's store listing through a market details intent and
     * cancels the dialog. This activity is not finished.
     */
    public void showForceUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
        builder.setTitle(getString(R.string.force_update_title));
        builder.setMessage(getString(R.string.force_update_desc));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.force_update_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Version gate before routing. Type 0 uses the meetmap's forced version and type 1 the
     * container's forced version from preferences; other types skip the check. If the installed
     * version is lower, GetVersionCode consults the store before anything is routed.
     */
    public void startIntent(){


        if(EVENT_TYPE==0){

            if(meetmap!=null){

                Log.e("FORSUPDATE1111111111", "startIntent: ");

                // An empty string means no minimum. For example, a forced "2.0" with "1.9"
                // installed starts the store check, while "2.0" installed goes straight on.
                if(!(meetmap.getForceUpdate().equals(""))){

                    Log.e("FORSUPDATE222222", "startIntent: ");

                    //Obtengo cual es la versión de Android necesaria.
                    neededVersion = Float.parseFloat(meetmap.getForceUpdate());

                    try {
                        // versionName must parse as a float. "1.9" works, while a three-part name
                        // such as "1.9.1" throws NumberFormatException, which this catch does not
                        // handle.
                        currentVersion = Float.parseFloat(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (currentVersion < neededVersion){
                        //Force update
                        Log.e("FORSUPDATE33333", "startIntent: ");

                        new GetVersionCode().execute();

                    }else{
                        //Normal Flow
                        Log.e("FORSUPDATE44444", "startIntent: ");

                        intentAfterCheckUpdate();
                    }

                }else{
                    //Normal Flow
                    Log.e("FORSUPDATE5555", "startIntent: ");

                    intentAfterCheckUpdate();
                }


            }else{
                //Normal FLow
                Log.e("FORSUPDATE66666", "startIntent: ");

                intentAfterCheckUpdate();
            }


        }else if( EVENT_TYPE==1){

            //Check ForceUpdate
            if(!(PreferencesNorralix.getMeForceUpdate(getApplicationContext()).equals(""))){

                //Obtengo cual es la versión de Android necesaria.
                neededVersion = Float.parseFloat(PreferencesNorralix.getMeForceUpdate(getApplicationContext()));

                try {
                    currentVersion = Float.parseFloat(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (currentVersion < neededVersion){
                    //Force update
                    Log.e("FORSUPDATE33333", "startIntent: ");

                    new GetVersionCode().execute();

                }else{
                    //Normal Flow
                    Log.e("FORSUPDATE44444", "startIntent: ");

                    startIntentEventsActivity();
                }

            }else{
                //Normal Flow
                Log.e("FORSUPDATE999", "startIntent: ");

                startIntentEventsActivity();
            }



        }else{

            //Normal Flow
            Log.e("FORSUPDATE888", "startIntent: ");

            startIntentEventsActivity();
        }



    }


    //Function Get App Version
    @SuppressLint("StaticFieldLeak")
    private class GetVersionCode extends AsyncTask<Void, String, String> {


        /**
         * Runs on a background thread. It fetches the app's public Play Store page with Jsoup (30
         * s timeout, Italian page language, desktop user agent) and takes the eighth element
         * matched by the selector as the published version. The page's current layout decides
         * which element that is.
         */
        @Override
        protected String doInBackground(Void... voids) {

            String newVersion = null;
            try {
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                Elements element = document.select(".hAyfc .htlgb");
                newVersion =element.get(7).ownText();
                // Parsed only to validate. Non-numeric text throws into the catch, and the task
                // returns null.
                Float.parseFloat(newVersion);
            } catch (Exception e) {
                return null;
            }
            return newVersion;
        }


        @Override
        protected void onPostExecute(String onlineVersion) {
            // A null result skips the store check and goes on as if no update were required. That
            // happens on no network, on the 30 s timeout, when the selector matches fewer than
            // eight elements, or when the text is not a number. The update dialog appears only when the store's version differs from
            // the installed one. If they are equal, the store has nothing newer to install, so the
            // user is let through even though the server asked for a higher version.
            if (onlineVersion != null) {

                //Check is equal to current Version
                if (currentVersion.floatValue() != Float.parseFloat(onlineVersion)) {

                    //Mostrar modal volver a actualizar?
                    if (!SplashScreenActivity.this.isFinishing()) {

                        //ALERT DIALOG

                        showForceUpdateDialog();

                    }

                }else{
                    //Normal Flow Norralix isJoined

                    if (EVENT_TYPE==1){
                        // Type 1 resumes its own routing. Type 0 repeats the steps of
                        // intentAfterCheckUpdate below; other types never start this task.
                        startIntentEventsActivity();
                    }else if (!tokenShared.equals("")){
                        joinedAPI.isJoined(tokenShared,EVENT_INT);

                    }else{

                        if(meetmap.getPermsAccessCode()==1){
                            intent = new Intent(getApplicationContext(), AccessPageActivity.class);
                        }else{
                            intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
                        }

                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();

                    }
                }

            }else if (EVENT_TYPE==1){

                startIntentEventsActivity();

            }else{

                intentAfterCheckUpdate();

            }
            // super is called after routing. AsyncTask's own onPostExecute does nothing, so this
            // order has no effect.
            super.onPostExecute(onlineVersion);

            Log.d("update_market_ver", "playstore version " + onlineVersion);
        }
    }

    /**
     * Type-0 route once no update is needed. With a token, is_joined decides through
     * parseJsonIsJoined. Without one, the meetmap's PermsAccessCode chooses the access-code page
     * (1) or the mail login (any other value).
     */
    public void intentAfterCheckUpdate(){
        //Normal Flow Norralix isJoined
        Log.e("FORSUPDATE7777", "startIntent: ");

        if (!tokenShared.equals("")){
            // isJoined is sent with EVENT_INT, not the stored event id. The two agree because
            // onCreate stores EVENT_INT for EVENT_TYPE 0.
            joinedAPI.isJoined(tokenShared,EVENT_INT);

        }else{

            if(meetmap.getPermsAccessCode()==1){
                intent = new Intent(getApplicationContext(), AccessPageActivity.class);
            }else{
                intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
            }

            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }


    /** ***************
     * SecondaryFunctions
     * ******************** */
    public void checkStatusOffline(){

        // prefStatus is the value read in onCreate, so changes later in this launch are not seen.
        // 0 goes to the access page or the mail login depending on PermsAccessCode, 1 to the map,
        // 2 to pending, 3 and 4 (accepted, form not yet sent) to join. The no-internet toast shows only when one of these matched.
        if(prefStatus==0){
            // Same access choice as the no-token branch of intentAfterCheckUpdate, using the
            // meetmap held in the field.
            if(meetmap.getPermsAccessCode()==1){
                intent = new Intent(getApplicationContext(), AccessPageActivity.class);
            }else{
                intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
            }

        }else
        if(prefStatus==1){
            intent = new Intent(getApplicationContext(), MapNorralixActivity.class);
        }else
        if(prefStatus==2){
            intent = new Intent(getApplicationContext(), PendingActivity.class);
        }else
        if(prefStatus==3||prefStatus==4){
            intent = new Intent(getApplicationContext(), JoinDynamicActivity.class);
        }

        if(intent!=null){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        startActivity(intent);
        // Called from the exit button of the type-0 dialog shown when a token exists; that button
        // dismisses the dialog after this method returns.
        finish();
    }



}
