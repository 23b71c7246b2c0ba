/*
 * Shows the attendees of one speed-meeting session, which arrives as the serialized "session"
 * intent extra. onCreate starts a chain of two POST requests. The first ("mm_get_meetings")
 * refills the static MapNorralixActivity.my_meetings list. Its success and error callbacks then
 * call getSpeedMeetingUsers, which fetches the session's attendee ids. A background AsyncTask
 * resolves those ids against the local EventDatabase into pendingAttendees, and onPostExecute
 * copies them into the list the adapter holds and switches between the list and the empty page.
 * Tapping a row opens the attendee detail screen, and the message action opens the chat screen for
 * that attendee.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.adapter.AttendeeAdapterRecycler;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.messages.MessageActivity;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class SPUsersListActivity extends AppCompatActivity {

    /**
     * Filled from the intent in onCreate. Its name titles the action bar, its id selects which
     * users the server returns, and the object itself is forwarded to the detail screen.
     */
    private SPSession session;
    private EmptyPage emptyPage;
    private SpinKitView spinKitView;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    private RecyclerView recyclerView;
    private AttendeeAdapterRecycler adapter;
    /**
     * The adapter is built on this exact instance, so it is refilled in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<Attendee> attendeeArrayList;
    /**
     * Written on the AsyncTask's background thread and only read in onPostExecute on the main
     * thread, so the adapter's list is never touched off the main thread.
     */
    private ArrayList<Attendee> pendingAttendees = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spusers_list);

        session = (SPSession) getIntent().getSerializableExtra("session");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(session.getName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        emptyPage = findViewById(R.id.no_users_sp);
        emptyPage.setTextView1(getString(R.string.sm_empty_attendees));
        // Only the first line of the empty page carries text; the second is blanked.
        emptyPage.setTextView2("");

        spinKitView = findViewById(R.id.speedmeeting_user_spin);
        eventDatabase = EventDatabase.getInstance(getApplicationContext());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        recyclerView = findViewById(R.id.recycler_speedmeetings_users);
        // Created before the adapter because the adapter receives this instance and displays
        // whatever it holds.
        attendeeArrayList = new ArrayList<>();

        adapter = new AttendeeAdapterRecycler(getApplicationContext(), attendeeArrayList, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee item, CircleImageView image) {

                // The detail screen takes a list plus an index, so the tapped attendee is sent as
                // a one-element list at index 0. The extras from isMeeting onward give that screen
                // the session and attendee id.
                ArrayList<Attendee> listaAttendees = new ArrayList<>();
                listaAttendees.add(item);

                Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                intent.putExtra("listaAttendees", listaAttendees);
                intent.putExtra("indexAttendee", 0);
                intent.putExtra("isMeeting", 1);
                intent.putExtra("meetingSession", session);
                intent.putExtra("meetingAtt", item.getId());
                startActivity(intent);
            }

            @Override
            public void openMessageAttendee(Attendee item) {

                // The chat screen gets the attendee's id, display name, image, the serialized
                // attendee and a "detail" marker in one Bundle.
                Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("idUser", item.getId());
                extras.putString("name", item.getName(getApplicationContext()));
                extras.putString("urlImage", item.getImg(getApplicationContext()));
                extras.putSerializable("attendee", item);
                extras.putString("detail", "detailActivity");
                intent.putExtras(extras);
                startActivity(intent);

            }
        });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(SPUsersListActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The spinner stays visible until either onPostExecute or the users request's error
        // listener hides it.
        spinKitView.setVisibility(View.VISIBLE);
        // Entry point of the chain; getSpeedMeetingUsers is only reached from this request's
        // callbacks.
        getSpeedMeetingList();

    }

    private void getSpeedMeetingUsers() {
        // A form POST whose body comes from getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("sp_list", "onResponse: " + response);
                // Parsing runs off the main thread because every id in the response leads to a
                // database lookup.
                new parseSpeedMeetingUsers().execute(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network failure the current list stays as it is, and the empty page is
                // shown over it.
                spinKitView.setVisibility(View.GONE);
                emptyPage.setVisibility(View.VISIBLE);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();

                // The multi preference selects which server action returns the session's users;
                // the other parameters are the same for both.
                if (PreferencesApp.getMulti(getApplicationContext())) {
                    map.put("action", "mm_get_session_users_multi");
                } else {
                    map.put("action", "mm_get_session_users");
                }

                map.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                map.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                map.put("session", String.valueOf(session.getId()));
                return map;
            }
        };

        // Volley delivers both listeners on the main thread, so they can touch views directly.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Parses into pendingAttendees in the background; onPostExecute swaps it into attendeeArrayList
     * and refreshes the adapter and the empty page on the main thread.
     */
    public class parseSpeedMeetingUsers extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... responses) {

            // Started empty so a repeated load does not append duplicates. After a JSONException
            // the list keeps only the entries added before the failure.
            pendingAttendees = new ArrayList<>();

            try {
                parseJSONgetSpeedMeetingUsers(responses[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // Runs on the main thread, so the adapter's list can be replaced here before
            // notifyDataSetChanged.
            attendeeArrayList.clear();
            attendeeArrayList.addAll(pendingAttendees);

            Log.e("sp_list", "onPostExecute: " + attendeeArrayList.size());

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // The empty page also appears when the server reported an error or parsing failed
            // before any attendee was added.
            if (attendeeArrayList.size() == 0) {
                emptyPage.setVisibility(View.VISIBLE);
            } else {
                emptyPage.setVisibility(View.GONE);
            }

            spinKitView.setVisibility(View.GONE);

        }

    }

    private void parseJSONgetSpeedMeetingUsers(String response) throws JSONException {

        JSONObject json = new JSONObject(response);
        // getInt and getString throw JSONException when a key is absent. A response missing
        // "error" or "error_name" therefore counts as a parse failure, even though the value of
        // error_name is never used.
        int error = json.getInt("error");
        json.getString("error_name");

        // Any non-zero error code adds nothing, which leads to the empty page.
        if (error == 0) {

            JSONArray jsonArray = json.getJSONArray("results");

            for (int i=0; i<jsonArray.length(); i++) {

                // "results" is an array of plain integer ids. Each id is looked up locally, and
                // entries whose returned attendee has id 0 are dropped. For example, with [5, 9]
                // where the lookup for 9 returns id 0, only attendee 5 is listed.
                int id = jsonArray.getInt(i);
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, id);
                if (attendee.getId() != 0) {
                    pendingAttendees.add(attendee);
                }

            }

        }

    }

    /**
     * Refreshes the static MapNorralixActivity.my_meetings shared with other screens, then always
     * chains getSpeedMeetingUsers.
     */
    private void getSpeedMeetingList() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    // Cleared before parsing so the list reflects only this response. If parsing
                    // throws midway, it keeps only the meetings added before the failure.
                    MapNorralixActivity.my_meetings.clear();
                    parseJSONgetSpeedMeetingList(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stops the chain once the activity is closing, so no users request is started for
                // a screen that is going away.
                if (isFinishing()) {
                    return;
                }

                getSpeedMeetingUsers();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed meetings request still loads the session's users; in that case
                // my_meetings keeps its previous contents.
                if (isFinishing()) {
                    return;
                }

                getSpeedMeetingUsers();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<String, String>();
                // No session parameter is sent; the request asks for every meeting of the current
                // event.
                map.put("action", "mm_get_meetings");
                map.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                map.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return map;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetSpeedMeetingList(String response) throws JSONException {

        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        json.getString("error_name");

        if (error == 0) {

            /* Buscamos el detalle de las Speed Meetings del Evento */
            JSONArray jsonArray = json.getJSONArray("results");

            for (int i = 0; i < jsonArray.length(); i++) {

                // Every key below is read with a throwing getter, so one incomplete object aborts
                // the whole loop and leaves only the meetings already added.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SpeedMeeting speedMeeting = new SpeedMeeting();

                int id = jsonObject.getInt("id");
                String date = jsonObject.getString("date");
                String time_start = jsonObject.getString("time_start");
                String time_end = jsonObject.getString("time_end");
                String tableNumber = jsonObject.getString("table");
                int sessionNumber = jsonObject.getInt("session");

                String comment = jsonObject.getString("comment");
                int status = jsonObject.getInt("status");
                int user = jsonObject.getInt("user");
                String sender = jsonObject.getString("sender");

                // Any status of 4 or higher is stored as 1. For example, 5 becomes 1, while 3
                // stays 3.
                if (status >= 4)
                    status = 1;

                speedMeeting.setId(id);
                speedMeeting.setDate(date);
                speedMeeting.setTime_end(time_end);
                speedMeeting.setTime_start(time_start);
                speedMeeting.setComment(comment);
                speedMeeting.setStatus(status);
                speedMeeting.setUser(user);
                speedMeeting.setSender(sender);
                speedMeeting.setTable(tableNumber);
                speedMeeting.setSession(sessionNumber);

                // Appended to the static list shared with other screens.
                MapNorralixActivity.my_meetings.add(speedMeeting);

            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar up arrow only closes this screen.
        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
