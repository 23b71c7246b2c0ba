/*
 * Lists the user's events in two swipeable tabs, all events and upcoming ones, with an optional
 * header for the event whose id matches the stored hub event. onCreate wires the views and starts
 * loadEvents, which reads the events table off the main thread and then calls loadUserEvents to
 * build a new pager adapter. getUserEvents posts to the server with Volley; parseEventsTask
 * rewrites the table from the reply and runs loadEvents again, and a network error falls back to
 * loadEvents. The events list is shared: background tasks refill it and main-thread code reverses
 * and reads it.
 */
package com.norralix.primavera2018.loginEventsbox;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenActivity;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.container.ContainerMailActivity;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.EventsDAOImplem;
import com.norralix.primavera2018.model.Event;
import com.norralix.primavera2018.model.Sort.SortEvents;
import com.norralix.primavera2018.model.Sort.SortEventsReverse;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsActivity extends AppCompatActivity{

    /**
     * Static, so other classes can reach the pager and adapter of the latest EventsActivity
     * without holding the activity; cleared when the instance that set them is destroyed.
     */
    public static ViewPager viewPager;
    public static ViewPagerAdapter adapter;

    /**
     * Refilled by every loadEvents run and by parseJSONgetUserEvents; loadUserEvents reverses it
     * in place before building the tabs.
     */
    private ArrayList<Event> events;
    private ArrayList<Event> myEvents;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private EventsDAOImplem eventsDAOImplem;

    private LinearLayout events_layout;
    private LinearLayout main_event_background;
    private ImageView main_event_image;
    private TextView main_event_title;
    private SpinKitView spinKitView;
    private TabLayout tabLayout;
    /**
     * The fragment of the first tab; the hub event header's click is forwarded to it.
     */
    private EventsItemFragment eventsItemFragment;

    @Override
    protected void onRestart(){
        super.onRestart();
        // Runs each time the stopped activity comes back. This activity never reads that field; it
        // builds its own EventDatabase in onCreate.
        EventDatabase.mInstance = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance whose layout holds the static pager clears the statics, so an activity
        // that already replaced them keeps its references.
        if (viewPager != null && viewPager == findViewById(R.id.viewpagerEvent)) {
            viewPager = null;
            adapter = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        // Each DAO call in this activity receives this database object.
        eventDatabase = new EventDatabase(this, 0);
        daoFactory = new DAOFactory();
        eventsDAOImplem = daoFactory.createEventsDAOImplem();

        myEvents = new ArrayList<>();
        events = new ArrayList<>();

        setTitle(PreferencesNorralix.getTitleEvent(getApplicationContext()));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            GradientDrawable colorDrawable = new GradientDrawable();
            colorDrawable.setColor(PreferencesNorralix.getMeColor(getApplicationContext()));
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
        }

        Log.e("eventcontainerevent1", "onCreate: "+SplashScreenActivity.EVENT_TYPE);

        // META VIEWS
        main_event_background = (LinearLayout) findViewById(R.id.main_event_background);
        main_event_image = (ImageView) findViewById(R.id.main_event_image);
        main_event_title = (TextView) findViewById(R.id.main_event_title);
        events_layout = (LinearLayout) findViewById(R.id.events_parent);
        tabLayout = (TabLayout) findViewById(R.id.tabs_events);
        spinKitView = (SpinKitView) findViewById(R.id.spin_kit_events);
        viewPager = (ViewPager) findViewById(R.id.viewpagerEvent);
        // This adapter is never attached to the pager, but its constructor still runs and removes
        // fragments the manager restored. loadUserEvents replaces it and attaches the new one.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());


        // The pager has no adapter yet. TabLayout watches for adapter changes, so the tabs appear
        // once loadUserEvents sets one.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(PreferencesNorralix.getMeColor(getApplicationContext()));

        // With hub type 1 the action bar is hidden. The events header turns INVISIBLE, so it keeps
        // its space in the layout.
        if(PreferencesNorralix.getHubType(getApplicationContext()) == 1){
            getSupportActionBar().hide();
            events_layout.setVisibility(View.INVISIBLE);
        }

        // The first screen always comes from the local table; the server is not contacted on this
        // path.
        new loadEvents().execute();
    }

    /**
     * Returns a new list with a header Event before the upcoming events and another before the
     * past ones. In each group the last event is marked elevated. Empty groups get no header, so
     * an empty input returns an empty list.
     */
    public ArrayList<Event> orderEvents(ArrayList<Event> events) throws ParseException {
        ArrayList<Event> events_ordered = new ArrayList<>();
        ArrayList<Event> pastEvents = new ArrayList<>();
        ArrayList<Event> upcomingEvents = new ArrayList<>();

        // Sorts the caller's list in place, so the caller sees the new order too.
        Collections.sort(events, new SortEvents());

        for (Event event:events){
            // End dates are parsed in the device's default time zone. An unparsable date throws
            // ParseException and stops the whole method.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // Validamos si el evento ha pasado o no
            Date endDate = format.parse(event.getDate_end());

            Date now = new Date();

            // An event that ends exactly now counts as upcoming here, because only a strictly
            // later now makes it past.
            if(now.after(endDate)){

                pastEvents.add(event);
            }else{
                upcomingEvents.add(event);
            }
        }

        if(upcomingEvents.size() > 0){
            // Example: upcoming [U1, U2] marks U2 as elevated, and the output starts with [header,
            // U1, U2].
            upcomingEvents.get(upcomingEvents.size() - 1).setIsElevated(1);
            events_ordered.add(new Event(0, "Actuales y futuros", "", "", "", 1, 0));
            events_ordered.addAll(upcomingEvents);
        }

        if(pastEvents.size() > 0){
            // Past events are re-sorted with the reverse comparator before the last one is marked
            // and they are appended under their own header.
            Collections.sort(pastEvents, new SortEventsReverse());
            pastEvents.get(pastEvents.size() - 1).setIsElevated(1);
            events_ordered.add(new Event(0, "Pasados", "", "", "", 1, 0));
            events_ordered.addAll(pastEvents);
        }

        return events_ordered;
    }

    /**
     * Keeps, in input order, only the events whose end is strictly after now. An event ending
     * exactly now is dropped, unlike in sortEvents.
     */
    public ArrayList<Event> nextEvents(ArrayList<Event> events) throws ParseException {
        ArrayList<Event> events_ordered = new ArrayList<>();

        for (Event event:events){
            int event_id = event.getId();
            int hub_id = PreferencesNorralix.getHubEvent(getApplicationContext());

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // Validamos si el evento ha pasado o no
            Date endDate = format.parse(event.getDate_end());

            Date now = new Date();

            // The hub id read above takes no part in the filter; only the end date decides.
            if(now.before(endDate)){
                events_ordered.add(event);
            }

        }
        return events_ordered;
    }

    /**
     * Replaces the in-memory list with the rows in the local table, then rebuilds the tabs on the
     * main thread.
     */
    public class loadEvents extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... strings) {

            // Runs on a worker thread and mutates the same list that loadUserEvents reads later on
            // the main thread.
            events.clear();
            events.addAll(eventsDAOImplem.select(eventDatabase));
            Log.e("eventcontainereloadsi", "onCreate: "+events.size());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // If the activity began finishing while the read ran, its views are not touched.
            if(isFinishing()){
                return;
            }

            loadUserEvents();

        }
    }

    /**
     * POSTs a form request for the user's events. A reply goes to parseEventsTask; an error
     * reloads whatever the local table already holds.
     */
    public void getUserEvents() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(isFinishing()){
                    return;
                }

                new parseEventsTask().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(isFinishing()){
                    return;
                }

                // On a network error the screen is rebuilt from the stored events, so the previous
                // data stays visible.
                new loadEvents().execute();
            }
        }){
            // Volley reads these as form fields of the POST body. lang is the device's language
            // code, such as "es".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "user_get_events");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    public class parseEventsTask extends AsyncTask<String, String , String>{

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The table is emptied before parsing. A reply with a non-zero error or malformed
                // JSON leaves it empty, and the reload that follows shows no events.
                eventsDAOImplem.delete(eventDatabase);
                parseJSONgetUserEvents(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isFinishing()){
                return;
            }

            spinKitView.setVisibility(View.GONE);

            // The flag is set once the task ends, including when parsing threw or the server
            // reported an error.
            PreferencesNorralix.setUserEventsLoaded(getApplicationContext(), true);

            new loadEvents().execute();

        }
    }

    /**
     * Reads error and error_name first. getInt and getString throw JSONException when a key is
     * missing, which ends parsing.
     */
    private void parseJSONgetUserEvents(String strings) throws JSONException {

        JSONObject jsonObject = new JSONObject(strings);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        // Only a zero error code replaces the list; any other value leaves both the list and the
        // table unchanged.
        if(error == 0){

            JSONArray jsonArray = jsonObject.getJSONArray("results");

            // If one result lacks a field, the events parsed before it are already inserted and
            // stay in the table.
            events.clear();

            for (int i = 0; i < jsonArray.length(); i++){

                JSONObject jsonObject_event = jsonArray.getJSONObject(i);
                Event event = new Event();

                int id = jsonObject_event.getInt("id");
                String logo = jsonObject_event.getString("logo_c");
                String title = jsonObject_event.getString("title");
                String date_start = jsonObject_event.getString("date_start");
                String date_end = jsonObject_event.getString("date_end");
                String location = jsonObject_event.getString("location");
                int event_code = jsonObject_event.getInt("event_code");
                int perms_access_code = jsonObject_event.getInt("perms_access_code");
                String access_code = jsonObject_event.getString("access_code");

                event.setId(id);
                event.setName(title);
                event.setLogo(logo);
                event.setDate_start(date_start);
                event.setDate_end(date_end);
                event.setUbicacion(location);
                event.setJoined(0);
                event.setEvent_code(event_code);
                event.setPerms_access_code(perms_access_code);
                event.setAccess_code(access_code);

                // Each event is stored with joined set to 0 before it is added to the list.
                eventsDAOImplem.insert(event, eventDatabase);

                events.add(event);

            }

        }
    }

    /**
     * Upcoming events keep their input order. Past ones follow in reverse, behind a header Event
     * with id -1, which is added only when at least one event has ended. Example: [A, B, C] where
     * A and B have ended gives [C, header, B, A].
     */
    public ArrayList<Event> sortEvents(ArrayList<Event> events) throws ParseException {

        ArrayList<Event> upcomingEvents = new ArrayList<>();
        ArrayList<Event> pastEvents = new ArrayList<>();
        ArrayList<Event> eventsOrder = new ArrayList<>();

        for (Event event:events){
            int event_id = event.getId();
            int hub_id = PreferencesNorralix.getHubEvent(getApplicationContext());

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // Validamos si el evento ha pasado o no
            Date endDate = format.parse(event.getDate_end());

            Date now = new Date();

            // An end equal to now matches neither before nor after, and the else branch counts it
            // as upcoming.
            if(now.before(endDate)){
                upcomingEvents.add(event);

            }else if(now.after(endDate)){
                pastEvents.add(event);

            }else{
                upcomingEvents.add(event);
            }

        }

        eventsOrder.addAll(upcomingEvents);

        // Reverses only the past group; the upcoming group keeps its order.
        Collections.reverse(pastEvents);

        if(pastEvents.size() != 0){
            Event titleEvent = new Event();
            titleEvent.setId(-1);

            pastEvents.add(0, titleEvent);

            eventsOrder.addAll(pastEvents);
        }

        return eventsOrder;

    }

    /**
     * Builds both tabs from the list the last load produced, attaches them, and shows the header
     * for the hub event if that event is in the list.
     */
    public void loadUserEvents() {

        Log.e("eventcontainerevent1siz", "onCreate: "+events.size());

        // Flips the list in place, so sortEvents and the header loop below see the reversed order.
        Collections.reverse(events);

        // Each load gets a fresh adapter, whose constructor drops the tabs of the load before.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        try {
            // If sortEvents throws, neither tab is added. If only nextEvents throws, the pager
            // gets just the first tab.
            eventsItemFragment = EventsItemFragment.newInstance(sortEvents(events), 0);
            adapter.addFragment(eventsItemFragment, getString(R.string.all_events));
            adapter.addFragment(EventsItemFragment.newInstance(nextEvents(events), 1), getString(R.string.next_events));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Setting the new adapter makes the TabLayout rebuild its tabs from the adapter's titles.
        viewPager.setAdapter(adapter);

        // Stays hidden unless an event's id equals the stored hub event id.
        main_event_background.setVisibility(View.GONE);

        // With several matching events, the last match sets the title and click target, and each
        // non-empty image is requested in turn.
        for (final Event event : events){
            if(event.getId() == PreferencesNorralix.getHubEvent(this)){
                main_event_background.setVisibility(View.VISIBLE);

                // An empty image string skips loading, so the ImageView keeps its previous
                // content.
                if(!event.getMain_image().equals("")){
                    Picasso.get().load(event.getMain_image()).into(main_event_image);
                }

                main_event_title.setText(event.getName());

                main_event_background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        eventsItemFragment.adapterClick(event);
                    }
                });

            }
        }

    }

    /**
     * Keeps fragments and titles in two parallel lists, where index i of one belongs to index i of
     * the other. FragmentPagerAdapter calls getItem only when no fragment with that page's tag is
     * already in the manager. That is why the constructor removes old fragments: otherwise the
     * pager would reattach them with their old data.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            // Drops fragments the manager already holds, such as ones restored after recreation or
            // the tabs of an earlier load, before this adapter adds its own. A load can end after
            // the screen saved its state, so the commit allows state loss.
            if(manager.getFragments() != null) {
                FragmentTransaction transaction = manager.beginTransaction();
                for (Fragment fragment : manager.getFragments()) {
                    transaction.remove(fragment);
                }
                transaction.commitNowAllowingStateLoss();
            }
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Titles must be added together with their fragments, or getPageTitle would return the
         * wrong title or go out of bounds.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Back opens the home screen instead of finishing this activity. Other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // The activity stays in its task, so returning later shows it as it was left.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multievent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logging out resets the token, id, message, each unread counter including the Miga ones,
        // and the first-time flag. It then deletes the stored sessions.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.log_out) {

            PreferencesNorralix.setMessage("", this);
            PreferencesNorralix.setToken(this, "");
            PreferencesNorralix.setId(0, this);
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

            // A new EventDatabase is created just for this delete.
            daoFactory.createSessionsDAOImplem().delete(new EventDatabase(this, 0));

            startActivity(new Intent(EventsActivity.this, ContainerMailActivity.class));

            // Finishing removes this screen, so back from the next screen does not return here.
            finish();

        }

        return super.onOptionsItemSelected(item);
    }

}
