/*
 * Shows a list of events passed in as arguments, lets the user filter them by access code, and
 * takes a chosen event through a chain of network calls before opening the next screen. A tap, or
 * an event id remembered from before, stores the event in PreferencesNorralix and calls
 * getMeetmapCode. The shared IResult callback then requests the event details, parses and stores
 * them, and asks the server whether the user has joined. That answer becomes a local session
 * state, which is saved in the database and picks the activity to open. Any failed request leads
 * to a retry dialog that can fall back to the stored state.
 */
package com.norralix.primavera2018.loginEventsbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.norralix.primavera2018.DynamicJoin.JoinDynamicActivity;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.PendingActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenActivity;
import com.norralix.primavera2018.SplashScreenMapActivity;
import com.norralix.primavera2018.adapter.EventsAdapterNewDesign;
import com.norralix.primavera2018.api.IResult;
import com.norralix.primavera2018.api.JoinedAPI;
import com.norralix.primavera2018.api.MeetmapAPI;
import com.norralix.primavera2018.api.PreferencesApp;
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

/**
 * Lifecycle methods and asynchronous callbacks share this fragment's state. One step of the chain
 * sets selectedEvent, type1Can and auxMeetmap, and a later step reads them. PD is the single
 * progress dialog that is shown and dismissed along the way. The list fields are filled once in
 * onCreate, and some are later refilled in place by the search listeners.
 */
public class EventsBoxItemFragment extends Fragment {

    /**
     * The full argument list as received; onCreate derives the buckets below from it.
     */
    private ArrayList<Event> arrayList = new ArrayList<>();
    /**
     * After onCreate this is the same list object as allEvents (type 0) or privateEvents (type 1),
     * so clearing or adding here changes that list too. For any other type it stays its own empty
     * list.
     */
    private ArrayList<Event> shownEvents = new ArrayList<>();
    /**
     * Events whose eb_type is 1.
     */
    private ArrayList<Event> hiddenList = new ArrayList<>();
    /**
     * Events whose eb_type is 0. It becomes the adapter's list when type is 0.
     */
    private ArrayList<Event> allEvents = new ArrayList<>();
    /**
     * Events with joined equal to 1, whatever their eb_type. It becomes the adapter's list when
     * type is not 0, and the live access-code search refills it.
     */
    private ArrayList<Event> privateEvents = new ArrayList<>();
    /**
     * An unfiltered copy of the whole argument list. The live search and the remembered-event
     * lookup read from it, so clearing the shown lists loses no events.
     */
    private ArrayList<Event> auxEvents = new ArrayList<>();

    /**
     * Set to true whenever an event is entered, by tap or by remembered id, and reset to false in
     * onCreateView. checkJoined uses it to decide whether the type check applies.
     */
    private boolean type1Can = false;
    /**
     * The event whose details are loading. The meetmap_get callback passes it to eventClicked once
     * the details arrive.
     */
    private Event selectedEvent;

    /**
     * Screen chosen by parseJsonIsJoined or checkStatusOffline. Null means a dialog is shown
     * instead and no activity starts.
     */
    private Intent intent;
    /**
     * The single non-cancelable progress dialog shared by every step. Each branch that ends the
     * chain dismisses it.
     */
    private ProgressDialog PD;
    private RecyclerView recyclerView;
    private EventsAdapterNewDesign eventsAdapter2;
    private ConstraintLayout searchLayout;
    private EventDatabase eventDatabase;
    private LinearLayout emptyLinear;
    private TextView emptyTitle;
    private TextView emptyText;

    private EventsDAOImplem eventsDAOImplem;

    private JoinedAPI joinedAPI;
    private MeetmapAPI meetmapAPI;
    /**
     * Created by initVolleyCallback and handed to the API objects in their constructors, so it
     * must exist before they are built.
     */
    private IResult mResultCallback = null;

    private Float currentVersion;
    private Float neededVersion;
    /**
     * Event details from the last successful parseJSONGetNorralix; parseJsonIsJoined reads its
     * join mode. Until a parse succeeds it is a fresh Meetmap with default values.
     */
    private Meetmap auxMeetmap = new Meetmap();

    /**
     * Sessions read from the database once in onCreateView. Sessions inserted later are written to
     * the database but not added here, so lookups against this list see the state at view
     * creation.
     */
    private ArrayList<Session> sessionArrayList;
    private DAOFactory daoFactory;

    /**
     * Display mode from the arguments. 0 shows the eb_type 0 events with search, and any other
     * value shows joined events. onCreate replaces the initial 2.
     */
    private int type = 2;
    private SessionsDAOImplem sessionsDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private LinearLayout norralixBtn;
    private SearchView mSearchView;

    /**
     * Packs the events and the mode into the fragment arguments under the keys "events" and
     * "type", which onCreate reads back.
     */
    public static EventsBoxItemFragment newInstance(ArrayList<Event> params , int type) {
        EventsBoxItemFragment fragment = new EventsBoxItemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("events",params);
        args.putInt("type",type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance or with the same keys set.
        arrayList = getArguments().getParcelableArrayList("events");

        // One event can land in two lists: eb_type picks allEvents or hiddenList, and joined adds
        // it to privateEvents separately. An event with eb_type 1 and joined 1 goes into
        // hiddenList and privateEvents; one with eb_type 2 and joined 0 goes into none.
        for(Event event1:arrayList){
            if(event1.getEb_type()==0){
                allEvents.add(event1);
            }else if(event1.getEb_type()==1){
                hiddenList.add(event1);
            }

            if(event1.getJoined()==1){
                privateEvents.add(event1);
            }

        }

        type = getArguments().getInt("type");

        // This is a plain assignment, not a copy, so shownEvents becomes another name for the
        // chosen list.
        if(type==0){
            shownEvents = allEvents;
        }
        if(type==1){
            shownEvents = privateEvents;
        }

        // A snapshot of all events that the later in-place filtering of privateEvents and
        // shownEvents does not touch.
        auxEvents.clear();
        auxEvents.addAll(arrayList);

        Log.d("eventsssssssss aux", "onQueryTextChange: "+ auxEvents.size());
        Log.d("eventsssssssss private", "onQueryTextChange: "+ privateEvents.size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_events_box_item, container, false);

        Log.e("taipeven1", "onCreateView: "+ SplashScreenActivity.EVENT_TYPE);

        // Created once per view. Its message is replaced with the event name before each show.
        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("LOGIN IN...");
        PD.setCancelable(false);


        recyclerView = (RecyclerView) view.findViewById(R.id.listEvents);
        // Initial layout manager only. setAllEventsArray and checkEventList replace it again based
        // on list size.
        if(PreferencesApp.isTablet(getActivity())){
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        }else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }

        searchLayout = (ConstraintLayout) view.findViewById(R.id.searchLayout);
        emptyTitle = (TextView) view.findViewById(R.id.textEmpty1);
        emptyText = (TextView) view.findViewById(R.id.textEmpty2);
        norralixBtn = (LinearLayout) view.findViewById(R.id.layoutNorralix);

        mSearchView = (SearchView) view.findViewById(R.id.searchviewId);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint(getString(R.string.search_event));

        // The static NEW_LOGIN flag selects the search behaviour. With 1, each keystroke filters
        // over all events. With any other value, submit filters against the local database and the
        // close button restores the list.
        if(SplashScreenActivity.NEW_LOGIN==1){

            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Filtering already happened in onQueryTextChange, so submit only drops focus.
                    // Returning true stops SearchView's default action.
                    mSearchView.clearFocus();
                    return true;
                }


                @Override
                public boolean onQueryTextChange(String newText) {

                    Log.d("eventsssssssss aux", "onQueryTextChange: "+ auxEvents.size());
                    Log.d("eventsssssssss private", "onQueryTextChange: "+ privateEvents.size());

                    // privateEvents is refilled in place rather than replaced, so anything holding
                    // the same list object sees the filtered content.
                    privateEvents.clear();

                    // An empty query restores the joined events. Otherwise the query must equal
                    // the access code exactly, including case. While typing "ABC", the step "AB"
                    // shows only events whose code is exactly "AB"; then only codes equal to "ABC"
                    // match.
                    if(newText.equals("")){
                        for(Event event:auxEvents){
                            if(event.getJoined()==1){
                                privateEvents.add(event);
                            }
                        }
                    }else {
                        for(Event event:auxEvents){
                            if (event.getAccess_code().equals(newText)){
                                privateEvents.add(event);
                            }
                        }
                    }

                    Log.d("eventssss - 2 - aux", "onQueryTextChange: "+ auxEvents.size());
                    Log.d("eventssss - 2 - private", "onQueryTextChange: "+ privateEvents.size());


                   // checkEventList updates the empty view, the layout manager and the adapter
                   // refresh for the refilled list.
                   checkEventList(privateEvents);
                    return true;
                }
            });

        }else{

            // Only hides the keyboard. Returning false lets SearchView run its own close handling.
            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                    return false;
                }
            });
            // The close button is looked up by its framework resource name so that a custom click
            // handler can be put on it.
            int cancelButtonId = mSearchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeBtn = (ImageView) mSearchView.findViewById(cancelButtonId);
            // A view holds one click listener, so this replaces SearchView's own clear handling.
            // The handler therefore resets the list, clears the query text and hides the keyboard
            // itself.
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.e("SEARCH111EMPTY", "onQueryTextSubmit:    " + allEvents.size());

                    // Reloads from the database rather than from the argument list, keeping only
                    // eb_type 0 events. When type is 0, shownEvents is allEvents, so this rewrites
                    // allEvents too.
                    shownEvents.clear();
                    for(Event event:eventsDAOImplem.select(eventDatabase)){

                        if(event.getEb_type()==0){
                            shownEvents.add(event);
                        }

                    }

                    checkEventList(shownEvents);

                    mSearchView.clearFocus();
                    // Passing false sets the text without submitting, so onQueryTextSubmit does
                    // not fire here.
                    mSearchView.setQuery("", false);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                }
            });
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {

                    // Submit keeps only eb_type 1 events from the database whose access code
                    // equals the query exactly. The contains check skips an event already added. A
                    // code that matches nothing leaves the list empty, which shows the empty view.
                    shownEvents.clear();
                    for(Event event:eventsDAOImplem.select(eventDatabase)){

                        if(event.getEb_type()==1){

                            if(event.getAccess_code().equals(s) && !shownEvents.contains(event)) {
                                shownEvents.add(event);
                            }
                        }
                    }

                    checkEventList(shownEvents);

                    // Returning false also leaves the submit to SearchView's default handling.
                    return false;
                }


                @Override
                public boolean onQueryTextChange(String newText) {
                    // Empty text is detected but nothing is done. Returning false keeps the
                    // default behaviour.
                    if(newText.trim().equals("")){
                    }
                    return false;
                }
            });

        }

        // The database and DAOs are built after the listeners are registered. This works because
        // the listeners only use them on user input, which comes after onCreateView returns.
        eventDatabase = new EventDatabase(getActivity(),0);

        daoFactory = new DAOFactory();
        sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        sessionArrayList = new ArrayList<>();
        // Sessions are copied once here.
        sessionArrayList.addAll(sessionsDAOImplem.select(eventDatabase));

        eventsDAOImplem = daoFactory.createEventsDAOImplem();

        emptyLinear = (LinearLayout) view.findViewById(R.id.no_events);

        // The callback must exist before JoinedAPI and MeetmapAPI are built, since each receives
        // it in its constructor.
        initVolleyCallback();
        joinedAPI = new JoinedAPI(mResultCallback,getActivity());
        meetmapAPI = new MeetmapAPI(mResultCallback,getActivity());
        // setAllEventsArray must run before checkEventList, because checkEventList calls
        // notifyDataSetChanged on the adapter that setAllEventsArray creates.
        if(type==0){
            setAllEventsArray(allEvents);
            checkEventList(shownEvents);
        }else {
            // Any type other than 0 hides the search bar and lists the joined events.
            searchLayout.setVisibility(View.GONE);
            setAllEventsArray(privateEvents);
            checkEventList(privateEvents);
        }

        // With NEW_LOGIN equal to 1, the search bar is shown again even when the branch above hid
        // it.
        if(SplashScreenActivity.NEW_LOGIN==1){
            searchLayout.setVisibility(View.VISIBLE);


        }

        // Attaches the adapter built by setAllEventsArray.
        recyclerView.setAdapter(eventsAdapter2);


        // Gives the button a one-pixel outline in the primary colour over a white fill.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(1,getResources().getColor(R.color.colorPrimary));
        gradientDrawable.setColor(Color.WHITE);
        norralixBtn.setBackground(gradientDrawable);
        norralixBtn.setVisibility(View.VISIBLE);

        norralixBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens an external page through PreferencesApp.openUrl.
                PreferencesApp.openUrl("https://eventplatform.example/rl.php",getContext());
            }
        });

        // Cleared before the remembered-event check, so it becomes true only if an entry starts
        // below or the user taps an event.
        type1Can = false;

        // re-enter the event that was last selected, if any
        if(PreferencesNorralix.getIdEvent(getContext())!=0){


            // A stored event id of 0 means none; parseJsonIsJoined stores 0 when the user may not
            // enter. If the stored id is found in auxEvents, the same steps as a tap run. If it is
            // absent, nothing happens and the list stays on screen.
            for(Event event1:auxEvents){
                if(event1.getId()==PreferencesNorralix.getIdEvent(getContext())){
                    PD.setMessage(getResources().getString(R.string.entering)+" "+event1.getName());
                    PD.show();
                    PreferencesNorralix.setTitleEvent(getContext(),event1.getName());
                    PreferencesNorralix.setIdEvent(event1.getId(),getActivity());
                    String token = PreferencesNorralix.getToken(getActivity());
                    selectedEvent = event1;
                    type1Can = true;
                    meetmapAPI.getMeetmapCode();
                }
            }

        }


        return view;
    }

    /**
     * Builds a new adapter over the given list, wires item taps to the entry chain, and picks the
     * layout manager for the list's size.
     */
    public void setAllEventsArray(ArrayList<Event> array) {

        eventsAdapter2  = new EventsAdapterNewDesign(array, getActivity(), new EventsAdapterNewDesign.OnItemClickListener(){

            @Override
            public void onItemClick(final Event item) {
                PD.setMessage(getResources().getString(R.string.entering)+" "+item.getName());
                PD.show();
                PreferencesNorralix.setTitleEvent(getContext(),item.getName());
                PreferencesNorralix.setIdEvent(item.getId(),getActivity());
                String token = PreferencesNorralix.getToken(getActivity());
                selectedEvent = item;
                type1Can = true;
                meetmapAPI.getMeetmapCode();
            }
        });

        // On tablets, more than three items get a two-column grid and fewer get one column. Five
        // events give rows of 2, 2 and 1; three events stay in a single column. Phones always use
        // one column.
        if(PreferencesApp.isTablet(getActivity())){

            if(array.size() > 3) {
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            }else {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            }
        }else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }

        // The adapter is not attached here; onCreateView attaches it afterwards.
        eventsAdapter2.notifyDataSetChanged();

    }


    /**
     * Refreshes everything that depends on the list size: the empty view's text and visibility,
     * the layout manager, and the adapter. setAllEventsArray must have run first, because
     * eventsAdapter2 is used without a null check.
     */
    public void checkEventList(ArrayList<Event> array){

        // Type 0 fills the empty title and text from resources. Other types blank the secondary
        // text and keep the title as laid out.
        if(type==0) {

            if (PreferencesNorralix.getToken(getContext()).equals("")) {
                emptyTitle.setText(getResources().getString(R.string.emptyevent_title));
                emptyText.setText(getResources().getString(R.string.emptyevent_text));
            } else {
                emptyTitle.setText(getResources().getString(R.string.emptyevent_title));
                emptyText.setText(getResources().getString(R.string.emptyevent_text));
            }
        }else{
            emptyText.setText("");
        }

        // Zero items shows the empty view; any other size hides it.
        if(array.size()==0){
            emptyLinear.setVisibility(View.VISIBLE);
        }else{
            emptyLinear.setVisibility(View.GONE);
        }

        // Same size rule as in setAllEventsArray, applied again because filtering may have grown
        // or shrunk the list.
        if(PreferencesApp.isTablet(getActivity())){

            if(array.size() > 3) {
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            }else {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            }
        }else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }

        eventsAdapter2.notifyDataSetChanged();

    }

    /**
     * Entry point used by the meetmap_get callback after the event details are stored.
     */
    public void eventClicked(final Event item){
        checkJoined(item);
    }

    /**
     * Decides whether the server join check can run. Without a stored token, the user goes to a
     * sign-in screen chosen by NEW_LOGIN. With a token, it calls isJoined for the event id stored
     * in PreferencesNorralix, and the answer arrives in the is_joined case of the callback. When
     * type1Can is false and type is not 0, nothing happens and the progress dialog stays as it
     * was.
     */
    public void checkJoined(final Event item){

        Log.e("TESTJOINEDD7", "parseJsonIsJoined: EveItem : "+ PreferencesNorralix.getIdEvent(getContext()));
        Log.e("TESTJOINEDD77", "parseJsonIsJoined: EveItem : "+ type1Can);
        Log.e("TESTJOINEDD777", "parseJsonIsJoined: EveItem : "+ type);

        if(!type1Can){
            if(type == 0){

                if(PreferencesNorralix.getToken(getContext()).equals("")){
                    if(PD!=null) {
                        PD.dismiss();
                    }
                    if (SplashScreenActivity.NEW_LOGIN == 1) {
                        startActivity(new Intent(getActivity(), ChooseCodeMailActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), ContainerMailActivity.class));
                    }

                }else{
                    // A new callback and JoinedAPI are created for each check, while meetmapAPI
                    // keeps the callback from onCreateView. Both callbacks act the same, since
                    // they only call into this fragment.
                    initVolleyCallback();
                    joinedAPI = new JoinedAPI(mResultCallback,getActivity());
                    String token = PreferencesNorralix.getToken(getActivity());
                    // Uses the id from preferences rather than item; both were set together when
                    // the event was entered.
                    joinedAPI.isJoined(token, PreferencesNorralix.getIdEvent(getContext()));
                }
            }


        }else {
            if(PreferencesNorralix.getToken(getContext()).equals("")){

                Log.e("EYO", "checkJoined: ");

                if(PD!=null) {
                    PD.dismiss();
                }
                if (SplashScreenActivity.NEW_LOGIN == 1) {
                    startActivity(new Intent(getActivity(), ChooseCodeMailActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), ContainerMailActivity.class));
                }

            }else{
                initVolleyCallback();
                joinedAPI = new JoinedAPI(mResultCallback,getActivity());
                String token = PreferencesNorralix.getToken(getActivity());
                joinedAPI.isJoined(token, PreferencesNorralix.getIdEvent(getContext()));
            }
        }

    }

    /**
     * Asks for an access code for item. If the trimmed input matches the trimmed code, it stores
     * the event id through setAccessCode, shows the progress dialog again and continues with
     * checkJoined. A mismatch shows the error dialog, and Cancel only closes this one. Tapping
     * outside cannot dismiss it.
     */
    public void showAlert(final Event item){

        if(PD!=null) {
            PD.dismiss();
        }

        View v1 = LayoutInflater.from(getActivity()).inflate(R.layout.access_code_multievent, null);
        final EditText input = (EditText) v1.findViewById(R.id.etCategory);
        input.requestFocus();
        input.setHint(getResources().getString(R.string.access_code));
        input.setTextColor(Color.BLACK);


        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                if(whichButton == AlertDialog.BUTTON_POSITIVE){

                    if(item.getAccess_code().trim().equals(input.getText().toString().trim())){

                        PD.show();
                        PreferencesNorralix.setAccessCode(item.getId(),getActivity());
                        checkJoined(item);

                    }else {
                        showAlertError();
                    }
                }
            }
        };
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getResources().getString(R.string.access_code))
                .setView(v1)
                .setPositiveButton(getResources().getString(R.string.access_code_enter), dialogListener)
                .setNegativeButton(getResources().getString(R.string.access_code_cancel), dialogListener)
                .show();


    }

    /**
     * An informational dialog whose OK button only closes it.
     */
    public void showAlertError() {


        if(PD!=null) {
            PD.dismiss();
        }

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(whichButton == AlertDialog.BUTTON_POSITIVE){

                }
            }
        };
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getResources().getString(R.string.access_code_error_title))
                .setPositiveButton("OK", dialogListener)
                .show();


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Routes each API answer by request type. is_joined goes to parseJsonIsJoined.
     * meetmap_get_code reads event_code and requests the full details. meetmap_get clears the
     * stored meetmap, parses the new one and continues with eventClicked. Any other type only
     * shows a toast. A JSONException from parsing in the is_joined or meetmap_get cases leaves
     * this method, and the chain stops there.
     */
    void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                switch (requestType) {
                    case "is_joined": {
                        Log.e("taipeven2", "onCreateView: "+ SplashScreenActivity.EVENT_TYPE);
                        parseJsonIsJoined(response);
                        break;
                    }
                    case "meetmap_get": {
                        Log.e("taipeven3", "onCreateView: "+ response);
                        meetmapDAOImplem.delete(eventDatabase);
                        // eventClicked runs only after parsing returns normally, so auxMeetmap
                        // holds the new join mode when parseJsonIsJoined reads it. If the
                        // response's error field is not 0, the parse stores nothing and the
                        // previous auxMeetmap is used.
                        parseJSONGetNorralix(response); eventClicked(selectedEvent);
                        break;
                    }
                    case "meetmap_get_code" : {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String eventCode = jsonObject.getString("event_code");
                            meetmapAPI.getMeetmap(eventCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(PD!=null) {
                                PD.dismiss();
                            }
                        }
                        break;
                    }

                    default:
                        Toast.makeText(getActivity(), "error callback", Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                if(PD!=null) {
                    PD.dismiss();
                }
                boolean session_exist = false;
                for (Session session : sessionArrayList) {
                    if(session.getEvent() == PreferencesNorralix.getIdEvent(getActivity())){
                        session_exist = true;
                    }
                }
                String token = PreferencesNorralix.getToken(getActivity());
                tryAgaing(session_exist,token);
            }
        };
    }

    /**
     * Turns the join-check answer into navigation. total 0 means no record: join mode 0 opens the
     * dynamic join screen, join mode 1 forgets the event id and says the user is not joined, and
     * no session is stored. Otherwise the result's status and register_validated become a state
     * from 0 to 4, which is saved for offline use and picks the screen. The progress dialog is
     * dismissed on every path that returns normally.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int total = jsonObject.getInt("total");
        // getString throws when error_name is missing, so a response without it fails here even
        // though only total decides the path.
        String error_name = jsonObject.getString("error_name");

        if(total == 0){
            if(auxMeetmap.getJoin_mode()==0) {
                intent = new Intent(getActivity(), JoinDynamicActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }else if(auxMeetmap.getJoin_mode()==1){
                // Resetting the stored id to 0 stops onCreateView from re-entering this event next
                // time.
                PreferencesNorralix.setIdEvent(0, getContext());
                intent=null;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setCancelable(false);
                alertDialog.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.not_joined))
                        .setPositiveButton(getResources().getString(R.string.accept), null)
                        . show();
            }
        }else {
            JSONObject resultObject = jsonObject.getJSONObject("result");
            int status = resultObject.getInt("status");
            int registerValidated = resultObject.getInt("register_validated");

            Log.e("TESTJOINEDD", "parseJsonIsJoined: EventItemfrag " + status);
            Log.e("TESTJOINEDD1", "parseJsonIsJoined: EventItemfrag " + registerValidated);
            Log.e("TESTJOINEDD13", "parseJsonIsJoined: EventItemfrag " + 0);


            // Mapping: status 0 gives state 0. Status 1 gives 0 with join mode 0; otherwise
            // register_validated 0, 1 and 2 give 2, 3 and 4, and any other value gives 0. Status 2
            // gives 2, status 3 gives 1, and anything else gives 0. For example, status 1 with
            // join mode 1 and register_validated 1 gives state 3, which opens the dynamic join
            // screen.
            int state;
            boolean session_exist = false;
            // Checks the startup snapshot to choose between updating and inserting the session
            // row.
            for (Session session : sessionArrayList) {
                if (session.getEvent() == PreferencesNorralix.getIdEvent(getActivity())) {
                    session_exist = true;

                }
            }

            // map the server status and validation flag to a local state
            if (status == 0) {
                state = 0;
            } else if (status == 1) {
                if(auxMeetmap.getJoin_mode() == 0) {
                    state = 0;
                }else {
                    if (registerValidated == 0) {
                        state = 2;
                    } else if (registerValidated == 1) {
                        state = 3;
                    } else if (registerValidated == 2) {
                        state = 4;
                    } else {
                        state = 0;
                    }
                }
            } else if (status == 2) {
                state = 2;
            } else if (status == 3) {
                state = 1;
            } else {
                state = 0;
            }

            // updateState receives the activity rather than an id, while insert stores a new
            // session keyed by the stored event id.
            if(session_exist){
                sessionsDAOImplem.updateState(eventDatabase, getActivity(),state);
            }else {
                Session session = new Session(PreferencesNorralix.getIdEvent(getActivity()),state);
                sessionsDAOImplem.insert(session, eventDatabase);
            }

            // State 0 with join mode 1 clears the event id and shows the not-joined dialog, as in
            // the total 0 branch. State 1 opens the map splash screen, 2 the pending screen, 3 the
            // dynamic join screen, and 4 a rejection dialog with no navigation.
            if (state == 0) {
                if(auxMeetmap.getJoin_mode() == 0) {
                    intent = new Intent(getActivity(), JoinDynamicActivity.class);
                }else if(auxMeetmap.getJoin_mode() == 1) {

                    PreferencesNorralix.setIdEvent(0, getContext());
                    intent = null;
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.not_joined))
                            .setPositiveButton(getResources().getString(R.string.accept), null)
                            . show();
                }
            } else if (state == 1) {

                Log.e("TESTJOINEDD8", "parseJsonIsJoined: " + state);

                intent = new Intent(getActivity(), SplashScreenMapActivity.class);

            } else if (state == 2) {
                intent = new Intent(getActivity(), PendingActivity.class);
            } else if (state == 4) {

                intent = null;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setCancelable(false);
                alertDialog.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        . show();
            } else if(state == 3) {
                intent = new Intent(getActivity(), JoinDynamicActivity.class);
            } else {
                if (SplashScreenActivity.NEW_LOGIN == 1) {
                    intent = new Intent(getActivity(), ChooseCodeMailActivity.class);
                } else {
                    intent = new Intent(getActivity(), ContainerMailActivity.class);
                }
            }

            // Dismissed before the next screen starts. The dismiss after the outer branch also
            // covers the total 0 path.
            if(PD!=null) {
                PD.dismiss();
            }
            if(intent!=null) {
                startActivity(intent);
                // Applies the fade animations to the activity switch.
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
        if(PD!=null) {
            PD.dismiss();
        }

    }

    /**
     * Retry dialog shown after a failed request. Yes restarts the whole chain from getMeetmapCode
     * for the event already stored in preferences. The negative button reads cancel when no
     * session exists and then only closes the dialog. When a session exists, it sends a user
     * without a token to a sign-in screen and otherwise navigates from the stored state.
     */
    public void tryAgaing(final boolean session_exist,final String token) {
        if(PD!=null) {
            PD.dismiss();
        }
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //SI
                        PD.show();
                        // Restarting from the code request repeats the detail download too, so
                        // auxMeetmap is refreshed before the join check runs again.
                        meetmapAPI.getMeetmapCode();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //NO
                        if(session_exist){
                            if(PreferencesNorralix.getToken(getActivity()).equals("")){
                                if (SplashScreenActivity.NEW_LOGIN == 1) {
                                    startActivity(new Intent(getActivity(), ChooseCodeMailActivity.class));
                                } else {
                                    startActivity(new Intent(getActivity(), ContainerMailActivity.class));
                                }
                            }else{
                                checkStatusOffline();
                            }
                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.try_again_title))
                .setMessage(getResources().getString(R.string.try_again_message))
                .setPositiveButton(getResources().getString(R.string.try_again_yes), dialogClickListener);
        if(session_exist){
            builder.setNegativeButton(getResources().getString(R.string.try_again_no2), dialogClickListener)
                    .show();
        }else{
            builder.setNegativeButton(R.string.cancel,dialogClickListener)
                    .show();
        }

    }

    /**
     * Offline counterpart of parseJsonIsJoined: reads the stored session for the current event id
     * and opens a screen from its state without contacting the server. State 1 goes to
     * MapNorralixActivity here, where the online path opens the map splash screen. States 0 and 3
     * open the dynamic join screen, 2 the pending screen, 4 a rejection dialog, and any other
     * stored value a sign-in screen chosen by NEW_LOGIN.
     */
    public void checkStatusOffline(){

        Log.e("TESTJOINEDD6", "parseJsonIsJoined: EventItemfrag offline " );
        if(PD!=null) {
            PD.dismiss();
        }
        // Reached from tryAgaing only when session_exist was true, so a session row for this id is
        // expected.
        Session session = sessionsDAOImplem.selectSession(eventDatabase,PreferencesNorralix.getIdEvent(getActivity()));

        int state = session.getState();
        if (state == 1) {
            intent = new Intent(getActivity(),MapNorralixActivity.class);
        } else if (state == 2) {
            intent = new Intent(getActivity(), PendingActivity.class);
        }else if (state == 0) {
            intent = new Intent(getActivity(), JoinDynamicActivity.class);
        }else  if(state == 3) {
            intent = new Intent(getActivity(), JoinDynamicActivity.class);
        }  else if(state == 4) {

            intent = null;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.rejected))
                    .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    . show();
        } else {
            if (SplashScreenActivity.NEW_LOGIN == 1) {
                intent = new Intent(getActivity(), ChooseCodeMailActivity.class);
            } else {
                intent = new Intent(getActivity(), ContainerMailActivity.class);
            }
        }

        if(intent!=null) {
            startActivity(intent);
        }
    }

    /**
     * Parses the event details. When error is 0, it clears chats and boards, replaces the single
     * stored meetmap and sets auxMeetmap; with any other error value nothing is stored or changed.
     * getString and getInt throw JSONException on a missing key, so the fields read that way are
     * required. location, address, descriptions, gdpr and access_type are checked with has first.
     */
    private void parseJSONGetNorralix(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            daoFactory.createAttendeeChatsDAOImplem().delete(eventDatabase);
            daoFactory.createBoardsDAOImplem().delete(eventDatabase);

            // result is read as a string and parsed again. This accepts it whether the server
            // sends a nested object or an encoded string.
            String resultsJson = jsonObject.getString("result");
            JSONObject resultObject = new JSONObject(resultsJson);
            Meetmap meetmap = new Meetmap();

            int id = resultObject.getInt("id");
            String name = resultObject.getString("title");


            String description = resultObject.getString("description");

            // A translation whose lang equals the device language code replaces the default
            // description, and a later match wins. With device language "es" and entries for "en"
            // and "es", the "es" text is used; with "fr", the plain description stays.
            if(resultObject.has("descriptions")) {
                JSONArray descriptions = resultObject.getJSONArray("descriptions");
                for (int i = 0; i < descriptions.length(); i++) {
                    JSONObject translate = descriptions.getJSONObject(i);
                    String lang = translate.getString("lang");
                    String desc = translate.getString("text");
                    if(lang.equals(Locale.getDefault().getLanguage())) {
                        description = desc;
                    }
                }
            }


            String web = resultObject.getString("web");
            String city = resultObject.getString("city");
            String color = resultObject.getString("color");
            String date_start = resultObject.getString("date_start");
            String date_end = resultObject.getString("date_end");
            int closed = resultObject.getInt("closed");
            String logoUrl = resultObject.getString("logo");
            String logoColor = resultObject.getString("logo_color");
            String logoBall = resultObject.getString("logo_ball");
            String backgroundUrl = resultObject.getString("background");
            int layout = resultObject.getInt("layout");
            int perms_agenda_rating = resultObject.getInt("perms_agenda_rating");
            String url_linkedin = resultObject.getString("url_linkedin");
            String url_twitter = resultObject.getString("url_twitter");
            String url_instagram = resultObject.getString("url_instagram");
            String url_facebook = resultObject.getString("url_facebook");
            String url_youtube = resultObject.getString("url_youtube");
            String force_update_android = resultObject.getString("force_update_android");
            String qr_text = resultObject.getString("qr_text");
            String wifi_name = resultObject.getString("wifi_name");
            String wifi_pass = resultObject.getString("wifi_pass");
            int login_linkedin = resultObject.getInt("login_linkedin");
            int autocomplete_linkedin = resultObject.getInt("autocomplete_linkedin");
            String streaming_platform = resultObject.getString("streaming_platform");
            String streaming_content = resultObject.getString("streaming_content");
            int streaming_activated = resultObject.getInt("streaming_activated");
            meetmap.setStreaming_platform(streaming_platform);
            meetmap.setStreaming_content(streaming_content);
            meetmap.setStreaming_activated(streaming_activated);

            int utc_notice_activated = resultObject.getInt("utc_notice_activated");
            String utc_notice_text = resultObject.getString("utc_notice_text");
            meetmap.setUtc_notice_text(utc_notice_text);
            meetmap.setUtc_notice_activated(utc_notice_activated);

            // The QR text goes to preferences at once, apart from the meetmap record.
            PreferencesNorralix.setQRText(getActivity(), qr_text);


            if (resultObject.has("location")){
                String location = resultObject.getString("location");
                meetmap.setLocation(location);
            }

            if (resultObject.has("address")){
                String address = resultObject.getString("address");
                meetmap.setAddress(address);
            }
            meetmap.setId(id);
            meetmap.setJoined(0);
            meetmap.setTitle(name);
            meetmap.setDescription(description);
            meetmap.setWeb(web);
            meetmap.setCity(city);
            meetmap.setColor(color);
            meetmap.setDateStart(date_start);
            meetmap.setDataEnd(date_end);
            meetmap.setClosed(closed);
            meetmap.setLogo(logoUrl);
            meetmap.setLogo_color(logoColor);
            meetmap.setBackground(backgroundUrl);
            meetmap.setLogo_ball(logoBall);
            meetmap.setLayout(layout);
            // Join mode and the access-code permission are set only when access_type is present. 1
            // turns the access-code permission on, 2 switches join mode to 1, and any other value
            // leaves both at 0. Without access_type the Meetmap defaults stay, and
            // parseJsonIsJoined then reads those.
            if (resultObject.has("access_type")) {
                meetmap.setJoin_mode(0);
                meetmap.setPermsAccessCode(0);

                int access_type = resultObject.getInt("access_type");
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

            int terms_text_activated = resultObject.getInt("terms_text_activated");
            String terms_text = resultObject.getString("terms_text");
            int custom_policy = resultObject.getInt("custom_policy");
            String url_policy = resultObject.getString("url_policy");

            int gdpr_table_activated = resultObject.getInt("gdpr_table_activated");
            // When the GDPR table is active, the base table is stored as JSON text, and a
            // translated table for the device language overrides it, with the last match winning.
            // When it is inactive, neither table is read.
            if (gdpr_table_activated == 1) {
                String gdpr_table = resultObject.getJSONObject("gdpr_table").toString();
                meetmap.setGdpr_table(gdpr_table);

                if (resultObject.has("gdpr")) {
                    JSONArray gdpr = resultObject.getJSONArray("gdpr");
                    for (int i = 0; i < gdpr.length(); i++) {
                        JSONObject translate = gdpr.getJSONObject(i);
                        String lang = translate.getString("lang");
                        JSONObject table = translate.getJSONObject("table");
                        if(lang.equals(Locale.getDefault().getLanguage())){
                            meetmap.setGdpr_table(table.toString());
                            Log.d("tableeeeeeeeeee", "parseJSONGetNorralix: "+ table.toString());
                        }
                    }
                }
            }
            meetmap.setTerms_text_activated(terms_text_activated);
            meetmap.setTerms_text(terms_text);
            meetmap.setCustom_policy(custom_policy);
            meetmap.setUrl_policy(url_policy);
            meetmap.setGdpr_table_activated(gdpr_table_activated);

            // joined is stored as 0 and dynamic join as 1 whatever the server sent.
            meetmap.setDynamic_join(1);

            // map_points is required. Each point's cords field is itself a JSON string holding lat
            // and lng, hence the second parse.
            JSONArray map_points = resultObject.getJSONArray("map_points");
            String map_points_text = "";
            for (int i = 0; i < map_points.length(); i++) {
                JSONObject mapPoint = map_points.getJSONObject(i);
                String map_points_names = mapPoint.getString("name");
                String map_points_addresses = mapPoint.getString("address");
                String map_points_cords_text = mapPoint.getString("cords");
                JSONObject map_points_cords = new JSONObject(map_points_cords_text);
                String map_points_cords_lat = map_points_cords.getString("lat");
                String map_points_cords_lng = map_points_cords.getString("lng");
                // Each point becomes name, address, lat and lng joined by "l--l" and ended by
                // "@--@". A point named Hall at Main with lat 1.5 and lng 2 gives
                // "Halll--lMainl--l1.5l--l2@--@". Further points are appended the same way, and an
                // empty array leaves "".
                map_points_text += map_points_names + "l--l" + map_points_addresses + "l--l" + map_points_cords_lat + "l--l" + map_points_cords_lng + "@--@";
            }
            meetmap.setMap_points(map_points_text);


            // The app colour and logo preferences take the event's color and logo_color.
            PreferencesNorralix.setAppColor(color, getActivity());
            PreferencesNorralix.setAppLogo(getActivity(), logoColor);

            // Clearing the static instance field before the two getInstance calls below keeps them
            // from returning the object held there before.
            EventDatabase.mInstance = null;

            //borraMos todos los norralix de la bbdd por si en la base de datos esiste algun norralix almacenado ya que esta confeccion solo guarda uno
            meetmapDAOImplem.delete(EventDatabase.getInstance(getActivity()));

            // The same object is kept in memory for parseJsonIsJoined and inserted into the
            // database below.
            auxMeetmap = meetmap;

            //INSERTAMOS EN LA BBDD LOCAL EL NORRALIX SOLO UNO QUE CURRA CON LA CONFECCION
            meetmapDAOImplem.insert(meetmap,EventDatabase.getInstance(getActivity()));

        }
    }

    /**
     * Draws a divider below each visible row, spanning the list's width inside its left and right
     * padding.
     */
    public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.recycler_events_separator);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();

                // The divider starts under the child's bottom margin and is as tall as the
                // drawable's intrinsic height. A child with bottom 200, bottom margin 8 and a
                // 2-pixel drawable gets a divider from 208 to 210.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

}
