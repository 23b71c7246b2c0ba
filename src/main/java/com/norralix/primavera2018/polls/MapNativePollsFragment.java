/*
 * Shows the polls of one poll session, or in the flat mode every stored poll, in a RecyclerView
 * that is always rebuilt from the local database. Server data arrives through Volley POST requests
 * (getPollSessions or getPolls). It is parsed off the UI thread by an AsyncTask that rewrites the
 * database, and loadPolls then refills the shown list, the empty page and the pending counter.
 * SplashScreenActivity.NEW_POLL picks between the session path and the flat path. When opened from
 * the agenda with node polls enabled, socket events patch single rows instead of the timed refresh
 * that otherwise runs while the fragment is resumed.
 */
package com.norralix.primavera2018.polls;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.nkzawa.socketio.client.Socket;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenActivity;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.norralix.primavera2018.sqlite.SocketInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;


public class MapNativePollsFragment extends Fragment {

    private PollsAdapter pollsAdapter;
    /**
     * Backing list shared with the adapter; it is only cleared and refilled in place, so the
     * adapter keeps pointing at the same instance.
     */
    private ArrayList<Poll> pollArrayList;
    private LinearLayoutManager linearLayoutManager;
    private EmptyPage emptyPage;
    private RecyclerView recyclerView;
    private DAOFactory daoFactory;
    /**
     * Session whose polls are shown; it feeds the database filter, the socket event names and the
     * detail intent, so it must be non-null.
     */
    PollSession pollSession;
    private PollSessionDAOImplem pollSessionDAOImplem;
    PollsDAOImplem pollsDAOImplem;
    /**
     * Together with PreferencesNorralix.getNodePolls, decides between socket updates (both true)
     * and the timed server refresh.
     */
    private Boolean from_agenda = false;
    /**
     * Reset in onCreateView and set by loadPolls; onResume only refetches sessions once a first
     * load has happened.
     */
    private Boolean polls_loaded = false;
    /**
     * Created on the thread that builds the fragment, so posted refreshes run on the UI thread;
     * onPause drops everything queued on it.
     */
    private Handler handler = new Handler();
    /**
     * Rebuilt at every onResume; onPause cancels it through the handler rather than through this
     * reference.
     */
    private Runnable runnable;
    private TextView pollsPending;

    EventDatabase eventDatabase;
    private SpinKitView spinKitView;

    public MapNativePollsFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the session and the agenda flag into the arguments so onCreate can read them back,
     * also when the system recreates the fragment.
     */
    public static MapNativePollsFragment newInstance(PollSession pollSession, Boolean from_agenda) {
        MapNativePollsFragment fragment = new MapNativePollsFragment();
        Bundle args = new Bundle();
        args.putSerializable("session", pollSession);
        args.putBoolean("agenda", from_agenda);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment must be built through
        // newInstance and not through the bare constructor.
        pollSession = (PollSession) getArguments().getSerializable("session");
        from_agenda = getArguments().getBoolean("agenda");
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The fragment only takes part in the options menu in the flat mode, where
        // onPrepareOptionsMenu then empties it.
        if(!SplashScreenActivity.NEW_POLL){
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only called when setHasOptionsMenu(true) ran in onAttach, so the inner check repeats the
        // same flat-mode condition.
        super.onPrepareOptionsMenu(menu);
        if(!SplashScreenActivity.NEW_POLL){
            // this is the method where you can clear all your menu items
            menu.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("pollssssssssssssss","onPause: ");
        // A null token removes every queued callback, including the first 5-second post and each
        // rescheduled run, so no refresh runs while paused.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored data is shown at once, before any network answer, so resuming never starts from a
        // blank list.
        loadPolls();
        if(SplashScreenActivity.NEW_POLL){
            if(polls_loaded){
                // In socket mode the socket keeps the store current, so the immediate refetch is
                // skipped; otherwise sessions are requested again after the first load.
                if(!from_agenda || !PreferencesNorralix.getNodePolls(getActivity())){
                    getPollSessions();
                }
            }
        }
        // The first run comes 5 s after resume and then repeats every 10 s. For example, resuming
        // at t=0 gives requests at 5, 15 and 25 s until onPause. In socket mode the body neither
        // requests nor reschedules, so it runs once and stops.
        runnable=new Runnable() {
            @Override
            public void run() {
                if(!from_agenda || !PreferencesNorralix.getNodePolls(getActivity())){
                    if(SplashScreenActivity.NEW_POLL) {
                        getPollSessions();
                    }else{
                        getPolls();
                    }
                    handler.postDelayed(this, 10000);
                }
            }
        };
        handler.postDelayed(runnable, 5000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map_native_polls, container, false);
        // The database handle and both DAOs are created here, and loadPolls, the socket handlers
        // and the parse tasks all use them, so they must exist before onResume first calls
        // loadPolls.
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        pollsDAOImplem = daoFactory.createPollsDAOImplem();
        pollSessionDAOImplem = daoFactory.createPollSessionDAOImplem();
        // A recreated view counts as unloaded until loadPolls runs again.
        polls_loaded = false;
        pollsPending = (TextView) v.findViewById(R.id.polls_pending);
        emptyPage = (EmptyPage) v.findViewById(R.id.no_polls);
        spinKitView = (SpinKitView) v.findViewById(R.id.spin_kit_polls);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_polls);
        pollArrayList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Opening a poll logs an interaction for its id and then starts DetailPollActivity with
        // the poll, its id and the session id.
        pollsAdapter = new PollsAdapter(getActivity(), pollArrayList, new PollsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Poll poll) {
                new AccesPageAPI(getContext(), 56).addInteractionContent(poll.getId());
                Intent i = new Intent(getActivity(), DetailPollActivity.class);
                i.putExtra("poll", poll);
                i.putExtra("id", poll.getId());
                i.putExtra("pollSession", pollSession.getId());
                // The detail screen always receives true here, whatever this fragment's own
                // from_agenda value is.
                i.putExtra("from_agenda",true);
                startActivity(i);
            }
        });

        recyclerView.setAdapter(pollsAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        pollsAdapter.notifyDataSetChanged();
        // Session mode from the agenda fetches from the server, other session-mode cases only show
        // stored data, and the flat mode fetches the flat list.
        if(SplashScreenActivity.NEW_POLL){
            if(from_agenda){
                getPollSessions();
            }else{
                loadPolls();
            }
        }else{
            getPolls();
        }
        // Listeners are registered only in socket mode; initSocket checks that itself.
        initSocket();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners stay registered until the fragment itself is destroyed, not just its view,
        // which is why every handler checks isAdded first.
        disconnectSocket();
    }

    public void disconnectSocket(){
        // This is the same condition as in initSocket, so listeners are removed only where this
        // class could have added them.
        if(from_agenda && PreferencesNorralix.getNodePolls(getActivity())) {
            Socket socket = SocketInstance.getInstance();
            if (socket != null) {
                // Socket event names for this event and poll session
                String addEvent = "poll_add_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_"+pollSession.getId();
                String editEvent = "poll_edit_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_"+pollSession.getId();
                String playEvent = "poll_play_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_"+pollSession.getId();
                String showEvent = "poll_show_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_"+pollSession.getId();
                String showResultsEvent = "poll_show_results_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_"+pollSession.getId();
                String closedEvent = "poll_closed_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_"+pollSession.getId();
                String changeStateEvent = "poll_change_state_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_"+pollSession.getId();
                String deleteEvent = "poll_delete_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_"+pollSession.getId();
                // socket.off with only a name removes every listener for that name, so any other
                // holder of the same event and session names loses its listeners too.
                socket.off(addEvent);
                socket.off(editEvent);
                socket.off(playEvent);
                socket.off(showEvent);
                socket.off(showResultsEvent);
                socket.off(closedEvent);
                socket.off(changeStateEvent);
                socket.off(deleteEvent);
            }
        }
    }

    public void initSocket(){
        if(from_agenda && PreferencesNorralix.getNodePolls(getActivity())) {
            // Kept as a named reference so the lambdas can check that this fragment is still
            // attached.
            final MapNativePollsFragment mapNativePollsFragment = this;
            Socket socket = SocketInstance.getInstance();
            if(socket!=null) {
                // Socket event names for this event and poll session
                String addEvent = "poll_add_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                String editEvent = "poll_edit_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                String playEvent = "poll_play_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                String showEvent = "poll_show_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                String showResultsEvent = "poll_show_results_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                String closedEvent = "poll_closed_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                String changeStateEvent = "poll_change_state_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                String deleteEvent = "poll_delete_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();

                // Clearing first means a second initSocket call, for example from a new view of
                // the same fragment, replaces the listeners instead of stacking duplicates that
                // would each write and reload.
                socket.off(addEvent);
                socket.off(editEvent);
                socket.off(playEvent);
                socket.off(showEvent);
                socket.off(showResultsEvent);
                socket.off(closedEvent);
                socket.off(changeStateEvent);
                socket.off(deleteEvent);
                // Socket callbacks arrive off the main thread, and loadPolls touches views, so
                // each handler is moved to the UI thread and returns early once the fragment is
                // detached.
                socket.on(addEvent, args -> ThreadUtils.runOnUiThread(() -> {
                    if (!mapNativePollsFragment.isAdded() || mapNativePollsFragment.getActivity() == null) {
                        return;
                    }
                    String s = String.valueOf(args[0]);
                    try {
                        Gson gson = new Gson();
                        Poll poll = new Poll(new JSONObject(s), gson);
                        poll.setSession(pollSession.getId());
                        // A newly added poll is stored hidden, and loadPolls only lists hidden 0
                        // with state 0, so it stays off screen until a play or show event unhides
                        // it.
                        poll.setHidden(1);
                        pollsDAOImplem.insert(poll, eventDatabase);
                        loadPolls();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }));
                socket.on(editEvent, args -> ThreadUtils.runOnUiThread(() -> {
                    if (!mapNativePollsFragment.isAdded() || mapNativePollsFragment.getActivity() == null) {
                        return;
                    }
                    String s = String.valueOf(args[0]);
                    Log.d("pollll_edit", s + "");
                    try {
                        Gson gson = new Gson();
                        Poll poll = new Poll(new JSONObject(s), gson);
                        poll.setSession(pollSession.getId());
                        // The stored copy's vote is carried over, so an edit from the server does
                        // not reset the user's own vote.
                        for (Poll pollR : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                            if (pollR.getId() == poll.getId()) {
                                poll.setMy_vote(pollR.getMy_vote());
                                break;
                            }
                        }
                        pollsDAOImplem.insert(poll, eventDatabase);
                        loadPolls();
                        // The poll id is part of the broadcast action, so an open screen listening
                        // on "update_poll_<id>" for that poll receives the edited version.
                        Intent intent = new Intent("update_poll_" + poll.getId());
                        intent.putExtra("poll", poll);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }));
                socket.on(playEvent, args -> ThreadUtils.runOnUiThread(() -> {
                    if (!mapNativePollsFragment.isAdded() || mapNativePollsFragment.getActivity() == null) {
                        return;
                    }
                    // args[0] is the poll id and args[1] the play flag, both parsed as ints; a
                    // non-numeric value throws NumberFormatException, which is not caught here.
                    int id = Integer.parseInt(String.valueOf(args[0]));
                    int play = Integer.parseInt(String.valueOf(args[1]));
                    Log.d("pollll_play", id + " - " + play);
                    for (Poll pollR : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                        if (pollR.getId() == id) {
                            pollR.setPlay(play);
                            // Play 1 also unhides the poll, so it shows up in the list; play 0
                            // leaves the hidden value as it was.
                            if (play == 1) {
                                pollR.setHidden(0);
                            }
                            pollsDAOImplem.insert(pollR, eventDatabase);
                            break;
                        }
                    }
                    // The list is reloaded even when no stored poll has this id, in which case
                    // nothing was written.
                    loadPolls();
                }));
                socket.on(showEvent, args -> ThreadUtils.runOnUiThread(() -> {
                    if (!mapNativePollsFragment.isAdded() || mapNativePollsFragment.getActivity() == null) {
                        return;
                    }
                    // The new Handler is created inside the UI-thread runnable, so the delayed
                    // body runs on the main thread 100 ms later. It checks attachment again
                    // because the fragment may detach during the wait.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mapNativePollsFragment.isAdded() || mapNativePollsFragment.getActivity() == null) {
                                return;
                            }
                            // args[0] carries the poll JSON and args[1] the hidden value to apply.
                            int hidden = Integer.parseInt(String.valueOf(args[1]));
                            String s = String.valueOf(args[0]);
                            Log.d("pollll_show", hidden + " - " + s);
                            try {
                                Gson gson = new Gson();
                                Poll poll = new Poll(new JSONObject(s), gson);
                                poll.setSession(pollSession.getId());
                                poll.setHidden(hidden);
                                boolean existe = false;
                                // If the poll is already stored, only the stored row with its new
                                // hidden value is written back. The parsed copy is written only
                                // when no stored row has this id.
                                for (Poll pollR : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                                    if (pollR.getId() == poll.getId()) {
                                        poll.setMy_vote(pollR.getMy_vote());
                                        poll.setState(pollR.getState());
                                        pollR.setHidden(hidden);
                                        pollsDAOImplem.insert(pollR, eventDatabase);
                                        existe = true;
                                        break;
                                    }
                                }
                                if (!existe) {
                                    pollsDAOImplem.insert(poll, eventDatabase);
                                }
                                loadPolls();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                }));
                socket.on(showResultsEvent, args -> ThreadUtils.runOnUiThread(() -> {
                    if (!mapNativePollsFragment.isAdded() || mapNativePollsFragment.getActivity() == null) {
                        return;
                    }
                    // args[0] is the poll id and args[1] the results flag; the stored poll gets
                    // the flag and an open detail screen is told through the per-poll broadcast.
                    int id = Integer.parseInt(String.valueOf(args[0]));
                    int results = Integer.parseInt(String.valueOf(args[1]));
                    Log.d("pollll_show_results", id + " - " + results);
                    for (Poll pollR : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                        if (pollR.getId() == id) {
                            pollR.setResults(results);
                            pollsDAOImplem.insert(pollR, eventDatabase);
                            Intent intent = new Intent("update_poll_" + pollR.getId());
                            intent.putExtra("poll", pollR);
                            // Results 1 adds a force extra to the broadcast; results 0 sends the
                            // update without it.
                            if (results == 1) {
                                intent.putExtra("force", true);
                            }
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            break;
                        }
                    }
                    loadPolls();
                }));
                socket.on(closedEvent, args -> ThreadUtils.runOnUiThread(() -> {
                    if (!mapNativePollsFragment.isAdded() || mapNativePollsFragment.getActivity() == null) {
                        return;
                    }
                    // Same pattern as the results handler, with the closed flag applied to the
                    // stored row and broadcast to the open detail screen.
                    int id = Integer.parseInt(String.valueOf(args[0]));
                    int closed = Integer.parseInt(String.valueOf(args[1]));
                    Log.d("pollll_closed", id + " - " + closed);
                    for (Poll pollR : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                        if (pollR.getId() == id) {
                            pollR.setClosed(closed);
                            pollsDAOImplem.insert(pollR, eventDatabase);
                            Intent intent = new Intent("update_poll_" + pollR.getId());
                            intent.putExtra("poll", pollR);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            break;
                        }
                    }
                    loadPolls();
                }));
                socket.on(changeStateEvent, args -> ThreadUtils.runOnUiThread(() -> {
                    if (!mapNativePollsFragment.isAdded() || mapNativePollsFragment.getActivity() == null) {
                        return;
                    }
                    // The state from args[1] overrides whatever the parsed poll JSON in args[0]
                    // holds.
                    int state = Integer.parseInt(String.valueOf(args[1]));
                    String s = String.valueOf(args[0]);
                    Log.d("pollll_change_state", state + " - " + s);
                    try {
                        Gson gson = new Gson();
                        Poll poll = new Poll(new JSONObject(s), gson);
                        poll.setSession(pollSession.getId());
                        poll.setState(state);
                        // Vote and hidden come from the stored row, so a state change neither
                        // resets the user's vote nor unhides a hidden poll; if no row matches, the
                        // parsed values are kept.
                        for (Poll pollR : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                            if (pollR.getId() == poll.getId()) {
                                poll.setMy_vote(pollR.getMy_vote());
                                poll.setHidden(pollR.getHidden());
                                break;
                            }
                        }
                        pollsDAOImplem.insert(poll, eventDatabase);
                        loadPolls();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }));

                socket.on(deleteEvent, args -> ThreadUtils.runOnUiThread(() -> {
                    if (!mapNativePollsFragment.isAdded() || mapNativePollsFragment.getActivity() == null) {
                        return;
                    }
                    int id = Integer.parseInt(String.valueOf(args[0]));
                    Log.d("pollll_delete", id + "");
                    // Only the currently displayed list is searched, so a poll that is stored but
                    // not listed is left unchanged. A match gets state 4, which the state 0 filter
                    // in loadPolls drops from the list.
                    for (Poll pollR : pollArrayList) {
                        if (pollR.getId() == id) {
                            pollR.setState(4);
                            pollsDAOImplem.insert(pollR, eventDatabase);
                            break;
                        }
                    }
                    loadPolls();
                }));
            }
        }
    }

    /**
     * Rebuilds the shown list from the database, never from the network, and is the common
     * endpoint of resume, socket events, request errors and session parsing. It needs the views
     * and DAOs from onCreateView.
     */
    final void loadPolls(){
        polls_loaded = true;
        spinKitView.setVisibility(View.GONE);
        if(SplashScreenActivity.NEW_POLL){
            pollArrayList.clear();
            // When nothing is stored, the empty page is switched on and the adapter and pending
            // counter are refreshed for the emptied list.
            if (pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId()).size() == 0) {
                emptyPage.setVisibility(View.VISIBLE);
                pollsAdapter.notifyDataSetChanged();
                getPollsPending();
            } else {
                emptyPage.setVisibility(View.GONE);
                pollArrayList.clear();

                for(Poll poll:pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())){
                    // Only visible, state-0 polls are listed. For example, a session storing polls
                    // with (hidden, state) of (0,0), (1,0) and (0,4) shows just the first.
                    if(poll.getHidden() == 0 && poll.getState()==0){
                        pollArrayList.add(poll);
                    }
                }
                pollsAdapter.notifyDataSetChanged();
                spinKitView.setVisibility(View.GONE);
                // The empty page also appears when polls are stored but all are filtered out; the
                // pending counter then reads 0.
                if (pollArrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }
                getPollsPending();
            }
        }else{
            // In the flat mode every stored poll is listed, with no hidden or state filter.
            pollArrayList.clear();
            if (pollsDAOImplem.select(eventDatabase).size() == 0) {
                emptyPage.setVisibility(View.VISIBLE);
            } else {
                emptyPage.setVisibility(View.GONE);
                pollArrayList.clear();
                pollArrayList.addAll(pollsDAOImplem.select(eventDatabase));
                pollsAdapter.notifyDataSetChanged();
                spinKitView.setVisibility(View.GONE);
                if (pollArrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }
                getPollsPending();
            }
        }
    }

    /**
     * Asks the server for the flat poll list. A response is parsed by the parsePolls task, and any
     * Volley error falls back to showing stored data if the fragment is still attached.
     */
    private void getPolls() {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://events.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parsePolls().execute(response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(getActivity() != null) {
                            if (isAdded()) {
                                loadPolls();
                            }
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "poll_get_list");
                params.put("event",  String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Inserts each poll in server order, with order starting at 1. A non-zero error inserts
     * nothing, and because parsePolls cleared the table
     * beforehand, the store stays empty.
     */
    private void parseJSONgetPolls(String response) throws JSONException {
        // Expects an object with an int "error", a string "error_name" and, when error is 0, a
        // "results" array; a missing key throws JSONException and ends the insert loop at that
        // point.
        Gson gson = new Gson();
        JSONObject obj = new JSONObject(response);
        int number_error = obj.getInt("error");
        // The value is discarded, but a missing error_name still throws, which aborts parsing
        // before any insert.
        obj.getString("error_name");
        if (number_error == 0) {
            JSONArray jsonArray = obj.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject Object = jsonArray.getJSONObject(i);
                Poll poll = new Poll(Object, gson);
                // The order follows the array position, so the third element gets order 3.
                poll.setOrder(i+1);
                pollsDAOImplem.insert(poll, eventDatabase);
            }
        }
    }

    /**
     * Same request shape as getPolls with a different action plus the device language. On error it
     * shows the no-internet toast and then falls back to stored data.
     */
    private void getPollSessions() {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://events.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parsePollSessions().execute(response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            loadPolls();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "poll_get_sessions");
                params.put("event",  String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * All sessions and polls are built in memory first; the tables are wiped and rewritten only
     * after the whole loop succeeded.
     */
    private void parseJSONgetPollSessions(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        Gson gson = new Gson();
        int number_error = obj.getInt("error");
        obj.getString("error_name");
        if (number_error == 0) {
            JSONArray jsonArray = obj.getJSONArray("results");
            ArrayList<PollSession> sessions = new ArrayList<>();
            ArrayList<Poll> polls = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // This local variable shadows the field, so the polls below are linked to the
                // parsed session's id and not to the one this fragment shows.
                PollSession pollSession = new PollSession();
                JSONObject Object = jsonArray.getJSONObject(i);
                int id = Object.getInt("id");
                String name = Object.getString("name");
                String date = Object.getString("date");
                String location = Object.getString("location");
                String streaming_content = Object.getString("streaming_content");
                String streaming_platform = Object.getString("streaming_platform");
                String time_end = Object.getString("time_end");
                String time_start = Object.getString("time_start");

                pollSession.setId(id);
                pollSession.setName(name);
                pollSession.setDate(date);
                pollSession.setLocation(location);
                pollSession.setStreaming_content(streaming_content);
                pollSession.setStreaming_platform(streaming_platform);
                pollSession.setTime_end(time_end);
                pollSession.setTime_start(time_start);
                pollSession.setOrder(i+1);
                sessions.add(pollSession);
                JSONArray jsonArrayPolls = Object.getJSONArray("polls");
                for (int j = 0; j < jsonArrayPolls.length(); j++) {
                    JSONObject objectPOll = jsonArrayPolls.getJSONObject(j);

                    Poll poll = new Poll(objectPOll, gson);
                    // A poll's order is its session's position, not its own: every poll of the
                    // second session gets order 2.
                    poll.setOrder(i+1);
                    poll.setSession(pollSession.getId());
                    polls.add(poll);
                }
            }
            // Both whole tables are cleared, not just this session's rows, so the store then
            // mirrors exactly this response.
            pollSessionDAOImplem.delete(eventDatabase);
            pollsDAOImplem.delete(eventDatabase);
            for (PollSession session : sessions) {
                pollSessionDAOImplem.insert(session, eventDatabase);
            }
            for (Poll poll : polls) {
                pollsDAOImplem.insert(poll, eventDatabase);
            }
        }
    }


    /**
     * Counts displayed polls whose my_vote is 0; for example, four listed polls with one vote give
     * "3 " followed by the pending text. getActivity must be non-null, which every caller of
     * loadPolls or this method checks first or gets from the lifecycle.
     */
    public void getPollsPending(){
        int polls_pending = 0;

        for(Poll poll:pollArrayList){
            if(poll.getMy_vote() == 0){
                polls_pending++;
            }
        }
        pollsPending.setText(polls_pending + " " + getActivity().getResources().getString(R.string.polls_pending));
    }

    /**
     * Runs the session parse and database rewrite off the UI thread, then reloads on the UI
     * thread. A JSON failure only logs, and stored data is still shown.
     */
    private class parsePollSessions extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // Both tables are replaced only once the whole response has parsed without error,
                // so a failed or error response leaves them as they were.
                parseJSONgetPollSessions(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The request may finish after the fragment left its activity, so the reload only
            // happens while it is still attached.
            if(isAdded()){
                if(getActivity() != null) {
                    loadPolls();
                }
            }
        }
    }

    /**
     * Runs the flat-list parse off the UI thread. Because the table is deleted before parsing, a
     * malformed response also leaves it empty, not just an error code.
     */
    private class parsePolls extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // The table is emptied first, so afterwards it holds only what this response
                // contains.
                pollsDAOImplem.delete(eventDatabase);
                parseJSONgetPolls(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // This refill repeats the flat branch of loadPolls inline, so the two must change
            // together.
            super.onPostExecute(s);

            if(isAdded()){
                if(getActivity() != null) {
                    // pollArrayList is refilled here on the UI thread from the store that parsing
                    // filled, then the adapter is notified.
                    pollArrayList.clear();
                    pollArrayList.addAll(pollsDAOImplem.select(eventDatabase));
                    pollsAdapter.notifyDataSetChanged();
                    spinKitView.setVisibility(View.GONE);
                    if (pollArrayList.size() == 0) {
                        emptyPage.setVisibility(View.VISIBLE);
                    } else {
                        emptyPage.setVisibility(View.GONE);
                    }
                    getPollsPending();
                }
            }
        }
    }
}
