/*
 * Builds the main event screen: a drawer and a bottom tab bar generated from menu rows in the
 * local event database, where choosing an item swaps a module fragment into the content area or
 * starts another activity. onCreate registers socket listeners for online attendees and chat
 * pushes, loads the event row, builds both menus, routes by the launching intent and starts three
 * Handler polling loops. Those loops and the socket callbacks post Volley form requests whose
 * parsers update the database, preferences and unread badges on drawer items, tabs and the drawer
 * icon. Badge positions and module flags are static; logout and event change reset them.
 */
package com.norralix.primavera2018;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.linkedin.platform.LISessionManager;
import com.norralix.primavera2018.CustomView.RoundedBitmap;
import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.DynamicJoin.MapProfileDynamicFragment;
import com.norralix.primavera2018.GameQR.MapGameFragment;
import com.norralix.primavera2018.Leads.MapLeadsFragment;
import com.norralix.primavera2018.MeetingSlots.MapMeetingsSlotsFragment;
import com.norralix.primavera2018.Meetings.MapMeetingsFragment;
import com.norralix.primavera2018.SpeedMeetings.SPSession;
import com.norralix.primavera2018.SpeedMeetings.SpeedMeeting;
import com.norralix.primavera2018.SpeedMeetings.SpeedMeetingSessionsFragment;
import com.norralix.primavera2018.Tickets.MapTicketsFragment;
import com.norralix.primavera2018.accessControl.MapAccessControlFragment;
import com.norralix.primavera2018.agenda.MapAgendaFragment;
import com.norralix.primavera2018.agendaStream.MapAgendaStageFragment;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.boards.MapBoardFragment;
import com.norralix.primavera2018.container.ContainerMailActivity;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.BoardsDAOImplem;
import com.norralix.primavera2018.dao.BoardsMessagesDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.DynamicMenuDAOImplem;
import com.norralix.primavera2018.dao.MECategoriesDAOImplem;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.dao.MenuDAOImplem;
import com.norralix.primavera2018.dao.SessionsDAOImplem;
import com.norralix.primavera2018.documents.MapDocumentsFragment;
import com.norralix.primavera2018.documents.MapMyDocumentsFragment;
import com.norralix.primavera2018.exhibitor2.MapExhibitor2Fragment;
import com.norralix.primavera2018.gallery.MapGalleryFragment;
import com.norralix.primavera2018.gamification.MapTabsGamificationActionsFragment;
import com.norralix.primavera2018.gamification.MapTabsGamificationFragment;
import com.norralix.primavera2018.home.MapHomeFragment;
import com.norralix.primavera2018.home.MapHomeLayoutFragment;
import com.norralix.primavera2018.iMaps.InteractiveMapsDAOImplem;
import com.norralix.primavera2018.iMaps.MapPageriMapFragment;
import com.norralix.primavera2018.interfaces.MenuHomeClicked;
import com.norralix.primavera2018.interfaces.UpdateMessages;
import com.norralix.primavera2018.loginEventsbox.EventsActivity;
import com.norralix.primavera2018.loginEventsbox.EventsBoxActivity;
import com.norralix.primavera2018.loginEventsbox.EventsItemFragment;
import com.norralix.primavera2018.messages.Message;
import com.norralix.primavera2018.messages.MessagesDAOImplem;
import com.norralix.primavera2018.messages.MessagesNotSendDAOImplem;
import com.norralix.primavera2018.messages2.MapMessages2Fragment;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.DynamicMenu;
import com.norralix.primavera2018.model.MECategory;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.model.Menu;
import com.norralix.primavera2018.model.SocialNetwork;
import com.norralix.primavera2018.polls.MapNativePollsFragment;
import com.norralix.primavera2018.polls.MapPollSessionsFragment;
import com.norralix.primavera2018.polls.PollNotSend;
import com.norralix.primavera2018.polls.PollsNotSendDAOImplem;
import com.norralix.primavera2018.qas.MapNativeQAFragment;
import com.norralix.primavera2018.qas.QANativeDAOImplem;
import com.norralix.primavera2018.qas.QANativeNotSendDAOImplem;
import com.norralix.primavera2018.qas.QANotSend;
import com.norralix.primavera2018.qasNew.QASessionsFragment;
import com.norralix.primavera2018.quiz.MapGameQuizFragment;
import com.norralix.primavera2018.sections.MapSectionFragment;
import com.norralix.primavera2018.sections.MapSectionMenuFragment;
import com.norralix.primavera2018.sections.SectionDAOImplem;
import com.norralix.primavera2018.sections.SectionPage;
import com.norralix.primavera2018.sections.SectionPageDAOImplem;
import com.norralix.primavera2018.singleton.DynamicFieldsSingleton;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.norralix.primavera2018.sqlite.SocketInstance;
import com.norralix.primavera2018.videos.MapVideosFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the drawer's item listener, the MeetmapFragment bubble listener and the MenuHomeClicked
 * callback, so drawer taps, bottom tabs, home tiles, the back-to-home key and intent routing all
 * end up in onNavigationItemSelected.
 */
public class MapNorralixActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, MeetmapFragment.OnBubbleClickedListener, MenuHomeClicked {

    private FragmentManager fm;
    /**
     * Each path that swaps the content fragment begins a new transaction here, since a
     * FragmentTransaction can be committed only once.
     */
    private FragmentTransaction ft;

    public static Toolbar toolbar;
    private TextView textListItem;
    private TextView nameHeader;
    private TextView companyHeader;
    public static ImageView imageHeader;
    private ConstraintLayout layoutHeader;
    public static TextView noImageHeader;
    public static ArrayList<Attendee> att_filter = new ArrayList<>();
    // The newest instance owns the shared socket's listeners; an older one leaves them at destroy.
    private static int socketOwner;
    /**
     * Ticket taken from the static socketOwner counter in onCreate. onDestroy removes socket
     * listeners only while this ticket is still the newest: if instance A takes 1 and a recreated
     * B takes 2, destroying A finds 1 != 2 and leaves B's listeners in place.
     */
    private int socketGeneration;
    /**
     * String forms of every attendee id in the local database, rebuilt in each onCreate; the field
     * is static, so a new instance replaces the previous list object.
     */
    public static ArrayList<String> allIdAttendee;
    private DynamicMenuDAOImplem dynamicMenuDAOImplem;
    private MenuDAOImplem menuDAOImplem;
    public static ImageView changeHeader;

    public static NavigationView navigationView;

    /**
     * Requested together on API 23 and later; onRequestPermissionsResult reads the grant results
     * by position in this same order, so any reordering here has to be mirrored there.
     */
    private static String[] PERMISSIONS_STORAGE = new String[]{"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
    };

    /**
     * Obtained in onCreate from EventDatabase.getInstance; logout and event change clear
     * EventDatabase.mInstance before leaving this screen.
     */
    public static EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    private BoardsMessagesDAOImplem boardsMessagesDAOImplem;
    private MessagesDAOImplem messagesDAOImplem;
    private SessionsDAOImplem sessionsDAOImplem;
    private MECategoriesDAOImplem meCategoriesDAOImplem;
    private DAOFactory daoFactory;
    private PollsNotSendDAOImplem pollsNotSendDAOImplem;
    private SectionDAOImplem sectionDAOImplem;
    private InteractiveMapsDAOImplem interactiveMapsDAOImplem;

    private QANativeNotSendDAOImplem qaNativeNotSendDAOImplem;

    private MessagesNotSendDAOImplem mMessagesNotSendDAOImplem;
    private SectionPageDAOImplem sectionPageDAOImplem;

    private QANativeDAOImplem qaNativeDAOImplem;

    private Attendee currentAttendee;

    /**
     * Event settings row for the current event, loaded in onCreate; changeHeader, setUserOnline,
     * the profile item and the socket connect handler all read it, so it has to be set before any
     * of them run.
     */
    private Meetmap meetmap;
    private ArrayList<SocialNetwork> socialNetworkArrayList;
    /**
     * Menu rows for the current event, read in onCreate and reused by dynamicBottomBar and by the
     * default branch of onNavigationItemSelected to resolve dynamic items by their nav id.
     */
    private ArrayList<Menu> menuArrayList;
    /**
     * Bottom-bar rows in tab order; a tab's position is its index here, which is how the tab
     * listener maps a tap back to a row.
     */
    private ArrayList<Menu> bottomMenuArrayList = new ArrayList<>();
    public static AHBottomNavigation bottomNavigation;

    private Menu menuHome;
    private Menu menuExplore;

    /**
     * Badge text views taken from drawer action views in onCreate; the count parsers write the
     * unread number into them or clear them to an empty string.
     */
    public static TextView textViewExplore;
    public static TextView textViewBoard;
    public static TextView textViewNotis;
    public static TextView textViewMessages;
    public static TextView textViewMeetings;
    public static TextView textViewMeetingSlots;
    public static TextView textViewMeetings1to1;

    /**
     * Drawer toggle whose custom up icon is switched between the plain and the notification drawer
     * icon by every count parser.
     */
    public static ActionBarDrawerToggle toggle;
    /**
     * Set to 1 in onCreate for a module whose menu row has location 1 (hidden from the drawer,
     * listed for the bottom bar). When set, the parsers store 0 in the matching ...Miga preference
     * instead of the count, and the drawer icon is then decided from the total alone.
     */
    public static int MIGA_EXPLORE, MIGA_MESSAGE, MIGA_NOTIS, MIGA_MEETINGS, MIGA_BOARDS, MIGA_MEETINGS_1TO1;
    public static int MESSAGE_SENDING = 0; // 0 once a chat message send has finished

    public static ArrayList<Attendee> att_meetings = new ArrayList<>();
    public static ArrayList<SpeedMeeting> my_meetings = new ArrayList<>();
    public static ArrayList<SPSession> meeting_sessions = new ArrayList<>();
    /**
     * Speed-meeting sessions rebuilt on each notification poll by
     * parseJSONgetSpeedMeetingSessions, then given pending and feedback counts by
     * parseJSONgetPendingMeetings1to1 in the request that follows.
     */
    public static ArrayList<SPSession> meeting_sessions_notis = new ArrayList<>();

    //node
    public static ArrayList<Integer> curr_attendees = new ArrayList<>();

    //Modules that update the explore attendees adapter
    public String[] modules_att_api = {"channels", "delegates", "explore", "home", "favorites", "gallery", "gamification", "leads",
            "meetings_slots", "meetings1to1", "meetings", "messages", "notes", "quiz", "esurveys"};

    /**
     * True when a home row survived the menu filters; together with moduleHomeSelected it lets the
     * back key return to home before leaving the app.
     */
    private boolean moduleHomeActive = false;
    /**
     * Set by onNavigationItemSelected for the home item and for external-URL rows, cleared for
     * every other selection.
     */
    private boolean moduleHomeSelected = false;

    /**
     * Bottom-bar index that onKeyDown selects after reopening home; nothing in this class changes
     * it from 0.
     */
    private int position_menu_home = 0;

    /**
     * Attendees first seen in the latest poll with status 3; reset at the start of each successful
     * parse and stored as JSON in preferences.
     */
    private ArrayList<Attendee> newAttendeesArray = new ArrayList<>();
    /**
     * Count of those new attendees, also reset per parse, so the explore badge shows only the
     * latest poll's arrivals.
     */
    private int attendeeCount = 0;
    private ArrayList<MECategory> meCategoryArrayList;

    /**
     * An instance field that starts true, so the interaction in onCreate is sent once per activity
     * instance.
     */
    private boolean firstTimeApp = true;

    /**
     * Static choice between the list and the bubble explore views, set from the options menu and
     * read when the explore item is opened again.
     */
    public static boolean listMeetmap = false;

    /**
     * Session token copied in onCreate; the chat-message, board-count and notification requests
     * send this copy, and the notification loop does nothing while it is empty.
     */
    public static String tokenShared = "";

    /**
     * Endpoint for most requests in this class; the server operation is picked by the "action"
     * form parameter, not by the path.
     */
    private String REGISTER_URL = "https://eventapp.example/api/index.php";

    /**
     * Event id captured once in onCreate and sent by the board-count request, which therefore
     * keeps the event the activity started with.
     */
    private int EVENT_INT;
    private int color;

    /**
     * Runs the attendee loop; like the other two handlers it is cleared in onDestroy so no pending
     * runnable survives the activity.
     */
    private Handler handlerNewAttendees = new Handler();
    /**
     * 120000 ms is two minutes, used both between attendee polls and before the first one.
     */
    private int newAttendeesIntervalMs = 120000; // interval = 2min

    /**
     * Drives the 30-second loop that resends pending Q&A questions and poll votes.
     */
    private Handler handlerPolls = new Handler();

    private Handler handlerNotis = new Handler();
    /**
     * Repeat interval of the notification loop; its first run comes after 500 ms and background
     * retries use 10 s.
     */
    private int notisIntervalMs = 120000; // interval = 2min

    /**
     * Screen chosen by the current selection; it is reset at the start of each selection and
     * committed only when non-null.
     */
    private Fragment fragment = null;

    /**
     * Bottom-bar index of each module's tab, or -1 when the module has no tab; set by
     * dynamicBottomBar and reset on logout or event change. Parsers skip the tab badge for -1.
     */
    public static int boardPosition = -1;
    public static int notificationPosition = -1;
    public static int messagesPosition = -1;
    public static int meetingsPosition = -1;
    public static int explorePosition = -1;
    public static int meetings1to1Position = -1;

    /**
     * Must match the case label 200 in onRequestPermissionsResult.
     */
    int permsRequestCode = 200;

    /**
     * Single listener told after each chat fetch; a later updateApi call replaces it, and null
     * turns the call off.
     */
    UpdateMessages updatfrag;
    /**
     * Messages from the last successful chat parse, sent in the "GetData" local broadcast.
     */
    private ArrayList<Message> messagesBroadcast = new ArrayList<>();

    public void updateApi(UpdateMessages updatfrag) {
        this.updatfrag = updatfrag;
    }

    /**
     * Startup order matters: socket listeners first, then preference resets, DAOs and the event
     * row, then the drawer, the bottom bar, intent routing, and last the polling loops and the
     * first server requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_norralix);

        Log.d("timezoneeeeeeeeeeee", "onCreate: " + TimeZone.getDefault().getRawOffset());

        //Socket
        final Socket socket = SocketInstance.getInstance();
        // Takes a new ownership ticket before touching the shared socket; see socketGeneration.
        socketGeneration = ++socketOwner;
        if (socket != null) {
            // Removes every listener from the shared socket, including any left by an earlier
            // instance, so the handlers below are registered once instead of stacking on old ones.
            socket.off();
            // The online list is rebuilt from this connection's events.
            curr_attendees.clear();
            // Event names carry the event id, so only this event's streams are heard. A users_list
            // payload replaces the whole online list and entries without user_id are skipped:
            // [{"user_id":4},{"name":"x"},{"user_id":9}] gives [4, 9]. Malformed JSON leaves the
            // list empty, because it was cleared before parsing.
            socket.on("users_list_" + PreferencesNorralix.getIdEvent(this), args -> runOnUiThread(() -> {
                Log.d("sockettttttttt", "users_list :" + String.valueOf(args[0]));
                String users_online = String.valueOf(args[0]);
                try {
                    curr_attendees.clear();
                    JSONArray users_online_jsonarray = new JSONArray(users_online);
                    for (int i = 0; i < users_online_jsonarray.length(); i++) {
                        JSONObject att_update_json = users_online_jsonarray.getJSONObject(i);
                        if (att_update_json.has("user_id")) {
                            int att_id = att_update_json.getInt("user_id");
                            curr_attendees.add(att_id);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }));

            // Appends the id without a duplicate check, so an id connected twice is held twice
            // until two disconnects arrive.
            socket.on("user_connected_" + PreferencesNorralix.getIdEvent(this), args -> runOnUiThread(() -> {
                Log.d("sockettttttttt", "user_connected :" + String.valueOf(args[0]));
                String connected_user = String.valueOf(args[0]);
                try {
                    JSONObject att_update_json = new JSONObject(connected_user);
                    if (att_update_json.has("user_id")) {
                        int att_id = att_update_json.getInt("user_id");
                        curr_attendees.add(att_id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }));

            socket.on("user_disconnected_" + PreferencesNorralix.getIdEvent(this), args -> runOnUiThread(() -> {
                Log.d("sockettttttttt", "user_disconnected :" + String.valueOf(args[0]));
                String disconected_user = String.valueOf(args[0]);
                try {
                    JSONObject disconected = new JSONObject(disconected_user);
                    if (disconected.has("user_id")) {
                        int att_id = disconected.getInt("user_id");
                        // att_id is boxed for indexOf, and remove(int) then deletes by position;
                        // only one occurrence goes, and an unknown id changes nothing.
                        int index = curr_attendees.indexOf(att_id);
                        if (index >= 0) {
                            curr_attendees.remove(index);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }));

            // When the callback arrives off the main thread, runOnUiThread queues this behind the
            // rest of onCreate, which is what lets it read meetmap, assigned later there.
            socket.on("connect", args -> runOnUiThread(() -> {
                Log.d("sockettttttttt", "onCreate: connect");
                for (Object arg : args)
                    Log.v("socketttttttt 2 : ---- ", "Errors :: " + String.valueOf(arg));

                // On every connect the four node flags are copied from the event row, undoing the
                // reset done on disconnect; a flag is on only when its field equals 1.
                PreferencesNorralix.setNodeChats(getApplicationContext(), meetmap.getUse_node_chat() == 1);
                PreferencesNorralix.setNodeChannels(getApplicationContext(), meetmap.getUse_node_stage_channel() == 1);
                PreferencesNorralix.setNodePolls(getApplicationContext(), meetmap.getUse_node_stage_polls() == 1);
                PreferencesNorralix.setNodeQA(getApplicationContext(), meetmap.getUse_node_stage_qa() == 1);

                // With node chats on, messages are fetched at once so those newer than the stored
                // last id are loaded after the connection opens.
                if(PreferencesNorralix.getNodeChats(getApplicationContext())){
                    getMessagesUser();
                }

                // Announces this user with numeric id, token, event id and platform;
                // Integer.parseInt throws if the stored id is not numeric.
                socket.emit("user_connection", Integer.parseInt(PreferencesNorralix.getId(getApplicationContext())),
                        PreferencesNorralix.getToken(getApplicationContext()),
                        PreferencesNorralix.getIdEvent(getApplicationContext()),
                        "android");
            }));

            // Reconnect, reconnect-attempt and connect-error events are only logged.
            socket.on(Socket.EVENT_RECONNECT, args -> runOnUiThread(() -> {
                Log.d("sockettttttttt", "onCreate: reconnect");
                for (Object arg : args)
                    Log.v("socketttttttt 2 : ---- ", "Errors :: " + String.valueOf(arg));
            }));

            socket.on(Socket.EVENT_RECONNECT_ATTEMPT, args -> runOnUiThread(() -> {
                Log.d("sockettttttttt", "onCreate: reconnect attempt");
                for (Object arg : args)
                    Log.v("socketttttttt 3 : ---- ", "Errors :: " + String.valueOf(arg));
            }));

            // Turning the flags off makes the notification loop poll the chat list itself, since
            // it calls getAttendeesChats only while node chats are off.
            socket.on(Socket.EVENT_DISCONNECT, args -> runOnUiThread(() -> {
                PreferencesNorralix.setNodeChats(getApplicationContext(), false);
                PreferencesNorralix.setNodeChannels(getApplicationContext(), false);
                PreferencesNorralix.setNodePolls(getApplicationContext(), false);
                PreferencesNorralix.setNodeQA(getApplicationContext(), false);
                Log.d("sockettttttttt", "onCreate: disconected");
                for (Object arg : args)
                    Log.v("socketttttttt 5 : ---- ", "Errors :: " + String.valueOf(arg));
            }));

            socket.on(Socket.EVENT_CONNECT_ERROR, args -> runOnUiThread(() -> {
                Log.d("sockettttttttt", "onCreate: connect error : ");
                for (Object arg : args)
                    Log.v("sockettttttttt ---- ", "Errors :: " + String.valueOf(arg));
            }));


            // Suffixed with event and user id, so only this user's chat pushes arrive; each one
            // triggers a fetch of messages newer than the stored last id.
            socket.on("message_received_" + PreferencesNorralix.getIdEvent(this) + "_" + PreferencesNorralix.getId(this), args -> runOnUiThread(() -> {
                Log.d("sockettttttttt", "onCreate: chat");
                Log.d("sockettttttttt", "onCreate: chat" + PreferencesNorralix.getNodeChats(getApplicationContext()));

                if(PreferencesNorralix.getNodeChats(getApplicationContext())){
                    getMessagesUser();
                }
            }));


            // Only logged; unlike the handlers below it changes no preference.
            socket.on("node_channels_received_" + PreferencesNorralix.getIdEvent(this), args -> runOnUiThread(() -> {
                int node_channels = Integer.parseInt(String.valueOf(args[0]));
                Log.d("nodeeeeeeee", "channel :"+node_channels);
            }));

            // The payload is parsed as an integer; 1 turns the flag on and any other number turns
            // it off, at any time after connect.
            socket.on("node_chat_received_" + PreferencesNorralix.getIdEvent(this), args -> runOnUiThread(() -> {
                int node_chats = Integer.parseInt(String.valueOf(args[0]));
                Log.d("nodeeeeeeee", "chat :"+node_chats);
                PreferencesNorralix.setNodeChats(getApplicationContext(), node_chats == 1);
            }));

            socket.on("node_stage_channel_received_" + PreferencesNorralix.getIdEvent(this), args -> runOnUiThread(() -> {
                int node_channel_stage = Integer.parseInt(String.valueOf(args[0]));
                Log.d("nodeeeeeeee", "channel stage:"+node_channel_stage);
                PreferencesNorralix.setNodeChannels(getApplicationContext(), node_channel_stage == 1);
            }));

            socket.on("node_stage_polls_received_" + PreferencesNorralix.getIdEvent(this), args -> runOnUiThread(() -> {
                int node_polls = Integer.parseInt(String.valueOf(args[0]));
                Log.d("nodeeeeeeee", "polls :"+node_polls);
                PreferencesNorralix.setNodePolls(getApplicationContext(), node_polls == 1);
            }));

            socket.on("node_stage_qa_received_" + PreferencesNorralix.getIdEvent(this), args -> runOnUiThread(() -> {
                int node_qa = Integer.parseInt(String.valueOf(args[0]));
                Log.d("nodeeeeeeee", "qa :"+node_qa);
                PreferencesNorralix.setNodeQA(getApplicationContext(), node_qa == 1);
            }));

            // Disconnecting and reconnecting makes the connect handler registered above fire for
            // this instance and send user_connection.
            socket.disconnect();
            socket.connect();
        }

        Log.d("mapNorralix", "SplashScreen: langgggg 1 " + Locale.getDefault().getLanguage());

        // Per-session preferences are reset: the first-notification marker and the current module,
        // which the attendee poll reads.
        PreferencesNorralix.setFirstTimeNotis(0, this);
        PreferencesNorralix.setCurrModule(this, "");

        PreferencesNorralix.setFilterDelegates(0, getApplicationContext());

        int event = PreferencesNorralix.getIdEvent(getApplicationContext());

        // The drawable from resources is not mutated, so the 2 px stroke in the event color
        // reaches other users of this resource through its shared constant state.
        GradientDrawable draw = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        draw.setStroke(2, PreferencesNorralix.getColor(this));

        // The flag stays true only for events 5144, 5273 or any id from 5612 up; other events
        // clear it, and a false flag is never set true here. Event 5300 clears it, event 5700
        // keeps it.
        if (SplashScreenActivity.NEW_FAVS) {
            if (event == 5144 || event == 5273 || event >= 5612) {
                SplashScreenActivity.NEW_FAVS = true;
            } else {
                SplashScreenActivity.NEW_FAVS = false;
            }
        }

        // Same event test as above, for the exhibitor flag.
        if (SplashScreenActivity.NEW_EXHIBITORS) {
            if (event == 5144 || event == 5273 || event >= 5612) {
                SplashScreenActivity.NEW_EXHIBITORS = true;
            } else {
                SplashScreenActivity.NEW_EXHIBITORS = false;
            }
        }

        // Drops the cached dynamic fields instance so none is carried into this activity.
        DynamicFieldsSingleton.mInstance = null;

        PreferencesApp.resetOpen(this);

        // Token, event id and color are snapshots; later preference changes do not reach these
        // fields.
        tokenShared = PreferencesNorralix.getToken(this);

        EVENT_INT = PreferencesNorralix.getIdEvent(this);

        color = PreferencesNorralix.getColor(this);

        PreferencesNorralix.registerSala(0, "", getApplicationContext());

        // Memory and disk caching become the default for every display through the image loader.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(config);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        allIdAttendee = new ArrayList<>();

        socialNetworkArrayList = new ArrayList<>();
        menuArrayList = new ArrayList<>();
        meCategoryArrayList = new ArrayList<>();

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        boardsMessagesDAOImplem = daoFactory.createBoardsMessagesDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        messagesDAOImplem = daoFactory.createMessageDAOImplem();
        dynamicMenuDAOImplem = daoFactory.createDynamicMenuDAOImplem();
        sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        meCategoriesDAOImplem = daoFactory.createMECategoriesDAOImplem();
        pollsNotSendDAOImplem = daoFactory.createPollsNotSendDAOImplem();
        qaNativeNotSendDAOImplem = daoFactory.createQANativeNotSendDAOImplem();
        qaNativeDAOImplem = daoFactory.createQANativeDAOImplem();
        mMessagesNotSendDAOImplem = daoFactory.createMessageNotSendDAOImplem();
        sectionDAOImplem = daoFactory.createSectionDAOImplem();
        sectionPageDAOImplem = daoFactory.createSectionPageDAOImplem();
        interactiveMapsDAOImplem = daoFactory.createInteractiveMapsDAOImplem();

        ImageView cache = findViewById(R.id.image_cache);

        // The stored user id is a string; Integer.parseInt throws if it is not numeric.
        currentAttendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(this)));

        ArrayList<Attendee> attendees = new ArrayList<>(attendeeDAOImplem.select(eventDatabase));
        for (Attendee attendee : attendees) {
            allIdAttendee.add(String.valueOf(attendee.getId()));
        }

        // Has to run before changeHeader and the menus; the layout, UTC notice text and notice
        // flag are copied into preferences.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this));
        PreferencesNorralix.setLayout(meetmap.getLayout(), this);
        PreferencesNorralix.setUTCText(this, meetmap.getUtc_notice_text());
        PreferencesNorralix.setUTCActivated(this, meetmap.getUtc_notice_activated());

        // The toggle's own indicator is disabled below, so it later gets a custom icon and a click
        // handler.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Needs navigationView and meetmap, both assigned above.
        changeHeader();

        // Every static drawer item is hidden first; only items re-added below or shown explicitly
        // become visible.
        android.view.Menu navigationMenu = navigationView.getMenu();
        for (int i = 0; i < navigationMenu.size(); i++)
            navigationMenu.getItem(i).setVisible(false);

        // The first added item gets order 0 and all later ones order 1, so the first dynamic item
        // sorts first and the others keep insertion order among themselves.
        int ii = 0;
        menuArrayList = menuDAOImplem.selectMenu(eventDatabase, getApplicationContext(), 0);
        bottomMenuArrayList.clear();
        // With the networking module off and networking activated set to 2, the messages, board,
        // meetings, meeting-slot and 1-to-1 rows are dropped; dynamicBottomBar applies the same
        // filter so both menus agree.
        for (Menu menu : menuArrayList) {
            if (!PreferencesNorralix.getNetworkingModule(getApplicationContext()) && PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2 &&
                    (menu.getId_nav() == R.id.nav_messages || menu.getId_nav() == R.id.nav_board || menu.getId_nav() == R.id.nav_meetings || menu.getId_nav() == R.id.nav_meetings_slots || menu.getId_nav() == R.id.nav_1to1)) {
                continue;
            }
            // Remembers the home row; moduleHomeActive enables the back-to-home behavior in
            // onKeyDown.
            if (menu.getId_nav() == R.id.nav_home) {
                menuHome = menu;
                moduleHomeActive = true;
            }
            if (menu.getId_nav() == R.id.nav_explorar) {
                menuExplore = menu;
            }

            // A row with nav id 0 gets no drawer item.
            if (menu.getId_nav() != 0) {

                // For these modules the static drawer item with the same id is removed, so the one
                // added below, carrying its badge view and intent, is the only one left.
                switch (menu.getId_nav()) {
                    case R.id.nav_notifications:
                        navigationView.getMenu().removeItem(menu.getId_nav());
                    case R.id.nav_messages:
                        navigationView.getMenu().removeItem(menu.getId_nav());
                    case R.id.nav_explorar:
                        navigationView.getMenu().removeItem(menu.getId_nav());
                    case R.id.nav_board:
                        navigationView.getMenu().removeItem(menu.getId_nav());
                    case R.id.nav_meetings:
                        navigationView.getMenu().removeItem(menu.getId_nav());
                    case R.id.nav_meetings_slots:
                        navigationView.getMenu().removeItem(menu.getId_nav());
                    case R.id.nav_1to1:
                        navigationView.getMenu().removeItem(menu.getId_nav());
                        break;
                }

                // Without social-network permission only the network row is dropped; with it,
                // every row marked social is dropped instead.
                if (!PreferencesNorralix.getPermsSocialNetworks(getApplicationContext())) {
                    if (menu.getId_nav() == R.id.nav_network) {
                        continue;
                    }
                } else if (menu.getSocial() == 1) {
                    continue;
                }

                // The TextView becomes the item's action view and serves as its badge; the intent
                // carries id_page and content, which onNavigationItemSelected reads back.
                TextView view2 = new TextView(MapNorralixActivity.this);
                Intent i = new Intent();
                i.putExtra("id_page", menu.getId_page());
                i.putExtra("content", menu.getContent());

                // Location 1 rows are added hidden: they stay findable by id for the bottom bar
                // and intent routing but do not show in the drawer.
                if (menu.getLocation() == 1) {
                    if (ii == 0) {
                        navigationMenu.add(R.id.group2, menu.getId_nav(), 0, menu.getTitle()).setIcon(getResources().getDrawable(menu.getIcon())).setCheckable(true).setIntent(i).setVisible(false).setActionView(view2);
                        ii = 1;
                    } else {
                        navigationMenu.add(R.id.group2, menu.getId_nav(), 1, menu.getTitle()).setIcon(getResources().getDrawable(menu.getIcon())).setCheckable(true).setIntent(i).setVisible(false).setActionView(view2);
                    }
                    // Sets the module's flag so its ...Miga counter is kept at 0; meetings and
                    // meetings_slots share MIGA_MEETINGS.
                    switch (menu.getContent()){
                        case "messages":
                            MIGA_MESSAGE = 1;
                            break;
                        case "meetings":
                            MIGA_MEETINGS = 1;
                            break;
                        case "meetings_slots":
                            MIGA_MEETINGS = 1;
                            break;
                        case "meetings1to1":
                            MIGA_MEETINGS_1TO1 = 1;
                            break;
                        case "channels":
                            MIGA_BOARDS = 1;
                            break;
                        case "notifications":
                            MIGA_NOTIS = 1;
                            break;
                        case "explore":
                            MIGA_EXPLORE = 1;
                            break;
                    }
                } else {
                    // Rows with any other location are visible drawer items; location 2 rows also
                    // go to the bottom bar.
                    if (ii == 0) {
                        navigationMenu.add(R.id.group2, menu.getId_nav(), 0, menu.getTitle()).setIcon(getResources().getDrawable(menu.getIcon())).setCheckable(true).setIntent(i).setActionView(view2);
                        ii = 1;
                    } else {
                        navigationMenu.add(R.id.group2, menu.getId_nav(), 1, menu.getTitle()).setIcon(getResources().getDrawable(menu.getIcon())).setCheckable(true).setIntent(i).setActionView(view2);
                    }
                }
            }
        }

        // In the hub event, each category read through EventDatabase(this, 0) becomes a drawer
        // item whose item id is the category id, resolved later in the default branch.
        if (PreferencesNorralix.getIdEvent(this) == PreferencesNorralix.getHubEvent(this)) {
            meCategoryArrayList.clear();
            meCategoryArrayList.addAll(meCategoriesDAOImplem.select(new EventDatabase(this, 0)));
            for (MECategory meCategory : meCategoryArrayList) {
                TextView view2 = new TextView(MapNorralixActivity.this);
                Intent i = new Intent();
                i.putExtra("id_page", 0);
                navigationMenu.add(R.id.group2, meCategory.getId(), 0, meCategory.getName()).setIcon(getResources().getDrawable(R.drawable.ic_events)).setCheckable(true).setIntent(i).setActionView(view2);
            }
        }

        // The logout item is always shown.
        navigationView.getMenu().findItem(R.id.nav_norralix).setVisible(true);

        new DAOFactory().createEventsDAOImplem();

        // Change-event item: hidden for event type 0; for type 1 shown when no event is set or hub
        // type is 0, otherwise shown with the hub title and icon unless the current event is the
        // hub itself; shown for type 2. changeHeader applies the same rule to the header icon but
        // reads SplashScreenActivity.EVENT_TYPE.
        if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
            navigationView.getMenu().findItem(R.id.nav_change).setVisible(false);
        } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {

            if(PreferencesNorralix.getIdEvent(getApplicationContext()) != 0){
                if(PreferencesNorralix.getHubType(getApplicationContext()) == 0){
                    navigationView.getMenu().findItem(R.id.nav_change).setVisible(true);
                }else {
                    if(PreferencesNorralix.getIdEvent(getApplicationContext()) != PreferencesNorralix.getHubEvent(getApplicationContext())){
                        navigationView.getMenu().findItem(R.id.nav_change).setVisible(true);
                        navigationView.getMenu().findItem(R.id.nav_change).setTitle(getResources().getString(R.string.menu_hub));
                        navigationView.getMenu().findItem(R.id.nav_change).setIcon(getResources().getDrawable(R.drawable.ic_menu_house));
                    }else {
                        navigationView.getMenu().findItem(R.id.nav_change).setVisible(false);
                    }

                }
            }else {
                navigationView.getMenu().findItem(R.id.nav_change).setVisible(true);
            }

        } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
            navigationView.getMenu().findItem(R.id.nav_change).setVisible(true);
        }


        // The explore badge attaches to the explore item when visible, else to delegates; if
        // neither is visible the static field keeps its previous value, which is why
        // parseJSONgetAllAttendees checks it for null.
        if (navigationView.getMenu().findItem(R.id.nav_explorar).isVisible()) {
            textViewExplore = (TextView) navigationView.getMenu().findItem(R.id.nav_explorar).getActionView();
            textViewExplore.setGravity(Gravity.CENTER_VERTICAL);
            textViewExplore.setTypeface(null, Typeface.BOLD);
            textViewExplore.setTextColor(getResources().getColor(R.color.rojo));
        } else if (navigationView.getMenu().findItem(R.id.nav_delegates).isVisible()) {
            textViewExplore = (TextView) navigationView.getMenu().findItem(R.id.nav_delegates).getActionView();
            textViewExplore.setGravity(Gravity.CENTER_VERTICAL);
            textViewExplore.setTypeface(null, Typeface.BOLD);
            textViewExplore.setTextColor(getResources().getColor(R.color.rojo));
        }


        // These badges are taken from their items' action views without a visibility check, so the
        // items have to exist in the menu.
        textViewBoard = (TextView) navigationView.getMenu().findItem(R.id.nav_board).getActionView();
        textViewBoard.setGravity(Gravity.CENTER_VERTICAL);
        textViewBoard.setTypeface(null, Typeface.BOLD);
        textViewBoard.setTextColor(getResources().getColor(R.color.rojo));


        textViewNotis = (TextView) navigationView.getMenu().findItem(R.id.nav_notifications).getActionView();
        textViewNotis.setGravity(Gravity.CENTER_VERTICAL);
        textViewNotis.setTypeface(null, Typeface.BOLD);
        textViewNotis.setTextColor(getResources().getColor(R.color.rojo));

        textViewMessages = (TextView) navigationView.getMenu().findItem(R.id.nav_messages).getActionView();
        textViewMessages.setGravity(Gravity.CENTER_VERTICAL);
        textViewMessages.setTypeface(null, Typeface.BOLD);
        textViewMessages.setTextColor(getResources().getColor(R.color.rojo));

        textViewMeetings = (TextView) navigationView.getMenu().findItem(R.id.nav_meetings).getActionView();
        textViewMeetings.setGravity(Gravity.CENTER_VERTICAL);
        textViewMeetings.setTypeface(null, Typeface.BOLD);
        textViewMeetings.setTextColor(getResources().getColor(R.color.rojo));

        textViewMeetingSlots = (TextView) navigationView.getMenu().findItem(R.id.nav_meetings_slots).getActionView();
        textViewMeetingSlots.setGravity(Gravity.CENTER_VERTICAL);
        textViewMeetingSlots.setTypeface(null, Typeface.BOLD);
        textViewMeetingSlots.setTextColor(getResources().getColor(R.color.rojo));

        textViewMeetings1to1 = (TextView) navigationView.getMenu().findItem(R.id.nav_1to1).getActionView();
        textViewMeetings1to1.setGravity(Gravity.CENTER_VERTICAL);
        textViewMeetings1to1.setTypeface(null, Typeface.BOLD);
        textViewMeetings1to1.setTextColor(getResources().getColor(R.color.rojo));

        // The drawer indicator is turned off so the custom icon shows; the listener below opens
        // and closes the drawer itself because the toggle no longer does.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggle.setDrawerIndicatorEnabled(false);

        toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);

        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });

        // The board count is fetched at once instead of waiting for the first loop run.
        if (!tokenShared.equals("")){
            geUnreadMessageBoard();
        }

        // Posts interaction 21 through AccesPageAPI once per instance; see firstTimeApp.
        if (firstTimeApp) {
            new AccesPageAPI(this, 21).addInteraction();
            firstTimeApp = false;
        }

        // Requested on every onCreate on API 23 and later; the system shows dialogs only for
        // permissions not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(PERMISSIONS_STORAGE, permsRequestCode);
        }

        // Checks the first drawer item as the initial selection.
        navigationView.getMenu().getItem(0).setChecked(true);

        // Must come after the menu rows are loaded; setCurrentItem(0) inside it opens the first
        // tab, which the intent routing below may replace.
        dynamicBottomBar();

        Log.e("TYPEEEEEEEE4", "onCreate: " +  getIntent().hasExtra("type"));

        // A "type" extra routes straight to a module. "message" opens the chat with the given id
        // on the back stack, or the messages list for id 0; "meet" picks meetings, then meeting
        // slots, then 1-to-1 by permission; "1to1" and "feedback" both open 1-to-1 sessions.
        if (getIntent().hasExtra("type")){
            switch (getIntent().getStringExtra("type")){

                case "message":
                    Log.e("TYPEEEEEEEE4", "onCreate: " );

                    // The id arrives as a string extra; parseInt throws if it is missing or not
                    // numeric.
                    int id = Integer.parseInt(getIntent().getStringExtra("id"));

                    if (id != 0){
                        Fragment fragment = MapMessages2Fragment.newInstance(id);

                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.content_map, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }else {
                        navigationView.getMenu().findItem(R.id.nav_messages).setChecked(true);
                        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_messages));
                    }

                     break;


                case "board":
                    navigationView.getMenu().findItem(R.id.nav_board).setChecked(true);
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_board));
                    break;
                case "noti":
                    navigationView.getMenu().findItem(R.id.nav_notifications).setChecked(true);
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_notifications));
                    break;
                case "meet":
                    if(PreferencesNorralix.getPermsMeetings(getApplicationContext())){
                        navigationView.getMenu().findItem(R.id.nav_meetings).setChecked(true);
                        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_meetings));
                    }else if(PreferencesNorralix.getPermsMeetingSlots(getApplicationContext())){
                        navigationView.getMenu().findItem(R.id.nav_meetings_slots).setChecked(true);
                        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_meetings_slots));
                    }else{
                        navigationView.getMenu().findItem(R.id.nav_1to1).setChecked(true);
                        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_1to1));
                    }

                    break;
                case "1to1":
                    navigationView.getMenu().findItem(R.id.nav_1to1).setChecked(true);
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_1to1));
                    break;
                case "feedback":
                    navigationView.getMenu().findItem(R.id.nav_1to1).setChecked(true);
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_1to1));
                    break;
            }
        }

        //handle updates
        initHandlers();

        // Prunes local attendees the server no longer lists; see parseJSONgetAttendeesIDs.
        getAttendeesIDs();

        // Marks this user online at once; the attendee loop repeats it every two minutes while a
        // token is stored.
        setUserOnline();
    }

    /**
     * The three grant results are read in PERMISSIONS_STORAGE order; fewer than three, as when the
     * request is cancelled and the arrays are empty, leaves the switch without reading.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                if (grantResults.length < 3) {
                    break;
                }
                boolean readStorageGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean writeStorageGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean camera = grantResults[2] == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * With the drawer closed, a home intent brings the launcher forward and the task moves to the
     * back before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            moveTaskToBack(true);
            super.onBackPressed();
        }
    }

    /**
     * Returning true without super consumes the back key: an open drawer closes, a home module not
     * on screen is reopened with its tab, and otherwise the launcher is brought forward without
     * finishing this activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {

                if (moduleHomeActive && !moduleHomeSelected) {
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_home));
                    bottomNavigation.setCurrentItem(position_menu_home);
                    return true;
                }

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.map_norralix_bubbles, menu);

        final MenuItem menuItem = menu.findItem(R.id.change_to_list);

        // The item uses a custom action view, which does not route clicks to onOptionsItemSelected
        // by itself, hence the listener below; its cart_badge view becomes textListItem.
        View actionView = MenuItemCompat.getActionView(menuItem);
        textListItem = (TextView) actionView.findViewById(R.id.cart_badge);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });

        return true;
    }

    /**
     * Shows the badge only while attendeeCount is non-zero; the null check covers calls before the
     * options menu is inflated.
     */
    private void setupBadge() {
        if (textListItem != null) {
            if (attendeeCount == 0) {
                if (textListItem.getVisibility() != View.GONE) {
                    textListItem.setVisibility(View.GONE);
                }
            } else {
                if (textListItem.getVisibility() != View.VISIBLE) {
                    textListItem.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // listMeetmap records the choice so the explore item later reopens the same view.
        if (id == R.id.change_to_list) {
            fm = getSupportFragmentManager();
            ft = fm.beginTransaction();
            ft.replace(R.id.content_map, new MapExploreFragment());
            ft.commit();
            listMeetmap = true;

            return true;
        }

        if (id == R.id.change_to_bubbles) {
            fm = getSupportFragmentManager();
            ft = fm.beginTransaction();
            ft.replace(R.id.content_map, new MeetmapFragment());
            ft.commit();
            listMeetmap = false;

            return true;
        }

        if (id == R.id.map_search) {
            Intent i = new Intent(this, SearchActivity.class);
            startActivity(i);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The single place where a screen is chosen: drawer taps, bottom tabs, home tiles,
     * back-to-home and intent routing all call it with a menu item.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // Handle navigation view item clicks here.
        fragment = null;
        // Cleared here and set again only by the home item and external-URL rows; onKeyDown reads
        // it.
        moduleHomeSelected = false;
        Intent i = item.getIntent();

        // Items added from menu rows carry an intent: a non-zero id_page records a page
        // interaction, and content becomes the current module, which decides whether the attendee
        // poll runs. Items with an intent but no content clear the module; items without an intent
        // leave it as it was.
        if (i != null) {
            if (i.hasExtra("id_page")) {
                int id_page = i.getIntExtra("id_page", 0);
                if (id_page != 0) {
                    new AccesPageAPI(MapNorralixActivity.this, id_page).addInteraction();
                }
            }
            if (i.hasExtra("content")) {
                String content = i.getStringExtra("content");
                Log.d("runnnnnnnnnnnnn", "onNavigationItemSelected: " + content);
                PreferencesNorralix.setCurrModule(getApplicationContext(), content);
            } else {
                PreferencesNorralix.setCurrModule(getApplicationContext(), "");
            }
        }

        // Dynamic rows, clickMenuItem and the bottom-bar listener may set their own title after
        // this.
        setTitle(item.getTitle());

        int id = item.getItemId();

        switch (id) {
            case R.id.nav_info:
                fragment = new MapEventInfoFragment2();
                ChangeColor(color);
                break;
            // Logout clears the LISessionManager session, token, user id, all stored counters, the
            // static positions and flags, the database singleton and the socket, deletes stored
            // sessions through EventDatabase(this, 0), then opens EventsBoxActivity for event type
            // 2 or ContainerMailActivity otherwise and finishes. The event id is cleared only for
            // non-zero event types.
            case R.id.nav_norralix:

                LISessionManager.getInstance(getApplicationContext()).clearSession();

                PreferencesNorralix.setMessage("", this);

                PreferencesNorralix.setToken(this, "");
                PreferencesNorralix.setId(0, this);
                PreferencesNorralix.setFirstTimeNotis(0, this);

                PreferencesNorralix.setNotisNoRead(this, 0);
                PreferencesNorralix.setBoardsNoRead(this, 0);
                PreferencesNorralix.setMessagesNoRead(this, 0);
                PreferencesNorralix.setNewAtteCount(0, this);
                PreferencesNorralix.setMeetingsNoRead(this, 0);

                PreferencesNorralix.setNotisNoReadMiga(this, 0);
                PreferencesNorralix.setBoardsNoReadMiga(this, 0);
                PreferencesNorralix.setMessagesNoReadMiga(this, 0);
                PreferencesNorralix.setNewAtteCountMiga(0, this);
                PreferencesNorralix.setMeetingsNoReadMiga(this, 0);

                messagesPosition = -1;
                explorePosition = -1;
                notificationPosition = -1;
                meetingsPosition = -1;
                meetings1to1Position = -1;
                boardPosition = -1;

                MIGA_MEETINGS_1TO1 = 0;
                MIGA_MESSAGE = 0;
                MIGA_EXPLORE = 0;
                MIGA_NOTIS = 0;
                MIGA_MEETINGS = 0;
                MIGA_BOARDS = 0;

                // Static state outlives this instance, so it is reset here; dynamicBottomBar does
                // not reset positions for modules without a tab.
                EventDatabase.mInstance = null;
                SocketInstance.disconnect();
                sessionsDAOImplem.delete(new EventDatabase(this, 0));

                if (PreferencesNorralix.getEventType(getApplicationContext()) != 0) {
                    PreferencesNorralix.setIdEvent(0, getApplicationContext());
                }

                if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
                    Intent i2 = new Intent(this, EventsBoxActivity.class);
                    startActivity(i2);
                    finish();
                } else {
                    Intent i2 = new Intent(this, ContainerMailActivity.class);
                    startActivity(i2);
                    finish();
                }
                break;
            // With home activated (value 1) explore is always the list; otherwise the last choice
            // from the options menu decides between list and bubbles.
            case R.id.nav_explorar:

                if (PreferencesNorralix.getHomeActivated(getApplicationContext()) == 1) {
                    fragment = new MapExploreFragment();
                } else {
                    if (listMeetmap) {
                        fragment = new MapExploreFragment();
                    } else {
                        fragment = new MeetmapFragment();
                    }
                }
                ChangeColor(color);

                break;
            case R.id.nav_delegates:
                // Flags set at splash time choose between two fragment versions for delegates,
                // favorites, Q&A, polls and exhibitors.
                if (SplashScreenActivity.NEW_DELEGATES) {
                    fragment = new MapDelegates2Fragment();
                } else {
                    fragment = new MapDelegatesFragment();
                }

                ChangeColor(color);

                break;
            case R.id.nav_favorites:
                if (SplashScreenActivity.NEW_FAVS) {
                    fragment = new MapTabsFavoritesFragment();
                } else {
                    fragment = new MapFavoritesFragment();
                }

                ChangeColor(color);

                break;
            case R.id.nav_meetings:
                fragment = new MapMeetingsFragment();
                ChangeColor(color);

                break;
            case R.id.nav_meetings_slots:
                fragment = new MapMeetingsSlotsFragment();
                ChangeColor(color);

                break;
            case R.id.nav_leads:
                fragment = new MapLeadsFragment();
                ChangeColor(color);

                break;
            case R.id.nav_network:
                fragment = new MapSocialNetworksFragment();
                ChangeColor(color);

                break;
            case R.id.nav_messages:
                fragment = new MapMessages2Fragment();
                ChangeColor(color);

                break;
            case R.id.nav_board:
                fragment = new MapBoardFragment();
                ChangeColor(color);

                break;
            case R.id.nav_news:
                fragment = new MapNewsFragment();
                ChangeColor(color);

                break;
            case R.id.nav_notes:
                fragment = new MapNotesFragment();
                ChangeColor(color);

                break;
            case R.id.nav_videos:
                fragment = new MapVideosFragment();
                ChangeColor(color);

                break;
            case R.id.nav_gallery:
                fragment = new MapGalleryFragment();
                ChangeColor(color);

                break;
            case R.id.nav_notifications:
                fragment = new MapNotificationsFragment();
                ChangeColor(color);

                break;
            case R.id.nav_agenda:
                fragment = new MapAgendaFragment();
                ChangeColor(color);

                break;
            case R.id.nav_companies:
                fragment = new MapCompaniesFragment();
                ChangeColor(color);

                break;
            case R.id.nav_sponsors:
                fragment = new MapSponsors2Fragment();
                ChangeColor(color);

                break;
            case R.id.nav_speakers:
                fragment = new MapSpeakers2Fragment();
                ChangeColor(color);

                break;
            case R.id.nav_doc:
                fragment = new MapDocumentsFragment();
                ChangeColor(color);

                break;
            case R.id.nav_my_doc:
                fragment = new MapMyDocumentsFragment();
                ChangeColor(color);

                break;
            case R.id.nav_profile:
                // The event's dynamic_join value 1 gives the dynamic profile fragment; anything
                // else the fixed one.
                if (meetmap.getDynamic_join() == 1) {
                    fragment = new MapProfileDynamicFragment();
                } else {
                    fragment = new MapProfileFragment();
                }

                ChangeColor(color);

                break;
            case R.id.nav_esurveys:
                fragment = new MapESurveysFragment();
                ChangeColor(color);

                break;
            case R.id.nav_surveys:
                fragment = new MapSurveysFragment();
                ChangeColor(color);

                break;
            case R.id.nav_tickets:
                fragment = new MapTicketsFragment();
                ChangeColor(color);

                break;
            case R.id.nav_qa:
                if (SplashScreenActivity.NEW_QA) {
                    fragment = new QASessionsFragment();
                } else {
                    fragment = new MapNativeQAFragment();
                }

                ChangeColor(color);
                break;

            case R.id.nav_polls:
                if (SplashScreenActivity.NEW_POLL) {
                    fragment = new MapPollSessionsFragment();
                } else {
                    fragment = new MapNativePollsFragment();
                }

                ChangeColor(color);
                break;

            case R.id.nav_1to1:
                fragment = new SpeedMeetingSessionsFragment();
                ChangeColor(color);

                break;

            case R.id.nav_access_control:
                fragment = new MapAccessControlFragment();
                ChangeColor(color);

                break;

            case R.id.nav_game_qr:
                fragment = new MapGameFragment();
                ChangeColor(color);

                break;

            case R.id.nav_contact:
                fragment = new MapContactFragment();
                ChangeColor(color);

                break;

            case R.id.nav_my_badge:
                fragment = new MapMyBadgeFragment();
                ChangeColor(color);
                break;


            case R.id.nav_gamaction:
                fragment = new MapTabsGamificationActionsFragment();
                ChangeColor(color);
                break;

            case R.id.nav_gamification:
                fragment = new MapTabsGamificationFragment();
                ChangeColor(color);
                break;

            case R.id.nav_exhibition_list:

                if (SplashScreenActivity.NEW_EXHIBITORS) {
                    fragment = new MapExhibitor2Fragment();
                } else {
                    fragment = new MapExhibitorListFragment();
                }

                ChangeColor(color);
                break;

            case R.id.nav_exhibition_map:
                fragment = new MapExhibitionMapFragment();
                ChangeColor(color);
                break;

            case R.id.nav_game_quizz:
                fragment = new MapGameQuizFragment();
                ChangeColor(color);
                break;

            case R.id.nav_imaps:
                fragment = new MapPageriMapFragment();
                ChangeColor(color);
                break;

            case R.id.nav_home:
                moduleHomeSelected = true;

                // Layout 2, copied from the event row in onCreate, picks the alternative home
                // layout.
                if (PreferencesNorralix.getLayout(getApplicationContext()) == 2) {
                    fragment = new MapHomeLayoutFragment();
                } else {
                    fragment = new MapHomeFragment();
                }

                ChangeColor(color);
                break;

            // Same reset as changeEvent: clears the event id, counters and static badge state,
            // drops the database singleton and socket, then opens EventsActivity for type 1 or
            // EventsBoxActivity for type 2 and finishes. For type 0 nothing is started and this
            // activity stays open.
            case R.id.nav_change:
                PreferencesNorralix.setIdEvent(0, this);

                PreferencesNorralix.setMessage("", this);

                PreferencesNorralix.setNotisNoRead(this, 0);
                PreferencesNorralix.setBoardsNoRead(this, 0);
                PreferencesNorralix.setMessagesNoRead(this, 0);
                PreferencesNorralix.setNewAtteCount(0, this);
                PreferencesNorralix.setMeetingsNoRead(this, 0);

                PreferencesNorralix.setNotisNoReadMiga(this, 0);
                PreferencesNorralix.setBoardsNoReadMiga(this, 0);
                PreferencesNorralix.setMessagesNoReadMiga(this, 0);
                PreferencesNorralix.setNewAtteCountMiga(0, this);
                PreferencesNorralix.setMeetingsNoReadMiga(this, 0);

                PreferencesNorralix.setFirstTimeNotis(0, this);

                messagesPosition = -1;
                explorePosition = -1;
                notificationPosition = -1;
                meetingsPosition = -1;
                meetings1to1Position = -1;
                boardPosition = -1;

                MIGA_MESSAGE = 0;
                MIGA_EXPLORE = 0;
                MIGA_NOTIS = 0;
                MIGA_MEETINGS = 0;
                MIGA_BOARDS = 0;
                MIGA_MEETINGS_1TO1 = 0;

                EventDatabase.mInstance = null;
                SocketInstance.disconnect();

                if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
                    //EventsActivity

                    Intent i2 = new Intent(getApplicationContext(), EventsActivity.class);
                    startActivity(i2);
                    finish();

                } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
                    //EventsBoxActivity

                    Intent i2 = new Intent(getApplicationContext(), EventsBoxActivity.class);
                    startActivity(i2);
                    finish();
                }

                break;

            // Dynamic rows and hub categories: the module is cleared, then the item id is matched
            // against menu rows and categories.
            default:
                PreferencesNorralix.setCurrModule(getApplicationContext(), "");

                for (Menu menu : menuArrayList) {
                    if (item.getItemId() == menu.getId_nav()) {
                        // Row type picks the action: 1 web view of the content, 2 content opened
                        // as a URL outside with no fragment, 3 blank page, 4 section, 6 section
                        // page, 7 agenda stage, 8 interactive map. Types 3, 4, 6, 7 and 8 parse
                        // content as an integer and throw on non-numeric content; unknown types
                        // leave fragment null.
                        switch (menu.getType()) {
                            // Web-view and URL rows record interaction 58 with the row id; blank
                            // pages record 52 with the page id.
                            case 1:
                                setTitle(menu.getTitle());
                                new AccesPageAPI(getApplicationContext(), 58).addInteractionContent(menu.getId());
                                fragment = MapWebViewFragment.newInstance(menu.getContent(), menu.getTitle());
                                ChangeColor(color);
                                break;
                            case 2:
                                moduleHomeSelected = true;
                                new AccesPageAPI(getApplicationContext(), 58).addInteractionContent(menu.getId());
                                PreferencesApp.openUrl(menu.getContent(), MapNorralixActivity.this);
                                break;
                            case 3:
                                setTitle(menu.getTitle());
                                new AccesPageAPI(getApplicationContext(), 52).addInteractionContent(Integer.parseInt(menu.getContent()));
                                fragment = MapBlankPageFragment.newInstance(Integer.parseInt(menu.getContent()));
                                ChangeColor(color);
                                break;

                            case 4:
                                setTitle(menu.getTitle());
                                fragment = MapSectionFragment.newInstance(Integer.parseInt(menu.getContent()));
                                ChangeColor(color);
                                break;
                            case 6:
                                int id_section_page = Integer.parseInt(menu.getContent());
                                SectionPage sectionPage = sectionPageDAOImplem.selectSectionPage(eventDatabase, id_section_page);

                                // A section page with id 0 is treated as not found and nothing
                                // opens; type 0 shows its menu, 1 opens its URL in a browser, 2
                                // views its file, each only when the value is non-empty.
                                if (sectionPage.getId() != 0) {
                                    switch (sectionPage.getType()) {
                                        case 0:
                                            setTitle(menu.getTitle());
                                            fragment = MapSectionMenuFragment.newInstance(sectionPage);
                                            ChangeColor(color);
                                            break;
                                        case 1:
                                            if (!sectionPage.getUrl().equals("")) {
                                                String url = sectionPage.getUrl();
                                                if (!url.startsWith("http://") && !url.startsWith("https://"))
                                                    url = "http://" + url;
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                startActivity(browserIntent);
                                            }
                                            break;
                                        case 2:
                                            if (!sectionPage.getFile().equals("")) {
                                                Intent i3 = new Intent(Intent.ACTION_VIEW);
                                                i3.setData(Uri.parse(sectionPage.getFile()));
                                                startActivity(i3);
                                            }

                                            break;
                                    }
                                }
                                break;

                            case 7:
                                setTitle(menu.getTitle());
                                fragment = MapAgendaStageFragment.newInstance(Integer.parseInt(menu.getContent()));
                                ChangeColor(color);
                                break;
                            case 8:
                                setTitle(menu.getTitle());

                                fragment = MapPageriMapFragment.newInstance(Integer.parseInt(menu.getContent()));
                                ChangeColor(color);
                                break;
                        }
                    }
                }

                // Hub category items open the events list for that category; the loop stops at the
                // first match.
                for (MECategory meCategory : meCategoryArrayList) {
                    if (item.getItemId() == meCategory.getId()) {
                        setTitle(meCategory.getName());
                        fragment = EventsItemFragment.newInstance(new ArrayList<>(), meCategory.getId());
                        ChangeColor(color);
                        break;
                    }
                }

                break;
        }

        // Logout never commits a fragment; a null fragment (URL rows, section pages opened
        // outside, unknown ids) leaves the current screen and the open drawer as they are.
        if (fragment != null && item.getItemId() != R.id.nav_norralix) {
            fm = getSupportFragmentManager();
            ft = fm.beginTransaction();
            ft.replace(R.id.content_map, fragment);
            // A screen whose load ends in the background can send the hub home (clickMenuMain)
            // after the state has been saved.
            ft.commitAllowingStateLoss();

            // close drawer when item is tapped
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);

            return true;
        }

        return true;
    }

    /**
     * Builds the bottom tabs from the drawer's rows. The first tab is the row marked main (the
     * last such row wins), else the home row, else the explore row; with none of them no tabs are
     * added. Other rows with location 1 or 2 follow in menu order, and only the first five become
     * tabs.
     */
    private void dynamicBottomBar() {

        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        Menu explore = new Menu();
        Menu home = new Menu();
        Menu main = new Menu();
        boolean has_home = false;
        boolean has_main = false;
        boolean has_explore = false;

        // This first pass only finds the candidates for the first tab, after the same networking
        // filter as the drawer.
        for (Menu menu : menuArrayList) {

            if (!PreferencesNorralix.getNetworkingModule(getApplicationContext()) && PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2 &&
                    (menu.getId_nav() == R.id.nav_messages || menu.getId_nav() == R.id.nav_board || menu.getId_nav() == R.id.nav_meetings || menu.getId_nav() == R.id.nav_meetings_slots || menu.getId_nav() == R.id.nav_1to1)) {
                continue;
            }
            if (menu.getContent().equals("explore")) {
                explore = menu;
                has_explore = true;
            }
            if (menu.getContent().equals("home")) {
                home = menu;
                has_home = true;
            }
            if (menu.getMain() == 1) {
                main = menu;
                has_main = true;
            }
        }

        if (has_main) {

            for (Menu menu : menuArrayList) {

                if (!PreferencesNorralix.getNetworkingModule(getApplicationContext()) && PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2 &&
                        (menu.getId_nav() == R.id.nav_messages || menu.getId_nav() == R.id.nav_board || menu.getId_nav() == R.id.nav_meetings || menu.getId_nav() == R.id.nav_meetings_slots || menu.getId_nav() == R.id.nav_1to1)) {
                    continue;
                }
                // Example: rows Agenda (location 1), Home (location 2) and Chat (location 0, main
                // 1) give [Agenda, Home], then Chat is inserted at 0 for [Chat, Agenda, Home].
                if ((menu.getLocation() == 1 || menu.getLocation() == 2) && menu.getMain() != 1) {
                    bottomMenuArrayList.add(menu);
                }
            }
            // The main row is inserted even when its location is neither 1 nor 2.
            bottomMenuArrayList.add(0, main);
        } else if (has_home) {
            for (Menu menu : menuArrayList) {

                if (!PreferencesNorralix.getNetworkingModule(getApplicationContext()) && PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2 &&
                        (menu.getId_nav() == R.id.nav_messages || menu.getId_nav() == R.id.nav_board || menu.getId_nav() == R.id.nav_meetings || menu.getId_nav() == R.id.nav_meetings_slots || menu.getId_nav() == R.id.nav_1to1)) {
                    continue;
                }
                // Home rows are skipped here because the home row is inserted first below.
                if ((menu.getLocation() == 1 || menu.getLocation() == 2) && !menu.getContent().equals("home")) {
                    bottomMenuArrayList.add(menu);
                }
            }
            bottomMenuArrayList.add(0, home);
        } else if (has_explore) {
            for (Menu menu : menuArrayList) {

                if (!PreferencesNorralix.getNetworkingModule(getApplicationContext()) && PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2 &&
                        (menu.getId_nav() == R.id.nav_messages || menu.getId_nav() == R.id.nav_board || menu.getId_nav() == R.id.nav_meetings || menu.getId_nav() == R.id.nav_meetings_slots || menu.getId_nav() == R.id.nav_1to1)) {
                    continue;
                }
                // Explore rows are skipped here because the explore row is inserted first below.
                if ((menu.getLocation() == 1 || menu.getLocation() == 2) && !menu.getContent().equals("explore")) {
                    bottomMenuArrayList.add(menu);
                }
            }
            bottomMenuArrayList.add(0, explore);
        }

        // Records the tab index of modules that carry badges; a module past the fifth tab gets no
        // tab and its position is left as it was, -1 after a reset.
        int i = 0;
        for (Menu menu : bottomMenuArrayList) {
            if(menu.getId_nav() == R.id.nav_messages) {
                messagesPosition = i;
            }
            if(menu.getId_nav() == R.id.nav_explorar) {
                explorePosition = i;
            }
            if(menu.getId_nav() == R.id.nav_notifications) {
                notificationPosition = i;
            }
            if(menu.getId_nav() == R.id.nav_meetings) {
                meetingsPosition = i;
            }
            if(menu.getId_nav() == R.id.nav_board) {
                boardPosition = i;
            }
            if(menu.getId_nav() == R.id.nav_1to1) {
                meetings1to1Position = i;
            }

            AHBottomNavigationItem item = new AHBottomNavigationItem(menu.getTitle(), menu.getIcon());
            bottomNavigation.addItem(item);
            i++;
            // Stops after five tabs; later rows are reachable only from the drawer.
            if (i == 5) {
                break;
            }
        }


        // Set listeners
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Tabs were added in list order, so the position indexes bottomMenuArrayList
                // directly; the drawer item is found by id even when hidden in the drawer.
                Menu menu = bottomMenuArrayList.get(position);
                onNavigationItemSelected(navigationView.getMenu().findItem(menu.getId_nav()));

                // Set after onNavigationItemSelected, so the tab's content, page interaction and
                // title override what the item handling set.
                PreferencesNorralix.setCurrModule(getApplicationContext(), menu.getContent());
                new AccesPageAPI(getApplicationContext(), menu.getId_page()).addInteraction();
                setTitle(menu.getTitle());
                return true;
            }
        });

        bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
            @Override
            public void onPositionChange(int y) {
            }
        });

        // Selecting tab 0 after the listener is installed opens the first tab's screen at startup;
        // clickMenuMain uses the same call.
        bottomNavigation.setCurrentItem(0);

        // Manage titles
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Set background color
        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#ffffff"));

        // The selected tab takes the event color; inactive tabs a translucent black.
        bottomNavigation.setAccentColor(PreferencesNorralix.getColor(getApplicationContext()));
        bottomNavigation.setInactiveColor(Color.parseColor("#70000000"));

    }

    /**
     * Writes the first attendee passed in through the DAO on the AsyncTask's background thread;
     * the result string is empty.
     */
    public class UpdateAtendee extends AsyncTask<Attendee, String, String> {

        @Override
        protected String doInBackground(Attendee... attendees) {

            attendeeDAOImplem.updateAttendee(attendees[0], eventDatabase);

            return "";
        }
    }

    public class AddNewAtendee extends AsyncTask<Attendee, String, String> {

        @Override
        protected String doInBackground(Attendee... attendees) {

            return "";
        }
    }

    /**
     * Fills the drawer header. The privacy footer becomes a link only when the event has a custom
     * policy with a non-empty URL. The attendee part is posted after 100 ms and retried every 4 s
     * until the current user's row is found (id not 0), stopping once the activity is destroyed.
     */
    public void changeHeader() {

        // LinkMovementMethod makes the anchor in the footer clickable.
        TextView privacy_footer = ((NavigationView) findViewById(R.id.nav_view_privacy)).getHeaderView(0).findViewById(R.id.privacy_footer);
        privacy_footer.setMovementMethod(LinkMovementMethod.getInstance());

        if (meetmap.getCustom_policy() == 1 && !meetmap.getUrl_policy().equals("")) {
            String link = "<a style=\"text-decoration:red; \" href=\"" + meetmap.getUrl_policy() + "\">" + getResources().getString(R.string.menu_privacy) + "</a>";
            String footer = "<span style=\"font-size: 15px; \"> " + link + " </span>";
            // The two-argument fromHtml exists from API 24; older versions use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                privacy_footer.setText(Html.fromHtml(footer, Html.FROM_HTML_MODE_COMPACT));
            } else {
                privacy_footer.setText(Html.fromHtml(footer));
            }
        }

        View hView = navigationView.getHeaderView(0);

        layoutHeader = (ConstraintLayout) hView.findViewById(R.id.layoutHeader);
        layoutHeader.setBackgroundColor(PreferencesNorralix.getColor(this));

        imageHeader = (ImageView) hView.findViewById(R.id.imageHeader);
        noImageHeader = (TextView) hView.findViewById(R.id.noImageHeader);
        nameHeader = (TextView) hView.findViewById(R.id.nameHeader);
        companyHeader = (TextView) hView.findViewById(R.id.companyHeader);

        changeHeader = hView.findViewById(R.id.changeHeader);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {

                // Change-event icon visibility follows the same rule as the drawer's change item,
                // but reads SplashScreenActivity.EVENT_TYPE.
                if (SplashScreenActivity.EVENT_TYPE == 0) {
                    changeHeader.setVisibility(View.GONE);
                } else if (SplashScreenActivity.EVENT_TYPE == 1) {
                    if(PreferencesNorralix.getIdEvent(getApplicationContext()) != 0){
                        if(PreferencesNorralix.getHubType(getApplicationContext()) == 0){
                            changeHeader.setVisibility(View.VISIBLE);
                        }else {
                            if(PreferencesNorralix.getIdEvent(getApplicationContext()) != PreferencesNorralix.getHubEvent(getApplicationContext())){
                                changeHeader.setVisibility(View.VISIBLE);
                                changeHeader.setImageResource(R.drawable.ic_menu_house);
                            }else {
                                changeHeader.setVisibility(View.GONE);
                            }

                        }
                    }else {
                        changeHeader.setVisibility(View.VISIBLE);
                    }
                } else if (SplashScreenActivity.EVENT_TYPE == 2) {
                    changeHeader.setVisibility(View.VISIBLE);
                }

                // Reread on every attempt so a row stored after onCreate is picked up.
                Attendee currentAttendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getApplicationContext())));

                if (currentAttendee.getId() != 0) {
                    nameHeader.setText(currentAttendee.getName(getApplicationContext()) + " " + currentAttendee.getLastName(getApplicationContext()));
                    companyHeader.setText(currentAttendee.getCompany(getApplicationContext()));

                    // With an image the round photo shows; without one a coloured circle shows the
                    // first letter of the name, or "-" when the name is empty.
                    if (!currentAttendee.getImg(getApplicationContext()).equals("")) {
                        Picasso
                                .get()
                                .load(currentAttendee.getImg(getApplicationContext()))
                                .transform(new RoundedBitmap.BitmapTransform())
                                .into(imageHeader);
                        imageHeader.setVisibility(View.VISIBLE);
                        noImageHeader.setVisibility(View.GONE);

                    } else {
                        imageHeader.setVisibility(View.GONE);
                        noImageHeader.setVisibility(View.VISIBLE);

                        if (!currentAttendee.getName(getApplicationContext()).equals("")) {
                            String initial = String.valueOf(currentAttendee.getName(getApplicationContext()).charAt(0));
                            noImageHeader.setText(initial);
                        } else {
                            noImageHeader.setText("-");
                        }

                        noImageHeader.setAlpha(0.7f);

                        // The circle's background drawable gets a 1 px white stroke and the event
                        // color as fill.
                        GradientDrawable draw = (GradientDrawable) noImageHeader.getBackground();
                        draw.setStroke(1, Color.WHITE);
                        draw.setColor(PreferencesNorralix.getColor(getApplicationContext()));
                        noImageHeader.setBackground(draw);
                    }
                } else {
                    //repeat
                    if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                        // The runnable reposts itself while the row is missing; the handler is
                        // local, so onDestroy cannot remove it and this lifecycle check is what
                        // ends the retries.
                        handler.postDelayed(this, 4000);
                    }
                }

            }
        }, 100);
    }

    /**
     * Resets the same state as the change item in onNavigationItemSelected, then opens
     * EventsActivity for event type 1 or EventsBoxActivity for type 2 and finishes; for type 0
     * only the reset happens.
     */
    public void changeEvent(View view) {
        PreferencesNorralix.setIdEvent(0, this);
        PreferencesNorralix.setMessage("", this);

        PreferencesNorralix.setNotisNoRead(this, 0);
        PreferencesNorralix.setBoardsNoRead(this, 0);
        PreferencesNorralix.setMessagesNoRead(this, 0);
        PreferencesNorralix.setNewAtteCount(0, this);
        PreferencesNorralix.setMeetingsNoRead(this, 0);

        PreferencesNorralix.setNotisNoReadMiga(this, 0);
        PreferencesNorralix.setBoardsNoReadMiga(this, 0);
        PreferencesNorralix.setMessagesNoReadMiga(this, 0);
        PreferencesNorralix.setNewAtteCountMiga(0, this);
        PreferencesNorralix.setMeetingsNoReadMiga(this, 0);

        PreferencesNorralix.setFirstTimeNotis(0, this);

        messagesPosition = -1;
        explorePosition = -1;
        notificationPosition = -1;
        meetingsPosition = -1;
        meetings1to1Position = -1;
        boardPosition = -1;

        MIGA_MESSAGE = 0;
        MIGA_EXPLORE = 0;
        MIGA_NOTIS = 0;
        MIGA_MEETINGS = 0;
        MIGA_BOARDS = 0;
        MIGA_MEETINGS_1TO1 = 0;

        EventDatabase.mInstance = null;
        SocketInstance.disconnect();

        if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
            //EventsActivity

            Intent i2 = new Intent(getApplicationContext(), EventsActivity.class);
            startActivity(i2);
            finish();

        } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
            //EventsBoxActivity

            Intent i2 = new Intent(getApplicationContext(), EventsBoxActivity.class);
            startActivity(i2);
            finish();
        }
    }

    @Override
    public void onBubbleClicked(int index, ArrayList<Attendee> attendees) {
        Intent intent = new Intent(this, DetailAttendeeActivity.class);
        Bundle b = new Bundle();
        // Passes the whole list and the tapped index as extras to the attendee detail screen.
        intent.putExtra("listaAttendees", attendees);
        intent.putExtra("indexAttendee", index);
        intent.putExtras(b);

        startActivity(intent);
    }

    @Override
    public void onMidBubbleClicked(String link) {
        // Any exception from opening the link shows a short toast instead of propagating.
        try {
            PreferencesApp.openUrl(link, getApplicationContext());
        } catch (Exception e) {
            Toast.makeText(MapNorralixActivity.this, "Wrong URL", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing every pending runnable stops all three loops, since each one only continues by
        // reposting itself.
        handlerNewAttendees.removeCallbacksAndMessages(null);
        handlerNotis.removeCallbacksAndMessages(null);
        handlerPolls.removeCallbacksAndMessages(null);

        Socket socket = SocketInstance.getInstance();
        // Listeners are removed only when no newer instance has taken ownership, because off()
        // would otherwise strip that instance's listeners too.
        if (socket != null && socketGeneration == socketOwner) {
            socket.off();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d("lifeeeeeeeeee", "onStop: apppppp stoped");
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d("lifeeeeeeeeee", "onStart: apppppp opened");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("lifeeeeeeeeee", "onResume: apppppp resumed");

        //remove notis
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app posted whenever the screen comes to the front,
        // together with the stored notification text.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        PreferencesNorralix.setNoti("", this);
    }

    /**
     * Starts three self-rescheduling loops on the main thread: pending Q&A and poll sends every 30
     * s, attendee updates every 2 min, and unread counts every 2 min after a first run at 500 ms.
     * A loop that finds the activity finishing returns without reposting.
     */
    private void initHandlers() {

        //Send pending Q&As and poll votes periodically
        handlerPolls.removeCallbacksAndMessages(null);
        handlerPolls.postDelayed(new Runnable() {
            @Override
            public void run() {

                // CREATED on the process lifecycle means no activity of the app is started, that
                // is, the app is in the background; the loop then only reschedules.
                boolean background = ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.CREATED;


                // Returning without reposting ends this loop for good.
                if (MapNorralixActivity.this.isFinishing()) {
                    return;
                }
                if (background) {
                    //repeat
                    handlerPolls.postDelayed(this, 30000);
                    return;
                }

                // Q&A first, then polls; each pending item becomes its own request.
                getQAsNotSend();
                getPollsNotSend();

                //repeat
                handlerPolls.postDelayed(this, 30000);
            }
        }, 30000);


        // Only reschedules while no token is stored.
        handlerNewAttendees.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!PreferencesNorralix.getToken(getApplicationContext()).equals("")){
                    boolean background = ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.CREATED;


                    if (MapNorralixActivity.this.isFinishing()) {
                        return;
                    }
                    // The online ping goes out even in the background, before the background
                    // check.
                    setUserOnline();

                    if (background) {
                        //repeat
                        handlerNewAttendees.postDelayed(this, newAttendeesIntervalMs);
                        return;
                    }

                        Log.d("runnnnnnnnnnnnn", "content: " + PreferencesNorralix.getCurrModule(getApplicationContext()));
                        // Attendee updates are fetched only when the current module is in
                        // modules_att_api: "agenda" skips them, "explore" fetches.
                        if (Arrays.asList(modules_att_api).contains(PreferencesNorralix.getCurrModule(getApplicationContext()))) {
                            Log.d("runnnnnnnnnnnnn", "run: attendees found");
                            getNewAttendees();
                        }

                }

                //repeat
                handlerNewAttendees.postDelayed(this, newAttendeesIntervalMs);
            }
        }, newAttendeesIntervalMs);

        //Get Notis periodically
        handlerNotis.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Reads the token snapshot from onCreate, not the stored preference.
                if (!tokenShared.equals("")){

                    boolean background = ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.CREATED;


                    if (MapNorralixActivity.this.isFinishing()) {
                        return;
                    }
                    // In the background it retries after 10 s instead of the full interval.
                    if (background) {
                        //repeat
                        handlerNotis.postDelayed(this, 10000);
                        return;
                    }

                        // Each count is fetched only with that module's permission.
                        if(PreferencesNorralix.getPermsNotis(getApplicationContext())){
                            geUnreadNotis();
                        }

                        if(PreferencesNorralix.getPermsMeetings(getApplicationContext())){
                            getPendingMeetingSlots();
                        }

                        if(PreferencesNorralix.getPermsBoards(getApplicationContext())){
                            geUnreadMessageBoard();
                        }

                        if(PreferencesNorralix.getPermsMessages(getApplicationContext())){
                            // With node chats on, the socket pushes chat updates, so the chat list
                            // is polled only while they are off.
                            if(!PreferencesNorralix.getNodeChats(getApplicationContext())){
                                getAttendeesChats();
                            }

                        }

                        // Sessions are fetched first; getSpeedMeetingSessions chains the pending
                        // 1-to-1 request after them.
                        if(PreferencesNorralix.getPermsMeetings1to1(getApplicationContext())){
                            getSpeedMeetingSessions();
                        }
                }

                //repeat
                handlerNotis.postDelayed(this, notisIntervalMs);
            }
        }, 500);
    }


    /**
     * Runs the JSON parse and the attendee deletions on a background thread; JSON errors are only
     * printed.
     */
    public class parseAttendeeIDs extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                parseJSONgetAttendeesIDs(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    private void getAttendeesIDs() {

        StringRequest request = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        new parseAttendeeIDs().execute(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "attendee_get_ids");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(MapNorralixActivity.this.getApplicationContext()));
                params.put("os", "android");
                params.put("all", "1");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * With error 0 every local attendee whose id is missing from the server list is deleted: local
     * [3, 5, 8] and results [3, 8] delete 5. An empty results array deletes all local attendees; a
     * non-zero error deletes nothing.
     */
    private void parseJSONgetAttendeesIDs(String response) throws JSONException {

        JSONObject j = new JSONObject(response);

        ArrayList<Attendee> attendees = new ArrayList<>(attendeeDAOImplem.select(eventDatabase));
        ArrayList<Integer> attendee_ids_api = new ArrayList<>();

        int code = j.getInt("error");
        String code_msg = j.getString("error_name");

        if (code == 0) {
            JSONArray results = j.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {
                int id = results.getInt(i);

                attendee_ids_api.add(id);
            }

            for (Attendee att : attendees) {

                if (!attendee_ids_api.contains(att.getId())) {
                    attendeeDAOImplem.deleteAttendee(eventDatabase, att.getId());
                }

            }
        }
    }

    /**
     * Parses on a background thread, then on the main thread notifies the listener, broadcasts the
     * messages and sets the message badge.
     */
    private class AsyncLoadMessages extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                parseJSONgetMessagesUser(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Stops before touching views or sending the broadcast once the activity is finishing.
            if(isFinishing()){
                return;
            }

            // The listener registered through updateApi learns that new messages were stored.
            if (updatfrag != null) {
                updatfrag.updateMessages();
            }

            Log.d("sockettttttttt", "onCreate: chat detail local : "+ messagesBroadcast.size());
            // Local broadcast with action "GetData"; the extra carries the list parsed in
            // doInBackground, or the previous list if that parse failed.
            Intent intent = new Intent("GetData");
            intent.putExtra("messages", messagesBroadcast);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            // The badge counts every unread stored message for this user, not just those in this
            // batch.
            ArrayList<Message> messages = new ArrayList<>(messagesDAOImplem.selectAllNotReaded(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getApplicationContext()))));
            int numMessages = messages.size();

            //Set badge in messages module
            updateBadge(numMessages);
        }
    }

    /**
     * Requests this user's messages newer than the stored last id; without messaging permission it
     * does nothing.
     */
    private void getMessagesUser() {

        if(!PreferencesNorralix.getPermsMessages(getApplicationContext())){
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, "https://eventapp.example/api/chat.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("chatsssssssssssss", "onResponse: "+ response);

                        // Skips starting the parse when the activity is finishing.
                        if(isFinishing()){
                            return;
                        }
                        new AsyncLoadMessages().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "chat_get_my_messages");
                params.put("token", tokenShared);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("last", ""+ PreferencesNorralix.getMessagesLastID(getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Loops to the reply's "total", not the array length; if total exceeds the array,
     * getJSONObject throws, messages already inserted stay stored, and messagesBroadcast keeps its
     * previous list since it is assigned only at the end. The reply's single utc value is set on
     * every message and user_chat is this user's id.
     */
    private void parseJSONgetMessagesUser(String response) throws JSONException {

        JSONObject j = new JSONObject(response);

        int code = j.getInt("error");
        String code_msg = j.getString("error_name");
        int total = j.getInt("total");
        int utc = j.getInt("utc");
        ArrayList<Message> parsed = new ArrayList<>();
        if (code == 0) {
            JSONArray results = j.getJSONArray("results");
            for (int i = 0; i < total; i++) {

                JSONObject result_json = results.getJSONObject(i);
                Message message = new Message();
                int id = result_json.getInt("id");
                int chat_to = result_json.getInt("chat_to");
                String sender = result_json.getString("sender");
                String message_tmp = result_json.getString("message");
                String date = result_json.getString("date");
                int readed = result_json.getInt("readed");

                message.setId(id);
                message.setChat_to(chat_to);
                message.setSender(sender);
                message.setMessage(message_tmp);
                message.setDate(date);
                message.setReaded(readed);
                message.setUtc(utc);
                message.setUser_chat(Integer.parseInt(PreferencesNorralix.getId(getApplicationContext())));

                int type = result_json.getInt("type");
                String file = result_json.getString("file");

                message.setType(type);
                message.setFile(file);

                // Advances the last id to the highest seen: stored 40 and ids 41 and 43 leave 43,
                // so the next fetch asks only for newer messages.
                if(message.getId() > PreferencesNorralix.getMessagesLastID(getApplicationContext())){
                    PreferencesNorralix.setMessagesLastID(getApplicationContext(), message.getId());
                }

                messagesDAOImplem.insert(message, eventDatabase);
                parsed.add(message);
            }
        }
        // AsyncTask runs onPostExecute after doInBackground returns, so the broadcast there sees
        // this list.
        messagesBroadcast = parsed;
    }

    /**
     * Stores the count (and the ...Miga count unless MIGA_MESSAGE is set), writes the drawer
     * badge, sets or clears the tab badge, then picks the drawer icon. Without messaging
     * permission both stored counts are 0, while the views still show numMessages.
     */
    public void updateBadge(int numMessages) {

        if (PreferencesNorralix.getPermsMessages(getApplicationContext())) {
            PreferencesNorralix.setMessagesNoRead(this, numMessages);
            if(MIGA_MESSAGE == 0){
                PreferencesNorralix.setMessagesNoReadMiga(this, numMessages);
            }else {
                PreferencesNorralix.setMessagesNoReadMiga(this, 0);
            }

        } else {
            PreferencesNorralix.setMessagesNoRead(this, 0);
            PreferencesNorralix.setMessagesNoReadMiga(this, 0);
        }


        // An empty AHNotification clears the tab badge.
        if (numMessages == 0) {

            textViewMessages.setText("");

            if (messagesPosition != -1) {
                bottomNavigation.setNotification(new AHNotification(), messagesPosition);
            }

        } else {
            textViewMessages.setText("");
            textViewMessages.setText("" + numMessages);

            if (messagesPosition != -1) {
                // The tab badge is set 200 ms later on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AHNotification notification = new AHNotification.Builder()
                                .setText("" + numMessages)
                                .setBackgroundColor(Color.RED)
                                .setTextColor(Color.WHITE)
                                .build();
                        bottomNavigation.setNotification(notification, messagesPosition);
                    }
                }, 200);
            }
        }

        // Icon rule shared by every count parser: with nothing pending in this module the total
        // decides; with something pending the notification icon shows, unless the module's MIGA
        // flag is set, where again the total decides.
        if (PreferencesNorralix.getMessagesNoRead(this) == 0) {
            if (PreferencesNorralix.getTotalNoRead(this) == 0) {
                toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            } else {
                toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }
        } else {
            if(MIGA_MESSAGE == 0){
                toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }else {
                if (PreferencesNorralix.getTotalNoRead(this) == 0) {
                    toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                } else {
                    toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                }
            }

        }


    }

    /**
     * Used while node chats are off; reads the chat list to count unread chats.
     */
    private void getAttendeesChats() {

        StringRequest request = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            parseJSONgetAttendeesChats(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "chat_get_list");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("device", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));

                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }



    /**
     * Static sum of unread chat counts from the last successful chat-list parse.
     */
    public static int totalMesages = 0;
    /**
     * With error 0 it sums "news" over the first "total" chats whose partner exists locally (id
     * not 0): news 2 for a known partner and 3 for an unknown one give 2. The sum goes to
     * updateBadge.
     */
    private void parseJSONgetAttendeesChats(String response) throws JSONException {

        JSONObject j = new JSONObject(response);

        int code = j.getInt("error");
        String code_msg = j.getString("error_name");
        int total = j.getInt("total");

        if (code == 0) {
            JSONArray results = j.getJSONArray("results");

            totalMesages = 0;

            for (int i = 0; i < total; i++) {

                JSONObject result_json = results.getJSONObject(i);
                int news = result_json.getInt("news");
                int chat_to = result_json.getInt("chat_to");

                Attendee a = attendeeDAOImplem.selectAttendee(eventDatabase, chat_to);
                if (a.getId() != 0) {
                    totalMesages += news;

                }

            }

            updateBadge(totalMesages);
        }
    }

    /**
     * Opens the tile's drawer item as if tapped, then replaces the title with the tile name when
     * it has one.
     */
    @Override
    public void clickMenuItem(DynamicMenu dynamicMenu) {

        navigationView.getMenu().findItem(dynamicMenu.getId_nav()).setChecked(true);
        Log.e("navvvvvvvvvvvv", "clickMenuItem: " + navigationView.getMenu().findItem(dynamicMenu.getId_nav()));
        onNavigationItemSelected(navigationView.getMenu().findItem(dynamicMenu.getId_nav()));

        if (!dynamicMenu.getName().equals("")) {
            setTitle(dynamicMenu.getName());
        }
    }

    @Override
    public void clickMenuMain() {
        // Selecting tab 0 runs the tab listener, which opens the first tab's screen.
        bottomNavigation.setCurrentItem(0);
    }

    /**
     * Paints the action bar in the given color; every fragment branch calls it with the event
     * color.
     */
    private void ChangeColor(int color) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex drops the
     * marks: "Crème brûlée" becomes "Creme brulee". Used for the name search fields.
     */
    public static String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Fetches the unread board message count with the event id and token captured in onCreate.
     */
    private void geUnreadMessageBoard() {

        StringRequest request = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("boardmesss", "onResponse: " + response);
                        try {
                            parseJSONgeUnreadtMessageBoard(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_get_all_messages_news_count");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("token", tokenShared);
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * With error 0, stores total_news (and the ...Miga count unless MIGA_BOARDS is set), writes
     * the drawer badge, sets or clears the board tab badge after 200 ms, and picks the drawer icon
     * by the updateBadge rule. Without board permission the stored counts are 0 while the views
     * still show the server number.
     */
    private void parseJSONgeUnreadtMessageBoard(String response) throws JSONException {

        JSONObject j = new JSONObject(response);

        int code = j.getInt("error");
        String code_msg = j.getString("error_name");

        if (code == 0) {
            int noReadBoards = j.getJSONObject("result").getInt("total_news");

            if (PreferencesNorralix.getPermsBoards(getApplicationContext())) {
                PreferencesNorralix.setBoardsNoRead(this, noReadBoards);
                if (MIGA_BOARDS == 0) {
                    PreferencesNorralix.setBoardsNoReadMiga(this, noReadBoards);
                } else {
                    PreferencesNorralix.setBoardsNoReadMiga(this, 0);
                }
            } else {
                PreferencesNorralix.setBoardsNoRead(this, 0);
                PreferencesNorralix.setBoardsNoReadMiga(this, 0);
            }

            if (noReadBoards == 0) {
                textViewBoard.setText("");
                if (boardPosition != -1) {
                    bottomNavigation.setNotification(new AHNotification(), boardPosition);
                }
            } else {
                textViewBoard.setText("");
                textViewBoard.setText("" + noReadBoards);
                if (boardPosition != -1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AHNotification notification = new AHNotification.Builder()
                                    .setText("" + noReadBoards)
                                    .setBackgroundColor(Color.RED)
                                    .setTextColor(Color.WHITE)
                                    .build();
                            bottomNavigation.setNotification(notification, boardPosition);
                        }
                    }, 200);
                }
            }

            Log.e("gettotalnoreadboard", "parseJSONgeUnreadtMessageBoard: " + PreferencesNorralix.getBoardsNoRead(getApplicationContext()));
            if (PreferencesNorralix.getBoardsNoRead(this) == 0) {
                if (PreferencesNorralix.getTotalNoRead(this) == 0) {
                    toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                } else {
                    toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                }
            } else {
                if (MIGA_BOARDS == 0) {
                    toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                } else {
                    if (PreferencesNorralix.getTotalNoRead(this) == 0) {
                        toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                    } else {
                        toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                    }
                }
            }
        }
    }

    public void geUnreadNotis() {

        StringRequest request = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("testnotismain", "onResponse: " + response);
                        try {
                            parseJSONgeUnreadNotis(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "noti_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(MapNorralixActivity.this.getApplicationContext())));
                params.put("token", tokenShared);
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Same steps as the board count, for notifications and MIGA_NOTIS.
     */
    private void parseJSONgeUnreadNotis(String response) throws JSONException {

        JSONObject j = new JSONObject(response);

        int code = j.getInt("error");
        String code_msg = j.getString("error_name");
        // "news" is read before the error check, so a reply without it throws even when error is
        // non-zero.
        int news = j.getInt("news");

        if (code == 0) { //check permissions for noti module

            if(PreferencesNorralix.getPermsNotis(getApplicationContext())){
                PreferencesNorralix.setNotisNoRead(this, news);
                if(MIGA_NOTIS == 0){
                    PreferencesNorralix.setNotisNoReadMiga(this, news);
                }else {
                    PreferencesNorralix.setNotisNoReadMiga(this, 0);
                }

            } else{
                PreferencesNorralix.setNotisNoRead(this, 0);
                PreferencesNorralix.setNotisNoReadMiga(this, 0);
            }


            if (news == 0) {

                textViewNotis.setText("");
                if (notificationPosition != -1) {
                    bottomNavigation.setNotification(new AHNotification(), notificationPosition);
                }
            } else {
                textViewNotis.setText("");
                textViewNotis.setText("" + news);
                if (notificationPosition != -1) {
                    final int finalNews = news;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AHNotification notification = new AHNotification.Builder()
                                    .setText("" + finalNews)
                                    .setBackgroundColor(Color.RED)
                                    .setTextColor(Color.WHITE)
                                    .build();
                            bottomNavigation.setNotification(notification, notificationPosition);
                        }
                    }, 200);

                }
            }

            Log.e("gettotalnoreadnotis", "parseJSONgeUnreadtMessageBoard: " + PreferencesNorralix.getNotisNoRead(getApplicationContext()));
            if (PreferencesNorralix.getNotisNoRead(this) == 0) {
                if (PreferencesNorralix.getTotalNoRead(this) == 0) {
                    toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                } else {
                    toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                }
            } else {
                if(MIGA_NOTIS == 0){
                    toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                }else {
                    if (PreferencesNorralix.getTotalNoRead(this) == 0) {
                        toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                    } else {
                        toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                    }
                }

            }


        }
    }

    /**
     * Asks for attendees changed since the stored last-update date.
     */
    public void getNewAttendees() {

        StringRequest request = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("geternewatt", "onResponse: " + response);
                        try {
                            parseJSONgetAllAttendees(response);
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_news");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(MapNorralixActivity.this.getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());

                params.put("date", PreferencesNorralix.getAttendeeLastUpdate(getApplicationContext()));
                params.put("os", "android");
                params.put("all", "1");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Builds an Attendee from each result and stores it through dynamicInsert; reading date_host
     * first means a reply without it throws before anything is stored.
     */
    private void parseJSONgetAllAttendees(String response) throws JSONException {

        Gson gson = new Gson();
        JSONObject j = new JSONObject(response);

        int code = j.getInt("error");
        String code_msg = j.getString("error_name");

        j.getString("date_host");

        if (code == 0) {

            newAttendeesArray.clear();
            attendeeCount = 0;

            // Maps the dynamic field refs name, last_name, position and company to their field
            // ids; a ref missing from the list leaves its id at 0.
            ArrayList<Join> join = PreferencesNorralix.getDynamicFields(getApplicationContext());

            int id_name = 0, id_last_name = 0, id_company = 0, id_position = 0;

            for (Join j3 : join) {
                switch (j3.getRef()) {
                    case "name":
                        id_name = j3.getId();
                        break;
                    case "last_name":
                        id_last_name = j3.getId();
                        break;
                    case "position":
                        id_position = j3.getId();
                        break;
                    case "company":
                        id_company = j3.getId();
                        break;
                }
            }


            JSONArray results = j.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {

                JSONObject result_json = results.getJSONObject(i);
                Attendee a = new Attendee();
                int id = result_json.getInt("id");
                String name = result_json.getString("name");
                int deactivated = result_json.getInt("deactivated");
                String last_name = result_json.getString("last_name");
                String position = result_json.getString("position");
                String company = result_json.getString("company");
                String img = result_json.getString("img");
                int role = result_json.getInt("role");
                String description = result_json.getString("description");
                String web = result_json.getString("web");
                String linkedin = result_json.getString("linkedin");
                String twitter = result_json.getString("twitter");
                String facebook = result_json.getString("facebook");
                String behance = result_json.getString("behance");
                String youtube = result_json.getString("youtube");
                String soundcloud = result_json.getString("soundcloud");
                String contactmail = result_json.getString("contactmail");
                String instagram = result_json.getString("instagram");

                int is_vip = result_json.getInt("is_vip");
                int is_sponsor = result_json.getInt("is_sponsor");
                int is_speaker = result_json.getInt("is_speaker");
                int is_exhibitor = result_json.getInt("is_exhibitor");
                int is_organizer = result_json.getInt("is_organizer");

                int score = result_json.getInt("score");
                int order = result_json.getInt("order");
                int sponsor_category = result_json.getInt("sponsor_category");

                int perms_leads = result_json.getInt("perms_lead_scanner");

                int orden = result_json.getInt("orden");
                String stand = result_json.getString("stand");
                String phone = result_json.getString("phone");

                int register_validated = result_json.getInt("register_validated");
                int status = result_json.getInt("status");

                // Search fields start from the fixed columns and may be replaced by custom field
                // values below; names lose accents, position and company keep them.
                a.setName_search(removeDiacriticalMarks(name));
                a.setLast_name_search(removeDiacriticalMarks(last_name));

                a.setPosition_search(position);
                a.setCompany_search(company);

                //Subroles come as an array
                JSONArray subroles_json = result_json.getJSONArray("subroles");
                ArrayList<Integer> int_subroles = new ArrayList<>();

                for (int k = 0; k < subroles_json.length(); k++) {
                    int sub = subroles_json.getInt(k);
                    int_subroles.add(sub);
                }

                //Get custom fields
                ArrayList<Join> fields_att = new ArrayList<>();

                JSONArray fields = result_json.getJSONArray("fields");
                for (int k = 0; k < fields.length(); k++) {

                    JSONObject result_field = fields.getJSONObject(k);

                    Join field = new Join();
                    int field_identifier = result_field.getInt("id");
                    String field_value = result_field.getString("value");
                    field.setId(field_identifier);
                    field.setValue(field_value);

                    // A field not yet in the list is added, and a non-empty value for a mapped id
                    // overrides the search text: with company mapped to id 12, a field {id 12,
                    // value "X"} sets the company search to "X".
                    if(!fields_att.contains(field)){
                        fields_att.add(field);

                        if(!field_value.equals("")){
                            if (field_identifier == id_name) {
                                a.setName_search(removeDiacriticalMarks(field_value));
                            } else if (field_identifier == id_last_name) {
                                a.setLast_name_search(removeDiacriticalMarks(field_value));
                            }else if (field_identifier == id_position) {
                                a.setPosition_search(field_value);
                            }else if (field_identifier == id_company) {
                                a.setCompany_search(field_value);
                            }

                        }
                    }
                }

                // The custom fields are stored as Gson JSON.
                a.setFields(gson.toJson(fields_att));
                a.setId(id);
                a.setName(name);
                a.setDeactivated(deactivated);
                a.setLastname(last_name);
                a.setPosition(position);
                a.setCompany(company);
                a.setImg(img);
                a.setRole(role);
                a.setDescription(description);
                a.setWeb(web);
                a.setLinkedin(linkedin);
                a.setTwitter(twitter);
                a.setFacebook(facebook);
                a.setBehance(behance);
                a.setYoutube(youtube);
                a.setContactmail(contactmail);
                a.setInstagram(instagram);

                a.setVip(is_vip);
                a.setSponsor(is_sponsor);
                a.setSpeaker(is_speaker);
                a.setExhibitor(is_exhibitor);

                // Favorite and note are reset here, then overwritten with is_favorite and note
                // from the reply further down.
                a.setFavorite(0);
                a.setNote("");

                a.setSoundCloud(soundcloud);

                a.setOrder(order);

                a.setScore(score);
                a.setIsOrganizer(is_organizer);
                // "[1, 2]" from ArrayList.toString is stored as "[1,2]".
                a.setSubroles(int_subroles.toString().replace(" ", ""));

                a.setSponsor_category(sponsor_category);

                a.setPerms_leads(perms_leads);

                a.setNum_att(0);

                a.setOrden(orden);

                a.setStand(stand);
                a.setPhone(phone);

                a.setRegister_validated(register_validated);
                a.setStatus(status);

                int favorite = result_json.getInt("is_favorite");
                String note = result_json.getString("note");

                a.setFavorite(favorite);
                a.setNote(note);

                // new attendee found
                if (!attendeeDAOImplem.attendeeExists(eventDatabase, a.getId())) {

                    Log.e("geternewattexist", "parseJSONgetAllAttendees:");

                    // A new attendee is counted and stored only with status 3; new ones with other
                    // statuses are not stored, while known ones are stored again whatever their
                    // status.
                    if(a.getStatus() == 3 ){
                        newAttendeesArray.add(a);
                        attendeeCount++;

                        attendeeDAOImplem.dynamicInsert(a, eventDatabase, getApplicationContext());
                    }
                }else{
                    attendeeDAOImplem.dynamicInsert(a, eventDatabase, getApplicationContext());
                }
            }

            // The count and list of new attendees are stored and shown in the drawer and tab
            // badges, and zero clears the tab badge; this tab badge is set at once, without the
            // 200 ms delay used by the other parsers.
            if (attendeeCount > 0) {
                if (textViewExplore != null) {
                    textViewExplore.setText("");
                    textViewExplore.setText("" + attendeeCount);
                }
                Log.e("geternewattsetcount", "parseJSONgetAllAttendees: " + attendeeCount);
                Log.e("geternewattsetdrawe", "parseJSONgetAllAttendees: " + newAttendeesArray.size());

                PreferencesNorralix.setNewAtteCount(attendeeCount, getApplicationContext());
                if (MIGA_EXPLORE == 0) {
                    PreferencesNorralix.setNewAtteCountMiga(attendeeCount, getApplicationContext());
                } else {
                    PreferencesNorralix.setNewAtteCountMiga(0, getApplicationContext());
                }

                PreferencesNorralix.setAttendeesNew(getApplicationContext(), gson.toJson(newAttendeesArray));

                if (explorePosition != -1) {
                    AHNotification notification = new AHNotification.Builder()
                            .setText("" + attendeeCount)
                            .setBackgroundColor(Color.RED)
                            .setTextColor(Color.WHITE)
                            .build();
                    bottomNavigation.setNotification(notification, explorePosition);
                }

            } else {
                if (explorePosition != -1) {
                    bottomNavigation.setNotification(new AHNotification(), explorePosition);
                }
            }

            // Same drawer icon rule as updateBadge, keyed on the new-attendee count and
            // MIGA_EXPLORE.
            if (PreferencesNorralix.getNewAtteCount(this) == 0) {
                if (PreferencesNorralix.getTotalNoRead(this) == 0) {
                    toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                } else {
                    toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                }
            } else {
                if(MIGA_EXPLORE == 0){
                    toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                }else {
                    if (PreferencesNorralix.getTotalNoRead(this) == 0) {
                        toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                    } else {
                        toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                    }
                }
            }
        }
    }

    /**
     * Fetches all meetings to count incoming requests still pending.
     */
    private void getPendingMeetingSlots() {

        StringRequest request = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            parseJSONgetPendingMeetingSlots(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meeting_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Counts meetings with status 0 not sent by this user ("me"): 0/"he", 0/"me" and 1/"he" give
     * 1. The count goes to the meetings badge and, unless MIGA_MEETINGS is set, to the ...Miga
     * counter.
     */
    private void parseJSONgetPendingMeetingSlots(String response) throws JSONException {
        JSONObject j = new JSONObject(response);

        int code = j.getInt("error");
        String code_msg = j.getString("error_name");
        // "total" must be present even though the count comes from the array.
        j.getInt("total");
        int total = 0;

        if (code == 0) {

            JSONArray results = j.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {

                JSONObject result_json = results.getJSONObject(i);

                int status = result_json.getInt("status");
                String sender = result_json.getString("sender");
                if (status == 0 && !sender.equals("me")) {
                    total++;
                }

            }

            if(PreferencesNorralix.getPermsMeetings(getApplicationContext())){
                PreferencesNorralix.setMeetingsNoRead(this, total);

                if(MIGA_MEETINGS == 0){
                    PreferencesNorralix.setMeetingsNoReadMiga(this, total);
                }else{
                    PreferencesNorralix.setMeetingsNoReadMiga(this, 0);
                }

            }else{
                PreferencesNorralix.setMeetingsNoRead(this, 0);
                PreferencesNorralix.setMeetingsNoReadMiga(this, 0);
            }


            if (total == 0) {

                textViewMeetings.setText("");
                if (meetingsPosition != -1) {
                    bottomNavigation.setNotification(new AHNotification(), meetingsPosition);
                }
            } else {
                textViewMeetings.setText("");
                textViewMeetings.setText("" + total);
                if (meetingsPosition != -1) {
                    final int finalTotal = total;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AHNotification notification = new AHNotification.Builder()
                                    .setText("" + finalTotal)
                                    .setBackgroundColor(Color.RED)
                                    .setTextColor(Color.WHITE)
                                    .build();
                            bottomNavigation.setNotification(notification, meetingsPosition);
                        }
                    }, 200);
                }
            }

            if (PreferencesNorralix.getMeetingsNoRead(this) == 0) {
                if (PreferencesNorralix.getTotalNoRead(this) == 0) {
                    toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                } else {
                    toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                }
            } else {
                if(MIGA_MEETINGS == 0){
                    toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                }else {
                    if (PreferencesNorralix.getTotalNoRead(this) == 0) {
                        toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                    } else {
                        toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                    }
                }
            }
        }

    }

    /**
     * Fetches speed-meeting sessions, with the _multi action when PreferencesApp.getMulti is true,
     * then in the same callback the 1-to-1 meetings, so the counts land on the sessions just
     * parsed.
     */
    private void getSpeedMeetingSessions() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if(isFinishing()){
                            return;
                        }

                        // Cleared before parsing, so a failed parse leaves no sessions and the
                        // following count matches none.
                        meeting_sessions_notis.clear();
                        try {
                            parseJSONgetSpeedMeetingSessions(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs even when the session parse failed.
                        getPendingMeetings1to1();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                if (PreferencesApp.getMulti(getApplicationContext())) {
                    params.put("action", "mm_get_sessions_multi");
                } else {
                    params.put("action", "mm_get_sessions");
                }

                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Only the first schedule entry sets the date and times; type_exhibitor and scheds are
     * optional keys.
     */
    private void parseJSONgetSpeedMeetingSessions(String response) throws JSONException {

        JSONObject j = new JSONObject(response);

        int code = j.getInt("error");
        String code_msg = j.getString("error_name");

        if (code == 0) {
            JSONArray session_json = j.getJSONArray("results");

            for (int i = 0; i < session_json.length(); i++) {
                JSONObject session = session_json.getJSONObject(i);
                SPSession s = new SPSession();
                int id = session.getInt("id");
                String name = session.getString("name");
                int closed = session.getInt("closed");
                int videocall_activated = session.getInt("videocall_activated");
                int type = session.getInt("type");
                String date;
                String time_start;
                String time_end;

                s.setId(id);
                s.setName(name);
                s.setClosed(closed);
                s.setVideocall_activated(videocall_activated);
                s.setType(type);

                //Get max_meetings params
                int max_host = session.getInt("max_meetings_host");
                int max_user = session.getInt("max_meetings_user");

                s.setMax_meetings_host(max_host);
                s.setMax_meetings_user(max_user);

                if(session.has("type_exhibitor")){
                    int type_exhibitor = session.getInt("type_exhibitor");
                    s.setType_exhibitor(type_exhibitor);
                }

                if (session.has("scheds")) {
                    JSONArray scheds = session.getJSONArray("scheds");

                    if (scheds.length() > 0) {
                        JSONObject date_json = scheds.getJSONObject(0);
                        date = date_json.getString("date");
                        time_start = date_json.getString("time_start");
                        time_end = date_json.getString("time_end");

                        s.setDate(date);
                        s.setTime_start(time_start);
                        s.setTime_end(time_end);

                    }
                }

                meeting_sessions_notis.add(s);
            }
        }
    }

    private void getPendingMeetings1to1() {

        StringRequest request = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if(isFinishing()){
                            return;
                        }

                        try {
                            parseJSONgetPendingMeetings1to1(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Resets every session's counters, then counts per session: pending meetings (status 0) from
     * the other side ("he") in type-0 sessions need managing, and accepted meetings that have
     * ended without feedback need feedback. The sum is the 1-to-1 badge.
     */
    private void parseJSONgetPendingMeetings1to1(String response) throws JSONException {
        JSONObject j = new JSONObject(response);

        int code = j.getInt("error");

        for(SPSession sp: meeting_sessions_notis){
            sp.setNotisManage(0);
            sp.setNotisFeedback(0);
        }

        int total_manage = 0;
        int total_feedback = 0;

        if (code == 0) {

            JSONArray results = j.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {

                JSONObject result_json = results.getJSONObject(i);

                int s = result_json.getInt("status");
                String sender = result_json.getString("sender");
                int session = result_json.getInt("session");

                // Any status 4 or above is treated as 1.
                if (s >= 4) {
                    s = 1;
                }

                if (s == 0 && sender.equals("he")) {
                    for (SPSession sp : meeting_sessions_notis) {
                        if (sp.getType() == 0 && sp.getId() == session) {
                            sp.setNotisManage(sp.getNotisManage() + 1);
                            total_manage++;
                        }
                    }
                }

                if (s == 1) {
                    //Check feedback state
                    String date = result_json.getString("date");
                    String time_end = result_json.getString("time_end");
                    int feedback = result_json.getInt("feedback");
                    try {
                        String date_string = date + " " + time_end;

                        // The end is parsed in the device's default time zone and must include
                        // seconds; a value that fails to parse is skipped without counting.
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date d = sdf2.parse(date_string);

                        // Example: status 5 becomes 1; if its date and time_end lie before now and
                        // feedback is 0, each session with that id gets one more feedback count.
                        if (new Date().after(d) && feedback == 0) {

                            for (SPSession sp : meeting_sessions_notis) {
                                if (sp.getId() == session) {
                                    sp.setNotisFeedback(sp.getNotisFeedback() + 1);
                                    total_feedback++;
                                }
                            }


                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Without 1-to-1 permission the shared meetings counters are zeroed.
            if(!PreferencesNorralix.getPermsMeetings1to1(getApplicationContext())){
                PreferencesNorralix.setMeetingsNoRead(this, 0);
                PreferencesNorralix.setMeetingsNoReadMiga(this, 0);
            }

            int total = total_manage + total_feedback;

            if (total == 0) {

                textViewMeetings1to1.setText("");
                if (meetings1to1Position != -1) {
                    bottomNavigation.setNotification(new AHNotification(), meetings1to1Position);
                }
            } else {
                textViewMeetings1to1.setText("");
                textViewMeetings1to1.setText("" + total);
                if (meetings1to1Position != -1) {
                    final int finalTotal = total;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AHNotification notification = new AHNotification.Builder()
                                    .setText("" + finalTotal)
                                    .setBackgroundColor(Color.RED)
                                    .setTextColor(Color.WHITE)
                                    .build();
                            bottomNavigation.setNotification(notification, meetings1to1Position);
                        }
                    }, 200);
                }
            }

            if(MIGA_MEETINGS_1TO1 == 0){
                PreferencesNorralix.setMeetingsNoRead(this, 0);
                PreferencesNorralix.setMeetingsNoReadMiga(this, 0);
            }

            // Here the drawer icon is decided by the total alone.
            if (PreferencesNorralix.getTotalNoRead(this) == 0) {
                toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            } else {
                toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }

        }
    }

    /**
     * Resends each vote stored as unsent; returns early if the database or DAO is not set yet.
     */
    public void getPollsNotSend() {
        if(eventDatabase == null){
            return;
        }

        if(pollsNotSendDAOImplem == null){
            return;
        }


        ArrayList<PollNotSend> pollsnotsend = new ArrayList<>(pollsNotSendDAOImplem.selectPollsNotSend(eventDatabase));

        for(PollNotSend p: pollsnotsend){
            votePoll(p);
        }
    }

    /**
     * One request per vote; a success stores the row again with send 1, while an error reply or a
     * failed request leaves the row unchanged.
     */
    private void votePoll(PollNotSend pollNotSend) {

        StringRequest request = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            parseJSONvotePoll(response, pollNotSend);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "poll_vote");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(MapNorralixActivity.this.getApplicationContext()));
                params.put("poll", String.valueOf(pollNotSend.getPoll()));
                params.put("answer", String.valueOf(pollNotSend.getAnswer()));

                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private void parseJSONvotePoll(String response, PollNotSend pollNotSend) throws JSONException {

        JSONObject j = new JSONObject(response);

        int code = j.getInt("error");
        String code_msg = j.getString("error_name");

        if(code == 0){
            pollNotSend.setSend(1);
            pollsNotSendDAOImplem.insert(pollNotSend, eventDatabase);
        }
    }

    /**
     * Same scheme as the poll votes, for pending Q&A questions.
     */
    public void getQAsNotSend() {
        if(eventDatabase == null){
            return;
        }

        if(qaNativeNotSendDAOImplem == null){
            return;
        }

        ArrayList<QANotSend> qanotsend = new ArrayList<>(qaNativeNotSendDAOImplem.selectQasNotSend(eventDatabase));

        for(QANotSend q: qanotsend){

            sendQA(q);
        }
    }

    private void sendQA(QANotSend qaNotSend) {

        StringRequest request = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            parseJSONsendQA(response, qaNotSend);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("bbbbbbbbbbbbbbbbpollROR", "onErrorResponse: ");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "qa_add");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("question", qaNotSend.getQuestion());
                params.put("name", qaNotSend.getName());
                params.put("anonymous", String.valueOf(qaNotSend.getAnonymous()));
                params.put("screen", String.valueOf(qaNotSend.getScreen()));
                params.put("session", String.valueOf(qaNotSend.getScreen()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Error 0 or 5 both mark the question sent and store it again; any other reply leaves the row
     * unchanged.
     */
    private void parseJSONsendQA(String response, QANotSend qaNotSend) throws JSONException {

        JSONObject j = new JSONObject(response);
        int code = j.getInt("error");
        String code_msg = j.getString("error_name");

        if (code == 0 || code == 5) {
            qaNotSend.setSend(1);
            qaNativeNotSendDAOImplem.insert(qaNotSend, eventDatabase);
        }
    }

    /**
     * Tells the server this user is online, only for events with unique login set to 1; the reply
     * is ignored.
     */
    private void setUserOnline() {

        if(meetmap.getUnique_login() != 1){
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "set_online");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));

                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }
}
