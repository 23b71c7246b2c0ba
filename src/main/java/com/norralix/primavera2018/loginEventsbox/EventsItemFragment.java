/*
 * Shows a list of events in a RecyclerView and, when one is picked by tap or automatically, runs a
 * chain of requests that decides which screen opens next. adapterClick or the item listener stores
 * the event id and calls getMeetmapCode. The response is routed through the shared mResultCallback
 * by request type: the event code leads to getMeetmap, whose response is parsed into a stored
 * Meetmap (auxMeetmap). eventClicked then checks the access code, and checkJoined asks whether the
 * user joined; parseJsonIsJoined maps the reply to a session state and an activity. The type
 * argument picks the mode: 0 auto-enters a stored or hub event, and above 1 loads events of that
 * category from the local database in the background and puts back the previous event's
 * preferences when an entry attempt stops short.
 */
package com.norralix.primavera2018.loginEventsbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.norralix.primavera2018.DynamicJoin.JoinDynamicActivity;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.PendingActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenMapActivity;
import com.norralix.primavera2018.adapter.EventsGridAdapter;
import com.norralix.primavera2018.api.IResult;
import com.norralix.primavera2018.api.JoinedAPI;
import com.norralix.primavera2018.api.MeetmapAPI;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.container.ContainerMailActivity;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.EventsDAOImplem;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.dao.SessionsDAOImplem;
import com.norralix.primavera2018.model.Event;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.model.Session;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * A fragment representing a list of events.
 */
public class EventsItemFragment extends Fragment {

    /**
     * List the adapter displays. onCreate takes it from the arguments, onCreateView drops the hub
     * event from it, and onPostExecute clears and refills it for category mode.
     */
    private ArrayList<Event> arrayList = new ArrayList<>();
    // RECYCLER VIEW
    private EventsGridAdapter eventsGridAdapter;
    private RecyclerView.LayoutManager lManager;
    private RecyclerView recyclerView;
    //VOLLEY
    private MeetmapAPI meetmapAPI;
    /**
     * Recreated in checkJoined together with a fresh callback before each isJoined request.
     */
    private JoinedAPI joinedAPI;
    /**
     * Set just before getMeetmapCode so the "meetmap_get" branch knows which event to pass to
     * eventClicked once the details arrive.
     */
    private Event selectedEvent;
    /**
     * Snapshot of the event id, color and logo preferences taken in onCreateView before any
     * selection overwrites them; written back when type is above 1 on resume and on each path that
     * leaves without entering an event.
     */
    private int id_event = 0;
    private String color_event = "";
    private String logo_event = "";
    /**
     * One IResult shared by both APIs; responses are told apart only by the requestType string in
     * notifySuccess.
     */
    private IResult mResultCallback = null;
    /**
     * Progress dialog shown while the request chain runs; adapterClick replaces it with a new
     * instance, and every end of the chain dismisses it.
     */
    private ProgressDialog PD;
    /**
     * Loaded once in onCreateView; used to check whether a stored session exists for the current
     * event id.
     */
    private ArrayList<Session> sessionArrayList;
    private DAOFactory daoFactory;
    private SessionsDAOImplem sessionsDAOImplem;
    /**
     * Activity chosen by parseJsonIsJoined or checkStatusOffline; parseJsonIsJoined starts it only
     * when it is not null.
     */
    private Intent intent;
    /**
     * Mode from the arguments: 0 means auto-enter, and a value above 1 is the category id used for
     * filtering. onAttach runs before onCreate reads the arguments, so at that point type still
     * holds this default of 2.
     */
    private int type = 2;
    /**
     * Written by parseGetEventsCategory on the background thread and copied into arrayList in
     * onPostExecute.
     */
    private ArrayList<Event> categoryEvents = new ArrayList<>();

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them;
     * arguments go through newInstance.
     */
    public EventsItemFragment() {
    }

    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Last meetmap parsed by parseJSONGetNorralix; its join mode decides what parseJsonIsJoined
     * does when the user has not joined. It stays at this default if a parse reported an error.
     */
    private Meetmap auxMeetmap = new Meetmap();
    private EventDatabase eventDatabase;
    private EmptyPage emptyPage;
    private EventsDAOImplem eventsDAOImplem;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Because type still holds its default here, this branch runs for every mode.
        if (type > 1) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // In category mode, every menu item the host activity added is removed.
        if (type > 1) {
            menu.clear();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to a category list puts the snapshot preferences back. It also clears the
        // static EventDatabase.mInstance and builds a new database object for this fragment.
        if (type > 1) {
            PreferencesNorralix.setIdEvent(id_event, getActivity());
            PreferencesNorralix.setAppColor(color_event, getActivity());
            primaveraspro2016.norralix.com.emptypage.PreferencesNorralix.setAppColor(color_event, getActivity());
            PreferencesNorralix.setAppLogo(getActivity(), logo_event);
            EventDatabase.mInstance = null;
            eventDatabase = new EventDatabase(getActivity(), 0);
        }
    }

    /**
     * The keys "events" and "type" must match the ones onCreate reads.
     */
    public static EventsItemFragment newInstance(ArrayList<Event> eventsArray, int type) {
        EventsItemFragment fragment = new EventsItemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("events", eventsArray);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments getArguments()
        // returns null.
        arrayList = getArguments().getParcelableArrayList("events");
        type = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_events_item, container, false);

        // This dialog is used by the item listener; adapterClick builds its own.
        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("LOGIN IN...");
        PD.setCancelable(false);

        //INJECT LAYOUT COMPONENTS

        id_event = PreferencesNorralix.getIdEvent(getActivity());
        // These reads make up the snapshot restored later when type is above 1.
        color_event = PreferencesNorralix.getColorString(getActivity());
        logo_event = PreferencesNorralix.getAppLogo(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.listEvents);
        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);

        eventDatabase = new EventDatabase(getActivity(), 0);
        daoFactory = new DAOFactory();
        sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        eventsDAOImplem = daoFactory.createEventsDAOImplem();
        sessionArrayList = new ArrayList<>(); // sessions de usuario en distintos eventos
        // Reads every stored session row once, whatever event it belongs to.
        sessionArrayList.addAll(sessionsDAOImplem.select(eventDatabase));

        emptyPage = (EmptyPage) view.findViewById(R.id.no_events);

        // The callback must exist before the APIs are built, because each API receives
        // mResultCallback in its constructor.
        initVolleyCallback();
        joinedAPI = new JoinedAPI(mResultCallback, getActivity());
        meetmapAPI = new MeetmapAPI(mResultCallback, getActivity());

        // Auto-entry. With a stored event id other than 0, each listed event with that id is
        // entered. Otherwise the hub event is entered only when the hub type is 1: stored id 0,
        // hub event 12, hub type 1 means adapterClick runs on event 12.
        if (type == 0) {
            if (PreferencesNorralix.getIdEvent(getContext()) != 0) {
                for (Event event : arrayList) {
                    if (event.getId() == PreferencesNorralix.getIdEvent(getContext())) {

                        adapterClick(event);
                    }
                }
            } else {
                for (Event ev : arrayList) {
                    if (ev.getId() == PreferencesNorralix.getHubEvent(getActivity())) {
                        if (PreferencesNorralix.getHubType(getActivity()) == 1) {
                            adapterClick(ev);
                        }
                    }
                }
            }
        }

        // The empty page is decided on the list before the hub event is removed below.
        if (arrayList.size() == 0) {
            emptyPage.setVisibility(View.VISIBLE);
        } else {
            emptyPage.setVisibility(View.GONE);
        }

        // Rebuilds the list without the hub event. Events with ids 5, 12 and 9 and hub event 12
        // leave 5 and 9.
        ArrayList<Event> clone = new ArrayList<>(arrayList);
        arrayList.clear();

        for (Event event : clone) {
            if (event.getId() != PreferencesNorralix.getHubEvent(getActivity())) {
                arrayList.add(event);
            }
        }

        eventsGridAdapter = new EventsGridAdapter(getActivity(), arrayList, new EventsGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Event event) {

                // Negative ids are ignored. Otherwise these are the same steps as adapterClick,
                // reusing the dialog built above.
                if (event.getId() >= 0) {
                    PD.setMessage(getResources().getString(R.string.entering) + " " + event.getName());
                    PD.show();
                    PreferencesNorralix.setIdEvent(event.getId(), getActivity());
                    selectedEvent = event;
                    meetmapAPI.getMeetmapCode();
                }
            }
        });
        recyclerView.setAdapter(eventsGridAdapter);

        // Category mode hides the empty page until the background task has filtered the local
        // events, then shows it again if none match.
        if (type > 1) {
            emptyPage.setVisibility(View.GONE);
            new getEventsCategory().execute();
        }

        return view;
    }

    /**
     * Reads every event from the local database and keeps those whose comma-separated category
     * string contains a token equal to type. For "3,,7" with type 7 the tokens are "3", "" and
     * "7"; the empty token is skipped and 7 matches. It runs on the AsyncTask's background thread
     * and only writes categoryEvents, which onPostExecute later copies into the list.
     */
    public void parseGetEventsCategory() {

        ArrayList<Event> filtered = new ArrayList<>();
        ArrayList<Event> allEvents = eventsDAOImplem.select(eventDatabase);
        for (Event event : allEvents) {

            boolean has_category = false;
            String[] categories = event.getCategories().split(",");

            for (String category : categories) {
                if (!category.equals("")) {
                    if (Integer.parseInt(category) == type) {
                        has_category = true;
                    }
                }
            }

            if (has_category) {
                filtered.add(event);
            }
        }
        categoryEvents = filtered;

    }

    /**
     * Starts the entry chain for one event. It builds a new progress dialog, stores the event id
     * in preferences (later steps read the id from there), remembers the event and requests the
     * meetmap code. The callback continues the chain with "meetmap_get_code", "meetmap_get" and
     * then eventClicked.
     */
    public void  adapterClick(Event event) {
        if (event.getId() >= 0) {
            PD = new ProgressDialog(getActivity());
            PD.setTitle(getResources().getString(R.string.app_name));
            PD.setMessage("LOGIN IN...");
            PD.setCancelable(false);
            PD.setMessage(getResources().getString(R.string.entering) + " " + event.getName());
            PD.show();
            PreferencesNorralix.setIdEvent(event.getId(), getActivity());
            selectedEvent = event;
            meetmapAPI.getMeetmapCode();
        }


    }

    /**
     * Access-code gate. A perms value of 0 means no code is needed. Otherwise a flag stored for
     * this event id in preferences skips the prompt, and without it showAlert asks for the code.
     */
    public void eventClicked(Event event) {
        if (event.getPerms_access_code() == 0) {
            checkJoined(event);
        } else {
            if (PreferencesNorralix.getAccessCode(event.getId(), getActivity())) {
                checkJoined(event);
            } else {
                showAlert(event);
            }
        }
    }

    /**
     * Needs a stored token; with an empty one the dialog is dismissed and ContainerMailActivity
     * opens instead. The joined check uses the event id held in preferences, which adapterClick
     * set, not the id of the event argument. Its reply returns as "is_joined".
     */
    public void checkJoined(Event event) {


        if (!PreferencesNorralix.getToken(getContext()).equals("")) {
            initVolleyCallback();
            joinedAPI = new JoinedAPI(mResultCallback, getActivity());
            joinedAPI.isJoined(PreferencesNorralix.getToken(getActivity()), PreferencesNorralix.getIdEvent(getContext()));
        } else {
            if (PD != null) {
                PD.dismiss();
            }
            startActivity(new Intent(getActivity(), ContainerMailActivity.class));
        }

    }

    /**
     * Prompts for the event's access code. The progress dialog is dismissed while the prompt is up
     * and shown again only after a correct code.
     */
    public void showAlert(final Event event) {

        if (PD != null) {
            PD.dismiss();
        }

        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.access_code_multievent, null);

        final EditText input = promptsView.findViewById(R.id.etCategory);
        input.requestFocus();
        input.setHint(getResources().getString(R.string.access_code));
        input.setTextColor(Color.BLACK);


        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        // Both sides are trimmed, so typing " 1234 " matches a stored "1234". The
                        // comparison is case-sensitive.
                        String accessCode = event.getAccess_code().trim();
                        String user_access_code = input.getText().toString().trim();
                        if (accessCode.equals(user_access_code)) {
                            PD.show();
                            // Storing the flag lets eventClicked skip this prompt the next time
                            // the event is chosen.
                            PreferencesNorralix.setAccessCode(event.getId(), getActivity());
                            checkJoined(event);
                        } else {
                            showAlertError();
                        }

                        break;

                    // Cancel ends the chain; the progress dialog was already dismissed above.
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;

                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.access_code))
                .setView(promptsView)
                .setPositiveButton(getResources().getString(R.string.access_code_enter), dialogListener)
                .setNegativeButton(getResources().getString(R.string.access_code_cancel), dialogListener).show();

    }

    /**
     * Tells the user the code was wrong. In category mode it also restores the snapshot
     * preferences, because adapterClick already wrote the chosen event's id.
     */
    public void showAlertError() {

        if (PD != null) {
            PD.dismiss();
        }

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.access_code_error_title))
                .setPositiveButton("OK", dialogListener).show();
        if (type > 1) {
            PreferencesNorralix.setIdEvent(id_event, getActivity());
            PreferencesNorralix.setAppColor(color_event, getActivity());
            primaveraspro2016.norralix.com.emptypage.PreferencesNorralix.setAppColor(color_event, getActivity());
            PreferencesNorralix.setAppLogo(getActivity(), logo_event);
            EventDatabase.mInstance = null;
            eventDatabase = new EventDatabase(getActivity(), 0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the shared callback that drives the chain; each success branch either issues the next
     * request or ends it.
     */
    void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                switch (requestType) {
                    // Only event_code is read from the response. If parsing fails, the dialog is
                    // dismissed and the chain stops there.
                    case "meetmap_get_code":
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            String event_code = jsonObject.getString("event_code");
                            meetmapAPI.getMeetmap(event_code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (PD != null) {
                                PD.dismiss();
                            }
                        }
                        break;

                    // Clears stored meetmaps and parses the new one, which also sets auxMeetmap,
                    // before eventClicked. The later joined check depends on that join mode. A
                    // JSONException from parsing leaves this method, since notifySuccess declares
                    // it.
                    case "meetmap_get":
                        meetmapDAOImplem.delete(eventDatabase);
                        parseJSONGetNorralix(response);
                        eventClicked(selectedEvent);

                        break;

                    case "is_joined":
                        parseJsonIsJoined(response);
                        break;

                    default:
                        Toast.makeText(getActivity(), "error callback", Toast.LENGTH_SHORT).show();

                        break;
                }
            }

            // Runs for a failure of any request in the chain. It checks whether a stored session
            // exists for the current event id, which decides the choices tryAgaing offers.
            @Override
            public void notifyError(String requestType, VolleyError error) {
                if (PD != null) {
                    PD.dismiss();
                }

                boolean existsSession = false;
                for (Session s : sessionArrayList) {
                    if (s.getEvent() == PreferencesNorralix.getIdEvent(getActivity())) {
                        existsSession = true;
                    }
                }
                String token = PreferencesNorralix.getToken(getActivity());
                tryAgaing(existsSession, token);

            }
        };
    }

    /**
     * Turns the joined-check reply into a next screen. A total of 0 means no membership record:
     * join mode 0 opens JoinDynamicActivity, and any other mode restores the snapshot in category
     * mode and shows the not-joined dialog.
     */
    public void parseJsonIsJoined(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int total = jsonObject.getInt("total");
        String error_name = jsonObject.getString("error_name");

        if (total == 0) {
            PD.dismiss();
            if (auxMeetmap.getJoin_mode() == 0) {
                intent = new Intent(getContext(), JoinDynamicActivity.class);
                startActivity(intent);
            } else {
                if (type > 1) {
                    PreferencesNorralix.setIdEvent(id_event, getActivity());
                    PreferencesNorralix.setAppColor(color_event, getActivity());
                    primaveraspro2016.norralix.com.emptypage.PreferencesNorralix.setAppColor(color_event, getActivity());
                    PreferencesNorralix.setAppLogo(getActivity(), logo_event);
                    EventDatabase.mInstance = null;
                    eventDatabase = new EventDatabase(getActivity(), 0);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setCancelable(false);
                builder
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.not_joined))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // NO HACER NADA
                            }
                        })
                        .show();

            }
        } else {
            // Maps the server fields to a local state. Status 0 gives 0. Status 1 gives 2, 3 or 4
            // for register_validated 0, 1 or 2, and 0 otherwise. Status 2 gives 2, status 3 gives
            // 1, and anything else gives 0. For example status 1 with register_validated 2 gives
            // state 4, the rejected dialog.
            JSONObject result = jsonObject.getJSONObject("result");
            int status = result.getInt("status");
            int register_validated = result.getInt("register_validated");
            Log.e("TESTJOINEDD", "parseJsonIsJoined: EventItemfrag " + status);
            Log.e("TESTJOINEDD1", "parseJsonIsJoined: EventItemfrag " + register_validated);

            int state = 0;

            if (status == 0) {
                state = 0;
            } else if (status == 1) {
                if (register_validated == 0) {
                    state = 2; //PENDING
                } else if (register_validated == 1) {
                    state = 3; //PENDING CONFIRMAR INVITACION
                } else if (register_validated == 2) {
                    state = 4; //REJECTED
                } else {
                    state = 0;
                }
            } else if (status == 2) {
                state = 2;
            } else if (status == 3) {
                state = 1;
            } else {
                state = 0;
            }

            // The state is saved locally, updating or inserting a row, so checkStatusOffline can
            // route the user later without the network.
            boolean existsSession = false;
            for (Session s : sessionArrayList) {

                if (s.getEvent() == PreferencesNorralix.getIdEvent(getActivity())) {
                    existsSession = true;
                }
            }

            if (existsSession) {
                sessionsDAOImplem.updateState(eventDatabase, getActivity(), state);
            } else {
                Session session = new Session(PreferencesNorralix.getIdEvent(getActivity()), state);
                sessionsDAOImplem.insert(session, eventDatabase);
            }

            // Not joined: join mode 0 allows joining from JoinDynamicActivity. Join mode 1 clears
            // the intent and shows the not-joined dialog instead.
            if (state == 0) { //NOT JOINED
                if (auxMeetmap.getJoin_mode() == 0) {
                    intent = new Intent(getActivity(), JoinDynamicActivity.class);

                } else if (auxMeetmap.getJoin_mode() == 1) {
                    intent = null;
                    // EL EVENTO NO ES DINAMICO, NO PUEDES APUNTARTE.

                    if (type > 1) {
                        PreferencesNorralix.setIdEvent(id_event, getActivity());
                        PreferencesNorralix.setAppColor(color_event, getActivity());
                        primaveraspro2016.norralix.com.emptypage.PreferencesNorralix.setAppColor(color_event, getActivity());
                        PreferencesNorralix.setAppLogo(getActivity(), logo_event);
                        EventDatabase.mInstance = null;
                        eventDatabase = new EventDatabase(getActivity(), 0);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.not_joined))
                            .setPositiveButton(getResources().getString(R.string.accept), null)
                            .show();
                }


            } else if (state == 1) { //JOINED
                // Online, a joined user goes through the splash screen. The offline path in
                // checkStatusOffline opens MapNorralixActivity directly.
                intent = new Intent(getActivity(), SplashScreenMapActivity.class);
            } else if (state == 2) { //PENDING
                intent = new Intent(getActivity(), PendingActivity.class);
            } else if (state == 3) {
                intent = new Intent(getActivity(), JoinDynamicActivity.class);
            } else if (state == 4) {
                // Rejected: in category mode the snapshot preferences are put back before the
                // dialog appears.
                if (type > 1) {
                    PreferencesNorralix.setIdEvent(id_event, getActivity());
                    PreferencesNorralix.setAppColor(color_event, getActivity());
                    primaveraspro2016.norralix.com.emptypage.PreferencesNorralix.setAppColor(color_event, getActivity());
                    PreferencesNorralix.setAppLogo(getActivity(), logo_event);
                    EventDatabase.mInstance = null;
                    eventDatabase = new EventDatabase(getActivity(), 0);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setCancelable(false);
                builder
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // NO HACER NADA
                            }
                        })
                        .show();


            } else {
                intent = new Intent(getActivity(), ContainerMailActivity.class);
            }
            // The dialog is dismissed before any activity starts, so it does not stay over the
            // next screen.
            if (PD != null) {
                PD.dismiss();
            }

            if (intent != null) {
                startActivity(intent);
            }


        }

    }

    /**
     * Offers a retry after a failed request. Retry restarts the chain at getMeetmapCode, relying
     * on selectedEvent and the stored event id still being set. With a stored session the negative
     * button opens ContainerMailActivity when no token is stored and otherwise routes offline
     * through checkStatusOffline. Without a session it only closes the dialog, which is also why
     * its label differs.
     */
    public void tryAgaing(boolean existsSession, String token) {
        if (PD != null) {
            PD.dismiss();
        }

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        PD.show();
                        meetmapAPI.getMeetmapCode();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        if (existsSession) {
                            if (PreferencesNorralix.getToken(getActivity()).equals("")) {
                                startActivity(new Intent(getActivity(), ContainerMailActivity.class));
                            } else {
                                checkStatusOffline();
                            }
                        }

                        break;

                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder
                .setTitle(getResources().getString(R.string.try_again_title))
                .setMessage(getResources().getString(R.string.try_again_message))
                .setPositiveButton(getResources().getString(R.string.try_again_yes), dialogListener);

        if (existsSession) {
            builder.setNegativeButton(getResources().getString(R.string.try_again_no2), dialogListener)
                    .show();
        } else {
            builder.setNegativeButton(getResources().getString(R.string.cancel), dialogListener)
                    .show();
        }
    }

    /**
     * Routes from the state stored locally for the current event id. State 1 opens
     * MapNorralixActivity, 2 opens PendingActivity, 0 and 3 open JoinDynamicActivity, and any
     * other value opens ContainerMailActivity. Only tryAgaing calls it, and only when a session
     * for that id was found.
     */
    public void checkStatusOffline() {

        if (PD != null) {
            PD.dismiss();
        }

        Session sessionSQLite = sessionsDAOImplem.selectSession(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));
        int state = sessionSQLite.getState();

        if (state == 1) {
            intent = new Intent(getActivity(), MapNorralixActivity.class);
        } else if (state == 2) {
            intent = new Intent(getActivity(), PendingActivity.class);
        } else if (state == 0) {
            intent = new Intent(getActivity(), JoinDynamicActivity.class);
        } else if (state == 3) {
            intent = new Intent(getActivity(), JoinDynamicActivity.class);
        } else {
            intent = new Intent(getActivity(), ContainerMailActivity.class);
        }
        startActivity(intent);
    }


    /* LLAMADAS VOLLEY */

    private void parseJSONGetNorralix(String response) throws JSONException {

        // Stores nothing when error is non-zero, so auxMeetmap keeps its earlier value. On success
        // it clears the attendee chat and board tables before reading the event's fields.
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {

            daoFactory.createAttendeeChatsDAOImplem().delete(eventDatabase);
            daoFactory.createBoardsDAOImplem().delete(eventDatabase);

            String result = jsonObject.getString("result");

            JSONObject jsonNorralix = new JSONObject(result);

            Meetmap meetmap = new Meetmap();
            int id = jsonNorralix.getInt("id");
            String title = jsonNorralix.getString("title");
            String description = jsonNorralix.getString("description");
            // A description whose lang equals the device language replaces the default one; if
            // several match, the last one wins.
            if (jsonNorralix.has("descriptions")) {
                JSONArray descriptions = jsonNorralix.getJSONArray("descriptions");
                for (int i = 0; i < descriptions.length(); i++) {

                    JSONObject jsonDesc = descriptions.getJSONObject(i);
                    String langDec = jsonDesc.getString("lang");
                    String textDesc = jsonDesc.getString("text");
                    if (langDec.equals(Locale.getDefault().getLanguage())) {
                        description = textDesc;
                    }
                }
            }
            String web = jsonNorralix.getString("web");
            String city = jsonNorralix.getString("city");
            String color = jsonNorralix.getString("color");
            String date_start = jsonNorralix.getString("date_start");
            String date_end = jsonNorralix.getString("date_end");
            int closed = jsonNorralix.getInt("closed");
            String logo = jsonNorralix.getString("logo");
            String logo_color = jsonNorralix.getString("logo_color");
            String logo_ball = jsonNorralix.getString("logo_ball");
            String background = jsonNorralix.getString("background");
            int layout = jsonNorralix.getInt("layout");
            int perms_agenda_rating = jsonNorralix.getInt("perms_agenda_rating");
            String url_linkedin = jsonNorralix.getString("url_linkedin");
            String url_twitter = jsonNorralix.getString("url_twitter");
            String url_instagram = jsonNorralix.getString("url_instagram");
            String url_facebook = jsonNorralix.getString("url_facebook");
            String url_youtube = jsonNorralix.getString("url_youtube");

            String force_update_android = jsonNorralix.getString("force_update_android");
            String qr_text = jsonNorralix.getString("qr_text");
            String wifi_name = jsonNorralix.getString("wifi_name");
            String wifi_pass = jsonNorralix.getString("wifi_pass");
            int login_linkedin = jsonNorralix.getInt("login_linkedin");
            int autocomplete_linkedin = jsonNorralix.getInt("autocomplete_linkedin");

            String streaming_platform = jsonNorralix.getString("streaming_platform");
            String streaming_content = jsonNorralix.getString("streaming_content");
            int streaming_activated = jsonNorralix.getInt("streaming_activated");
            meetmap.setStreaming_platform(streaming_platform);
            meetmap.setStreaming_content(streaming_content);
            meetmap.setStreaming_activated(streaming_activated);

            int utc_notice_activated = jsonNorralix.getInt("utc_notice_activated");
            String utc_notice_text = jsonNorralix.getString("utc_notice_text");
            meetmap.setUtc_notice_text(utc_notice_text);
            meetmap.setUtc_notice_activated(utc_notice_activated);

            // The QR text goes to preferences straight away, unlike the other fields, which are
            // kept in the Meetmap row.
            PreferencesNorralix.setQRText(getActivity(), qr_text);

            if (jsonNorralix.has("location")) {
                meetmap.setLocation(jsonNorralix.getString("location"));
            }
            if (jsonNorralix.has("address")) {
                meetmap.setAddress(jsonNorralix.getString("address"));
            }

            meetmap.setId(id);
            meetmap.setJoined(0);
            meetmap.setTitle(title);
            meetmap.setDescription(description);
            meetmap.setWeb(web);
            meetmap.setCity(city);
            meetmap.setColor(color);
            meetmap.setDateStart(date_start);
            meetmap.setDataEnd(date_end);
            meetmap.setClosed(closed);
            meetmap.setLogo(logo);
            meetmap.setLogo_color(logo_color);
            meetmap.setBackground(background);
            meetmap.setLogo_ball(logo_ball);
            meetmap.setLayout(layout);

            // These setters run only when access_type is present. Type 1 requires an access code,
            // type 2 sets join mode 1 (no joining from the app), and any other value leaves both
            // at 0.
            if (jsonNorralix.has("access_type")) {
                meetmap.setJoin_mode(0);
                meetmap.setPermsAccessCode(0);
                int access_type = jsonNorralix.getInt("access_type");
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
            meetmap.setForceUpdate(force_update_android);
            meetmap.setWifi_name(wifi_name);
            meetmap.setWifi_pass(wifi_pass);
            meetmap.setLogin_linkedin(login_linkedin);
            meetmap.setAutocomplete_linkedin(autocomplete_linkedin);

            int terms_text_activated = jsonNorralix.getInt("terms_text_activated");
            String terms_text = jsonNorralix.getString("terms_text");
            int custom_policy = jsonNorralix.getInt("custom_policy");
            String url_policy = jsonNorralix.getString("url_policy");

            int gdpr_table_activated = jsonNorralix.getInt("gdpr_table_activated");

            // The GDPR table is read only when activated. The default table is then replaced by an
            // entry for the device language when the "gdpr" array has one.
            if (gdpr_table_activated == 1) {

                String gdpr_table = jsonNorralix.getJSONObject("gdpr_table").toString();

                meetmap.setGdpr_table(gdpr_table);

                if (jsonNorralix.has("gdpr")) {

                    JSONArray gdprTables = jsonNorralix.getJSONArray("gdpr");
                    for (int i = 0; i < gdprTables.length(); i++) {
                        JSONObject jsonDesc = gdprTables.getJSONObject(i);
                        String lang = jsonDesc.getString("lang");
                        JSONObject table = jsonDesc.getJSONObject("table");
                        if (lang.equals(Locale.getDefault().getLanguage())) {
                            meetmap.setGdpr_table(table.toString());
                            Log.d("tableeeeeeeeeee", "parseJSONGetNorralix: " + table.toString());
                        }
                    }
                }

            }

            meetmap.setTerms_text_activated(terms_text_activated);
            meetmap.setTerms_text(terms_text);
            meetmap.setCustom_policy(custom_policy);
            meetmap.setUrl_policy(url_policy);
            meetmap.setGdpr_table_activated(gdpr_table_activated);
            meetmap.setDynamic_join(1);

            // Flattens the map points into one string: each point is name, address, lat and lng
            // joined by "l--l" and ended by "@--@". One point "Room A", "Main St", 1.5, 2.5 gives
            // "Room Al--lMain Stl--l1.5l--l2.5@--@". The cords field is JSON text inside a string,
            // so it is parsed a second time.
            JSONArray map_points = jsonNorralix.getJSONArray("map_points");
            String mapPoints = "";
            for (int i = 0; i < map_points.length(); i++) {
                JSONObject map_point = map_points.getJSONObject(i);
                String name = map_point.getString("name");
                String address = map_point.getString("address");
                JSONObject cords = new JSONObject(map_point.getString("cords"));
                String lat = cords.getString("lat");
                String lng = cords.getString("lng");
                mapPoints = mapPoints + name + "l--l" + address + "l--l" + lat + "l--l" + lng + "@--@";
            }

            meetmap.setMap_points(mapPoints);

            // The event's color becomes the app color for both preference classes, and logo_color,
            // not logo, becomes the app logo.
            PreferencesNorralix.setAppColor(color, getActivity());
            primaveraspro2016.norralix.com.emptypage.PreferencesNorralix.setAppColor(color, getActivity());
            PreferencesNorralix.setAppLogo(getActivity(), logo_color);

            // Clearing mInstance first makes getInstance hand back the database for the event id
            // just stored. The delete before the insert keeps a single meetmap row, and auxMeetmap
            // is set so parseJsonIsJoined can read the join mode.
            EventDatabase.mInstance = null; //reset event database
            meetmapDAOImplem.delete(EventDatabase.getInstance(getActivity())); //Delete all norralix
            auxMeetmap = meetmap;
            meetmapDAOImplem.insert(meetmap, EventDatabase.getInstance(getActivity()));
        }

    }

    //RECYCLER VIEW

    public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.recycler_events_separator);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Draws the divider drawable under each visible child across the padded width. With a
            // width of 1080 and padding 16 on both sides, left is 16 and right is 1064. A child
            // whose bottom is 200 with a bottom margin of 8 gets a divider from 208 to 208 plus
            // the drawable's height.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    /**
     * Runs the category filter off the main thread because it reads the whole local events table.
     */
    private class getEventsCategory extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            parseGetEventsCategory();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The task can finish after the fragment is detached, so the list and views are
            // touched only while it is still added to an activity.
            if (isAdded() && getActivity() != null) {
                arrayList.clear();
                arrayList.addAll(categoryEvents);
                if (arrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }
                eventsGridAdapter.notifyDataSetChanged();
            }


        }
    }
}
