/*
 * Shows the attendees of one speed-meeting session and lets the user filter them and open one for
 * details. Loading is a chain of three POST requests to the same endpoint: meetings go into
 * MapNorralixActivity.my_meetings, then this session's requests go into the static
 * speedMeetingRequests, then the session users are parsed on an AsyncTask and merged with the
 * local attendee database. Each step starts the next from both its success and its error listener
 * unless the activity is finishing, so a failed earlier call does not stop the user list from
 * loading. The adapter shows attendeeArrayList, which is refilled in place from the unfiltered
 * allAttendeeArrayList whenever a parse or a filter result arrives.
 */
package com.norralix.primavera2018.SpeedMeetings.interests;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SpeedMeetings.SPSession;
import com.norralix.primavera2018.SpeedMeetings.SpeedMeeting;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dynamicFilter.FilterAttendeeTags;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Sort.SortName;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedMeetingInterestsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SMInterestsAdapter adapter;
    /**
     * The list the adapter displays; after onCreate it is only cleared and refilled, never
     * reassigned, so the adapter always sees the current contents.
     */
    private ArrayList<Attendee> attendeeArrayList;
    /**
     * Unfiltered copy of the last parsed user list; both filter branches rebuild the displayed
     * list from it.
     */
    private ArrayList<Attendee> allAttendeeArrayList;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    /**
     * The server entry whose id equals the logged-in user's id; it stays null until the users
     * response has been parsed and is passed to the detail screen as sm_user_me.
     */
    private Attendee host_me;
    /**
     * Written on the AsyncTask's background thread and read in onPostExecute; a new list is
     * created at the start of each parse.
     */
    private ArrayList<Attendee> parsedAttendeeList = new ArrayList<>();

    /**
     * A value of 0 here, or an empty country below, disables that criterion in the code-1000
     * filter.
     */
    private int main_selected=0;
    private String country_selected="";

    private SPSession session;
    private boolean activated=false;
    private SpinKitView spinKitView;

    /**
     * Static and handed to the adapter by reference, so the request parser must clear and refill
     * it rather than replace it; onCreate creates a new list before building the adapter.
     */
    public static ArrayList<SpeedMeetingRequest> speedMeetingRequests;
    private CardView finished_session_card,empty_card;
    private TextView finished_session_text,empty_text;
    /**
     * True when the finished or not-activated card is showing; while it is, the empty-list card is
     * never shown.
     */
    private boolean header_exists=false;

    /**
     * Current filter tags; sent to FilterAttendeeTags and replaced in place by the tags it
     * returns.
     */
    private ArrayList<Join> joinArrayListFilter;



    /**
     * Up navigation closes the screen; the filter item opens FilterAttendeeTags with the current
     * tags under request code 2000, then falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_sp_user_filter:
                Intent sort = new Intent(this, FilterAttendeeTags.class);
                sort.putExtra("sort",true);
                sort.putExtra("join",joinArrayListFilter);
                startActivityForResult(sort,2000);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the menu that holds the filter item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_sp_user_filter, menu);
        return true;
    }



    /**
     * Handles two filter results, both rebuilding the displayed list from allAttendeeArrayList and
     * re-sorting it by name. Code 1000 keeps an attendee whose join list matches both the country
     * join (same id, value equal to country_selected) and the main join (same id, value equal to
     * main_selected as text). Example: country "" and main 3 force the country check true, so only
     * attendees having a main-join entry with value "3" remain. Code 2000 keeps attendees found in
     * MapNorralixActivity.att_filter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {

            // main_join and country_join are dereferenced for every join of every attendee, so the
            // result must carry both objects.
            main_selected =data.getIntExtra("main_selected",0);
            Join main_join = (Join) data.getSerializableExtra("main_join");
            country_selected =data.getStringExtra("country_selected");
            Join country_join = (Join) data.getSerializableExtra("country_join");

            attendeeArrayList.clear();
            for (Attendee buddy : allAttendeeArrayList){
                boolean selected_country=false;
                boolean selected_main=false;
                for (Join join:buddy.getJoinArrayList()){
                    if (join.getId()==country_join.getId() && join.getValue().equals(country_selected)){
                        selected_country=true;
                    }
                    if (join.getId()==main_join.getId() && join.getValue().equals(String.valueOf(main_selected))){
                        selected_main=true;
                    }
                }
                // These overrides come after the loop, so an empty country or a main value of 0
                // accepts everyone whatever their joins contain.
                if (country_selected.equals("")){
                    selected_country=true;
                }
                if (main_selected==0){
                    selected_main=true;
                }
                if (selected_country && selected_main){
                    attendeeArrayList.add(buddy);
                }
            }

            // Sorting happens before the notify so the rows are drawn in name order.
            Collections.sort(attendeeArrayList, new SortName(getApplicationContext()));
            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }

            // The empty card appears only for an empty list with no header card already explaining
            // the state.
            if (attendeeArrayList.size()==0 && !header_exists){
                empty_card.setVisibility(View.VISIBLE);
            }else{
                empty_card.setVisibility(View.GONE);
            }
        }
        else if (requestCode == 2000 && resultCode == RESULT_OK) {

            // Copied into the existing list so the next launch of the filter screen passes these
            // tags back.
            ArrayList<Join> join = (ArrayList<Join>) data.getSerializableExtra("join");
            joinArrayListFilter.clear();
            joinArrayListFilter.addAll(join);
            attendeeArrayList.clear();
            for (Attendee buddy : allAttendeeArrayList){
                // Membership in MapNorralixActivity.att_filter decides what is kept, so this list
                // must be updated before the result arrives. indexOf relies on Attendee equality.
                int indexPartecipant = MapNorralixActivity.att_filter.indexOf(buddy);
                if (indexPartecipant>=0) {
                    attendeeArrayList.add(buddy);
                }
            }
            Collections.sort(attendeeArrayList, new SortName(getApplicationContext()));
            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }

            if (attendeeArrayList.size()==0 && !header_exists){
                empty_card.setVisibility(View.VISIBLE);
            }else{
                empty_card.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the session and its activation flag from the intent, picks which header card to show,
     * wires the adapter and starts the load chain. The session is dereferenced when the users
     * request is built, so the intent must always carry it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_meeting_interests);


        session = (SPSession) getIntent().getSerializableExtra("session");
        activated = getIntent().getBooleanExtra("activated", false);
        joinArrayListFilter = new ArrayList<>();



        header_exists = false;

        if(getSupportActionBar()!= null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(getResources().getString(R.string.my_interests));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        main_selected =0;
        country_selected ="";


        // A fresh list for each creation; it must exist before the adapter constructor receives
        // it.
        speedMeetingRequests = new ArrayList<>();
        finished_session_card = (CardView) findViewById(R.id.finished_session_card);
        finished_session_text = (TextView) findViewById(R.id.finished_session_text);
        empty_card = (CardView) findViewById(R.id.empty_session_card);
        empty_text = (TextView) findViewById(R.id.empty_session_text);
        empty_card.setVisibility(View.GONE);

        // Activated and finished shows the finished message; not activated shows the not-activated
        // message. Both set header_exists, and an activated, unfinished session shows no header.
        if (activated) {
            if (session.isFinished()) {
                finished_session_card.setVisibility(View.VISIBLE);
                finished_session_text.setText(getResources().getString(R.string.sm_finished_manage));
                header_exists =true;
            } else {
                finished_session_card.setVisibility(View.GONE);
            }
        } else {
            finished_session_card.setVisibility(View.VISIBLE);
            finished_session_text.setText(getResources().getString(R.string.sm_not_activated_interests));
            header_exists =true;
        }

        spinKitView=(SpinKitView) findViewById(R.id.speedmeeting_user_spin);


        eventDatabase= EventDatabase.getInstance(getApplicationContext());
        daoFactory= new DAOFactory();
        attendeeDAOImplem=daoFactory.createAttendeeDAO();

        recyclerView=(RecyclerView) findViewById(R.id.recycler_speedmeetings_users);


        attendeeArrayList=new ArrayList<>();
        allAttendeeArrayList=new ArrayList<>();


        // Rows can be tapped only for an activated, unfinished session and a non-zero attendee id;
        // other taps return without doing anything.
        adapter = new SMInterestsAdapter(SpeedMeetingInterestsActivity.this, getApplicationContext(), attendeeArrayList,speedMeetingRequests, new SMInterestsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee buddy, CircleImageView profile_pic) {
                if (!activated){return;}
                if (session.isFinished()){return;}
                if (buddy.getId()==0){return;}

                // The detail screen takes a list plus an index, so a single-element list with
                // index 0 opens just this attendee.
                ArrayList<Attendee> listAttendee = new ArrayList<>();
                listAttendee.add(buddy);

                Intent i = new Intent(getApplicationContext(),DetailAttendeeActivity.class);
                i.putExtra("listaAttendees",listAttendee);
                i.putExtra("indexAttendee",0);
                i.putExtra("isMeeting",1);
                i.putExtra("interests",1);
                i.putExtra("meetingSession",session);
                i.putExtra("meetingAtt",buddy.getId());
                i.putExtra("sm_user",buddy);
                // Can be null if the tap happens before the users response has been parsed.
                i.putExtra("sm_user_me",host_me);
                startActivity(i);


            }
        });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);



        // Hidden again only by the users request's error listener or by onPostExecute of the parse
        // task.
        spinKitView.setVisibility(View.VISIBLE);
        // Loads meetings first, then requests, then the session users
        getSpeedMeetingList();

    }

    /**
     * Redraws all rows whenever the activity returns to the foreground, so rows built from the
     * shared lists show their current contents.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    /**
     * Last step of the chain. The response is parsed off the main thread by
     * parseSpeedMeetingUsers; on a network error only the spinner is hidden and the lists keep
     * what they held before.
     */
    private void getSpeedMeetingUsers()
    {

        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://events.example/api/index.php",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("sp_list","onResponse: "+session.getId());
                Log.e("sp_list2","onResponse: "+response);
                new parseSpeedMeetingUsers().execute(response);

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spinKitView.setVisibility(View.GONE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {



                Map<String,String> params=new HashMap<String,String>();

                // The action name depends on the multi-event preference; the remaining parameters
                // are the same in both cases.
                if (PreferencesApp.getMulti(getApplicationContext())) {
                    params.put("action", "mm_get_hosts_multi");
                } else {
                    params.put("action", "mm_get_hosts");
                }
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(session.getId()));

                return params;
            }
        };


        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Loads every stored attendee, then for each result with a non-zero id other than the
     * logged-in user reuses the stored attendee when one is equal, copying the meeting counters
     * and availability onto it, or otherwise keeps the new object. Either way name_search is
     * filled if empty, the entry is appended to parsedAttendeeList and written back with
     * dynamicInsert. A non-zero error code adds nothing, so the screen ends up empty.
     */
    private void parseJSONgetSpeedMeetingUsers(String response) throws JSONException{

        JSONObject obj=new JSONObject(response);
        final ArrayList<Attendee> tempAttendeeList=attendeeDAOImplem.select(eventDatabase);

        if(obj.getInt("error")==0) {
            JSONArray dataArray = obj.getJSONArray("results");


            for (int i = 0; i < dataArray.length(); i++) {

                JSONObject attendeeObject = dataArray.getJSONObject(i);
                int id = attendeeObject.getInt("id");
                String name = attendeeObject.getString("name");
                String lastname = attendeeObject.getString("last_name");
                String company = attendeeObject.getString("company");

                int complete= attendeeObject.getInt("m_complete");
                int myMeeting= attendeeObject.getInt("m_me");
                int available= attendeeObject.getInt("available");

                int max= attendeeObject.getInt("num_meetings_max");
                int used= attendeeObject.getInt("num_meetings_used");

                Attendee attendee=new Attendee();

                attendee.setId(id);
                attendee.setName(name);
                attendee.setLastname(lastname);
                attendee.setCompany(company);
                attendee.setMe(myMeeting);
                attendee.setComplete(complete);
                attendee.setAvailable(available);
                attendee.setNum_meetings_max(max);
                attendee.setNum_meetings_used(used);


                if (attendee.getId()!=0) {

                    if (attendee.getId() != Integer.valueOf(PreferencesNorralix.getId(getApplicationContext()))) {

                        // contains and indexOf depend on Attendee equality, so a stored match
                        // keeps its local fields and gets only the values copied below.
                        if (tempAttendeeList.contains(attendee)) {

                            int atted_search_index = tempAttendeeList.indexOf(attendee);
                            Attendee att_search = tempAttendeeList.get(atted_search_index);

                            att_search.setMe(myMeeting);
                            att_search.setComplete(complete);
                            att_search.setAvailable(available);
                            att_search.setNum_meetings_max(max);
                            att_search.setNum_meetings_used(used);
                            // Filled once with the display name stripped of diacritical marks; an
                            // existing value is left unchanged.
                            if (att_search.getName_search().isEmpty()) {
                                att_search.setName_search(SortName.removeDiacriticalMarks(att_search.getName(getApplicationContext())));
                            }
                            parsedAttendeeList.add(att_search);


                            attendeeDAOImplem.dynamicInsert(att_search, eventDatabase, getApplicationContext());
                        } else {

                            if (attendee.getName_search().isEmpty()) {
                                attendee.setName_search(SortName.removeDiacriticalMarks(attendee.getName(getApplicationContext())));
                            }
                            parsedAttendeeList.add(attendee);


                            attendeeDAOImplem.dynamicInsert(attendee, eventDatabase, getApplicationContext());
                        }


                    } else {
                        // The logged-in user is not listed but kept for the detail screen.
                        host_me = attendee;
                    }
                }
            }

        }



    }

    /**
     * Replaces the contents of both lists after parsing. A JSONException midway leaves only the entries parsed so
     * far, and these are still sorted and shown.
     */
    public class parseSpeedMeetingUsers extends AsyncTask<String, String, String>
    {
        /**
         * Runs the parse on a worker thread; only JSONException is caught, and the task then
         * returns normally.
         */
        protected String doInBackground(String... responses)
        {
            // A new list for each run, so entries from an earlier response are never carried into
            // this one.
            parsedAttendeeList = new ArrayList<>();
            try {
                parseJSONgetSpeedMeetingUsers(responses[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // Both lists receive the same parsed entries; only the displayed one is sorted, so
            // allAttendeeArrayList stays in response order.
            attendeeArrayList.clear();
            attendeeArrayList.addAll(parsedAttendeeList);
            allAttendeeArrayList.clear();
            allAttendeeArrayList.addAll(parsedAttendeeList);
            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }

            // Sorted after the first notify, so the adapter is notified again to redraw in name
            // order.
            Collections.sort(attendeeArrayList, new SortName(getApplicationContext()));
            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }

            if (attendeeArrayList.size()==0 && !header_exists){
                empty_card.setVisibility(View.VISIBLE);
            }else{
                empty_card.setVisibility(View.GONE);
            }

            // Ends the loading state started in onCreate.
            spinKitView.setVisibility(View.GONE);
        }
    }

    /**
     * First step of the chain. Success and failure both go on to getRequestList unless the
     * activity is finishing, so a failed meetings call still loads requests and users.
     */
    private void getSpeedMeetingList()
    {
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://events.example/api/index.php",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The shared list is cleared before parsing, so a JSONException midway leaves
                    // only the meetings parsed up to that point.
                    MapNorralixActivity.my_meetings.clear();
                    parseJSONgetSpeedMeetingList(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Stops the chain once the screen is closing, so no further requests are queued
                // for it.
                if (isFinishing()){return;}
                getRequestList();

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()){return;}
                getRequestList();

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {



                Map<String,String> params=new HashMap<String,String>();
                params.put("action", "mm_get_meetings");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }
        };


        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * A non-zero error code leaves my_meetings empty after the clear in the caller. Every listed
     * field is read with a getter that throws when the key is missing, so one malformed meeting
     * ends the loop there.
     */
    private void parseJSONgetSpeedMeetingList(String response) throws JSONException
    {
        JSONObject obj=new JSONObject(response);
        int error = obj.getInt("error");
        // The value is unused, but a response without error_name throws here and nothing is
        // parsed.
        obj.getString("error_name");

        if (error==0){
            JSONArray dataArray = obj.getJSONArray("results");
            for (int i = 0; i < dataArray.length(); i++)
            {

                JSONObject meetingObject = dataArray.getJSONObject(i);

                SpeedMeeting speedMeeting = new SpeedMeeting();

                int id = meetingObject.getInt("id");
                String date = meetingObject.getString("date");
                String time_start = meetingObject.getString("time_start");
                String time_end = meetingObject.getString("time_end");
                String comment = meetingObject.getString("comment");
                int status = meetingObject.getInt("status");
                int user = meetingObject.getInt("user");
                String sender = meetingObject.getString("sender");
                String table = meetingObject.getString("table");
                int session = meetingObject.getInt("session");

                // Statuses 4 and above are treated as status 1
                if (status>=4){
                    // Example: a status of 5 is stored as 1, while statuses 0 to 3 are stored as
                    // received.
                    status=1;
                }

                speedMeeting.setId(id);
                speedMeeting.setDate(date);
                speedMeeting.setTime_end(time_end);
                speedMeeting.setTime_start(time_start);
                speedMeeting.setComment(comment);
                speedMeeting.setStatus(status);
                speedMeeting.setUser(user);
                speedMeeting.setSender(sender);
                speedMeeting.setTable(table);
                speedMeeting.setSession(session);

                MapNorralixActivity.my_meetings.add(speedMeeting);
            }

        }
    }


    /**
     * Second step of the chain. Success and failure both continue with getSpeedMeetingUsers unless
     * the activity is finishing.
     */
    private void getRequestList()
    {


        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://events.example/api/index.php",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseJSONgetRequestListt(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isFinishing()){return;}
                getSpeedMeetingUsers();
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()){return;}
                getSpeedMeetingUsers();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {



                Map<String,String> params=new HashMap<String,String>();
                params.put("action", "mm_get_requests");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }
        };


        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }


    /**
     * Rebuilds the shared request list from the response, reading every field and the nested user
     * object of each request; a missing key throws and ends parsing at that request.
     */
    private void parseJSONgetRequestListt(String response) throws JSONException
    {
        JSONObject obj=new JSONObject(response);
        int error = obj.getInt("error");
        // Read only so that a response lacking error_name fails here, as in the meetings parser.
        obj.getString("error_name");

        if (error==0){
            JSONArray dataArray = obj.getJSONArray("results");
            // Cleared only when the server reports no error, so a failed response leaves the
            // previous requests in place.
            speedMeetingRequests.clear();
            for (int i = 0; i < dataArray.length(); i++){
                JSONObject requestObject = dataArray.getJSONObject(i);
                SpeedMeetingRequest request = new SpeedMeetingRequest();

                int id = requestObject.getInt("id");
                int status = requestObject.getInt("status");
                int session = requestObject.getInt("session");
                int accepted = requestObject.getInt("accepted");
                String comment = requestObject.getString("comment");
                int setter = requestObject.getInt("setter");
                int is_match = requestObject.getInt("is_match");
                String date = requestObject.getString("date");
                String time_start = requestObject.getString("time_start");
                String time_end = requestObject.getString("time_end");

                // Each request must carry a nested user object with id, name, email and company,
                // or the getter throws.
                JSONObject user = requestObject.getJSONObject("user");
                int user_id = user.getInt("id");
                String user_name = user.getString("name");
                String user_email = user.getString("email");
                String user_company = user.getString("company");

                request.setId(id);
                request.setStatus(status);
                request.setSession(session);
                request.setAccepted(accepted);
                request.setComment(comment);
                request.setSetter(setter);
                request.setIs_match(is_match);
                request.setDate(date);
                request.setTime_start(time_start);
                request.setTime_end(time_end);
                request.setUser_id(user_id);
                request.setUser_name(user_name);
                request.setUser_email(user_email);
                request.setUser_company(user_company);

                // Only keep requests belonging to the current session
                if (request.getSession()==this.session.getId()) {


                    speedMeetingRequests.add(request);
                }

            }
        }
    }

}
