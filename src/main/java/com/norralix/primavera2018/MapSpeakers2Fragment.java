/*
 * Shows the current event's speakers in a searchable list and, on first open or on
 * swipe-to-refresh, resyncs speakers, documents, agenda sessions with their time slots, and agenda
 * categories from the server into the local database. The sync is a chain: each reply is parsed on
 * an AsyncTask, and that parse starts the next request, in the order speakers, documents, agenda
 * through AgendaAPI and its IResult callback, then categories. Every failed request, and the end
 * of the chain, runs load_speakers, which reads the sorted speakers back from the database, so the
 * list is only ever filled from the local store. Once the categories have parsed, a stored flag
 * makes later opens read only the database. auxSpeakers holds the full list, speakerArrayList
 * holds the filtered list the adapter shows, and text_filter holds the query that links them.
 */
package com.norralix.primavera2018;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.adapter.SpeakerAdapter;
import com.norralix.primavera2018.agenda.Agenda;
import com.norralix.primavera2018.agenda.AgendaDAOImplem;
import com.norralix.primavera2018.agenda.AgendaSlotDAOImplem;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.AgendaAPI;
import com.norralix.primavera2018.api.IResult;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.CatAgendaDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.SpeakersDAOImplem;
import com.norralix.primavera2018.documents.doc.Document;
import com.norralix.primavera2018.documents.doc.DocumentViewModel;
import com.norralix.primavera2018.model.AgendaSlot;
import com.norralix.primavera2018.model.CatAgenda;
import com.norralix.primavera2018.model.Speaker;
import com.norralix.primavera2018.notifications.NotificationUtils;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapSpeakers2Fragment extends Fragment {

    private RecyclerView recycleSpeakers;
    /**
     * List the adapter displays, holding only the speakers that match text_filter; it is static,
     * so all instances share the field, and each onCreateView replaces it with a new list that the
     * new adapter is bound to.
     */
    public static ArrayList<Speaker> speakerArrayList;
    /**
     * Unfiltered copy of the speakers last read from the database; every filter pass rebuilds
     * speakerArrayList from it.
     */
    private ArrayList<Speaker> auxSpeakers;
    private SpeakerAdapter speakerAdapter;
    private SpinKitView spinKitView;
    /**
     * Position in speakerArrayList of the speaker last tapped, sent to the detail screen; if the
     * tapped id is not found, the previous value stays.
     */
    private int indexSpeaker;
    private LinearLayout noSpeakers;
    /**
     * Current search query after removeDiacriticalMarks, kept so load_speakers can reapply it when
     * fresh data arrives; the empty string means no filter.
     */
    private String text_filter = "";

    private EventDatabase eventDatabase;
    private SpeakersDAOImplem speakersDAOImplem;
    private SwipeRefreshLayout refreshLayout;

    private DocumentViewModel documentViewModel;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private DAOFactory daoFactory;

    /**
     * Routes AgendaAPI replies to the agenda and category parse tasks by request type; it is null
     * until initVolleyCallback runs.
     */
    private IResult mResultCallback = null;
    private AgendaAPI agendaAPI;

    /** Application context for the parse that runs off the main thread. */
    private Context appContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored as the application context rather than the activity, so the background agenda
        // parse that builds NotificationUtils from it does not depend on the activity.
        appContext = activity.getApplicationContext();
        // Esto añadirá nuestro Menu xml al menu de la activity para que se visualice
        setHasOptionsMenu(true);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        //obtenemos el search view para buscar speakers
        menu.clear();

        // The menu is cleared just above so that items from the activity or from an earlier call
        // don't stay beside the search item; this method can run more than once, and each run
        // starts with an empty query.
        getActivity().getMenuInflater().inflate(R.menu.menu_search, menu);
        text_filter = "";

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The cast assumes that menu_search declares an androidx SearchView as the action view of
        // this item.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only hides the keyboard by dropping focus, because filtering already
                // happens on each keystroke in onQueryTextChange.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Matching is case-insensitive and ignores accent marks, against "name lastname",
                // company or position. An empty query restores the whole list.
                speakerArrayList.clear();
                // Both the query and the searched text go through removeDiacriticalMarks before a
                // lowercase substring match. Example: the query "ana" matches a speaker named Ana
                // Ruiz and also one whose company is Banana Inc.
                s = SearchActivity.removeDiacriticalMarks(s);
                text_filter = s;
                if(s.equals("")){
                    speakerArrayList.addAll(auxSpeakers);
                }else{
                    for(Speaker speaker : auxSpeakers){
                        // Name and last name are joined by a space, so a query such as "ana ruiz"
                        // can match across both; company and position follow a newline, so a query
                        // spanning last name and company does not match.
                        String searchText = SearchActivity.removeDiacriticalMarks(speaker.getName() + " " + speaker.getLastname() + "\n" + speaker.getCompany() + "\n" + speaker.getPosition());
                        if (searchText.toLowerCase().contains(s.toLowerCase())) {
                            speakerArrayList.add(speaker);
                        }
                    }
                }

                // The adapter holds speakerArrayList itself, so the list is changed in place and
                // the adapter only needs to be notified.
                speakerAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_speakers2, container, false);

        // Must run before AgendaAPI is built on the next line, because mResultCallback is passed
        // as a value there and would still be null otherwise.
        initVolleyCallback();
        agendaAPI = new AgendaAPI(mResultCallback, getActivity());

        // The ViewModel is scoped to this fragment; getDocuments uses it to replace the event's
        // stored documents.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();

        //Obtenemos los speakers
        daoFactory = new DAOFactory();

        // Speaker DAO shared by the network parse and by load_speakers, always used with
        // eventDatabase.
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        spinKitView = rootView.findViewById(R.id.spin_kit_speaker);
        noSpeakers = rootView.findViewById(R.id.no_speakers);
        // The empty-state view stays hidden until load_speakers finds no speaker to show.
        noSpeakers.setVisibility(View.GONE);

        eventDatabase = EventDatabase.getInstance(getActivity());

        //Aqui Obtenemos el recyclerview del layout xml
        recycleSpeakers = rootView.findViewById(R.id.recyclerSpeakers);

        refreshLayout = rootView.findViewById(R.id.swipeRefreshSpeakers);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull to refresh reruns the whole sync chain, not just the speakers
                        // request; load_speakers stops the spinner at the end.
                        getSpeakers();
                    }
                }
        );

        //Creamos  el arraylist de speakers
        speakerArrayList = new ArrayList<>();
        auxSpeakers = new ArrayList<>();

        //Creamos el adaptador y le pasamos el arraylist con los datos de los speakers y stiamos el listener
        speakerAdapter = new SpeakerAdapter(getContext(), speakerArrayList, new SpeakerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Speaker speaker) {
                // Records the tap against the speaker's id before the detail screen opens.
                AccesPageAPI accesPageAPI = new AccesPageAPI(getContext(), 48);
                accesPageAPI.addInteractionContent(speaker.getId());
                int id = speaker.getId();
                // The index is looked up by id in the filtered list, because that list, not the
                // full one, is sent to DetailSpeakerActivity. Example: if the filter leaves three
                // speakers and the tapped one is second, indexSpeaker is 1.
                for (int i = 0; i < speakerArrayList.size(); i++) {
                    if (speakerArrayList.get(i).getId() == id) {
                        indexSpeaker = i;
                        break;
                    }
                }
                Intent intent = new Intent(getActivity(), DetailSpeakerActivity.class);
                Bundle bundle = new Bundle();
                // The extras carry the visible list and the tapped position within it.
                intent.putExtra("listaSpeakers", speakerArrayList);
                intent.putExtra("indexSpeaker", indexSpeaker);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Tablets get a four-column grid; other devices get a single-column vertical list.
        if(PreferencesApp.isTablet(getActivity())) {
            //puts a grid layout manager (4 cols)
            GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
            recycleSpeakers.setLayoutManager(manager);
        }else{
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            recycleSpeakers.setLayoutManager(manager);
        }

        recycleSpeakers.setAdapter(speakerAdapter);
        spinKitView.setVisibility(View.VISIBLE);
        // When an earlier full sync has set the agenda-open flag, the list is read from the
        // database with no network call; otherwise the whole sync chain runs first.
        if(PreferencesApp.getAgendaOpen(getActivity())) {
            new load_speakers().execute();
        }else{
            spinKitView.setVisibility(View.VISIBLE);
            getSpeakers();
        }
        return rootView;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void getSpeakers(){
        // Step 1 of the chain: posts form parameters to the events API and hands the raw reply to
        // refresh_speakers, which parses it off the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Replies can arrive after the fragment has left its activity; this check
                        // stops a detached fragment from starting work that needs getActivity.
                        if(isAdded() && getActivity() != null) {
                            new refresh_speakers().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity() != null) {
                            // On a network failure, the list is filled from whatever speakers the
                            // database already holds.
                            new load_speakers().execute();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields: action names the server call, event and token come from stored
                // preferences, and lang is the device language code, for example "es" on a
                // Spanish-language device.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "e_speaker_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        // The shared Volley queue runs the request and delivers either listener on the main
        // thread.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs on a background thread from refresh_speakers, after the speaker table has been emptied.
     * An error value of 0 means success; any other value inserts nothing, so the table stays
     * empty.
     */
    private void parseJSONgetSpeakers(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_text = jsonObject.getString("error_name");
        String date = jsonObject.getString("date_host");

        if(error == 0) {
            JSONArray jsonArray = null;

            jsonArray = jsonObject.getJSONArray("results");
            // Every key is read with getString or getInt, which throw JSONException when the key
            // is missing, so one incomplete entry stops the loop; speakers inserted before it stay
            // in the database.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                Speaker speaker = new Speaker();
                int idspeaker = json.getInt("id");
                String name = json.getString("name");
                String last = json.getString("last_name");
                String position = json.getString("position");
                String company = json.getString("company");
                String foto = json.getString("image");
                String description = json.getString("desc");
                String web = json.getString("web");
                String linkedin = json.getString("linkedin");
                String twitter = json.getString("twitter");
                String facebook = json.getString("facebook");
                String email = json.getString("email");
                String instagram = json.getString("instagram");
                int orden = json.getInt("sort");
                String city = json.getString("city");
                String country = json.getString("country");
                int user = json.getInt("user");
                int favorito = json.getInt("favorite");

                speaker.setId(idspeaker);
                speaker.setName(name);
                speaker.setLastname(last);
                speaker.setPosition(position);
                speaker.setCompany(company);
                speaker.setImage(foto);
                speaker.setDescription(description);
                speaker.setWeb(web);
                speaker.setLinkedin(linkedin);
                speaker.setTwitter(twitter);
                speaker.setFacebook(facebook);
                speaker.setEmail(email);
                speaker.setInstagram(instagram);
                speaker.setSort(orden);
                speaker.setCity(city);
                speaker.setCountry(country);
                speaker.setUser(user);
                speaker.setFavorite(favorito);

                // Each speaker is inserted as soon as it is parsed, not in a batch.
                speakersDAOImplem.insert(speaker, eventDatabase);
            }
        }
    }

    /**
     * Sets a fall-down layout animation and reloads the adapter; scheduleLayoutAnimation makes the
     * children animate in on the next layout pass, so the controller must be set before that call.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Builds the IResult that routes AgendaAPI replies: agenda replies go to parseAgenda and
     * category replies go to parseCatAgenda; a successful reply of any other type is ignored.
     */
    void initVolleyCallback(){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                switch (requestType){
                    case "agenda_get":
                        if(isAdded() && getActivity() != null)
                            new parseAgenda().execute(response);
                        break;

                    case "cat_agenda_get":
                        if(isAdded() && getActivity() != null)
                            new parseCatAgenda().execute(response);
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Any failed AgendaAPI request, agenda or categories, ends the chain by showing
                // the stored speakers; the agenda-open flag stays unset, so the next open syncs
                // again.
                if(isAdded() && getActivity() != null) {
                    new load_speakers().execute();
                }
            }
        };
    }

    //Obtenemos los documentos del evento
    @SuppressLint("StaticFieldLeak")
    private void getDocuments(){
        // Step 2 of the chain: fetches the event's documents and then moves on to the agenda
        // request, whatever the parse result.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that comes after the user has left this screen is dropped.
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        try {
                            // The current event's stored documents are deleted before the new ones
                            // are parsed, so the stored set follows this reply; both calls are
                            // made from the main thread.
                            documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
                            parseJSONgetDocuments(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached even when the reply failed to parse, so a documents problem does
                        // not stop the agenda sync.
                        if(isAdded() && getActivity() != null)
                            agendaAPI.getAgenda();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity() != null) {
                            // A failed documents request skips the agenda and category steps
                            // altogether.
                            new load_speakers().execute();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_get_documents");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os","android");
                return params;
            }
        };

        //request add on queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Unlike the speaker parse, documents are collected into a list and inserted with a single
     * insertAll after the loop, so a missing key in any entry inserts none of them.
     */
    private void parseJSONgetDocuments(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_text = jsonObject.getString("error_name");

        if(error == 0) {
            ArrayList<Document> documents = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for(int i = 0; i < jsonArray.length(); i++) {
                Document doc = new Document();
                JSONObject json = jsonArray.getJSONObject(i);

                int doc_id = json.getInt("id");
                String doc_name = json.getString("name");
                String doc_desc = json.getString("description");
                String doc_file = json.getString("file");
                String doc_format = json.getString("format");
                int doc_session = json.getInt("session");
                int folder = json.getInt("folder");

                doc.setId(doc_id);
                doc.setName(doc_name);
                doc.setDesc(doc_desc);
                doc.setFile(doc_file);
                doc.setFormat(doc_format);
                doc.setSession(doc_session);
                doc.setFolder(folder);
                // Order follows the position in the reply, starting at 1: the third result gets
                // order 3.
                doc.setOrder(i+1);
                doc.setMy(json.getInt("my"));
                // Each document is tagged with the current event id, which deleteAllEvent uses to
                // remove it on the next sync.
                doc.setEvent(PreferencesNorralix.getIdEvent(getActivity()));

                documents.add(doc);
            }
            documentViewModel.insertAll(documents);
        }
    }

    /**
     * Runs on a background thread from parseAgenda, which has already emptied the agenda and slot
     * tables. For each session it stores one agenda row and one AgendaSlot row per entry in slots,
     * and schedules or removes slot alarms. Only imap_point is checked with has; every other key
     * is required, and a missing one throws JSONException, which leaves the sessions already
     * inserted in the tables.
     */
    public void parseJsongetAgenda(String response) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_text = jsonObject.getString("error_name");

        if(error == 0) {
            JSONArray jsonArray =  jsonObject.getJSONArray("results");
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);

                Agenda agenda = new Agenda();

                int idagenda = json.getInt("id");
                String name = json.getString("name");
                String desc = json.getString("desc");
                String localization = json.getString("location");
                String speakers = json.getString("speakers");
                String date = json.getString("date");
                String time_start = json.getString("time_start");
                String time_end = json.getString("time_end");
                int my = json.getInt("my");
                String url = json.getString("url");
                double rated = json.getDouble("rated");
                int times_rated = json.getInt("times_rated");
                int my_rate = json.getInt("my_rate");
                int no_end_time = json.getInt("no_end_time");
                int limited = json.getInt("limited");
                int capacity = json.getInt("capacity");
                int assistance = json.getInt("assistance");
                int slot = json.getInt("slot");
                int queue = json.getInt("queue");
                int in_queue = json.getInt("im_queue");
                int hidden = json.getInt("hidden_detail");

                if (json.has("imap_point"))
                    agenda.setImap(json.getInt("imap_point"));

                JSONArray categorias = json.getJSONArray("categories");
                List<Integer> objects = new ArrayList<>();

                for(int k = 0; k < categorias.length(); k++) {
                    objects.add(categorias.getInt(k));
                }

                agenda.setId(idagenda);
                agenda.setName(name);
                agenda.setDesc(desc);
                agenda.setLocation(localization);
                agenda.setSpeakers(speakers);
                agenda.setDate(date);
                agenda.setTime_start(time_start);
                agenda.setTime_end(time_end);
                agenda.setMy(my);
                // Categories are stored in List.toString form: ids 3 and 7 become "[3, 7]", with
                // brackets and spaces kept.
                agenda.setCategories(objects.toString());
                agenda.setUrl(url);
                agenda.setRated(rated);
                agenda.setTimes_rated(times_rated);
                agenda.setMy_rate(my_rate);
                agenda.setLimited(limited);
                agenda.setCapacity(capacity);
                agenda.setAssistants(assistance);
                agenda.setSlot(slot);
                agenda.setQueue(queue);
                agenda.setIn_queue(in_queue);
                agenda.setOrder(i + 1);
                agenda.setHidden(hidden);
                agenda.setNo_end_time(no_end_time);

                JSONArray list_speakers = json.getJSONArray("list_speakers");
                List<Integer> list_speaker = new ArrayList<>();
                for(int k = 0; k < list_speakers.length(); k++) {
                    list_speaker.add(list_speakers.getInt(k));
                }
                // Speaker ids are stored without brackets or spaces: ids 12 and 5 become "12,5",
                // and an empty array gives "".
                agenda.setList_speakers(list_speaker.toString().replace(" ", "").replace("[", "").replace("]", ""));

                JSONArray list_moderators = json.getJSONArray("moderators");
                String moderators = "";
                for(int k = 0; k < list_moderators.length(); k++) {
                    // Moderator ids keep a trailing comma: ids 4 and 9 give "4,9,", and an empty
                    // array gives "".
                    moderators += list_moderators.getInt(k) + ",";
                }
                agenda.setList_moderators(moderators);

                JSONArray list_sponsors = json.getJSONArray("sponsors");
                String sponsors = "";
                // Sponsor ids use the same trailing-comma format as the moderators.
                for(int k = 0; k < list_sponsors.length(); k++) {
                    sponsors += list_sponsors.getInt(k) + ",";
                }
                agenda.setList_sponsors(sponsors);

                JSONArray slots = json.getJSONArray("slots");
                for(int k = 0; k < slots.length(); k++) {
                    JSONObject json2 = slots.getJSONObject(k);
                    int id_agendaslot = json2.getInt("id");
                    String time_start_agendaslot = json2.getString("time_start");
                    String time_end_agendaslot = json2.getString("time_end");
                    int capacity_agendaslot = json2.getInt("capacity");
                    int assistance_agendaslot = json2.getInt("assistance");
                    int my_agendaslot = json2.getInt("my");

                    AgendaSlot agendaSlot = new AgendaSlot();
                    agendaSlot.setId(id_agendaslot);
                    // Each slot is linked to its session by id and takes the session's date,
                    // because the slot JSON holds only times.
                    agendaSlot.setId_agenda(idagenda);
                    agendaSlot.setAgenda_date(date);
                    agendaSlot.setTime_start(time_start_agendaslot);
                    agendaSlot.setTime_end(time_end_agendaslot);
                    agendaSlot.setCapacity(capacity_agendaslot);
                    agendaSlot.setAssistance(assistance_agendaslot);
                    agendaSlot.setMy(my_agendaslot);
                    agendaSlotDAOImplem.insert(agendaSlot, eventDatabase);

                    // A new NotificationUtils is built for each slot from the application context,
                    // since this code runs off the main thread.
                    NotificationUtils noti = new NotificationUtils(appContext);

                    // When the session is not the user's, its alarm is removed; this runs once per
                    // slot, so a session with no slots gets no removal.
                    if(agenda.getMy() == 0){
                        noti.removeAlarmSlotAgenda(agenda);
                    }

                    // Only slots the user holds get an alarm, and only when they start after the
                    // current time.
                    if(my_agendaslot == 1){
                        String notiTime = agendaSlot.getAgenda_date() + " " + agendaSlot.getTime_start();
                        // The date and the start time are joined and parsed in the device's
                        // default time zone; text that does not fit this pattern throws
                        // ParseException, which parseAgenda treats as a failed step.
                        Date date_slot_activity = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(notiTime);
                        Date date_current = new Date();
                        Log.e("mapagendanotidate", "parseJsongetAgenda: " + date_current );
                        Log.e("mapagendanotidate2", "parseJsongetAgenda: " + date_slot_activity);
                        // A slot that starts within the next five minutes still gets an alarm, but
                        // with a trigger time already past: for a slot starting in 2 minutes, the
                        // trigger time is 3 minutes ago.
                        if(date_slot_activity.after(date_current)) {
                            Log.e("mapagendanoti", "parseJsongetAgenda: " + agenda.getId());
                            Log.e("mapagendanoti2", "parseJsongetAgenda: " + agenda.getName());
                            Log.e("mapagendanoti3", "parseJsongetAgenda: " + agendaSlot.getAgenda_date());
                            Log.e("mapagendanoti4", "parseJsongetAgenda: " + agendaSlot.getTime_start());
                            // alarm five minutes before the slot starts
                            noti.setAlarmSlotAgenda(date_slot_activity.getTime() - 300000, agenda, agendaSlot.getTime_start());
                        }
                    }
                }

                // The agenda object was passed to the alarm calls above before these streaming,
                // Q&A, poll and channel fields were set.
                int webphone = json.getInt("streaming_activated");
                String webphone_video = json.getString("streaming_platform");
                String webphone_url = json.getString("streaming_content");
                int pregunta = json.getInt("qa_session");
                int pregunta_active = json.getInt("qa_activated");
                int encuesta = json.getInt("polls_session");
                int encuesta_active = json.getInt("polls_activated");
                int chat = json.getInt("channel_activated");
                int chat_id = json.getInt("channel");

                agenda.setStreaming_activated(webphone);
                agenda.setStreaming_platform(webphone_video);
                agenda.setStreaming_content(webphone_url);
                agenda.setQa_session(pregunta);
                agenda.setQa_activated(pregunta_active);
                agenda.setPoll_session(encuesta);
                agenda.setPoll_activated(encuesta_active);
                agenda.setChannel_activated(chat);
                agenda.setChannel(chat_id);

                int out_active = json.getInt("url_out_activated");
                String out_url = json.getString("url_out");
                agenda.setUrl_out_activated(out_active);
                agenda.setUrl_out(out_url);

                // An active outside URL overrides the in-app features: streaming, Q&A, polls and
                // channel are switched off, while their session ids and the URL stay stored. When
                // url_out_activated is 1 but url_out is empty, the flags stay as received.
                if(out_active == 1 && !out_url.equals("")){
                    agenda.setStreaming_activated(0);
                    agenda.setQa_activated(0);
                    agenda.setPoll_activated(0);
                    agenda.setChannel_activated(0);
                }

                // The session row is inserted after all of its slots.
                agendaDAOImplem.insert(agenda, eventDatabase);
            }
        }
    }

    /**
     * Runs on a background thread from parseCatAgenda, after the category table has been emptied;
     * order is the position in the reply, starting at 1, and a missing key stops the loop with the
     * categories already inserted kept.
     */
    public void parseJsongetCategoriesAgenda(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONArray jsonArray = null;

        int error = jsonObject.getInt("error");
        String error_text = jsonObject.getString("error_name");
        if(error == 0) {
            jsonArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                CatAgenda catAgenda = new CatAgenda();
                int id = json.getInt("id");
                String name = json.getString("name");
                String color = json.getString("color");

                catAgenda.setId(id);
                catAgenda.setName(name);
                catAgenda.setColor(color);
                catAgenda.setOrder(i + 1);

                catAgendaDAOImplem.insert(catAgenda, eventDatabase);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class parseCatAgenda extends AsyncTask<String,String,String> {
        protected String doInBackground(String... json) {
            try {
                // Returns null on success and the exception text on failure; onPostExecute uses
                // this to decide whether to set the agenda-open flag.
                catAgendaDAOImplem.delete(eventDatabase);
                parseJsongetCategoriesAgenda(json[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                return e.toString();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(isAdded() && getActivity() != null) {
                // The flag is set only when the categories have parsed. Later opens will then skip
                // the network.
                if (s == null)
                    PreferencesApp.setAgendaOpen(getActivity(), true);
                // Both outcomes end the chain by showing the stored speakers.
                new load_speakers().execute();
            }
        }
    }

    /**
     * Step 3 of the chain: empties the agenda and slot tables before parsing, then requests the
     * categories once the reply has parsed.
     */
    @SuppressLint("StaticFieldLeak")
    private class parseAgenda extends AsyncTask<String,String,String> {
        protected String doInBackground(String... json) {
            try {
                // The agenda tables are emptied before parsing, so stored rows come only from this
                // reply; if parsing fails, the rows inserted before the error stay.
                agendaDAOImplem.delete(eventDatabase);
                agendaSlotDAOImplem.delete(eventDatabase);
                parseJsongetAgenda(json[0]);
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A reply that did not parse ends the chain as a failed request does, with the agenda
            // not marked as synced.
            if(isAdded() && getActivity() != null) {
                if (s == null)
                    agendaAPI.getCategoriesAgenda();
                else
                    new load_speakers().execute();
            }
        }
    }

    /**
     * Parses the speakers reply off the main thread and then starts the documents step.
     */
    @SuppressLint("StaticFieldLeak")
    private class refresh_speakers extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... json) {
            try {
                // The speaker table is emptied before parsing; a JSONException is only printed,
                // and the task still returns null.
                speakersDAOImplem.delete(eventDatabase);
                parseJSONgetSpeakers(json[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            // The documents step starts whatever the parse result was.
            if (isAdded() && getActivity() != null)
                getDocuments();
        }
    }

    /**
     * Reads the sorted speakers from the database off the main thread and rebuilds both lists on
     * the main thread; every path through the sync chain ends here.
     */
    @SuppressLint("StaticFieldLeak")
    private class load_speakers extends AsyncTask<String, String, ArrayList<Speaker>> {

        @Override
        protected ArrayList<Speaker> doInBackground(String... json) {
            // The database is queried once for this log line and again for the returned list.
            Log.e("spikerload2", "onCreateView: " + speakersDAOImplem.speakersSorted(eventDatabase).size() );
            return speakersDAOImplem.speakersSorted(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> speakers) {
            super.onPostExecute(speakers);
            spinKitView.setVisibility(View.GONE);
            // auxSpeakers is refilled first, because the filter below reads from it.
            auxSpeakers.clear();
            auxSpeakers.addAll(speakers);
            speakerArrayList.clear();

            // The stored query is reapplied so that a search typed while loading stays in effect;
            // text_filter has already been through removeDiacriticalMarks, and the matching is the
            // same as in onQueryTextChange.
            if(text_filter.equals("")){
                speakerArrayList.addAll(speakers);
            }else{
                for(Speaker speaker : auxSpeakers){
                    String searchText = SearchActivity.removeDiacriticalMarks(speaker.getName() + " " + speaker.getLastname() + "\n" + speaker.getCompany() + "\n" + speaker.getPosition());
                    if (searchText.toLowerCase().contains(text_filter.toLowerCase())) {
                        speakerArrayList.add(speaker);
                    }
                }
            }

            // The empty-state view appears both when the database holds no speakers and when the
            // query matches none of them.
            if (speakerArrayList.size() == 0){
                //Show image no speakers
                noSpeakers.setVisibility(View.VISIBLE);
            }else{
                noSpeakers.setVisibility(View.GONE);
            }
            speakerAdapter.notifyDataSetChanged();
            // Stops the pull-to-refresh spinner that a swipe started.
            if (refreshLayout != null){
                refreshLayout.setRefreshing(false);
            }
        }
    }
}
