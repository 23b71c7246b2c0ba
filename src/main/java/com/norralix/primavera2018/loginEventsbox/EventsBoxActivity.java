/*
 * Shows the user's events in a pager with up to two tabs, fetched from the server and cached in a
 * local SQLite table. onCreate either redirects to ChooseCodeMailActivity (new-login mode with no
 * token) or builds the adapter and calls getUserEvents. A successful POST hands the body to
 * parseEventsTask, which rewrites the table and then starts loadEvents. A failed request starts
 * loadEvents directly, so the cached rows are shown. loadEvents reloads events from the table and
 * copies the joined ones into privateEvents, and loadUserEvents adds ordered pages to the adapter
 * before attaching it, while the options menu offers log in or log out depending on whether a
 * token is stored.
 */
package com.norralix.primavera2018.loginEventsbox;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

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

public class EventsBoxActivity extends AppCompatActivity {

    /**
     * Built with new EventDatabase(this, 0) in onCreate rather than taken from
     * EventDatabase.getInstance; every DAO call in this class goes through it.
     */
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private EventsDAOImplem eventsDAOImplem;

    private SpinKitView spinKitView;

    private ArrayList<Event> myEvents;
    /**
     * Holds the parsed server events, then is replaced by loadEvents with whatever the table
     * holds; orderEvents later sorts this list in place.
     */
    private ArrayList<Event> events;
    /**
     * Events with joined == 1, filled in loadEvents; they get their own page only when NEW_LOGIN
     * is 0 and a token is stored.
     */
    private ArrayList<Event> privateEvents;

    private TabLayout tabLayout;
    /**
     * Static, so other classes can reach the pager and adapter; cleared when the instance that set
     * them is destroyed. Each onCreate that gets past the login check replaces them.
     */
    public static ViewPager viewPager;
    public static ViewPagerAdapter adapter;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears the static EventDatabase.mInstance on every restart; this activity's own
        // eventDatabase field keeps its reference.
        EventDatabase.mInstance = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check matters when an old instance is destroyed after a newer one's
        // onCreate has already replaced the statics: the newer pager and adapter stay in place.
        if (viewPager != null && viewPager == findViewById(R.id.viewpagerEvent)) {
            viewPager = null;
            adapter = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_box);
        // Context.getColor(int) exists from API 23, hence the inner check; on API 21 and 22 only
        // the bar-background flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(getColor(R.color.statusBar));
            }
        }
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("Eventsbox");
        eventDatabase = new EventDatabase(this,0);

        daoFactory = new DAOFactory();
        eventsDAOImplem = daoFactory.createEventsDAOImplem();

        myEvents = new ArrayList<>();
        events = new ArrayList<>();
        privateEvents = new ArrayList<>();

        tabLayout = (TabLayout) findViewById(R.id.tabs_events);
        spinKitView = (SpinKitView) findViewById(R.id.spin_kit_events);
        viewPager = (ViewPager) findViewById(R.id.viewpagerEvent);

        // In new-login mode with no stored token nothing is loaded: the user is sent to
        // ChooseCodeMailActivity and this activity finishes. The two other paths do the same
        // thing: a fresh adapter, tabs tied to the pager, then the network load.
        if (SplashScreenActivity.NEW_LOGIN==1)
        {
            if (PreferencesNorralix.getToken(EventsBoxActivity.this).equals(""))
            {
                Intent intent = new Intent(EventsBoxActivity.this,ChooseCodeMailActivity.class);
                startActivity(intent);
                EventsBoxActivity.this.finish();
            }
            else
            {
                // Creating the adapter removes every fragment the manager still holds, so pages
                // restored for a recreated activity do not remain beside the new ones.
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                tabLayout.setupWithViewPager(viewPager);
                loadEventsMethod();
            }
        }else{
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            tabLayout.setupWithViewPager(viewPager);
            loadEventsMethod();
        }
    }

    private void loadEventsMethod() {
        Log.e("eventsboxac", "loadEventsMethod: " + events.size());
        getUserEvents();
    }

    /**
     * Splits the list by date_end against the current time and returns upcoming events first, then
     * past ones. The input is sorted in place with SortEvents and upcoming events keep that order;
     * past ones are resorted with SortEventsReverse. The last event of each group gets
     * setIsElevated(1). Example: two events ending later and two already ended give [up1, up2*,
     * past1, past2*], with * marking the flagged ones. A date_end not in yyyy-MM-dd HH:mm:ss
     * throws ParseException out of the method; an empty input returns an empty list.
     */
    public ArrayList<Event> orderEvents(ArrayList<Event> eventsNotOrder) throws ParseException {


        ArrayList<Event> upcomingEvents = new ArrayList<>();
        ArrayList<Event> pastEvents = new ArrayList<>();

        Collections.sort(eventsNotOrder, new SortEvents());

        ArrayList<Event> allEvents = new ArrayList<>();

        for (int i = 0; i < eventsNotOrder.size(); i++)
        {
            String dateString = eventsNotOrder.get(i).getDate_end();
            // Parsed in the device's default time zone, and the current time is taken afresh for
            // each event.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date convertedDate = null;

            convertedDate = sdf.parse(dateString);
            Date date = new Date();
            // Only an end strictly before now counts as past, so an end equal to the current
            // instant stays upcoming.
            if (date.after(convertedDate)){
                pastEvents.add(eventsNotOrder.get(i));
            }else{
                upcomingEvents.add(eventsNotOrder.get(i));
            }
        }

        // An empty group adds nothing and flags nothing, so the result can hold zero, one or two
        // flagged events.
        if (upcomingEvents.size()>0)
        {
            upcomingEvents.get(upcomingEvents.size()-1).setIsElevated(1);
            allEvents.addAll(upcomingEvents);
        }

        if (pastEvents.size() > 0)
        {
            Collections.sort(pastEvents, new SortEventsReverse());
            pastEvents.get(pastEvents.size()-1).setIsElevated(1);
            allEvents.addAll(pastEvents);
        }

        return allEvents;
    }

    public void getUserEvents(){
        final EventsBoxActivity context = this;
        // The response path rewrites the cache before showing it; the error path shows the cache
        // as it stands.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Both callbacks stop if the activity is finishing, so no task is started
                        // for an activity on its way out.
                        if (context.isFinishing())
                        {
                            return;
                        }
                        Log.e("PARSEVENTS1", "doInBackground: " + response);
                        // context.new builds the inner task bound to this activity instance,
                        // giving it access to its lists and views.
                        context.new parseEventsTask().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("PARSEVENTS2", "doInBackground: " + error);
                        Log.e("eventsboxac222", "loadEventsMethod: " + events.size());

                        if (context.isFinishing())
                        {
                            return;
                        }
                        context.new loadEvents().execute();
                    }
                }){
            @Override
            protected Map<String,String> getParams(){

                Map<String,String> params = new HashMap<String, String>();

                params.put("action","eventsbox_get_events");
                // When NEW_LOGIN is not 1, an empty token is sent as is rather than blocking the
                // request.
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("api_key","YOUR_API_KEY");
                params.put("os","android");
                // The language code of the device's default locale.
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Reads error and error_name first; if either key is missing, JSONException is thrown and
     * nothing is stored. Only error == 0 replaces events. Every field read below is mandatory: a
     * missing one throws mid-loop; parseEventsTask then puts the stored rows back.
     */
    private void parseJSONgetUserEvents(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if(error == 0){
            JSONArray jsonArrayEvent = jsonObject.getJSONArray("results");
            // The list is cleared only after results has been read; a missing results key throws
            // before any change here.
            events.clear();
            for(int i=0;i<jsonArrayEvent.length();i++){
                JSONObject jsone = jsonArrayEvent.getJSONObject(i);
                Log.e("eventsboxac111", "loadEventsMethod: " + jsone.toString());
                Event event = new Event();
                int id = jsone.getInt("id");
                String logo = jsone.getString("logo_c");
                String title = jsone.getString("title");
                String date_start = jsone.getString("date_start");
                String date_end = jsone.getString("date_end");

                String location = jsone.getString("location");

                int eventCode = jsone.getInt("event_code");
                int perms_access_code = jsone.getInt("perms_access_code");
                String access_code = jsone.getString("access_code");
                String background = jsone.getString("background");
                int joined = jsone.getInt("joined");
                int eb_type = jsone.getInt("eb_type");

                event.setId(id);
                event.setName(title);
                event.setLogo(logo);
                event.setDate_start(date_start);
                event.setDate_end(date_end);
                event.setUbicacion(location);
                event.setJoined(joined);
                event.setEvent_code(eventCode);
                event.setPerms_access_code(perms_access_code);
                event.setAccess_code(access_code);
                event.setBackground(background);
                event.setEb_type(eb_type);

                // Each row is written as soon as it is parsed, so a later bad entry leaves earlier
                // rows in the table until parseEventsTask restores its snapshot.
                eventsDAOImplem.insert(event,eventDatabase);

                events.add(event);
            }
        }
    }

    public class parseEventsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Copy of the table taken before deletion, used as the restore set if parsing throws.
            List<Event> stored = new ArrayList<Event>(eventsDAOImplem.select(eventDatabase));
            try {
                // The table is emptied before parsing. A nonzero error therefore leaves the
                // database, and then the list, empty; a malformed body puts the earlier rows back.
                eventsDAOImplem.delete(eventDatabase);
                parseJSONgetUserEvents(strings[0]);
                Log.e("PARSEVENTS", "doInBackground: " + strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                // Deletes any rows the failed parse already inserted before reinserting the
                // snapshot, so no event ends up in the table twice.
                eventsDAOImplem.delete(eventDatabase);
                for (Event storedEvent : stored) {
                    eventsDAOImplem.insert(storedEvent, eventDatabase);
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (EventsBoxActivity.this.isFinishing())
            {
                return;
            }

            spinKitView.setVisibility(View.GONE);
            // Set after both a successful parse and a malformed body, since this task ends the
            // same way in either case.
            PreferencesNorralix.setUserEventsLoaded(getApplicationContext(),true);

            // Always followed by loadEvents, so the screen shows the table contents rather than
            // the parsed list directly.
            new EventsBoxActivity.loadEvents().execute();
        }
    }

    public class loadEvents extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Replaces events with the table rows on the background thread; onPostExecute then
            // reads the list on the main thread.
            events.clear();
            events.addAll(eventsDAOImplem.select(eventDatabase));
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (EventsBoxActivity.this.isFinishing())
            {
                return;
            }

            // Joined events are copied into privateEvents; events itself keeps all of them, joined
            // or not.
            for (int i=0; i < events.size(); ++i)
            {
                if (events.get(i).getJoined() == 1){
                    privateEvents.add(events.get(i));
                }
            }

            loadUserEvents();
        }
    }

    /**
     * With NEW_LOGIN 0 and a token there are two tabs: private (type 1, joined events) then public
     * (type 0, all events). With NEW_LOGIN 0 and no token only the public page exists and the tab
     * strip is hidden. Any other NEW_LOGIN value gives one private-type page holding all events,
     * again with tabs hidden. A ParseException in orderEvents drops only that page.
     */
    public void loadUserEvents(){

        if (SplashScreenActivity.NEW_LOGIN==0)
        {
            if (!PreferencesNorralix.getToken(getApplicationContext()).equals("")){
                try {
                    adapter.addFragment(EventsBoxItemFragment.newInstance(orderEvents(privateEvents), 1),getString(R.string.title_private));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                tabLayout.setVisibility(View.GONE);
            }

            try {
                adapter.addFragment(EventsBoxItemFragment.newInstance(orderEvents(events), 0),getString(R.string.title_public));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }else{
            try {
                adapter.addFragment(EventsBoxItemFragment.newInstance(orderEvents(events), 1),getString(R.string.title_private));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tabLayout.setVisibility(View.GONE);
        }

        // The adapter is attached only after every page is added, so its count is final when the
        // pager first reads it.
        viewPager.setAdapter(adapter);
        spinKitView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back sends the user to the home screen instead of leaving this screen
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);

                return true;
            case KeyEvent.KEYCODE_HOME:
                // Home is consumed
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pages and titles sit in two parallel lists; addFragment appends to both, so index i of each
     * belongs to the same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            // Removes every fragment the manager still holds, such as pages restored from saved
            // state, in one synchronous commitNow before any new page is added.
            if(fm.getFragments() != null){
                FragmentTransaction transaction = fm.beginTransaction();
                for (Fragment fragment : fm.getFragments()) {
                    transaction.remove(fragment);
                }
                transaction.commitNow();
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

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_eventsbox, menu);

        // An empty stored token counts as logged out, so only the login item shows; otherwise only
        // log out shows.
        if (PreferencesNorralix.getToken(getApplicationContext()).equals(""))
        {
            menu.findItem(R.id.log_out).setVisible(false);
            menu.findItem(R.id.login_menu).setVisible(true);
        }
        else {
            menu.findItem(R.id.log_out).setVisible(true);
            menu.findItem(R.id.login_menu).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id)
        {
            case R.id.log_out:

                // Log out clears the message, token, user id, every unread counter including the
                // Miga ones and the first-time flag, then empties the sessions table through a new
                // EventDatabase.
                PreferencesNorralix.setMessage("",EventsBoxActivity.this);
                PreferencesNorralix.setToken(EventsBoxActivity.this,"");
                PreferencesNorralix.setId(0,EventsBoxActivity.this);

                PreferencesNorralix.setNotisNoRead(EventsBoxActivity.this,0);
                PreferencesNorralix.setBoardsNoRead(EventsBoxActivity.this,0);
                PreferencesNorralix.setMessagesNoRead(EventsBoxActivity.this,0);
                PreferencesNorralix.setNewAtteCount(0,EventsBoxActivity.this);
                PreferencesNorralix.setMeetingsNoRead(EventsBoxActivity.this,0);

                PreferencesNorralix.setNotisNoReadMiga(EventsBoxActivity.this,0);
                PreferencesNorralix.setBoardsNoReadMiga(EventsBoxActivity.this,0);
                PreferencesNorralix.setMessagesNoReadMiga(EventsBoxActivity.this,0);
                PreferencesNorralix.setNewAtteCountMiga(0,EventsBoxActivity.this);
                PreferencesNorralix.setMeetingsNoReadMiga(EventsBoxActivity.this,0);

                PreferencesNorralix.setFirstTimeNotis(0,EventsBoxActivity.this);

                new DAOFactory().createSessionsDAOImplem().delete(new EventDatabase(EventsBoxActivity.this,0));

                // With NEW_LOGIN 1 this activity is relaunched; because the token is now empty,
                // its onCreate forwards at once to ChooseCodeMailActivity, so both branches end on
                // that screen.
                if(SplashScreenActivity.NEW_LOGIN==1)
                {
                    Intent intent = new Intent(EventsBoxActivity.this,EventsBoxActivity.class);
                    startActivity(intent);
                    EventsBoxActivity.this.finish();
                }else{
                    Intent intent = new Intent(EventsBoxActivity.this,ChooseCodeMailActivity.class);
                    startActivity(intent);
                    EventsBoxActivity.this.finish();
                }

                break;
            case R.id.login_menu:
                Intent intent;
                // Login leaves this activity open: new-login mode opens ChooseCodeMailActivity,
                // otherwise ContainerMailActivity.
                if(SplashScreenActivity.NEW_LOGIN==1)
                {
                    intent = new Intent(EventsBoxActivity.this,ChooseCodeMailActivity.class);

                }else{
                    intent = new Intent(EventsBoxActivity.this,ContainerMailActivity.class);
                }
                startActivity(intent);
                break;
        }

        // Both handled items break rather than return true, so the result always comes from the
        // superclass.
        return super.onOptionsItemSelected(item);
    }
}
