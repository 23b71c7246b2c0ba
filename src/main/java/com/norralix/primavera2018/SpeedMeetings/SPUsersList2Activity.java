/*
 * Shows the hosts of one speed-meeting session in a name-sorted RecyclerView and opens a host's
 * detail screen in meeting mode when the session is activated and not finished. On creation it
 * POSTs for the user's meetings and stores them in the static my_meetings list. Then, whether that
 * call succeeded or failed, it POSTs for the session's hosts. The host response is parsed on an
 * AsyncTask into a staging list, merged with attendees already in the local database and written
 * back. The main thread then copies that list into the full list and the shown list behind the
 * adapter. Filter results come back through onActivityResult, which always rebuilds the shown list
 * from the full list, so one filter never narrows another.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.dynamicFilter.FilterAttendeeTags;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Meetmap;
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

/**
 * Lists the hosts of one speed-meeting session. It first loads the user's meetings into
 * MapNorralixActivity.my_meetings, then loads the session hosts. The shown list can be filtered
 * either by country and main field or by tags.
 */
public class SPUsersList2Activity extends AppCompatActivity {

    /**
     * Session from the launch intent. Its id is sent with the host request, and its finished flag
     * decides both the header card and whether taps do anything.
     */
    private SPSession session;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private SpinKitView spinKitView;

    /**
     * Length of the my_meetings array in the host response, passed to the detail screen. It stays
     * 0 when the response has no such key or reports an error.
     */
    private int total_meets = 0;
    /**
     * Launch intent flag, false by default. When false, taps on hosts do nothing and a header card
     * shows the not-activated notice.
     */
    private boolean activated = false;

    private TextView finished_session_text;
    private CardView finished_session_card;
    /**
     * True while the finished or not-activated card is shown. An empty list then does not also
     * show the empty card, so the screen shows one message, not two.
     */
    private boolean header_exists = false;

    private TextView timezone_text;
    private CardView timezone_card;

    /**
     * Chosen main-field value. 0 means no main-field filter, and likewise an empty
     * country_selected means no country filter.
     */
    private int main_selected = 0;
    private String country_selected = "";

    private CardView empty_card;
    private TextView empty_text;

    /**
     * Receives the host entry whose id equals the logged-in user's id. That entry is kept out of
     * both lists.
     */
    private Attendee host_me = new Attendee();

    private RecyclerView recyclerView;
    private SMAttendeeAdapterRecycler adapter;
    /**
     * The list the adapter shows. The adapter holds this same instance, so after onCreate it is
     * only cleared and refilled, never reassigned.
     */
    private ArrayList<Attendee> attendeeArrayList;

    /**
     * Every host from the last parse in response order. Each filter starts from this list.
     */
    private ArrayList<Attendee> allAttendeeArrayList;
    /**
     * Hosts read by the background parse. They are copied into the shown lists on the main thread.
     */
    private ArrayList<Attendee> parsedAttendeeArrayList = new ArrayList<>();
    /**
     * Current tag selection. It is sent to the tag filter screen and replaced in place when that
     * screen returns.
     */
    private ArrayList<Join> joinArrayListFilter;

    /**
     * Home closes the screen. The filter item fills the static att_meetings list with every host
     * and starts the tag filter screen with request code 2000, whose result onActivityResult
     * handles.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_sp_user_filter:

                // Cleared first, so att_meetings holds exactly the current hosts and nothing from
                // an earlier filter run.
                MapNorralixActivity.att_meetings.clear();
                MapNorralixActivity.att_meetings.addAll(allAttendeeArrayList);

                Intent intent2 = new Intent(SPUsersList2Activity.this, FilterAttendeeTags.class);
                intent2.putExtra("sort", true);
                intent2.putExtra("join", joinArrayListFilter);
                startActivityForResult(intent2, 2000);
                break;
        }

        // The filter case breaks and reaches this call, so the super method gives the return value
        // for that item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sp_user_filter, menu);
        return true;
    }

    /**
     * Only RESULT_OK changes anything. Code 1000 brings a country and main-field choice, and code
     * 2000 brings a tag selection with the matching hosts in the static att_filter list. Both
     * rebuild attendeeArrayList from allAttendeeArrayList, sort it by name and update the adapter
     * and the empty card.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                main_selected = data.getIntExtra("main_selected", 0);
                Join mainJoin = (Join) data.getSerializableExtra("main_join");
                country_selected = data.getStringExtra("country_selected");
                Join country_join = (Join) data.getSerializableExtra("country_join");

                boolean country_found, join_found;

                attendeeArrayList.clear();
                for (Attendee attendee : allAttendeeArrayList) {

                    country_found = false;
                    join_found = false;

                    // A host matches the country when one join has the country join's id and
                    // exactly the chosen value. It matches the main field when one join has the
                    // main join's id and a value equal to the number as text, e.g. main_selected 3
                    // needs the value "3".
                    for (Join join : attendee.getJoinArrayList()) {
                        if (join.getId() == country_join.getId() && join.getValue().equals(country_selected)) {
                            country_found = true;
                        }
                        if (join.getId() == mainJoin.getId() && join.getValue().equals(String.valueOf(main_selected))) {
                            join_found = true;
                        }
                    }

                    // An empty country or a main value of 0 switches that test off, so it counts
                    // as passed whatever the joins hold.
                    if (country_selected.equals("")) {
                        country_found = true;
                    }
                    if (main_selected == 0) {
                        join_found = true;
                    }

                    // Both tests must pass. E.g. country "" with main 3 keeps only hosts whose
                    // main join value is "3".
                    if (country_found && join_found) {
                        attendeeArrayList.add(attendee);
                    }
                }

                // allAttendeeArrayList keeps response order, so the filtered result has to be
                // sorted again.
                Collections.sort(attendeeArrayList, new SortName(getApplicationContext()));

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // The empty card shows only when no host passes and no header card already
                // explains the screen.
                if (attendeeArrayList.size() == 0 && header_exists == false) {
                    empty_card.setVisibility(View.VISIBLE);
                } else {
                    empty_card.setVisibility(View.GONE);
                }

            } else if (requestCode == 2000) {
                // The tag screen's selection replaces the stored one, so the next filter run opens
                // with it.
                ArrayList<Join> joinArrayList = (ArrayList<Join>) data.getSerializableExtra("join");

                joinArrayListFilter.clear();
                joinArrayListFilter.addAll(joinArrayList);

                attendeeArrayList.clear();
                for (Attendee attendee : allAttendeeArrayList) {

                    // indexOf matches with Attendee.equals. Kept hosts stay in
                    // allAttendeeArrayList order until the sort below.
                    if (MapNorralixActivity.att_filter.indexOf(attendee) >= 0) {
                        attendeeArrayList.add(attendee);
                    }
                }

                Collections.sort(attendeeArrayList, new SortName(getApplicationContext()));

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                if (attendeeArrayList.size() == 0 && header_exists == false) {
                    empty_card.setVisibility(View.VISIBLE);
                } else {
                    empty_card.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Reads the session and activated flag, resets the filter state, binds the views, builds the
     * adapter on attendeeArrayList, sets the header and timezone cards, then starts the
     * meetings-then-hosts load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_p_users_list2);

        session = (SPSession) getIntent().getSerializableExtra("session");
        activated = getIntent().getBooleanExtra("activated", false);

        header_exists = false;
        total_meets = 0;
        // Made before the menu can be used, since both the filter item and the 2000 result use it.
        joinArrayListFilter = new ArrayList<>();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(getResources().getString(R.string.sm_title_request_meeting));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        main_selected = 0;
        country_selected = "";

        finished_session_card = (CardView) findViewById(R.id.finished_session_card);
        finished_session_text = (TextView) findViewById(R.id.finished_session_text);

        timezone_card = (CardView) findViewById(R.id.sm_banner_timezone_card);
        timezone_text = (TextView) findViewById(R.id.sm_banner_timezone_text);

        empty_card = (CardView) findViewById(R.id.empty_session_card);
        empty_text = (TextView) findViewById(R.id.empty_session_text);

        spinKitView = (SpinKitView) findViewById(R.id.speedmeeting_user_spin);

        eventDatabase = EventDatabase.getInstance(getApplicationContext());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_speedmeetings_users);

        attendeeArrayList = new ArrayList<>();
        allAttendeeArrayList = new ArrayList<>();

        // The adapter gets attendeeArrayList itself, so in-place changes plus notifyDataSetChanged
        // are enough to redraw.
        adapter = new SMAttendeeAdapterRecycler(SPUsersList2Activity.this, getApplicationContext(), session, attendeeArrayList, new SMAttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee item, CircleImageView imgProfile) {

                // Taps are ignored when the session is not activated or is finished. Those are the
                // cases where a header card is shown.
                if (!activated) return;
                if (session.isFinished()) return;

                // The detail screen gets a one-item list with index 0, so it opens on the tapped
                // host.
                ArrayList<Attendee> listaAttendees = new ArrayList<Attendee>();
                listaAttendees.add(item);
                int indexAtt = 0;
                Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                intent.putExtra("listaAttendees", listaAttendees);
                intent.putExtra("indexAttendee", indexAtt);
                intent.putExtra("isMeeting", 1);
                intent.putExtra("meetingSession", session);
                intent.putExtra("meetingAtt", item.getId());
                intent.putExtra("sm_user", item);
                // Whatever count the host parse has set by now; 0 if the response had no
                // my_meetings array.
                intent.putExtra("total_meets", total_meets);
                startActivity(intent);

            } });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // The spinner runs until the host load ends. The empty card stays hidden meanwhile, so it
        // does not flash before data arrives.
        spinKitView.setVisibility(View.VISIBLE);
        empty_card.setVisibility(View.GONE);

        // Three cases: activated and running shows no header; activated and finished shows the
        // finished notice; not activated shows the not-activated notice. Both notices set
        // header_exists.
        if (activated) {
            if (session.isFinished()) {
                finished_session_card.setVisibility(View.VISIBLE);
                finished_session_text.setText(getResources().getString(R.string.sm_finished_manage));
                header_exists = true;
            } else {
                finished_session_card.setVisibility(View.GONE);
            }
        } else {
            finished_session_card.setVisibility(View.VISIBLE);
            finished_session_text.setText(getResources().getString(R.string.sm_not_activated_requests));
            header_exists = true;
        }

        // The timezone card hides when the server and device UTC values match. Otherwise it always
        // shows the event hour, with the meetmap notice text above it only when the notice flag is
        // 1 and the text is not empty.
        Meetmap meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(SPUsersList2Activity.this));
        if (PreferencesNorralix.getServerUTC(getApplicationContext()).equals(PreferencesApp.getLocalUTC())) {
            timezone_card.setVisibility(View.GONE);
        } else {
            if (meetmap.getUtc_notice_activated() == 1 && !meetmap.getUtc_notice_text().equals("")) {
                timezone_card.setVisibility(View.VISIBLE);
                timezone_text.setText(meetmap.getUtc_notice_text()+"\n\n"+getResources().getString(R.string.event_hour) + 	": " + PreferencesApp.getServerDate(getApplicationContext()));
            } else {
                timezone_card.setVisibility(View.VISIBLE);
                timezone_text.setText(getResources().getString(R.string.event_hour) + 	": " + PreferencesApp.getServerDate(getApplicationContext()));
            }
        }

        // Only the meetings request starts here; its listeners start the host request.
        getSpeedMeetingList();

    }

    /**
     * Redraws every row when the screen comes back to the front. The lists themselves are not
     * reloaded.
     */
    @Override
    protected void onResume() {
        super.onResume();

        adapter.notifyDataSetChanged();

    }

    /**
     * POSTs for the session's hosts. A response goes to parseSpeedMeetingUsers off the main
     * thread. An error only hides the spinner and leaves the list empty with the empty card
     * hidden.
     */
    private void getSpeedMeetingUsers() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("sp_list", "onResponse: " + session.getId());
                        Log.e("sp_list2", "onResponse: " + response);

                        new parseSpeedMeetingUsers().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        spinKitView.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // The multi setting picks one of two host actions. Event id, token and session id
                // are sent with either one.
                if (PreferencesApp.getMulti(getApplicationContext())) {
                    parametros.put("action", "mm_get_hosts_multi");
                } else {
                    parametros.put("action", "mm_get_hosts");
                }
                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parametros.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                parametros.put("session", String.valueOf(session.getId()));
                return parametros;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Fills the parsed host list from the host response and writes each host to the local table.
     */
    private void parseJSONgetSpeedMeetingUsers (String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        // Every stored attendee is read once per parse, so each host is matched in memory instead
        // of by one query per host.
        ArrayList<Attendee> attendee_exists = attendeeDAOImplem.select(eventDatabase);

        // Any error value other than 0 adds no hosts and leaves total_meets as it was.
        if (jsonObject.getInt("error") == 0) {

            if (jsonObject.has("my_meetings")) {
                total_meets = jsonObject.getJSONArray("my_meetings").length();
            }

            JSONArray jsonArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                // Each getInt or getString throws JSONException on a missing key. That ends the
                // whole parse, and hosts added before it stay in the parsed list.
                int id = object.getInt("id");
                String name = object.getString("name");
                String last_name = object.getString("last_name");
                String company = object.getString("company");
                int complete = object.getInt("m_complete");
                int m_me = object.getInt("m_me");
                int available = object.getInt("available");
                int num_meetings_max = object.getInt("num_meetings_max");
                int num_meetings_used = object.getInt("num_meetings_used");


                Attendee attendee = new Attendee();
                attendee.setId(id);
                attendee.setName(name);
                attendee.setLastname(last_name);
                attendee.setCompany(company);
                attendee.setMe(m_me);
                attendee.setComplete(complete);
                attendee.setAvailable(available);
                attendee.setNum_meetings_max(num_meetings_max);
                attendee.setNum_meetings_used(num_meetings_used);

                // Hosts with id 0 are skipped. The user's own id, read from preferences as text
                // and turned into an int, sends that entry to host_me and not to the list.
                if (attendee.getId()!=0) {
                    if (attendee.getId() != Integer
                            .valueOf(PreferencesNorralix
                                    .getId(getApplicationContext()))) {

                        // contains and indexOf use Attendee.equals. On a match the stored record
                        // is kept, so fields the response does not carry stay as stored, and only
                        // the meeting fields come from the response.
                        if (attendee_exists.contains(attendee)) {

                            Attendee attendee_check = attendee_exists.get(attendee_exists.indexOf(attendee));
                            attendee_check.setMe(m_me);
                            attendee_check.setComplete(complete);
                            attendee_check.setAvailable(available);
                            attendee_check.setNum_meetings_max(num_meetings_max);
                            attendee_check.setNum_meetings_used(num_meetings_used);

                            // A search name is built only when missing, from getName with
                            // diacritical marks removed by SortName.
                            if (attendee_check.getName_search().isEmpty()) {
                                attendee_check.setName_search(SortName.removeDiacriticalMarks(attendee_check.getName(getApplicationContext())));
                            }

                            parsedAttendeeArrayList.add(attendee_check);
                            // dynamicInsert writes the merged record back to the local database on
                            // every parse.
                            attendeeDAOImplem.dynamicInsert(attendee_check, eventDatabase, getApplicationContext());
                        } else {

                            // New hosts get the same search name step, then are listed and stored.
                            if (attendee.getName_search().isEmpty()) {
                                attendee.setName_search(SortName.removeDiacriticalMarks(attendee.getName(getApplicationContext())));
                            }
                            parsedAttendeeArrayList.add(attendee);
                            attendeeDAOImplem.dynamicInsert(attendee, eventDatabase, getApplicationContext());
                        }
                    }
                    else {
                        host_me = attendee;
                    }
                }

            }
        }

    }

    /**
     * POSTs for the user's meetings in the event. The response fills the static my_meetings list.
     * Success, a parse failure and a network error all go on to the host request unless the screen
     * is finishing, so hosts load even without meetings.
     */
    private void getSpeedMeetingList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // Cleared before parsing, so the list reflects this response only. On
                            // a parse error it keeps the entries read before the failing one.
                            MapNorralixActivity.my_meetings.clear();
                            parseJSONgetSpeedMeetingList(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Stops the chain once the activity is finishing, so no host request or
                        // parse starts for a closed screen.
                        if (isFinishing()) return;
                        getSpeedMeetingUsers();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) return;
                        getSpeedMeetingUsers();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("action", "mm_get_meetings");
                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parametros.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return parametros;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


    }

    /**
     * Reads the meetings response into SpeedMeeting objects added to the static my_meetings list,
     * in response order.
     */
    private void parseJSONgetSpeedMeetingList(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0) {

            JSONArray jsonArray = jsonObject.getJSONArray("results");

            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject object = jsonArray.getJSONObject(j);

                SpeedMeeting speedMeeting = new SpeedMeeting();

                int id = object.getInt("id");
                String date = object.getString("date");
                String timeinit = object.getString("time_start");
                String timeend = object.getString("time_end");
                String comment = object.getString("comment");
                int status = object.getInt("status");
                int user = object.getInt("user");
                String sender = object.getString("sender");
                String table = object.getString("table");
                // This local session shadows the field inside the loop; it holds the meeting's own
                // session id.
                int session = object.getInt("session");

                // Any status of 4 or more is stored as 1. E.g. 5 becomes 1, while 0 to 3 pass
                // through unchanged.
                if (status >= 4) {
                    status = 1;
                }

                speedMeeting.setId(id);
                speedMeeting.setDate(date);

                speedMeeting.setTime_end(timeend);
                speedMeeting.setTime_start(timeinit);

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
     * Runs the host parse off the main thread, then moves the result into the views in
     * onPostExecute on the main thread. doInBackground returns null, so result carries nothing.
     */
    public class parseSpeedMeetingUsers extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... response) {

            // The parsed list is emptied before each parse so a reload never duplicates hosts.
            parsedAttendeeArrayList.clear();

            try {
                // A JSONException is only printed. onPostExecute still runs and shows whatever was
                // parsed before it.
                parseJSONgetSpeedMeetingUsers(response[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);

            // The adapter was built on this same list instance, so it is refilled in place.
            attendeeArrayList.clear();
            allAttendeeArrayList.clear();
            // Both lists receive the same Attendee objects, in response order.
            attendeeArrayList.addAll(parsedAttendeeArrayList);
            allAttendeeArrayList.addAll(parsedAttendeeArrayList);

            if (adapter!= null)
                adapter.notifyDataSetChanged();

            // Only the shown list is sorted by name; allAttendeeArrayList keeps response order.
            Collections.sort(attendeeArrayList, new SortName(getApplicationContext()));

            if (adapter!= null)
                adapter.notifyDataSetChanged();

            // With no hosts the empty card shows, unless a header card is already up.
            if (attendeeArrayList.size() == 0 && header_exists == false) {
                empty_card.setVisibility(View.VISIBLE);
            } else {
                empty_card.setVisibility(View.GONE);
            }

            // The spinner hides only here or in the host request's error listener.
            spinKitView.setVisibility(View.GONE);
        }
    }
}
