/*
 * Fetches the current event's speed-meeting sessions with a Volley POST, turns the JSON reply into
 * SPSession objects and lists them in a RecyclerView. onCreate builds the views and the adapter,
 * shows the spinner and sends the request. The response listener passes the raw text to the
 * AsyncTask. Its doInBackground fills parsedSessions, and its onPostExecute copies them on the
 * main thread into the adapter's list and into the static meeting_sessions list. A tapped session
 * opens SPUsersList2Activity with that session as the "session" extra. The same happens at once
 * when exactly one session comes back.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.singleton.VolleySingleton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class SpeedMeetingSessionsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SPSessionAdapter adapter;
    /**
     * The adapter holds this exact list instance. It is cleared and refilled in place, never
     * replaced, so notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<SPSession> sessionsArrayList;
    /**
     * Only the background parse writes to this list. Its contents reach the displayed list only in
     * onPostExecute, so the adapter's list changes only on the main thread.
     */
    private final ArrayList<SPSession> parsedSessions = new ArrayList<>();
    private SpinKitView spinKitView;

    private EmptyPage emptyPage;


    /**
     * Takes the raw response as params[0]. The String result is always null and is not used by
     * onPostExecute.
     */
    public class parseSpeedMeetingSessions extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // Emptied first so a second response does not add to the first. If parsing throws
            // partway, the sessions read before the bad element stay here and are still shown.
            parsedSessions.clear();

            try {
                // A malformed reply or a missing required key ends up here and is only logged.
                // onPostExecute still runs with whatever was parsed, so an empty result brings up
                // the empty page.
                parseJSONgetSpeedMeetingSessions(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);

            // Both lists are cleared before the parsed sessions are added so that a new response
            // replaces the old sessions instead of appending to them. The static list is shared
            // with MapNorralixActivity.
            MapNorralixActivity.meeting_sessions.clear();
            sessionsArrayList.clear();
            sessionsArrayList.addAll(parsedSessions);
            MapNorralixActivity.meeting_sessions.addAll(parsedSessions);

            if (adapter!=null) {
                adapter.notifyDataSetChanged();
            }

            spinKitView.setVisibility(View.GONE);

            // With a single session, open it directly
            if (sessionsArrayList.size() == 1){
                Intent intent = new Intent(getApplicationContext(), SPUsersList2Activity.class);
                // The cast makes the Serializable overload of putExtra be chosen for the first and
                // only session.
                intent.putExtra("session", (Serializable) sessionsArrayList.get(0));
                startActivity(intent);
            }

            // Checked after the list is replaced, so the empty page reflects this response rather
            // than any earlier one.
            if (sessionsArrayList.size() == 0){
                emptyPage.setVisibility(View.VISIBLE);
            }else{
                emptyPage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_meeting_sessions);

        // The action bar can be null when the theme supplies none, and then the styling is
        // skipped.
        if (getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(getString(R.string.select_sesion_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        emptyPage = findViewById(R.id.no_sp_sessions);
        emptyPage.setTextView1(getString(R.string.sm_empty_sessions));
        emptyPage.setTextView2("");

        spinKitView = findViewById(R.id.speedmeeting_session_spin);
        recyclerView = findViewById(R.id.recycler_speedmeetings_sessions);
        // Created before the adapter so the adapter is bound to this instance, which onPostExecute
        // later refills.
        sessionsArrayList = new ArrayList<>();
        adapter = new SPSessionAdapter(getApplicationContext(),sessionsArrayList, false, new SPSessionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SPSession session) {

                Intent intent = new Intent(getApplicationContext(), SPUsersList2Activity.class);
                intent.putExtra("session",session);
                startActivity(intent);

            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);


        // Stays visible until onPostExecute or the error listener hides it.
        spinKitView.setVisibility(View.VISIBLE);

        getSpeedMeetingSessions();

    }


    /**
     * Sends a form-encoded POST. Success is parsed off the main thread by the AsyncTask, and
     * failure only hides the spinner.
     */
    private void getSpeedMeetingSessions()
    {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new parseSpeedMeetingSessions().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network error the list stays empty and the empty page keeps its layout
                // visibility.
                spinKitView.setVisibility(View.GONE);

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                if(PreferencesApp.getMulti(getApplicationContext())){
                    params.put("action","mm_get_sessions_multi");
                }else{
                    params.put("action","mm_get_sessions");
                }

                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * The reply must contain an int "error" and a string "error_name", or JSONException is thrown.
     * "results" is read only when error is 0; any other value adds nothing. Each element must have
     * id, name, closed, videocall_activated, type, max_meetings_host and max_meetings_user, and a
     * missing one stops the loop for every later element.
     */
    private void parseJSONgetSpeedMeetingSessions(String responseServer) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseServer);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0){

            JSONArray jsonArray = jsonObject.getJSONArray("results");

            for(int i=0;i<jsonArray.length();i++){

                JSONObject object = jsonArray.getJSONObject(i);

                SPSession s = new SPSession();

                int id = object.getInt("id");
                String name = object.getString("name");
                int closed = object.getInt("closed");
                int videocall_activated = object.getInt("videocall_activated");
                int type = object.getInt("type");

                s.setId(id);
                s.setName(name);
                s.setClosed(closed);
                s.setVideocall_activated(videocall_activated);
                s.setType(type);

                int max_meetings_host = object.getInt("max_meetings_host");
                int max_meetings_user = object.getInt("max_meetings_user");

                s.setMax_meetings_host(max_meetings_host);
                s.setMax_meetings_user(max_meetings_user);

                // Optional key. When it is absent the setter is not called and the SPSession keeps
                // its own default.
                if (object.has("type_exhibitor")) {

                    int type_exhibitor = object.getInt("type_exhibitor");
                    s.setType_exhibitor(type_exhibitor);

                }

                if (object.has("scheds")) {

                    JSONArray scheds = object.getJSONArray("scheds");

                    // Only the first schedule entry is used. An empty or absent "scheds" leaves
                    // date, time_start and time_end unset.
                    if (scheds.length() > 0){

                        JSONObject objetc2 = scheds.getJSONObject(0);
                        String date = objetc2.getString("date");
                        String time_start = objetc2.getString("time_start");
                        String time_end = objetc2.getString("time_end");

                        s.setDate(date);
                        s.setTime_start(time_start);
                        s.setTime_end(time_end);

                    }

                }

                parsedSessions.add(s);

            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
