/*
 * Lets the user find an event by typing its access code. A POST sent at creation fetches the
 * user's events. On success the reply is parsed on a background task, which replaces the local
 * database contents and then reloads the in-memory list from that database. On a network error the
 * list is loaded straight from the database. search() matches the typed code against that list.
 * The events list is shared between the UI thread and the background tasks, and every loop or
 * mutation of it locks on the list object itself.
 */
package com.norralix.primavera2018.loginEventsbox;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.EventsDAOImplem;
import com.norralix.primavera2018.model.Event;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCodeEB extends AppCompatActivity {

    private EditText editText;
    private DAOFactory daoFactory;
    private EventsDAOImplem eventsDAOImplem;
    /**
     * The lock target for all synchronized blocks, so this field must keep pointing to the same
     * list object.
     */
    private ArrayList<Event> events;
    private EventDatabase eventDatabase;
    private TextView eb_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_code_eb);
        editText = findViewById(R.id.event_code_eb_code);
        eb_login = findViewById(R.id.eb_login);
        eb_login.setPaintFlags(eb_login.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        eventDatabase = new EventDatabase(this, 0);
        daoFactory = new DAOFactory();
        eventsDAOImplem = daoFactory.createEventsDAOImplem();
        events = new ArrayList<>();

        // The fetch is asynchronous, so a search made before it finishes scans an empty or stale
        // list and shows the not-found toast.
        getUserEvents();
    }

    public void search(View view){
        boolean find = false;

        // Holding the lock while iterating stops a background reload from clearing the list during
        // the loop.
        synchronized (events) {
            for (Event eve: events){
                // Exact, case-sensitive match after trimming the input: typing " AB12 " matches an
                // access code of "AB12" but not "ab12".
                if(editText.getText().toString().trim().equals(eve.getAccess_code())){
                    find = true;

                    Intent intent = new Intent(this,SelectEventEB.class);
                    ArrayList<Event> mEvents = new ArrayList<>();
                    mEvents.add(eve);
                    intent.putParcelableArrayListExtra("event", mEvents);
                    startActivity(intent);

                    // Only the first event with a matching code is opened.
                    break;
                }
            }
        }

        if(!find){
            Toast.makeText(getApplicationContext(),"No se ha encontrado ningún evento con este código", Toast.LENGTH_SHORT).show();
        }
    }

    public void login(View view){
        startActivity(new Intent(this, LoginMailEB.class));
    }


    public void getUserEvents() {
        // Skips parsing if the activity is already finishing when the reply arrives.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", response -> {
            if (isFinishing()) {
                return;
            }
            Log.e("PARSEVENTS1", "doInBackground: " + response);


            // Parsing and the database rewrite run on a background thread, not the main thread
            // that Volley delivers to.
            new parseEventsTask().execute(response);
        }, error -> {
            Log.e("PARSEVENTS2", "doInBackground: " + error);


            Log.e("eventsboxac222", "loadEventsMethod: " + events.size());

            // Fall back to the locally stored events
            new loadEvents().execute();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "eventsbox_get_events");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("api_key", "YOUR_API_KEY");
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }


    /**
     * Runs on the parseEventsTask background thread. Any missing key or wrong type throws
     * JSONException before the database is touched, so a malformed reply leaves the stored events
     * intact.
     */
    private void parseJSONgetUserEvents(String responseString) throws JSONException {
        //Use parser to get the Events
        JSONObject jsonObject = new JSONObject(responseString);

        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");
        Event newEvent;
        ArrayList<Event> parsed = new ArrayList<>();

        // When the API reports an error, the in-memory list is not changed here, but parsed stays
        // empty, so the delete below still empties the database.
        if (error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");
            ArrayList<Event> shown = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject jsonEvent = results.getJSONObject(i);

                newEvent = new Event();
                int apiId = jsonEvent.getInt("id");
                String apiLogo = jsonEvent.getString("logo_c");
                String apiTitle = jsonEvent.getString("title");
                String apiDateStart = jsonEvent.getString("date_start");
                String apiDateEnd = jsonEvent.getString("date_end");
                String apiLocation = jsonEvent.getString("location");
                int event_code = jsonEvent.getInt("event_code");
                int perms_access_code = jsonEvent.getInt("perms_access_code");
                String access_code = jsonEvent.getString("access_code");
                String background = jsonEvent.getString("background");
                int joined = jsonEvent.getInt("joined");
                int eb_type = jsonEvent.getInt("eb_type");

                newEvent.setId(apiId);
                newEvent.setName(apiTitle);
                newEvent.setLogo(apiLogo);
                newEvent.setDate_start(apiDateStart);
                newEvent.setDate_end(apiDateEnd);
                newEvent.setUbicacion(apiLocation);
                newEvent.setJoined(joined);
                newEvent.setEvent_code(event_code);
                newEvent.setPerms_access_code(perms_access_code);
                newEvent.setAccess_code(access_code);
                newEvent.setBackground(background);
                newEvent.setEb_type(eb_type);
                parsed.add(newEvent);

                // Only eb_type 0 or 1 go into the in-memory list here, while every parsed event is
                // stored. The loadEvents run that follows replaces the list with whatever the
                // database returns.
                if(newEvent.getEb_type() == 0) shown.add(newEvent);
                if(newEvent.getEb_type() == 1) shown.add(newEvent);
            }
            // The new list is built outside the lock and swapped in under it, so search() sees
            // either the whole old list or the whole new one.
            synchronized (events) {
                events.clear();
                events.addAll(shown);
            }


        }
        // Delete then insert, so the database mirrors the latest successful reply, for example
        // three results leave exactly three stored rows.
        eventsDAOImplem.delete(eventDatabase);
        for (Event parsedEvent : parsed) {
            eventsDAOImplem.insert(parsedEvent, eventDatabase);
        }
    }



    /**
     * Background task that wraps the parse. A JSONException is only printed, and onPostExecute
     * still reloads from the database, so the list then shows the previously stored events.
     */
    public class parseEventsTask extends AsyncTask<String, String, String> {
        public parseEventsTask() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Log.e("eventsboxac111", "loadEventsMethod: " + events.size());

                parseJSONgetUserEvents(params[0]);
                Log.e("PARSEVENTS", "doInBackground: " + params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Avoids starting the reload once the activity is finishing.
            if (isFinishing()) {
                return;
            }
                new loadEvents().execute();

        }
    }

    /**
     * Reads every stored event on a background thread and replaces the in-memory list with them.
     * It is used both after a parse and as the offline path when the request fails.
     */
    public class loadEvents extends AsyncTask<String, String, String> {
        public loadEvents() {

        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("eventsboxac111", "loadEventsMethod: " + events.size());
            // The database read happens outside the lock, so a slow read does not block search()
            // on the UI thread.
            ArrayList<Event> loaded = new ArrayList<>(eventsDAOImplem.select(eventDatabase));
            synchronized (events) {
                events.clear();
                events.addAll(loaded);
            }
            Log.e("eventsboxac555", "loadEventsMethod: " + events.size());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }
}
