/*
 * Loads the speed-meeting requests for one session and lets the user accept or cancel each one.
 * onCreate reads the session and an activation flag from the intent, sets up the header cards and
 * binds an adapter to the static meetingRequests list, then posts an mm_get_requests call. The
 * response fills allRequests, and an AsyncTask attaches a local Attendee to each request and
 * copies those that have one into meetingRequests. A result from the filter screen rebuilds
 * meetingRequests from allRequests using MapNorralixActivity.att_filter. Confirming a dialog posts
 * mm_accept, and once the server returns error 0 the accepted flag is changed in place.
 */
package com.norralix.primavera2018.SpeedMeetings.interests;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SpeedMeetings.SPSession;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dynamicFilter.FilterAttendeeTags;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedMeetingManageRequestsActivity extends AppCompatActivity {

    private SpinKitView spinKitView;
    private RecyclerView recyclerView;
    private SMRequestsAdapter smRequestsAdapter;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;

    private SPSession spSession;
    private CardView finished_session_card;
    private TextView finished_session_text;
    private CardView empty_card, total_card;
    private TextView empty_text, total_text;

    /**
     * Holds every request from the last response that passed the session, time and setter checks,
     * including those later left without an attendee; recreated in each onCreate.
     */
    public static ArrayList<SpeedMeetingRequest> allRequests;
    /**
     * The list the adapter displays; it is the same object handed to SMRequestsAdapter, so it is
     * cleared and refilled and never reassigned after the adapter is built.
     */
    public static ArrayList<SpeedMeetingRequest> meetingRequests;

    /**
     * Taken from the intent; when false, check clicks are ignored and the not-activated header
     * card is shown.
     */
    private boolean activated = false;
    /**
     * True while finished_session_card shows a message; while it is true the empty card stays
     * hidden.
     */
    private boolean header_exists = false;

    /**
     * Sent to FilterAttendeeTags each time it opens and replaced by the list it returns.
     */
    private ArrayList<Join> joinArrayListFilter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_sp_user_filter:

                // Request code 2000 is the one onActivityResult matches; this case breaks and
                // falls through to super instead of returning true.
                Intent intent = new Intent(this, FilterAttendeeTags.class);
                intent.putExtra("sort", true);
                intent.putExtra("join", joinArrayListFilter);
                startActivityForResult(intent, 2000);

                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sp_user_filter, menu);

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled filter screen leaves both the stored selection and the shown list unchanged.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == 2000) {
            // Unchecked cast of the returned extra; a result without "join" would give null and
            // fail in addAll below.
            ArrayList<Join> data_arr = (ArrayList<Join>) data.getSerializableExtra("join");

            //filter adapter
            joinArrayListFilter.clear();
            joinArrayListFilter.addAll(data_arr);

            //now update adapter
            meetingRequests.clear();
            // The Join list is only stored; which requests stay depends on att_filter. For
            // example, with three entries in allRequests and att_filter holding the attendees of
            // two, meetingRequests ends with those two in their original order. Requests whose
            // attendee was never set have null there, and indexOf(null) matches only a null
            // element.
            for(int i = 0; i < allRequests.size(); i++) {
                SpeedMeetingRequest smi_aux = allRequests.get(i);
                // A request stays visible only if its attendee is found in
                // MapNorralixActivity.att_filter. indexOf matches with Attendee.equals.
                int attendeeIndex = MapNorralixActivity.att_filter.indexOf(smi_aux.getAttendee());
                if(attendeeIndex >= 0) {
                    meetingRequests.add(smi_aux);
                }
            }
            smRequestsAdapter.notifyDataSetChanged();

            // A header card already explains an empty list, so the empty card shows only when both
            // the list is empty and no header exists.
            if(meetingRequests.size() == 0 && !header_exists) empty_card.setVisibility(View.VISIBLE);
            else empty_card.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_meeting_manage_requests);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(getResources().getString(R.string.interested_me));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Reset before the header checks, because only the branches below set it to true.
        header_exists = false;
        joinArrayListFilter = new ArrayList<>();

        // The session must be present in the intent: parsing and every check click dereference it.
        spSession = (SPSession) getIntent().getSerializableExtra("session");
        activated = getIntent().getBooleanExtra("activated", false);

        finished_session_card = (CardView) findViewById(R.id.finished_session_card);
        finished_session_text = (TextView) findViewById(R.id.finished_session_text);
        empty_card = (CardView) findViewById(R.id.empty_session_card);
        empty_text = (TextView) findViewById(R.id.empty_session_text);
        total_card = findViewById(R.id.sm_requests_total_card);
        total_text = findViewById(R.id.sm_requests_total_text);

        // Both cards stay hidden until the request list has loaded.
        total_card.setVisibility(View.GONE);
        empty_card.setVisibility(View.GONE);
        // Three cases: activated with a finished session shows the finished message, not activated
        // shows the not-activated message, and activated with an open session hides the header.
        if(activated){
            if(spSession.isFinished()){
                finished_session_card.setVisibility(View.VISIBLE);
                finished_session_text.setText(getResources().getString(R.string.sm_finished_manage));
                header_exists = true;
            }
            else finished_session_card.setVisibility(View.GONE);
        } else {
            finished_session_card.setVisibility(View.VISIBLE);
            finished_session_text.setText(getResources().getString(R.string.sm_not_activated_interests));
            header_exists = true;
        }

        eventDatabase = EventDatabase.getInstance(getApplicationContext());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        spinKitView = (SpinKitView) findViewById(R.id.speedmeeting_spin_list);

        // Created before the adapter so that the adapter holds these exact list instances.
        meetingRequests = new ArrayList<>();
        allRequests = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_speedmeetings_list);
        smRequestsAdapter = new SMRequestsAdapter(this, meetingRequests, new SMRequestsAdapter.OnItemClickListener() {
            @Override
            public void onCheckItemClick(final SpeedMeetingRequest smr){

                // Accepting or cancelling is blocked when the user is not activated or the session
                // has finished; the dialog never opens.
                if(!activated) return;
                if(spSession.isFinished()) return;

                //check if you accept or cancel interest
                if(smr.getAccepted() == 0) {
                    //accept
                    new androidx.appcompat.app.AlertDialog.Builder(SpeedMeetingManageRequestsActivity.this)
                            .setCancelable(false)
                            .setMessage(getResources().getString(R.string.accept_meeting_title) + " " + smr.getUser_name() + "?")
                            .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) { }
                            })
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    setAccept(smr, 1);
                                }
                            })
                            .show();
                } else {
                    //cancel
                    new androidx.appcompat.app.AlertDialog.Builder(SpeedMeetingManageRequestsActivity.this)
                            .setCancelable(false)
                            .setMessage(getResources().getString(R.string.cancel_meeting_title) + " " + smr.getUser_name() + "?")
                            .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) { }
                            })
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    setAccept(smr, 0);
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onItemClick(SpeedMeetingRequest smr) {
                // The detail screen gets a one-element list with index 0, plus the session,
                // attendee id and request so it can act on this meeting.
                Attendee a = smr.getAttendee();

                ArrayList<Attendee> array = new ArrayList<>();
                array.add(a);

                Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                intent.putExtra("listaAttendees", array);
                intent.putExtra("indexAttendee", 0);
                intent.putExtra("meetingSession", spSession);
                intent.putExtra("meetingAtt", a.getId());
                intent.putExtra("request_meet", smr);
                startActivity(intent);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(SpeedMeetingManageRequestsActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(smRequestsAdapter);

        // Called last, because the response callbacks use the adapter and the views set up above.
        getRequestList();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Rebinds rows from the current list objects, so in-place changes to shared request
        // objects show on return.
        smRequestsAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the event id and token. On success the response is parsed and the attendee task is
     * started. A JSON error is only printed, and the task still runs over whatever allRequests
     * then holds.
     */
    private void getRequestList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    parseJSONgetRequestListt(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Skips starting background work and UI updates once the activity is closing.
                if(isFinishing()) return;

                new addAttendeesToRequests().execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isFinishing()) return;
                // Network failures only show a toast; the lists stay empty and the total card
                // stays hidden.
                Toast.makeText(SpeedMeetingManageRequestsActivity.this, "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_requests");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * A nonzero error code leaves allRequests untouched. A missing key throws, and because the
     * list was cleared first, the entries parsed before the bad one remain.
     */
    private void parseJSONgetRequestListt(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");
            allRequests.clear();

            for (int i = 0; i < results.length(); i++) {
                JSONObject obj = results.getJSONObject(i);
                SpeedMeetingRequest smr = new SpeedMeetingRequest();

                int id = obj.getInt("id");
                int status = obj.getInt("status");
                int session = obj.getInt("session");
                int accepted = obj.getInt("accepted");
                String comment = obj.getString("comment");
                int setter = obj.getInt("setter");
                int is_match = obj.getInt("is_match");

                String date = obj.getString("date");
                String time_start = obj.getString("time_start");
                String time_end = obj.getString("time_end");

                JSONObject userobj = obj.getJSONObject("user");
                int user_id = userobj.getInt("id");
                String user_name = userobj.getString("name");
                String user_mail = userobj.getString("email");
                String user_company = userobj.getString("company");

                smr.setId(id);
                smr.setStatus(status);
                smr.setSession(session);
                smr.setAccepted(accepted);
                smr.setComment(comment);
                smr.setSetter(setter);
                smr.setIs_match(is_match);

                smr.setDate(date);
                smr.setTime_start(time_start);
                smr.setTime_end(time_end);

                smr.setUser_id(user_id);
                smr.setUser_name(user_name);
                smr.setUser_email(user_mail);
                smr.setUser_company(user_company);

                // Only requests for the open session are kept; for example, session 12 is dropped
                // when spSession has id 14.
                if(smr.getSession() != spSession.getId()) continue;
                // Kept only when time_start is exactly "00:00:00"; any other value skips the
                // request.
                if(!smr.getTime_start().equals("00:00:00")) continue;
                // Kept when setter is 0 or accepted is 1. For example, setter 5 with accepted 0 is
                // skipped, while setter 0 with accepted 0 is kept.
                if(!((smr.getSetter() == 0) || (smr.getAccepted() == 1))) continue;

                allRequests.add(smr);
            }
        }
    }


    /**
     * The accept value is sent as is. Success goes to the parser below; failure only hides the
     * spinner and gives no message.
     */
    private void setAccept(final SpeedMeetingRequest smr, final int accept) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    parseJSONgetSpeedMeetingAccept(s, smr, accept);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spinKitView.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_accept");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("meeting", String.valueOf(smr.getId()));
                params.put("accept", String.valueOf(accept));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Matches by id inside meetingRequests. Those objects are the same references held in
     * allRequests, so the new accepted value is also seen there when the filter rebuilds the list.
     */
    private void parseJSONgetSpeedMeetingAccept(String response, SpeedMeetingRequest smr, int accept) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            for(SpeedMeetingRequest smr_aux : meetingRequests) {
                if(smr_aux.getId() == smr.getId()) {
                    smr_aux.setAccepted(accept);
                }
            }

            // Unlike the other callbacks, this path has no isFinishing check and updates the
            // adapter whenever it exists.
            if(smRequestsAdapter != null) smRequestsAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Runs the database lookups off the main thread and hands the result to onPostExecute through
     * shownRequests, so the displayed list is never changed from the background.
     */
    private class addAttendeesToRequests extends AsyncTask<String, String, String> {
        private final ArrayList<SpeedMeetingRequest> shownRequests = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            // meetingRequests is refilled and the adapter notified only in onPostExecute, on the
            // main thread, after the list is rebuilt.
            shownRequests.clear();

            // Iterates allRequests on the background thread; this is unaffected only while nothing
            // on the main thread modifies that list during the run.
            for(SpeedMeetingRequest smr : allRequests) {
                Attendee a = attendeeDAOImplem.selectAttendee(eventDatabase, smr.getUser_id());
                // An attendee with id 0 means no local match, and that request is left out of the
                // shown list. The code assumes selectAttendee never returns null.
                if(a.getId() == 0) continue;
                // Sets the attendee on the shared object in allRequests, which is what the filter
                // later compares against att_filter.
                smr.setAttendee(a);

                shownRequests.add(smr);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The views may be gone after finish, so nothing is touched.
            if(isFinishing()) return;

            meetingRequests.clear();
            meetingRequests.addAll(shownRequests);
            smRequestsAdapter.notifyDataSetChanged();

            // The total counts allRequests, not the shown rows. For example, five requests kept
            // from the server with three found locally shows a total of 5 and three rows.
            if(allRequests.size() == 0) total_card.setVisibility(View.GONE);
            else {
                total_card.setVisibility(View.VISIBLE);
                total_text.setText(allRequests.size() + "");
            }

            // Same rule as after filtering: the empty card appears only if no requests are shown
            // and no header card.
            if(meetingRequests.size() == 0 && !header_exists) empty_card.setVisibility(View.VISIBLE);
            else empty_card.setVisibility(View.GONE);
        }
    }
}
