/*
 * Shows one agenda session passed in the launching intent as a detail screen, with an optional
 * embedded video player above a tabbed pager. onCreate reads the session, builds the pager with an
 * Info page plus board, questions and polls tabs depending on the session's flags, and loads the
 * stream into the web view. onResume and onPause post access and leave records for the session,
 * and the bookmark menu posts set or unset requests whose replies update the session, the shared
 * agenda list and the local database. A layout listener and the picture-in-picture callback hide
 * and show the player and tabs so the video and the chat keyboard do not compete for space.
 */
package com.norralix.primavera2018.agendaStream;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.agenda.Agenda;
import com.norralix.primavera2018.agenda.AgendaDAOImplem;
import com.norralix.primavera2018.agenda.AgendaInteractiveMap;
import com.norralix.primavera2018.agenda.MapAgendaFragment;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.BoardsDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Board;
import com.norralix.primavera2018.polls.MapNativePollsFragment;
import com.norralix.primavera2018.polls.PollSession;
import com.norralix.primavera2018.qas.NativeQAItemFragment;
import com.norralix.primavera2018.qas.QANative;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendaDetailStreamActivity extends AppCompatActivity{

    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private MediaWebView streaming_youtube;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AgendaDAOImplem agendaDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;

    /**
     * Action sent by the next bookmark request; onOptionsItemSelected sets it to the set or unset
     * action before calling changeFav, and getParams reads it when the request is built.
     */
    private String typeAgenda = "";
    private Agenda agendaSelected;
    /**
     * Kept from onCreateOptionsMenu so parseChangeFav can swap the bookmark icons after a reply; a
     * reply that arrives before the menu exists would find it null.
     */
    private Menu menu;
    /**
     * Set only when a stream was loaded into the web view; the keyboard listener uses it to decide
     * whether the player may be hidden and shown again.
     */
    private boolean stream_exists = false;
    /**
     * True when a board tab was added, which places it at tab position 1, right after Info.
     */
    private boolean chat_exists = false;



    @Override
    public void onResume() {
        super.onResume();
        Log.d("Agenda_access", "onResume: add access");
        // Type "0" marks entering the session and "1" marks leaving it, so each resume and pause
        // pair records one visit.
        addInteraccion("0");

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Agenda_access", "onPause: remove access");
        addInteraccion("1");
    }

    /**
     * Posts one access record through the shared Volley queue, with the session id as content and
     * a fixed page code; replies are only logged and errors are dropped, so a failed record is not
     * retried.
     */
    public void addInteraccion (final String type){

        StringRequest historialRequest = new StringRequest(Request.Method.POST, "https://events-platform.example/api/access.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("iooooooooooooo", "onResponse: " + response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("action", "io_access_set");
                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parametros.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                parametros.put("type", type);
                parametros.put("device", "android");
                parametros.put("os", "android");
                parametros.put("page", "5");
                parametros.put("content", String.valueOf(agendaSelected.getId()));
                return parametros;

            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(historialRequest);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_detail_stream);

        // The stored app language is applied only when one is saved; otherwise the device locale
        // stays in effect.
        if(!PreferencesNorralix.getAppLang(this).equals("")) {
            PreferencesApp.setLocale(this, PreferencesNorralix.getAppLang(this));
        }

        GradientDrawable box = (GradientDrawable)getResources().getDrawable(R.drawable.background_profile_box);
        // Gives the profile box drawable a 2-pixel border in the event's theme color.
        box.setStroke(2, PreferencesNorralix.getColor(this));


        if(getSupportActionBar() != null){
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // setup db
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);

        // setup dao
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();

        stream_exists = false;
        chat_exists = false;
        setTitle("");

        // setup view
        agendaSelected = (Agenda)getIntent().getSerializableExtra("agenda");
        streaming_youtube = (MediaWebView)findViewById(R.id.detail_agenda_streaming_youtube);
        viewPager = (ViewPager) findViewById(R.id.agenda_detail_view_pager);
        tabLayout = (TabLayout) findViewById(R.id.agenda_detail_tabs);

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Info is always page 0, so any board, questions or polls tabs follow it in that order.
        adapter.addFragment(AgendaInfoFragment.newInstance(agendaSelected), "Info");
        // Counts the optional tabs added below; zero means only Info exists and the tab strip is
        // hidden.
        int fragments = 0;

        // Resets the registered room to 0 first, so a session without questions does not keep the
        // room of a session viewed earlier.
        PreferencesNorralix.registerSala(0, "", getApplicationContext());


        // The board tab needs the channel both switched on and non-zero, and the board is looked
        // up in the local database; a board with id 0 is skipped.
        if (agendaSelected.getChannel_activated() == 1 && agendaSelected.getChannel() != 0) {
            Board board = boardsDAOImplem.selectBoard(eventDatabase,agendaSelected.getChannel());
            if (board.getId() != 0){
                chat_exists = true;
                adapter.addFragment(AgendaBoardFragment.newInstance(board), getResources().getString(R.string.detail_agenda_board));
                fragments += 1;
            }
        }

        if (agendaSelected.getQa_activated() == 1 && agendaSelected.getQa_session() != 0) {
            // Registers the questions session as the current room before its fragment is created,
            // so the fragment starts from an empty list tied to this session.
            PreferencesNorralix.registerSala(agendaSelected.getQa_session(), "", getApplicationContext());
            ArrayList<QANative> questions = new ArrayList<QANative>();
            adapter.addFragment(NativeQAItemFragment.newInstance(questions, 2), getResources().getString(R.string.detail_agenda_questions));
            fragments += 1;
        }

        if (agendaSelected.getPoll_activated() == 1 && agendaSelected.getPoll_session() != 0) {
            // Only the id is set on the poll session; the fragment gets the rest from that id.
            PollSession pollSession = new PollSession();
            pollSession.setId(agendaSelected.getPoll_session());
            adapter.addFragment(MapNativePollsFragment.newInstance(pollSession,true), getResources().getString(R.string.detail_agenda_polls));
            fragments += 1;

        }

        if(fragments == 0){
            tabLayout.setVisibility(View.GONE);
        }

        // setup pager adapter and tabs
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(this));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(tabLayout.getApplicationWindowToken(), 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



        // The custom client handles the player's fullscreen request by placing its view over the
        // window decor.
        streaming_youtube.setWebChromeClient(new ChromeClient());



        WebSettings webSettings = streaming_youtube.getSettings();
        // JavaScript is needed for the embedded player iframes to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        // This later call wins over the earlier false, so the app cache ends up enabled.
        webSettings.setAppCacheEnabled(true);
        String summary;

        // Only a session with streaming switched on, a known platform (youtube, vimeo or custom)
        // and non-empty content keeps the player visible; every other case hides it and leaves
        // stream_exists false.
        if(agendaSelected.getStreaming_activated() == 1){
            if(agendaSelected.getStreaming_platform().equals("youtube")) {
                if (!agendaSelected.getStreaming_content().equals("")) {
                    // The content is treated as a video id appended to the platform's embed path;
                    // for id abc123 the src becomes that path followed by abc123, escaped with
                    // htmlEncode so quotes in the content cannot end the attribute.
                    summary = "<iframe style=\"margin:0;width:100%\" width=100% height=100% " +
                            "src=\"" + "https://www.youtube.com/embed/" + TextUtils.htmlEncode(agendaSelected.getStreaming_content()) + "\" "+
                            "frameborder=\"0\" allow=\"accelerometer; " +
                            "autoplay; encrypted-media; gyroscope; " +
                            "picture-in-picture\" " +
                            "allowfullscreen></iframe>";
                    String embedVideo = "<!DOCTYPE html><html><head><title>"+ TextUtils.htmlEncode(agendaSelected.getName())+ "</title></head>" +
                            "<body>"+summary+"</body></html>";
                    // Only the bare iframe markup is loaded, with no base URL, so the page holds
                    // just the sized player.
                    streaming_youtube.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
                    stream_exists = true;
                }else{
                    streaming_youtube.setVisibility(View.GONE);
                }

            }else if(agendaSelected.getStreaming_platform().equals("vimeo")) {
                if (!agendaSelected.getStreaming_content().equals("")) {
                    // Same iframe as the YouTube case, with the content appended to the Vimeo
                    // player path as the video id.
                    summary = "<iframe style=\"margin:0;width:100%\" width=100% height=100% " +
                            "src=\"" + "https://player.vimeo.com/video/" + TextUtils.htmlEncode(agendaSelected.getStreaming_content()) + "\" "+
                            "frameborder=\"0\" allow=\"accelerometer; " +
                            "autoplay; encrypted-media; gyroscope; " +
                            "picture-in-picture\" " +
                            "allowfullscreen></iframe>";
                    String embedVideo = "<!DOCTYPE html><html><head><title>"+ TextUtils.htmlEncode(agendaSelected.getName())+ "</title></head>" +
                            "<body>"+summary+"</body></html>";
                    streaming_youtube.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
                    stream_exists = true;
                }else{
                    streaming_youtube.setVisibility(View.GONE);
                }

            }else if(agendaSelected.getStreaming_platform().equals("custom")) {
                if (!agendaSelected.getStreaming_content().equals("")) {
                    // For a custom platform the content is the whole player address, escaped and
                    // used directly as the iframe src.
                    summary = "<iframe style=\"margin:0;width:100%\" width=100% height=100% " +
                            "src=\"" + TextUtils.htmlEncode(agendaSelected.getStreaming_content()) + "\" "+
                            "frameborder=\"0\" allow=\"accelerometer; " +
                            "autoplay; encrypted-media; gyroscope; " +
                            "picture-in-picture\" " +
                            "allowfullscreen></iframe>";
                    String embedVideo = "<!DOCTYPE html><html><head><title>"+ TextUtils.htmlEncode(agendaSelected.getName())+ "</title></head>" +
                            "<body>"+summary+"</body></html>";
                    streaming_youtube.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
                    stream_exists = true;
                }else{
                    streaming_youtube.setVisibility(View.GONE);
                }

            }else{
                streaming_youtube.setVisibility(View.GONE);
            }
        }else{
            streaming_youtube.setVisibility(View.GONE);
        }



        // Normalizes the stored color to six or eight hex digits without "#": "3366CC" becomes
        // "#3366CC" and then "3366CC", and "#3366CC" ends up the same, so one "#" can be added
        // back below.
        String colorTo = PreferencesNorralix.getColorString(this);
        if(!colorTo.contains("#")) {
            colorTo = "#" + colorTo;
        }
        colorTo = colorTo.replace("#","");

        // This white background replaces the theme color set after setupWithViewPager; the theme
        // color stays on the indicator and text.
        tabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        tabLayout.setSelectedTabIndicatorColor(PreferencesNorralix.getColor(this));
        // Unselected tab text gets alpha 80 hex, about half opacity: "3366CC" gives "#803366CC",
        // while the selected tab uses the solid "#3366CC".
        tabLayout.setTabTextColors(Color.parseColor("#80"+colorTo), Color.parseColor("#"+colorTo));


        final LinearLayout activityRootView = (LinearLayout) findViewById(R.id.rootAgendaDetailStreaming);
        // Runs on every layout pass and infers the soft keyboard from how far the visible window
        // frame is shorter than the root view.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);

                        // Example: a 1920-pixel root view whose visible frame spans 1100 pixels
                        // gives a difference of 820, above 500, so the keyboard counts as open.
                        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                        if (heightDiff > 500) { // if more than 500 pixels, its probably a keyboard...
                            Log.d("keyboarddddddd", "onGlobalLayout: keyboard opened");
                            if(chat_exists){

                                // Position 1 is the board tab whenever chat_exists is true, so the
                                // player is hidden only while typing in the chat, giving the board
                                // the screen space.
                                if(tabLayout.getSelectedTabPosition() == 1) {
                                    if (stream_exists) {
                                        if (streaming_youtube.getVisibility() == View.VISIBLE) {
                                            streaming_youtube.setVisibility(View.GONE);

                                        }
                                    }
                                }
                            }
                        }else{
                            Log.d("keyboarddddddd", "onGlobalLayout: keyboard closed");
                            // Any layout pass without the keyboard brings the player back, but
                            // only when a stream was loaded, so a player hidden for having no
                            // stream stays hidden.
                            if (stream_exists) {
                                if(streaming_youtube.getVisibility() == View.GONE) {
                                    streaming_youtube.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    }
                });
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // In picture-in-picture only the video should show, so the tabs, pager and action bar are
        // hidden; INVISIBLE keeps their layout space while they are hidden.
        if (isInPictureInPictureMode) {


            tabLayout.setVisibility(View.INVISIBLE);
            viewPager.setVisibility(View.INVISIBLE);

            if(getSupportActionBar() != null){
                getSupportActionBar().hide();
            }


        } else {
            // Restore the full-screen UI.
            tabLayout.setVisibility(View.VISIBLE);
            // Leaving picture-in-picture restores the pager, tabs and action bar hidden above.
            viewPager.setVisibility(View.VISIBLE);

            if(getSupportActionBar() != null){
                getSupportActionBar().show();
            }


        }
    }

    @Override
    public void onUserLeaveHint() {
        int version = Build.VERSION.SDK_INT;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // On Lollipop and later the task is also removed from recents, otherwise the
                // activity just finishes. Other keys go to the default handling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // On Lollipop and later the task is also removed from recents, matching the
                    // back key handling.
                    finishAndRemoveTask();
                }
                else {
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The bookmark branches below do not return early and fall through to the superclass call
        // at the end.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                finishAndRemoveTask();
            }
            else {
                finish();
            }
            return  true;
        }else if(id == R.id.item_agenda_bookmark_activated){
            // The action is chosen from the current state, so the same button toggles: not
            // bookmarked (0) sends set, bookmarked sends unset.
            if(agendaSelected.getMy() == 0){
                typeAgenda = "session_set";
            }else {
                typeAgenda = "session_unset";

            }
            changeFav();
        }
        else if(id == R.id.item_agenda_bookmark){
            // Same toggle as the activated icon, so whichever bookmark icon is shown, the tap
            // flips the current state.
            if(agendaSelected.getMy() == 0){
                typeAgenda = "session_set";

            }else {
                typeAgenda = "session_unset";

            }
            changeFav();
        }
        else if(id == R.id.item_agenda_location){
            int version = Build.VERSION.SDK_INT;
            // show map
            Intent i = new Intent(AgendaDetailStreamActivity.this, AgendaInteractiveMap.class);
            // Passes the session's map id to the interactive map screen; the menu only shows this
            // item when that id is non-zero.
            i.putExtra("imap", agendaSelected.getImap());
            startActivity(i);

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_agenda_bookmark, menu);
        this.menu = menu;

        // Bookmark icons appear only for sessions with no slot and no limit; the filled or outline
        // icon follows whether the session is already bookmarked.
        if(agendaSelected.getSlot() == 0 && agendaSelected.getLimited() == 0) {
            if(agendaSelected.getMy() == 1){
                menu.findItem(R.id.item_agenda_bookmark).setVisible(false);
                menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(true);
            }else {
                menu.findItem(R.id.item_agenda_bookmark).setVisible(true);
                menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(false);
            }
        }else{
            menu.findItem(R.id.item_agenda_bookmark).setVisible(false);
            menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(false);
        }
        if (agendaSelected.getImap() == 0) {
            menu.findItem(R.id.item_agenda_location).setVisible(false);
        }else{
            menu.findItem(R.id.item_agenda_location).setVisible(true);
        }

        return true;
    }

    /**
     * Posts the bookmark change held in typeAgenda for this session; a network error shows a
     * no-connection toast, and a reply goes to parseChangeFav.
     */
    public void changeFav(){
        StringRequest bookmarkRequest = new StringRequest(Request.Method.POST, "https://events-platform.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A malformed reply or one missing error or error_name throws, which is only
                    // printed, so the screen and stored state stay unchanged.
                    parseChangeFav(response);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AgendaDetailStreamActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> params=new HashMap<String, String>();

                params.put("action",typeAgenda);
                params.put("id", String.valueOf(agendaSelected.getId()));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(bookmarkRequest);
    }

    /**
     * Expects a JSON object with an integer error and a string error_name; error 0 means the
     * server accepted the change, any other value shows error_name in a toast.
     */
    public void parseChangeFav(String response) throws JSONException, IOException {
        JSONObject result = new JSONObject(response);
        int error = result.getInt("error");
        String error_name = result.getString("error_name");

        if(error == 0){
            // Unlimited sessions also swap the two menu icons; limited ones only flip the stored
            // state, since their bookmark icons are never shown.
            if(agendaSelected.getLimited() == 0){
                if(agendaSelected.getMy() == 0){
                    menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(true);
                    menu.findItem(R.id.item_agenda_bookmark).setVisible(false);
                    agendaSelected.setMy(1);
                    // Copies the new flag into every entry of the shared agenda list with the same
                    // id, so the list screen shows the change without reloading.
                    for(Agenda agenda: MapAgendaFragment.agendas){
                        if(agendaSelected.getId() == agenda.getId()) {
                            agenda.setMy(1);
                        }
                    }
                }else {
                    menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(false);
                    menu.findItem(R.id.item_agenda_bookmark).setVisible(true);
                    agendaSelected.setMy(0);

                    for(Agenda agenda: MapAgendaFragment.agendas){
                        if(agendaSelected.getId() == agenda.getId()) {
                            agenda.setMy(0);
                        }
                    }
                }
            }else{
                if(agendaSelected.getMy() == 0){
                    agendaSelected.setMy(1);

                    for(Agenda agenda: MapAgendaFragment.agendas){
                        if(agendaSelected.getId() == agenda.getId()) {
                            agenda.setMy(1);
                        }
                    }

                }else {
                    agendaSelected.setMy(0);

                    for(Agenda agenda: MapAgendaFragment.agendas){
                        if(agendaSelected.getId() == agenda.getId()) {

                            agenda.setMy(0);
                        }
                    }
                }
            }
            // Saves the flipped session to the local database after the in-memory copies are
            // updated, so the change survives a restart.
            agendaDAOImplem.updateAgenda(agendaSelected,eventDatabase);
        }else{
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Keeps pages and titles in two parallel lists filled in the same order by addFragment, so
     * index n of each refers to the same tab.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            mFragmentList.clear();
            mFragmentTitleList.clear();

            // Empties the list returned by getFragments() before any page is added.
            if (manager.getFragments() != null) {
                manager.getFragments().clear();
            }
        }
        @Override
        public Fragment getItem(int position) {
            // Returns the fragment built in onCreate instead of making a new one, so each page
            // keeps the arguments it was created with.
            return mFragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * Clears both lists together, keeping titles aligned with pages.
         */
        void clearFragments(){
            mFragmentTitleList.clear();
            mFragmentList.clear();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    // Shows the web player's fullscreen view on top of the window decor.
    private class ChromeClient extends WebChromeClient {
        /**
         * The fullscreen view currently added to the decor, or null when none is shown; it decides
         * whether show acts as hide.
         */
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        /**
         * Saved when fullscreen starts and restored when it ends, with the system UI flags below.
         */
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {}

        @Override
        public Bitmap getDefaultVideoPoster() {
            // No poster is supplied while no fullscreen view is shown; otherwise a bitmap is
            // decoded from a fixed resource id.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), 2130837573);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout)getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
            // A second show request while fullscreen is active exits fullscreen instead of
            // stacking another view.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // UI flags and orientation are saved before anything changes, so onHideCustomView can
            // return the window to its exact prior state.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Hides the status and navigation bars and lays the view out beneath them in immersive
            // mode, so the video fills the screen until the user swipes the bars back.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

}
