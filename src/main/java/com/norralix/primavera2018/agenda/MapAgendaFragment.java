package com.norralix.primavera2018.agenda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SpeedMeetings.SPSession;
import com.norralix.primavera2018.SpeedMeetings.SpeedMeeting;
import com.norralix.primavera2018.adapter.CategoriaAgendaFilterAdapter;
import com.norralix.primavera2018.api.AgendaAPI;
import com.norralix.primavera2018.api.IResult;
import com.norralix.primavera2018.api.ParseLocalTime;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.BoardsDAOImplem;
import com.norralix.primavera2018.dao.CatAgendaDAOImplem;
import com.norralix.primavera2018.dao.CatSponsor2DAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.SpeakersDAOImplem;
import com.norralix.primavera2018.dao.SponsorDAOImplem;
import com.norralix.primavera2018.documents.doc.Document;
import com.norralix.primavera2018.documents.doc.DocumentViewModel;
import com.norralix.primavera2018.exhibitor.CatExhibitor;
import com.norralix.primavera2018.exhibitor.CatExhibitorDAOImplem;
import com.norralix.primavera2018.exhibitor.Exhibitor;
import com.norralix.primavera2018.exhibitor.ExhibitorDAOImplem;
import com.norralix.primavera2018.model.AgendaSlot;
import com.norralix.primavera2018.model.Board;
import com.norralix.primavera2018.model.CatAgenda;
import com.norralix.primavera2018.model.CatSponsor2;
import com.norralix.primavera2018.model.Sort.SortAgenda;
import com.norralix.primavera2018.model.Sort.SortDateAgenda;
import com.norralix.primavera2018.model.Speaker;
import com.norralix.primavera2018.model.Sponsor;
import com.norralix.primavera2018.notifications.NotificationUtils;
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

public class MapAgendaFragment extends Fragment {

    /**
     * Static, so all instances share one pager; each onCreateView overwrites it with the newly
     * inflated one, and the menu handlers, the filter close button and the refresh listener read
     * its current page from here before a rebuild.
     */
    public static ViewPager viewPager;

    /**
     * One Agenda per distinct day, rebuilt by getDates and read by updateAdapter, which makes one
     * page per entry in this order. Entries added for meeting-only days carry nothing but a date.
     */
    public static ArrayList<Agenda> dateAgendas = new ArrayList<>();
    private SpinKitView spinKitView;
    /**
     * Every session read from the database; loadAgendas sorts it with SortAgenda before getDates
     * reads it, so the first session of each day in that order is the one kept in dateAgendas.
     */
    public static ArrayList<Agenda> agendas = new ArrayList<>();
    /**
     * Set to 1 by the my menu item and to 0 by the all item, reset to 0 in onCreateView; its value
     * decides which of those two items is visible and is handed to every page under the key "my".
     */
    public static int my = 0;
    /**
     * Category chosen on the filter screen, passed to every page as "idCatAgenda"; 0 means no
     * category, which is also what the filter close button and a result without "catSelected" set.
     */
    public static int idCatAgenda = 0;
    /**
     * Page to reopen after the pager is rebuilt. Handlers copy the pager's current page here
     * before calling updateAdapter, and getDates overwrites it with today's page on the first
     * build after onCreateView.
     */
    public static int currItem = 0;
    /**
     * Starts at 1 in every onCreateView, is sent to the filter screen and to each page, and is
     * replaced by the filter result's "show_meetings" extra, which reads as 0 when that extra is
     * absent.
     */
    public static int show_meetings;
    private ViewPagerAdapter adapter;
    /**
     * Lets getDates choose today's page only on the first date list built after onCreateView;
     * later rebuilds keep the page the user was on.
     */
    private boolean first_time = true;
    private TabLayout tabLayout;
    private Menu myMenu;
    private LinearLayout linearLayoutFilter;
    private ImageButton imageButton;
    private RecyclerView.LayoutManager lManagerFilter;
    private RecyclerView recyclerSub;
    private CategoriaAgendaFilterAdapter categoriaAgendaFilterAdapter;
    private SwipeRefreshLayout refreshLayout;

    private DAOFactory daoFactory;
    private SpeakersDAOImplem speakersDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    private EventDatabase eventDatabase;
    private DocumentViewModel documentViewModel;
    private AgendaAPI agendaAPI;
    /**
     * Stays null until initVolleyCallback runs; AgendaAPI receives this reference in its
     * constructor, so the callback has to be created first.
     */
    private IResult mResultCallback = null;
    /**
     * Loaded categories; its size decides whether the filter menu item is visible. loadAgendas
     * replaces it with the database contents, while the category parse appends to it.
     */
    private ArrayList<CatAgenda> catAgendaArrayList = new ArrayList<>();

    /**
     * True when the event's agenda-all-in preference is 1; the tab strip is then hidden and
     * updateAdapter builds a page only for the first day.
     */
    public static boolean type_webinar = false;
    @Override
    public void onPause() {
        // Stops the pull-to-refresh indicator when the fragment leaves the foreground; a sync
        // still running stops it again itself when it reaches loadAgendas or an error listener.
        super.onPause();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    /** Application context for the parse that runs off the main thread. */
    private Context appContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
        // Without this the fragment never receives onPrepareOptionsMenu or onOptionsItemSelected,
        // so the my, all and filter items would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the pager on every resume from the current static state, so pages reflect a
        // mode or filter changed meanwhile; any exception from the rebuild is dropped so the
        // resume still completes.
        try {
            updateAdapter();
        } catch (Exception e) {

        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is rebuilt on every prepare. Of the my and all items, only the one that switches
        // away from the sessions shown is visible. The filter item shows only when at least one
        // agenda category is loaded.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.map_agenda, menu);
        myMenu = menu;
        myMenu.findItem(R.id.menu_agenda_my).setVisible(my == 0);
        myMenu.findItem(R.id.menu_agenda_all).setVisible(my == 1);
        myMenu.findItem(R.id.menu_agenda_filter).setVisible(false);
        if (catAgendaArrayList.size() == 0){
            myMenu.findItem(R.id.menu_agenda_filter).setVisible(false);
        }else {
            myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch first saves the pager's current page in currItem, so the rebuilt pager
        // reopens on the same day instead of jumping back to the first one.
        int id = item.getItemId();
        // Switches to the user's own sessions; the rebuilt pages get my = 1 in their bundles, and
        // the menu now offers only the way back to all sessions.
        if (id == R.id.menu_agenda_my) {
            my = 1;
            currItem = viewPager.getCurrentItem();
            updateAdapter();
            myMenu.findItem(R.id.menu_agenda_my).setVisible(false);
            myMenu.findItem(R.id.menu_agenda_all).setVisible(true);
        } else if (id == R.id.menu_agenda_all) {
            my = 0;
            currItem = viewPager.getCurrentItem();
            updateAdapter();
            myMenu.findItem(R.id.menu_agenda_my).setVisible(true);
            myMenu.findItem(R.id.menu_agenda_all).setVisible(false);
        } else if (id == R.id.menu_agenda_filter) {
            currItem = viewPager.getCurrentItem();
            Intent intent = new Intent(getActivity(), FilterAgendaActivity.class);
            intent.putExtra("show_meetings", show_meetings);
            intent.putExtra("cat_selected", idCatAgenda);
            startActivityForResult(intent, 4);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_agenda, container, false);

        // Must run before the AgendaAPI constructor, because AgendaAPI is given the current
        // mResultCallback value; called the other way round it would be given null.
        initVolleyCallback();
        agendaAPI = new AgendaAPI(mResultCallback, getActivity());

        // The static state outlives any single fragment instance, so it is reset on each view
        // creation; after leaving with my = 1 and a category chosen, reopening starts again with
        // all sessions and no filter.
        first_time = true;
        my = 0;
        idCatAgenda = 0;
        currItem = 0;
        show_meetings = 1;

        // Fresh lists are created instead of clearing the old ones, so a list still referenced
        // elsewhere from an earlier instance is left as it was.
        dateAgendas = new ArrayList<>();
        agendas = new ArrayList<>();

        // The view model is scoped to this fragment; getDocuments uses it to replace the event's
        // documents.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_agenda);
        linearLayoutFilter = (LinearLayout) view.findViewById(R.id.layoutFilterAgenda);
        imageButton = (ImageButton) view.findViewById(R.id.hideFilterAgenda);
        // The filter bar stays hidden until onActivityResult receives a chosen category.
        linearLayoutFilter.setVisibility(View.GONE);
        recyclerSub = (RecyclerView) view.findViewById(R.id.listFilterAgenda);
        // Horizontal list that will show the single chosen category chip inside the filter bar.
        lManagerFilter = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerSub.setLayoutManager(lManagerFilter);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshAgenda);

        daoFactory = new DAOFactory();
        // Every DAO below writes to and reads from this one database instance, which all parse
        // steps and loadAgendas share.
        eventDatabase = EventDatabase.getInstance(getActivity());
        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();



        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Links tabs to the pager; after each adapter rebuild setupTabLayout replaces the tabs the
        // link creates with the custom day views.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);

        // An all-in agenda is shown as one page with no tabs; updateAdapter checks the same flag
        // and stops after the first day.
        if (PreferencesNorralix.getAgendaAllIn(getActivity()) == 1) {
            type_webinar = true;
        } else {
            type_webinar = false;
        }
        if (type_webinar) {
            tabLayout.setVisibility(View.GONE);
        }


        // Closing the filter bar drops the category: sessions are read again from the database,
        // idCatAgenda goes back to 0, and the pager is rebuilt on the page it showed.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutFilter.setVisibility(View.GONE);
                agendas.clear();
                agendas = agendaDAOImplem.select(eventDatabase);
                idCatAgenda = 0;
                currItem = viewPager.getCurrentItem();
                updateAdapter();
            }
        });

        // Pull-to-refresh restarts the whole chain from its first request, whether or not the
        // agenda was already marked as synced, and remembers the page so the rebuild returns to
        // it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currItem = viewPager.getCurrentItem();
                getSpeedMeetingSessions();
            }
        });



        // Sync chain: sessions -> meetings -> boards -> speakers -> sponsors -> exhibitors -> documents -> agenda -> categories
        if (PreferencesApp.getAgendaOpen(getActivity())) {
            // The agenda was synced earlier, so the pager is built straight from the database with
            // no network request.
            loadAgendas();
        } else {
            // The spinner stays visible until loadAgendas hides it, which happens on success and
            // on any request failure alike.
            spinKitView.setVisibility(View.VISIBLE);
            getSpeedMeetingSessions();
        }

        return view;
    }

    void initVolleyCallback() {
        // Receives AgendaAPI's replies. The tag picks the parser: "agenda_get" goes to parseAgenda
        // and "cat_agenda_get" to parseCatAgenda; any other tag is ignored. Each start is guarded
        // because a reply can arrive after the fragment has been detached, when getActivity
        // returns null.
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String tag, String response) throws JSONException {
                switch (tag) {
                    case "agenda_get":
                        if (isAdded() && getActivity() != null) {
                            new parseAgenda().execute(response);
                        }
                        break;
                    case "cat_agenda_get":
                        if (isAdded() && getActivity() != null) {
                            new parseCatAgenda().execute(response);
                        }
                        break;
                }
            }

            @Override
            public void notifyError(String tag, VolleyError error) {
                // A failed agenda or category request ends the chain here: the refresh stops, a
                // no-connection toast shows, and the pager is built from whatever the database
                // already holds.
                if (isAdded() && getActivity() != null){
                    if (refreshLayout != null){
                        refreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadAgendas();
                }
            }
        };
    }


    /**
     * Fourth step of the chain, started after boards are parsed. A reply is parsed in the
     * background and then leads to getSponsors; a failure ends the chain in loadAgendas without
     * touching the speaker table.
     */
    private void getSpeakers() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null){
                            new parseSpeakers().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null){
                            if (refreshLayout != null){
                                refreshLayout.setRefreshing(false);
                            }
                            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            loadAgendas();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "e_speaker_get_event");
                // Event id and token come from the saved preferences, and the language is the
                // device's default language code, such as "en" or "es".
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * The speaker table is emptied before parsing. A JSONException is only logged: speakers
     * inserted before it stay, and onPostExecute still moves on to sponsors.
     */
    private class parseSpeakers extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                speakersDAOImplem.delete(eventDatabase);
                parseJSONgetSpeakers(strings[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null){
                getSponsors();
            }
        }
    }

    /**
     * Every key read here is required; a missing one throws JSONException and stops the loop with
     * earlier speakers already stored. A non-zero "error" stores nothing, leaving the table empty
     * after the delete.
     */
    private void parseJSONgetSpeakers(String json) throws JSONException {
        JSONObject response = new JSONObject(json);
        int error = response.getInt("error");

        if (error == 0) {
            JSONArray results = response.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject object = results.getJSONObject(i);
                Speaker speaker = new Speaker();

                int id = object.getInt("id");
                String name = object.getString("name");
                String lastname = object.getString("last_name");
                String position = object.getString("position");
                String company = object.getString("company");
                String image = object.getString("image");
                String desc = object.getString("desc");
                String web = object.getString("web");
                String linkedin = object.getString("linkedin");
                String twitter = object.getString("twitter");
                String facebook = object.getString("facebook");
                String email = object.getString("email");
                String instagram = object.getString("instagram");
                int sort = object.getInt("sort");
                String city = object.getString("city");
                String country = object.getString("country");
                int user = object.getInt("user");
                int favorite = object.getInt("favorite");

                speaker.setId(id);
                speaker.setName(name);
                speaker.setLastname(lastname);
                speaker.setPosition(position);
                speaker.setCompany(company);
                speaker.setImage(image);
                speaker.setDescription(desc);
                speaker.setWeb(web);
                speaker.setLinkedin(linkedin);
                speaker.setTwitter(twitter);
                speaker.setFacebook(facebook);
                speaker.setEmail(email);
                speaker.setInstagram(instagram);
                speaker.setSort(sort);
                speaker.setCity(city);
                speaker.setCountry(country);
                speaker.setUser(user);
                speaker.setFavorite(favorite);

                speakersDAOImplem.insert(speaker, eventDatabase);
            }
        }

    }

    /**
     * Fifth step of the chain; a parsed reply leads to getExhibitors, and a failure ends the chain
     * in loadAgendas.
     */
    private void getSponsors() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null){
                            new parseSponsors().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null){
                            if (refreshLayout != null){
                                refreshLayout.setRefreshing(false);
                            }
                            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            loadAgendas();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "sponsor_get_all");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Both sponsors and sponsor categories are cleared before parsing, so a reply with a non-zero
     * "error" leaves both tables empty; a JSON failure is logged and the chain still moves on to
     * exhibitors.
     */
    private class parseSponsors extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... strings) {
            try {
                sponsorDAOImplem.delete(eventDatabase);
                catSponsor2DAOImplem.delete(eventDatabase);
                parseJSONgetSponsors(strings[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null){
                getExhibitors();
            }
        }
    }

    /**
     * "error_name" and "total" must be present even though only "error" decides whether anything
     * is stored.
     */
    private void parseJSONgetSponsors(String json) throws JSONException {
        JSONObject response = new JSONObject(json);
        int error = response.getInt("error");
        String error_name = response.getString("error_name");
        int total = response.getInt("total");

        if (error == 0) {
            JSONArray results = response.getJSONArray("results");
            JSONArray categories = response.getJSONArray("categories");
            for (int i = 0; i < results.length(); i++) {
                JSONObject object = results.getJSONObject(i);

                int id = object.getInt("id");
                String name = object.getString("name");
                String web = object.getString("web");
                String mail = object.getString("mail");
                String phone = object.getString("phone");
                String linkedin = object.getString("linkedin");
                String twitter = object.getString("twitter");
                String instagram = object.getString("instagram");
                String facebook = object.getString("facebook");
                String youtube = object.getString("youtube");
                String image = object.getString("logo");
                int hidden = object.getInt("hidden");
                int category = object.getInt("category");
                int favorite = object.getInt("favorite");
                int exhibitor = object.getInt("exhibitor");

                Sponsor sponsor = new Sponsor();
                sponsor.setId(id);
                sponsor.setName(name);
                sponsor.setWeb(web);
                sponsor.setMail(mail);
                sponsor.setPhone(phone);
                sponsor.setLinkedin(linkedin);
                sponsor.setTwitter(twitter);
                sponsor.setInstagram(instagram);
                sponsor.setFacebook(facebook);
                sponsor.setYoutube(youtube);
                sponsor.setHidden(hidden);
                sponsor.setCategory(category);
                sponsor.setLogo(image);
                // Sort order is the 1-based position in the reply, so the first sponsor gets 1 and
                // the fifth gets 5; categories below are numbered the same way.
                sponsor.setSort(i + 1);
                sponsor.setFavorite(favorite);
                sponsor.setExhibitor(exhibitor);

                // "content" is optional and optJSONObject returns null when it is absent or not an
                // object; when present only its "en" description is stored, and a content object
                // without "en" throws JSONException.
                JSONObject content_object = object.optJSONObject("content");
                if (content_object != null) {
                    JSONObject content = content_object.getJSONObject("en");

                    String desc = content.getString("desc");
                    sponsor.setDescription(desc);
                }

                sponsorDAOImplem.insert(sponsor, eventDatabase);
            }
            for (int i = 0; i < categories.length(); i++) {
                JSONObject object = categories.getJSONObject(i);

                int id = object.getInt("id");
                String name = object.getString("name");
                String color = object.getString("color");
                int columns = object.getInt("columns");

                CatSponsor2 catSponsor = new CatSponsor2();
                catSponsor.setId(id);
                catSponsor.setName(name);
                catSponsor.setColumns(columns);
                catSponsor.setColor(color);
                catSponsor.setOrder(i + 1);

                catSponsor2DAOImplem.insert(catSponsor, eventDatabase);
            }
        }

    }

    /**
     * Sixth step of the chain; a parsed reply leads to getDocuments, and a failure ends the chain
     * in loadAgendas.
     */
    private void getExhibitors() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null && isAdded()) {
                            new parseExhibitors().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null){
                            if (refreshLayout != null){
                                refreshLayout.setRefreshing(false);
                            }
                            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            loadAgendas();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "exhibitor_get_all");
                params.put("api_key", "YOUR_API_KEY");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private class parseExhibitors extends AsyncTask<String, String, String> {


        /**
         * Exhibitors and their categories are cleared before parsing; a JSON failure is logged and
         * documents are requested anyway.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                exhibitorDAOImplem.delete(eventDatabase);
                catExhibitorDAOImplem.delete(eventDatabase);
                parseJSONgetExhibitors(strings[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null){
                getDocuments();
            }

        }
    }

    private void parseJSONgetExhibitors(String json) throws JSONException {
        JSONObject response = new JSONObject(json);
        int error = response.getInt("error");
        String error_name = response.getString("error_name");

        if (error == 0) {
            JSONArray results = response.getJSONArray("results");
            JSONArray categories = response.getJSONArray("categories");
            for (int i = 0; i < results.length(); i++) {
                JSONObject object = results.getJSONObject(i);

                Exhibitor exhibitor = new Exhibitor(object, i);
                // Exhibitors whose hidden flag is 1 are skipped, so they never reach the database;
                // every category is stored.
                if (exhibitor.getHidden() != 1) {
                    exhibitorDAOImplem.insert(exhibitor, eventDatabase);
                }
            }

            for (int i = 0; i < categories.length(); i++) {
                JSONObject object = categories.getJSONObject(i);

                CatExhibitor catExhibitor = new CatExhibitor(object, i);

                catExhibitorDAOImplem.insert(catExhibitor, eventDatabase);

            }
        }
    }

    /**
     * Seventh step. Unlike the earlier steps, the reply is parsed on the main thread inside the
     * listener, and agendaAPI.getAgenda() then continues the chain even when parsing threw; its
     * reply comes back through mResultCallback as "agenda_get".
     */
    private void getDocuments() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            try {
                                // Only the current event's documents are removed before the new
                                // ones are inserted, so documents of other events are kept.
                                documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
                                parseJSONgetDocuments(response);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            agendaAPI.getAgenda();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null){
                            if (refreshLayout != null){
                                refreshLayout.setRefreshing(false);
                            }
                            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            loadAgendas();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meetmap_get_documents");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Documents are collected first and written with one insertAll, so a JSON failure partway
     * through stores none of this reply's documents, though the delete above has already run.
     */
    private void parseJSONgetDocuments(String json) throws JSONException {
        JSONObject response = new JSONObject(json);
        int error = response.getInt("error");
        String error_name = response.getString("error_name");

        if (error == 0) {
            ArrayList<Document> documents = new ArrayList<>();

            JSONArray files = response.getJSONArray("results");
            Document document;
            for (int i = 0; i < files.length(); i++) {
                document = new Document();
                JSONObject object = files.getJSONObject(i);
                int id = object.getInt("id");
                String name = object.getString("name");
                String description = object.getString("description");
                String file = object.getString("file");
                String format = object.getString("format");
                int session = object.getInt("session");
                int folder = object.getInt("folder");
                int only_my = object.getInt("my");

                document.setId(id);
                document.setName(name);
                document.setDesc(description);
                document.setFile(file);
                document.setFormat(format);
                document.setSession(session);
                document.setFolder(folder);
                document.setMy(only_my);
                // Order is the 1-based position in the reply, and each document is stamped with
                // the current event id so deleteAllEvent can find it on the next sync.
                document.setOrder(i + 1);
                document.setEvent(PreferencesNorralix.getIdEvent(getActivity()));


                documents.add(document);
            }
            documentViewModel.insertAll(documents);
        }
    }

    /**
     * Third step, after the meeting list. The board table is emptied on the main thread as soon as
     * a reply arrives, before the background parse; a parsed reply leads to getSpeakers, and a
     * failure ends the chain in loadAgendas.
     */
    private void getNewBoards() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            boardsDAOImplem.delete(eventDatabase);
                            new parseBoardsTask().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null){
                            if (refreshLayout != null){
                                refreshLayout.setRefreshing(false);
                            }
                            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            loadAgendas();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_get_channels");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Parses boards off the main thread; a JSON failure is logged and speakers are still
     * requested.
     */
    public class parseBoardsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                parseJSONgetNewBoards(strings[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {
                getSpeakers();
            }
        }
    }

    /**
     * The member ids are stored as one comma-joined string, so a "users" array [12, 40] becomes
     * "12,40"; "n_news" is stored through setReaded, and order is the 1-based position in the
     * reply.
     */
    private void parseJSONgetNewBoards(String json) throws JSONException {
        JSONObject response = new JSONObject(json);
        int error = response.getInt("error");
        String error_name = response.getString("error_name");
        int total = response.getInt("total");

        if (error == 0) {
            JSONArray array = response.getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                int row_order = i + 1;

                Board board = new Board();

                int id = object.getInt("id");
                String name = object.getString("name");
                String desc = object.getString("description");
                String color = object.getString("color");
                String icon = object.getString("icon");
                String image = object.getString("image");
                int chat_disabled = object.getInt("chat_disabled");
                int private_board = object.getInt("private");
                int n_users = object.getInt("n_users");
                int n_messages = object.getInt("n_messages");
                int n_news = object.getInt("n_news");
                int chat_images = object.getInt("chat_images");
                int chat_pdf = object.getInt("chat_pdf");
                int in_session = object.getInt("in_session");

                JSONArray list_user = object.getJSONArray("users");
                ArrayList<String> user = new ArrayList<>();

                for (int j = 0; j < list_user.length(); j++) {
                    user.add(String.valueOf(list_user.getInt(j)));
                }

                board.setId(id);
                board.setName(name);
                board.setColor(color);
                board.setPrivate(private_board);
                board.setReaded(n_news);
                board.setDesc(desc);
                board.setUnableChat(chat_disabled);
                board.setImage(image);
                board.setIcon(icon);
                board.setN_messages(n_messages);
                board.setN_users(n_users);
                board.setUsers(TextUtils.join(",", user));
                board.setOrder(row_order);
                board.setChat_images(chat_images);
                board.setChat_pdf(chat_pdf);
                board.setIn_session(in_session);

                boardsDAOImplem.insert(board, eventDatabase);
            }
        } else {
            // Runs on the background task's thread, so the toast is posted to the UI thread
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> Toast.makeText(activity, error_name, Toast.LENGTH_SHORT).show());
            }
        }
    }

    /**
     * Runs on parseAgenda's background thread. Every session key except "imap_point" is required;
     * a missing one throws JSONException and aborts the rest of the reply, leaving the sessions
     * and slots stored so far.
     */
    public void parseJsongetAgenda(String json) throws JSONException, ParseException {
        JSONObject response = new JSONObject(json);
        int error = response.getInt("error");
        String error_name = response.getString("error_name");

        if (error == 0) {
            JSONArray results = response.getJSONArray("results");
            Log.e("agendaresults", "parseJSONgetDocuments: " + results.length());
            for (int i = 0; i < results.length(); i++) {
                JSONObject object = results.getJSONObject(i);
                Agenda agenda = new Agenda();

                int id = object.getInt("id");
                String name = object.getString("name");
                String desc = object.getString("desc");
                String location = object.getString("location");
                String speakers = object.getString("speakers");
                String date = object.getString("date");
                String time_start = object.getString("time_start");
                String time_end = object.getString("time_end");
                // This local shadows the static my and holds the session's own flag from the
                // reply, which goes into the session through setMy.
                int my = object.getInt("my");
                String url = object.getString("url");
                double rated = object.getDouble("rated");
                int times_rated = object.getInt("times_rated");
                int my_rate = object.getInt("my_rate");
                int no_end_time = object.getInt("no_end_time");
                int limited = object.getInt("limited");
                int capacity = object.getInt("capacity");
                int assistance = object.getInt("assistance");
                int slots = object.getInt("slot");
                int queue = object.getInt("queue");
                int in_queue = object.getInt("im_queue");
                int hidden = object.getInt("hidden_detail");
                if (object.has("imap_point")) {
                    int imap = object.getInt("imap_point");
                    agenda.setImap(imap);
                }

                JSONArray categories_array = object.getJSONArray("categories");
                ArrayList<Integer> categories = new ArrayList<>();
                for (int j = 0; j < categories_array.length(); j++) {
                    categories.add(categories_array.getInt(j));
                }

                agenda.setId(id);
                agenda.setName(name);
                agenda.setDesc(desc);
                agenda.setLocation(location);
                agenda.setSpeakers(speakers);
                agenda.setDate(date);
                agenda.setTime_start(time_start);
                agenda.setTime_end(time_end);
                agenda.setMy(my);
                // Categories are kept in List.toString form with brackets and spaces, so [3, 7] is
                // stored as "[3, 7]".
                agenda.setCategories(categories.toString());
                agenda.setUrl(url);
                agenda.setRated(rated);
                agenda.setTimes_rated(times_rated);
                agenda.setMy_rate(my_rate);
                agenda.setLimited(limited);
                agenda.setCapacity(capacity);
                agenda.setAssistants(assistance);
                agenda.setSlot(slots);
                agenda.setQueue(queue);
                agenda.setIn_queue(in_queue);
                agenda.setOrder(i + 1);
                agenda.setHidden(hidden);
                agenda.setNo_end_time(no_end_time);

                JSONArray list_speakers = object.getJSONArray("list_speakers");
                ArrayList<Integer> speakers_id = new ArrayList<>();
                for (int j = 0; j < list_speakers.length(); j++) {
                    speakers_id.add(list_speakers.getInt(j));
                }
                // Speaker ids lose brackets and spaces, so [5, 9] is stored as "5,9"; moderators
                // and sponsors below end with a comma instead, so [2, 4] gives "2,4," and an empty
                // array gives "".
                agenda.setList_speakers(speakers_id.toString().replace(" ", "").replace("[", "").replace("]", ""));

                JSONArray list_moderators = object.getJSONArray("moderators");
                String moderators = "";
                for (int j = 0; j < list_moderators.length(); j++) {
                    int user = list_moderators.getInt(j);
                    moderators += user + ",";
                }
                agenda.setList_moderators(moderators);

                JSONArray list_sponsors = object.getJSONArray("sponsors");
                String sponsors = "";
                for (int j = 0; j < list_sponsors.length(); j++) {
                    int sponsor = list_sponsors.getInt(j);
                    sponsors += sponsor + ",";
                }
                agenda.setList_sponsors(sponsors);

                JSONArray array_slot = object.getJSONArray("slots");
                for (int j = 0; j < array_slot.length(); j++) {
                    JSONObject object_slot = array_slot.getJSONObject(j);

                    int id_slot = object_slot.getInt("id");
                    String time_start_slot = object_slot.getString("time_start");
                    String time_end_slot = object_slot.getString("time_end");
                    int capacity_slot = object_slot.getInt("capacity");
                    int assistance_slot = object_slot.getInt("assistance");
                    int my_slot = object_slot.getInt("my");

                    // Each slot is stored separately, tied to its session by id and carrying the
                    // session's date, which the alarm time below is built from.
                    AgendaSlot agendaSlot = new AgendaSlot();
                    agendaSlot.setId(id_slot);
                    agendaSlot.setId_agenda(id);
                    agendaSlot.setAgenda_date(date);
                    agendaSlot.setTime_start(time_start_slot);
                    agendaSlot.setTime_end(time_end_slot);
                    agendaSlot.setCapacity(capacity_slot);
                    agendaSlot.setAssistance(assistance_slot);
                    agendaSlot.setMy(my_slot);
                    agendaSlotDAOImplem.insert(agendaSlot, eventDatabase);

                    NotificationUtils notificationUtils = new NotificationUtils(appContext);
                    // The removal runs once for every slot of a session whose my flag is 0, and
                    // the session is passed to it.
                    if (agenda.getMy() == 0) {
                        notificationUtils.removeAlarmSlotAgenda(agenda);
                    }
                    if (agendaSlot.getMy() == 1) {

                        // The date and start time are joined with a space and must match
                        // yyyy-MM-dd HH:mm:ss; a start time in any other form throws
                        // ParseException, which ends the whole parse and makes parseAgenda report
                        // a failure.
                        String date_time = agendaSlot.getAgenda_date() + " " + agendaSlot.getTime_start();

                        Date alarmDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date_time);
                        Log.e("mapagendanotidate", "parseJsongetAgenda: " + new Date());
                        Log.e("mapagendanotidate2", "parseJsongetAgenda: " + alarmDate);

                        // Only slots that start later than the current device time get an alarm; a
                        // slot whose start is already past gets none.
                        if (alarmDate.after(new Date())) {
                            Log.e("mapagendanoti", "parseJsongetAgenda: " + agenda.getId());
                            Log.e("mapagendanoti2", "parseJsongetAgenda: " + agenda.getName());
                            Log.e("mapagendanoti3", "parseJsongetAgenda: " + agendaSlot.getAgenda_date());
                            Log.e("mapagendanoti4", "parseJsongetAgenda: " + agendaSlot.getTime_start());

                            // Alarm five minutes before the slot starts
                            notificationUtils.setAlarmSlotAgenda(alarmDate.getTime() - 300000, agenda, agendaSlot.getTime_start());
                        }
                    }
                }

                // The streaming, Q&A, polls and channel settings are read after the slots, so a
                // session missing one of these keys throws after its slots and alarms were already
                // handled.
                int streaming_activated = object.getInt("streaming_activated");
                String streaming_platform = object.getString("streaming_platform");
                String streaming_content = object.getString("streaming_content");
                int qa_session = object.getInt("qa_session");
                int qa_activated = object.getInt("qa_activated");
                int polls_session = object.getInt("polls_session");
                int polls_activated = object.getInt("polls_activated");
                int channel_activated = object.getInt("channel_activated");
                int channel = object.getInt("channel");


                agenda.setStreaming_activated(streaming_activated);
                agenda.setStreaming_platform(streaming_platform);
                agenda.setStreaming_content(streaming_content);
                agenda.setQa_session(qa_session);
                agenda.setQa_activated(qa_activated);
                agenda.setPoll_session(polls_session);
                agenda.setPoll_activated(polls_activated);
                agenda.setChannel_activated(channel_activated);
                agenda.setChannel(channel);


                int url_out_activated = object.getInt("url_out_activated");
                String url_out = object.getString("url_out");

                agenda.setUrl_out_activated(url_out_activated);
                agenda.setUrl_out(url_out);

                // An external link that is switched on and not empty overrides the built-in
                // features: streaming, Q&A, polls and channel are stored as off even when the
                // reply turned them on.
                if (url_out_activated == 1 && !url_out.equals("")) {
                    agenda.setStreaming_activated(0);
                    agenda.setQa_activated(0);
                    agenda.setPoll_activated(0);
                    agenda.setChannel_activated(0);
                }

                agendaDAOImplem.insert(agenda, eventDatabase);
            }
        }
    }

    /**
     * Returns null on success or the exception's text on failure; onPostExecute uses that to
     * decide whether the chain goes on to categories.
     */
    private class parseAgenda extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... strings) {
            try {
                // Both tables are emptied before parsing. If the JSON fails partway or error is
                // non-zero, they stay empty or partial. The chain moves on to categories unless
                // the JSON failed.
                agendaDAOImplem.delete(eventDatabase);
                agendaSlotDAOImplem.delete(eventDatabase);
                parseJsongetAgenda(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                return e.toString();
            } catch (ParseException e) {
                e.printStackTrace();
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Category loading starts only after the agenda parse finishes, because it is the last
            // step of the chain. A reply that did not parse ends the chain as a failed request
            // does, with the agenda not marked as synced.
            if (isAdded() && getActivity() != null) {
                if (result == null) {
                    agendaAPI.getCategoriesAgenda();
                } else {
                    loadAgendas();
                }
            }
        }
    }

    /**
     * Each category is stored and also appended to catAgendaArrayList; the list is not cleared
     * here, so the visibility check in onPostExecute sees what it already held plus these, and
     * loadAgendas then replaces it from the database.
     */
    public void parseJsongetCategoriesAgenda(String json) throws JSONException {
        JSONObject response = new JSONObject(json);
        int error = response.getInt("error");
        String error_name = response.getString("error_name");

        if (error == 0) {
            JSONArray array = response.getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CatAgenda catAgenda = new CatAgenda();

                int id = object.getInt("id");
                String name = object.getString("name");
                String color = object.getString("color");

                catAgenda.setId(id);
                catAgenda.setName(name);
                catAgenda.setColor(color);
                // Order is the 1-based position in the reply.
                catAgenda.setOrder(i + 1);

                catAgendaDAOImplem.insert(catAgenda, eventDatabase);

                catAgendaArrayList.add(catAgenda);
            }
        }
    }

    /**
     * Last step of the chain. Only a JSON failure returns text; a reply with a non-zero "error"
     * still counts as success after emptying the category table.
     */
    private class parseCatAgenda extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                catAgendaDAOImplem.delete(eventDatabase);
                parseJsongetCategoriesAgenda(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {
                // myMenu stays null until onPrepareOptionsMenu has run once, so the filter item is
                // updated only when the menu exists; loadAgendas, called next, repeats the check
                // from the database.
                if (myMenu != null) {
                    if (catAgendaArrayList.size() == 0) {
                        myMenu.findItem(R.id.menu_agenda_filter).setVisible(false);
                    } else {
                        myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
                    }
                }
                // Marks the agenda as synced once the categories have parsed, so the next
                // onCreateView loads from the database without the network.
                if (result == null) {
                    PreferencesApp.setAgendaOpen(getActivity(), true);
                }
                loadAgendas();
            }

        }
    }

    /**
     * First step of every sync. The action name depends on the multi-event preference; a reply is
     * parsed in the background and leads to getSpeedMeetingList, and a failure ends the chain in
     * loadAgendas.
     */
    private void getSpeedMeetingSessions() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null){
                            new parseSpeedMeetingSessions().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (isAdded() && getActivity() != null) {
                            if (refreshLayout != null){
                                refreshLayout.setRefreshing(false);
                            }
                            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            loadAgendas();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (PreferencesApp.getMulti(getActivity())) {
                    params.put("action", "mm_get_sessions_multi");
                } else {
                    params.put("action", "mm_get_sessions");
                }
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    public class parseSpeedMeetingSessions extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            // The shared session list is emptied before parsing, so a failed or errored reply
            // leaves it empty.
            MapNorralixActivity.meeting_sessions.clear();

            try {
                // A JSON failure is only logged; onPostExecute still requests the meeting list.
                parseJSONgetSpeedMeetingSessions(strings[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {
                getSpeedMeetingList();
            }
        }
    }

    private void parseJSONgetSpeedMeetingSessions(String json) throws JSONException {

        JSONObject response = new JSONObject(json);
        int error = response.getInt("error");
        String error_name = response.getString("error_name");

        if (error == 0) {
            JSONArray results = response.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                SPSession session = new SPSession();

                int id = result.getInt("id");
                String name = result.getString("name");
                int closed = result.getInt("closed");
                int videocall_activated = result.getInt("videocall_activated");
                int type = result.getInt("type");

                session.setId(id);
                session.setName(name);
                session.setClosed(closed);
                session.setVideocall_activated(videocall_activated);
                session.setType(type);

                int max_meetings_host = result.getInt("max_meetings_host");
                int max_meetings_user = result.getInt("max_meetings_user");

                session.setMax_meetings_host(max_meetings_host);
                session.setMax_meetings_user(max_meetings_user);
                // "type_exhibitor" and "scheds" are optional; only the first schedule entry sets
                // the session's date and times, and a session whose "scheds" is empty or absent
                // keeps none.
                if (result.has("type_exhibitor")) {
                    int type_exhibitor = result.getInt("type_exhibitor");

                    session.setType_exhibitor(type_exhibitor);
                }

                if (result.has("scheds")) {
                    JSONArray scheds = result.getJSONArray("scheds");
                    if (scheds.length() > 0) {
                        JSONObject object = scheds.getJSONObject(0);
                        String date = object.getString("date");
                        String time_start = object.getString("time_start");
                        String time_end = object.getString("time_end");

                        session.setDate(date);
                        session.setTime_start(time_start);
                        session.setTime_end(time_end);
                    }
                }

                MapNorralixActivity.meeting_sessions.add(session);

            }

        }

    }

    /**
     * Second step. The reply is parsed on the main thread into MapNorralixActivity.my_meetings,
     * and getNewBoards follows whether or not parsing threw; a failure ends the chain in
     * loadAgendas.
     */
    private void getSpeedMeetingList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            try {
                                MapNorralixActivity.my_meetings.clear();
                                parseJSONgetSpeedMeetingList(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            getNewBoards();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null){
                            if (refreshLayout != null){
                                refreshLayout.setRefreshing(false);
                            }
                            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            loadAgendas();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetSpeedMeetingList(String json) throws JSONException {
        JSONObject response = new JSONObject(json);
        int error = response.getInt("error");
        String error_name = response.getString("error_name");

        if (error == 0) {
            JSONArray results = response.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                SpeedMeeting speedMeeting = new SpeedMeeting();

                int id = result.getInt("id");
                String date = result.getString("date");
                String time_start = result.getString("time_start");
                String time_end = result.getString("time_end");
                String comment = result.getString("comment");
                int status = result.getInt("status");
                int user = result.getInt("user");
                String sender = result.getString("sender");
                String table = result.getString("table");
                int session = result.getInt("session");

                // Status values of 4 and above are folded into 1, so a meeting with status 5 is
                // stored as 1; getDates adds a day only for meetings with status 1.
                if (status >= 4) {
                    status = 1;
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
     * End point of every path: a finished sync, any request failure, a failed agenda parse and the
     * synced start all come here. Does nothing once the fragment is detached; otherwise it stops
     * the indicators, reloads sessions and categories from the database, and rebuilds the pages.
     */
    public void loadAgendas() {
        if (isAdded() && getActivity() != null) {
            if (refreshLayout != null){
                refreshLayout.setRefreshing(false);
            }
            agendas.clear();
            spinKitView.setVisibility(View.GONE);
            agendas = agendaDAOImplem.select(eventDatabase);
            catAgendaArrayList = catAgendaDAOImplem.select(eventDatabase);
            if (myMenu != null) {
                if (catAgendaArrayList.size() == 0) {
                    myMenu.findItem(R.id.menu_agenda_filter).setVisible(false);
                } else {
                    myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
                }
            }
            // Sorting comes before getDates because getDates keeps the first session it meets for
            // each day.
            Collections.sort(agendas, new SortAgenda());
            getDates();
            updateAdapter();
        }

    }


    /**
     * Builds a fresh adapter from dateAgendas and the current static state. The old adapter is
     * detached first, then one page per day receives its date, the view mode, the category, the
     * day entry's position and the meeting setting in its bundle.
     */
    public void updateAdapter() {
        viewPager.setAdapter(null);
        adapter = new ViewPagerAdapter(getChildFragmentManager(), getActivity(), viewPager, tabLayout);
        for (Agenda agenda : dateAgendas) {
            Bundle bundle = new Bundle();
            bundle.putString("name", agenda.getDate());
            bundle.putInt("my", my);
            bundle.putInt("idCatAgenda", idCatAgenda);
            bundle.putInt("positionList", agenda.getPosition());
            bundle.putInt("show_meetings", show_meetings);
            Fragment fragment = new MapAgendaItemFragment();
            fragment.setArguments(bundle);
            adapter.addFragment(fragment, agenda.getDate());
            // For an all-in agenda only the first day gets a page, so the pager holds at most one
            // page.
            if (type_webinar) {
                break;
            }
        }
        viewPager.setAdapter(adapter);
        // Reopens the page saved before the rebuild, or today's page chosen by getDates on the
        // first build.
        viewPager.setCurrentItem(currItem);

        setupTabLayout();

        // A listener is added on every rebuild; while the pager is dragged or settling between
        // days, pull-to-refresh is switched off, so a horizontal swipe cannot start a sync.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrollStateChanged(final int state) {
                setRefreshEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });

    }

    public void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null){
            refreshLayout.setEnabled(enabled);
        }
    }

    /**
     * Replaces every tab with a custom view built from its page title; the tab count follows the
     * adapter's page count through setupWithViewPager.
     */
    public void setupTabLayout() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }
    }


    /**
     * Keeps pages and their titles in two lists that addFragment grows together, so the same index
     * gives a page and its date.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();


        Context context;

        ViewPager viewPager;

        TabLayout tabLayout;

        @SuppressLint("RestrictedApi")
        public ViewPagerAdapter(FragmentManager manager, Context context, ViewPager viewPager, TabLayout tabLayout) {
            super(manager);
            this.context = context;
            this.viewPager = viewPager;
            this.tabLayout = tabLayout;

            if (manager.getFragments() != null) {
                manager.getFragments().clear();
            }
        }

        /**
         * The title is split on "-" and its third part is used as the day number, so a title in
         * yyyy-MM-dd form shows its dd part; a title with fewer than two dashes throws
         * ArrayIndexOutOfBoundsException. The weekday label comes from
         * ParseLocalTime.parseDateAgenda in upper case.
         */
        public View getTabView(int position) {
            View tab = LayoutInflater.from(context).inflate(R.layout.fragment_map_agenda_tab, null);

            TextView tabDay = (TextView) tab.findViewById(R.id.agendaDay);
            TextView tabDayNumber = (TextView) tab.findViewById(R.id.agendaDayNumber);
            String date = mFragmentTitleList.get(position);
            String[] dateArray = date.split("-");
            tabDayNumber.setText(dateArray[2]);
            tabDay.setText(ParseLocalTime.parseDateAgenda(date).toUpperCase());
            return tab;
        }

        @Override
        public Fragment getItem(int position) {

            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String description) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(description);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

    /**
     * Builds the list of days. For sessions on days A, A and B it keeps the first session of A and
     * the first of B; it then adds a date-only entry for each status 1 meeting whose day has no
     * session yet, and sorts the result with SortDateAgenda.
     */
    public void getDates() {
        dateAgendas.clear();

        int copias;
        for (int i = 0; i < agendas.size(); i++) {
            String dateAgenda = agendas.get(i).getDate();
            copias = 0;
            for (int j = 0; j < dateAgendas.size(); j++) {
                String dateAgenda2 = dateAgendas.get(j).getDate();

                if (dateAgenda2.equals(dateAgenda)) {
                    copias++;
                }
            }
            // A count of 0 means no entry for this day exists yet; later sessions on the same day
            // only raise the count and are skipped.
            if (copias == 0) {
                dateAgendas.add(agendas.get(i));
            }
        }

        for (SpeedMeeting meeting : MapNorralixActivity.my_meetings) {
            if (meeting.getStatus() == 1) {
                Log.d("metinggggggggggg", "getDates: " + meeting.getDate());
                String dateAgenda = meeting.getDate();
                copias = 0;
                for (int j = 0; j < dateAgendas.size(); j++) {
                    String dateAgenda2 = dateAgendas.get(j).getDate();

                    if (dateAgenda2.equals(dateAgenda)) {
                        copias++;
                    }
                }
                if (copias == 0) {
                    Agenda agenda = new Agenda();
                    agenda.setDate(dateAgenda);
                    dateAgendas.add(agenda);
                }
            }
        }

        Collections.sort(dateAgendas, new SortDateAgenda());


        // On the first build only, the page whose date equals today's date in yyyy-MM-dd form
        // becomes the current page; the days are distinct, so at most one matches, and with no
        // match currItem keeps its value.
        if (first_time) {
            first_time = false;
            for (int i = 0; i < dateAgendas.size(); i++) {
                Date c = new Date();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String date = df.format(c);
                if (date.equals(dateAgendas.get(i).getDate())) {
                    currItem = i;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 4 is the request sent by the filter menu item; a cancelled result changes nothing.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                // A chosen category is shown alone in the filter bar and becomes idCatAgenda. The
                // list here is a local that shadows the field, so the loaded categories behind the
                // filter menu item stay as they were.
                if (data.hasExtra("catSelected")) {
                    CatAgenda catAgenda = (CatAgenda) data.getSerializableExtra("catSelected");
                    ArrayList<CatAgenda> catAgendaArrayList = new ArrayList<>();
                    catAgendaArrayList.add(catAgenda);
                    idCatAgenda = catAgenda.getId();
                    myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
                    linearLayoutFilter.setVisibility(View.VISIBLE);
                    categoriaAgendaFilterAdapter = new CategoriaAgendaFilterAdapter(catAgendaArrayList, getActivity());
                    recyclerSub.setAdapter(categoriaAgendaFilterAdapter);
                } else {
                    idCatAgenda = 0;
                    linearLayoutFilter.setVisibility(View.GONE);
                }
                // Read from every OK result, so a result without the extra turns meetings to 0;
                // the pager is then rebuilt with the new category and meeting setting on the saved
                // page.
                show_meetings = data.getIntExtra("show_meetings", 0);
                updateAdapter();
            }
        }
    }
}
