/*
 * Downloads the event's sponsors, exhibitors, documents, boards, speakers, agenda sessions and
 * agenda categories one after another, stores each set in the local event database, then opens the
 * stream detail for one agenda entry or falls back to the main menu. Each step is a POST whose
 * response handler starts the next step. Parsing mostly runs in an AsyncTask whose onPostExecute
 * fires the next request, so the steps never overlap. Every error callback jumps straight to
 * loadAgendas, and so does a detached fragment check that fails. The "agenda open" preference
 * decides whether onCreateView runs the chain at all or goes directly to loadAgendas.
 */
package com.norralix.primavera2018.agendaStream;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.agenda.Agenda;
import com.norralix.primavera2018.agenda.AgendaDAOImplem;
import com.norralix.primavera2018.agenda.AgendaSlotDAOImplem;
import com.norralix.primavera2018.api.AgendaAPI;
import com.norralix.primavera2018.api.IResult;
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
import com.norralix.primavera2018.interfaces.MenuHomeClicked;
import com.norralix.primavera2018.model.AgendaSlot;
import com.norralix.primavera2018.model.Board;
import com.norralix.primavera2018.model.CatAgenda;
import com.norralix.primavera2018.model.CatSponsor2;
import com.norralix.primavera2018.model.Speaker;
import com.norralix.primavera2018.model.Sponsor;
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

public class MapAgendaStageFragment extends Fragment {

    /**
     * Sends the agenda and agenda category requests; their replies come back through
     * mResultCallback under the request types "agenda_get" and "cat_agenda_get".
     */
    private AgendaAPI agendaAPI;
    /**
     * Stays null until initVolleyCallback runs, and AgendaAPI receives whatever value this holds
     * when it is constructed.
     */
    private IResult mResultCallback = null;
    /**
     * Scoped to this fragment through ViewModelProviders.of(this); only the documents step uses
     * it, for the delete and the bulk insert.
     */
    private DocumentViewModel documentViewModel;
    private BoardsDAOImplem boardsDAOImplem;
    /**
     * Shared database handle passed to every DAO call in the chain, both from the main thread and
     * from the parse tasks.
     */
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private SponsorDAOImplem sponsorDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private SpinKitView spinKitView;
    private SpeakersDAOImplem speakersDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    /**
     * Id of the agenda entry that loadAgendas tries to open; stays 0 when no arguments were
     * supplied.
     */
    private int id_agenda = 0;

    /**
     * The id is stored under the "id" key, which is the key onCreate reads back, so both must
     * change together.
     */
    public static MapAgendaStageFragment newInstance(int id_agenda) {
        MapAgendaStageFragment fragment = new MapAgendaStageFragment();
        Bundle args = new Bundle();
        args.putInt("id", id_agenda);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments id_agenda keeps its default of 0, which loadAgendas then looks up like
        // any other id.
        if (getArguments() != null) {
            id_agenda = getArguments().getInt("id");
        }
    }

    /** Application context for the parse that runs off the main thread. */
    private Context appContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context outlives the fragment, so the slot alarm code in
        // parseJsongetAgenda can still use it if the fragment detaches while a task is running.
        appContext = context.getApplicationContext();
        // Makes the fragment take part in menu preparation, so that onPrepareOptionsMenu below is
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item the host activity put in the menu, so the toolbar shows no actions
        // while this screen is visible.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_agenda_stage, container, false);
        spinKitView = (SpinKitView) rootView.findViewById(R.id.spin_kit_agenda_stage);
        // Must run before AgendaAPI is created, because the constructor receives mResultCallback
        // and would otherwise be handed null.
        initVolleyCallback();
        agendaAPI = new AgendaAPI(mResultCallback, getActivity());
        // Created here, and all DAOs below are created here too, before either branch starts,
        // because both loadAgendas and the network callbacks read these fields.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        daoFactory = new DAOFactory();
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
        // Once a full sync has succeeded the flag is true and the stored agenda is opened without
        // any network call; otherwise the chain starts with sponsors.
        if (PreferencesApp.getAgendaOpen(getActivity())) {
            loadAgendas();
        } else {
            getSponsors();
        }
        return rootView;
    }

    void initVolleyCallback() {
        // Routes replies from AgendaAPI by request type; any other type string is ignored and ends
        // the chain without a call to loadAgendas.
        this.mResultCallback = new IResult() {
            @Override
            public void notifySuccess(final String requestType, final String response) throws JSONException {
                switch (requestType) {
                    case "agenda_get":
                        // A reply can arrive after the fragment has been detached; returning here
                        // stops the chain, and the tables keep whatever the finished steps wrote.
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        // The agenda parse writes many rows and schedules alarms, so it runs off
                        // the main thread; its onPostExecute decides the next step.
                        new parseAgenda().execute(response);
                        break;
                    case "cat_agenda_get":
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        new parseCatAgenda().execute(response);
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Any failed agenda or category request, whichever of the two it was, goes
                // straight to loadAgendas without setting the open flag.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                loadAgendas();
            }
        };
    }

    //call api speakers
    private void getSpeakers() {
        // Fifth network step, called from parseBoardsTask; the reply is handed to parseSpeakers,
        // which leads on to the agenda request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // Parsing and the table delete run in the background task, not in this listener,
                // which Volley calls on the main thread.
                new parseSpeakers().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // A network failure skips the remaining speaker, agenda and category steps and
                // opens whatever agenda row is already stored.
                loadAgendas();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form fields; "action" selects the server operation, event
                // id and token come from stored preferences, and "lang" is the device language
                // code such as "en".
                Map<String, String> params = new HashMap<>();
                params.put("action", "e_speaker_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    //parse speakers json
    private void parseJSONgetSpeakers(String response) throws JSONException {
        JSONObject responseobject = new JSONObject(response);
        // A reply with a non-zero error stores nothing; since parseSpeakers has already emptied
        // the table, speakers are then absent until the next sync.
        int error = responseobject.getInt("error");
        if (error == 0) {
            JSONArray speakersjsonArray = responseobject.getJSONArray("results");
            // getString and getInt throw JSONException when a key is missing, which stops the
            // loop; speakers already inserted remain and the rest are skipped.
            for (int i = 0; i < speakersjsonArray.length(); i++) {
                JSONObject speaker = speakersjsonArray.getJSONObject(i);
                Speaker speakerobj = new Speaker();
                int id = speaker.getInt("id");
                String name = speaker.getString("name");
                String last_name = speaker.getString("last_name");
                String position = speaker.getString("position");
                String company = speaker.getString("company");
                String image = speaker.getString("image");
                String desc = speaker.getString("desc");
                String web = speaker.getString("web");
                String linkedin = speaker.getString("linkedin");
                String twitter = speaker.getString("twitter");
                String facebook = speaker.getString("facebook");
                String email = speaker.getString("email");
                String instagram = speaker.getString("instagram");
                int sort = speaker.getInt("sort");
                String city = speaker.getString("city");
                String country = speaker.getString("country");
                int user = speaker.getInt("user");
                int favorite = speaker.getInt("favorite");

                speakerobj.setId(id);
                speakerobj.setName(name);
                speakerobj.setLastname(last_name);
                speakerobj.setPosition(position);
                speakerobj.setCompany(company);
                speakerobj.setImage(image);
                speakerobj.setDescription(desc);
                speakerobj.setWeb(web);
                speakerobj.setLinkedin(linkedin);
                speakerobj.setTwitter(twitter);
                speakerobj.setFacebook(facebook);
                speakerobj.setEmail(email);
                speakerobj.setInstagram(instagram);
                speakerobj.setSort(sort);
                speakerobj.setCity(city);
                speakerobj.setCountry(country);
                speakerobj.setUser(user);
                speakerobj.setFavorite(favorite);
                // Rows are inserted one at a time as they are parsed, so no single transaction
                // covers the whole list.
                speakersDAOImplem.insert(speakerobj, eventDatabase);
            }
        }
    }

    //call api sponsors
    private void getSponsors() {
        // First network step of the chain; its reply goes to parseSponsors, whose onPostExecute
        // requests exhibitors.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Guard against a reply arriving after detach; without it getActivity() could be
                // null when the task chain continues.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                new parseSponsors().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // On failure the sponsor, exhibitor, document, board, speaker and agenda steps are
                // all skipped and the stored agenda is opened directly.
                loadAgendas();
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

    //parse sponsors json
    private void parseJSONgetSponsors(String response) throws JSONException {
        JSONObject responseobject = new JSONObject(response);
        int error = responseobject.getInt("error");
        String error_name = responseobject.getString("error_name");
        int total = responseobject.getInt("total");
        // Both arrays are read before any insert, so a reply missing "categories" throws here and
        // stores neither sponsors nor categories.
        if (error == 0) {
            JSONArray sponsorsjsonArray = responseobject.getJSONArray("results");
            JSONArray catjsonArray = responseobject.getJSONArray("categories");
            for (int i = 0; i < sponsorsjsonArray.length(); i++) {
                JSONObject sponsor = sponsorsjsonArray.getJSONObject(i);
                int id = sponsor.getInt("id");
                String name = sponsor.getString("name");
                String web = sponsor.getString("web");
                String mail = sponsor.getString("mail");
                String phone = sponsor.getString("phone");
                String linkedin = sponsor.getString("linkedin");
                String twitter = sponsor.getString("twitter");
                String instagram = sponsor.getString("instagram");
                String facebook = sponsor.getString("facebook");
                String youtube = sponsor.getString("youtube");
                String logo = sponsor.getString("logo");
                int hidden = sponsor.getInt("hidden");
                int category = sponsor.getInt("category");
                int favorite = sponsor.getInt("favorite");
                int exhibitor = sponsor.getInt("exhibitor");
                Sponsor sponsorobj = new Sponsor();
                sponsorobj.setId(id);
                sponsorobj.setName(name);
                sponsorobj.setWeb(web);
                sponsorobj.setMail(mail);
                sponsorobj.setPhone(phone);
                sponsorobj.setLinkedin(linkedin);
                sponsorobj.setTwitter(twitter);
                sponsorobj.setInstagram(instagram);
                sponsorobj.setFacebook(facebook);
                sponsorobj.setYoutube(youtube);
                sponsorobj.setHidden(hidden);
                sponsorobj.setCategory(category);
                sponsorobj.setLogo(logo);
                // Sort position is the 1-based index in the server array, so the first sponsor
                // gets 1, the second 2, and so on.
                sponsorobj.setSort(i + 1);
                sponsorobj.setFavorite(favorite);
                sponsorobj.setExhibitor(exhibitor);
                // optJSONObject gives null when "content" is absent or is not an object, so the
                // description then stays unset; when present, an "en" entry is required and its
                // absence throws.
                JSONObject content = sponsor.optJSONObject("content");
                if (content != null) {
                    JSONObject current = content.getJSONObject("en");
                    sponsorobj.setDescription(current.getString("desc"));
                }
                sponsorDAOImplem.insert(sponsorobj, eventDatabase);
            }

            // Categories are handled only after all sponsors, so an exception in the sponsor loop
            // also leaves the category table empty.
            for (int i = 0; i < catjsonArray.length(); i++) {
                JSONObject cat = catjsonArray.getJSONObject(i);
                int id = cat.getInt("id");
                String name = cat.getString("name");
                String color = cat.getString("color");
                int columns = cat.getInt("columns");
                CatSponsor2 catobj = new CatSponsor2();
                catobj.setId(id);
                catobj.setName(name);
                catobj.setColumns(columns);
                catobj.setColor(color);
                // Order follows the server array, 1-based, as for sponsors.
                catobj.setOrder(i + 1);
                catSponsor2DAOImplem.insert(catobj, eventDatabase);
            }
        }
    }

    //call api exhibitors
    private void getExhibitors() {
        // Second network step, started by parseSponsors; its reply goes to parseExhibitors, which
        // then requests documents.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Same detach guard as the other listeners, with the two checks in the other
                // order.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                new parseExhibitors().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                loadAgendas();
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

    //async parse exhibitors
    private class parseExhibitors extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Both tables are emptied before parsing, so a reply that fails to parse leaves no
                // exhibitors or exhibitor categories stored.
                exhibitorDAOImplem.delete(eventDatabase);
                catExhibitorDAOImplem.delete(eventDatabase);
                parseJSONgetExhibitors(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The chain goes on to documents even when the parse threw, because the exception is
            // caught in doInBackground and not passed on.
            if (!isAdded() || getActivity() == null) {
                return;
            }
            getDocuments();
        }
    }

    //parse exhibitors json
    private void parseJSONgetExhibitors(String response) throws JSONException {
        JSONObject responseobject = new JSONObject(response);
        int error = responseobject.getInt("error");
        String error_name = responseobject.getString("error_name");
        // A non-zero error stores nothing, and the tables stay empty from the delete above.
        if (error == 0) {
            JSONArray exhibitorsjsonArray = responseobject.getJSONArray("results");
            JSONArray catjsonArray = responseobject.getJSONArray("categories");
            for (int i = 0; i < exhibitorsjsonArray.length(); i++) {
                JSONObject exh = exhibitorsjsonArray.getJSONObject(i);
                Exhibitor exhibitorObj = new Exhibitor(exh, i);
                // Exhibitors with hidden set to 1 are never stored, while the index i passed to
                // the constructor still counts them.
                if (exhibitorObj.getHidden() == 1) continue;
                exhibitorDAOImplem.insert(exhibitorObj, eventDatabase);
            }

            // Categories are stored without regard to whether any visible exhibitor uses them.
            for (int i = 0; i < catjsonArray.length(); i++) {
                JSONObject cat = catjsonArray.getJSONObject(i);
                CatExhibitor catExhibitorObj = new CatExhibitor(cat, i);
                catExhibitorDAOImplem.insert(catExhibitorObj, eventDatabase);
            }
        }
    }

    //call api documents
    private void getDocuments() {
        // Third network step; unlike the others its reply is parsed inside the listener, on the
        // main thread, and then boards are requested.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                try {
                    // Documents for the current event id are deleted before the parse, so a reply
                    // that fails to parse leaves that event with none.
                    documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
                    parseJSONgetDocuments(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called whether or not parsing threw, so a bad document reply does not stop the
                // boards and later steps.
                getNewBoards();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                loadAgendas();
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

    private void parseJSONgetDocuments(String response) throws JSONException {
        JSONObject responseobject = new JSONObject(response);
        int error = responseobject.getInt("error");
        String error_name = responseobject.getString("error_name");
        if (error == 0) {
            // Documents are collected in a list and inserted together after the loop, so a
            // JSONException on any entry inserts none of them.
            ArrayList<Document> documentList = new ArrayList<>();
            JSONArray resultsjsonArray = responseobject.getJSONArray("results");
            for (int i = 0; i < resultsjsonArray.length(); i++) {
                Document document = new Document();
                JSONObject results = resultsjsonArray.getJSONObject(i);
                int id = results.getInt("id");
                String name = results.getString("name");
                String desc = results.getString("description");
                String file = results.getString("file");
                String format = results.getString("format");
                int session = results.getInt("session");
                int folder = results.getInt("folder");
                int my = results.getInt("my");

                document.setId(id);
                document.setName(name);
                document.setDesc(desc);
                document.setFile(file);
                document.setFormat(format);
                document.setSession(session);
                document.setFolder(folder);
                document.setMy(my);
                // Order is the 1-based index in the server array.
                document.setOrder(i + 1);
                // Each document is tagged with the current event id, the same id that
                // deleteAllEvent used above to clear the previous set.
                document.setEvent(PreferencesNorralix.getIdEvent(getActivity()));
                documentList.add(document);
            }
            // Only reached when error is 0 and every entry parsed.
            documentViewModel.insertAll(documentList);
        }
    }

    //call api new boards
    private void getNewBoards() {
        // Fourth network step, started after documents; the reply goes to parseBoardsTask, whose
        // onPostExecute requests speakers.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // Boards are deleted here on the main thread before the task starts, not inside
                // the task, unlike the other steps.
                boardsDAOImplem.delete(eventDatabase);
                new parseBoardsTask().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                loadAgendas();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // This request sends no "lang" field, unlike the other requests in the chain.
                params.put("action", "board_get_channels");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    //parse new boards json
    private void parseJSONgetNewBoards(String response) throws JSONException {
        JSONObject responseobject = new JSONObject(response);
        int error = responseobject.getInt("error");
        String error_name = responseobject.getString("error_name");
        int total = responseobject.getInt("total");
        if (error == 0) {
            JSONArray boardsjsonArray = responseobject.getJSONArray("results");
            for (int i = 0; i < boardsjsonArray.length(); i++) {
                JSONObject board = boardsjsonArray.getJSONObject(i);
                Board boardobj = new Board();
                int id = board.getInt("id");
                String name = board.getString("name");
                String desc = board.getString("description");
                String color = board.getString("color");
                String icon = board.getString("icon");
                String image = board.getString("image");
                int chat_disabled = board.getInt("chat_disabled");
                int privated = board.getInt("private");
                int n_users = board.getInt("n_users");
                int n_messages = board.getInt("n_messages");
                int n_news = board.getInt("n_news");
                int chat_images = board.getInt("chat_images");
                int chat_pdf = board.getInt("chat_pdf");
                int in_session = board.getInt("in_session");
                // Member ids are joined with commas and no brackets, so a users array [4, 9] is
                // stored as "4,9", and an empty array as an empty string.
                JSONArray usersjsonArray = board.getJSONArray("users");
                List<String> users = new ArrayList<>();
                for (int j = 0; j < usersjsonArray.length(); j++) {
                    users.add(String.valueOf(usersjsonArray.getInt(j)));
                }
                boardobj.setId(id);
                boardobj.setName(name);
                boardobj.setColor(color);
                boardobj.setPrivate(privated);
                // The n_news count is what goes into the Readed field.
                boardobj.setReaded(n_news);
                boardobj.setDesc(desc);
                boardobj.setUnableChat(chat_disabled);
                boardobj.setImage(image);
                boardobj.setIcon(icon);
                boardobj.setN_messages(n_messages);
                boardobj.setN_users(n_users);
                boardobj.setUsers(TextUtils.join(",", users));
                // Order is the 1-based index in the server array.
                boardobj.setOrder(i + 1);
                boardobj.setChat_images(chat_images);
                boardobj.setChat_pdf(chat_pdf);
                boardobj.setIn_session(in_session);
                boardsDAOImplem.insert(boardobj, eventDatabase);
            }
        } else {
            // Only the boards step reports a server error to the user. The other steps ignore
            // error responses silently. This runs on the background task's thread, so the toast
            // is posted to the UI thread.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> Toast.makeText(activity, error_name, Toast.LENGTH_SHORT).show());
            }
        }
    }

    /**
     * Runs the boards parse in the background; its completion starts the speakers request.
     */
    public class parseBoardsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // A JSONException is only printed, so onPostExecute still continues the chain to
                // speakers.
                parseJSONgetNewBoards(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!isAdded() || getActivity() == null) {
                return;
            }
            getSpeakers();
        }
    }

    //async parse sponsors
    private class parseSponsors extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Sponsors and their categories are cleared before parsing, so a reply with an
                // error or a parse failure leaves both tables empty.
                sponsorDAOImplem.delete(eventDatabase);
                catSponsor2DAOImplem.delete(eventDatabase);
                parseJSONgetSponsors(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!isAdded() || getActivity() == null) {
                return;
            }
            // The chain moves on to exhibitors even when parsing failed, since the exception never
            // reaches onPostExecute.
            getExhibitors();
        }
    }

    //async parse speakers
    private class parseSpeakers extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The speaker table is cleared first, in the background thread, so the parse that
                // follows fills an empty table.
                speakersDAOImplem.delete(eventDatabase);
                parseJSONgetSpeakers(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!isAdded() || getActivity() == null) {
                return;
            }
            // The agenda request goes through AgendaAPI, so its reply comes back in
            // mResultCallback as "agenda_get", not in a listener defined here.
            agendaAPI.getAgenda();
        }
    }

    //async parse agenda
    private class parseAgenda extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Agenda entries and their slots are both cleared before parsing; if parsing stops
                // partway, only the entries processed before the failure are stored.
                agendaDAOImplem.delete(eventDatabase);
                agendaSlotDAOImplem.delete(eventDatabase);
                parseJsongetAgenda(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                // Returning the exception text instead of null tells onPostExecute that parsing
                // failed.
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
            if (!isAdded() || getActivity() == null) {
                return;
            }
            // A reply that did not parse ends the chain as a failed request does, with the "agenda
            // open" flag unset.
            if (s != null) {
                loadAgendas();
                return;
            }
            // Last network step; its reply arrives in mResultCallback as "cat_agenda_get" and is
            // handled by parseCatAgenda.
            agendaAPI.getCategoriesAgenda();
        }
    }

    //parse agenda json
    public void parseJsongetAgenda(String response) throws JSONException, ParseException {
        JSONObject responseobject = new JSONObject(response);
        int error = responseobject.getInt("error");
        String error_name = responseobject.getString("error_name");
        // A non-zero error stores no agenda rows and throws nothing, so onPostExecute still sees
        // null and goes on to categories.
        if (error == 0) {
            JSONArray agendajsonArray = responseobject.getJSONArray("results");
            Log.e("agendaresults", "parseJSONgetDocuments: " + agendajsonArray.length());
            for (int i = 0; i < agendajsonArray.length(); i++) {
                JSONObject agendaobject = agendajsonArray.getJSONObject(i);
                Agenda agenda = new Agenda();
                int id = agendaobject.getInt("id");
                String name = agendaobject.getString("name");
                String desc = agendaobject.getString("desc");
                String location = agendaobject.getString("location");
                String speakers = agendaobject.getString("speakers");
                String date = agendaobject.getString("date");
                String time_start = agendaobject.getString("time_start");
                String time_end = agendaobject.getString("time_end");
                int my = agendaobject.getInt("my");
                String url = agendaobject.getString("url");
                double rated = agendaobject.getDouble("rated");
                int times_rated = agendaobject.getInt("times_rated");
                int my_rate = agendaobject.getInt("my_rate");
                int no_end_time = agendaobject.getInt("no_end_time");
                int limited = agendaobject.getInt("limited");
                int capacity = agendaobject.getInt("capacity");
                int assistants = agendaobject.getInt("assistance");
                int slot = agendaobject.getInt("slot");
                int queue = agendaobject.getInt("queue");
                int in_queue = agendaobject.getInt("im_queue");
                int hidden = agendaobject.getInt("hidden_detail");

                // imap_point is optional; when the key is absent setImap is never called and the
                // Agenda keeps its default.
                if (agendaobject.has("imap_point")) {
                    int imap_point = agendaobject.getInt("imap_point");
                    agenda.setImap(imap_point);
                }

                JSONArray catjsonArray = agendaobject.getJSONArray("categories");

                List<Integer> categories = new ArrayList<>();
                for (int k = 0; k < catjsonArray.length(); k++) {
                    categories.add(catjsonArray.getInt(k));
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
                // List.toString keeps brackets and spaces, so categories [1, 2] are stored as "[1,
                // 2]", a different format from the speaker list below.
                agenda.setCategories(categories.toString());
                agenda.setUrl(url);
                agenda.setRated(rated);
                agenda.setTimes_rated(times_rated);
                agenda.setMy_rate(my_rate);
                agenda.setLimited(limited);
                agenda.setCapacity(capacity);
                agenda.setAssistants(assistants);
                agenda.setSlot(slot);
                agenda.setQueue(queue);
                agenda.setIn_queue(in_queue);
                agenda.setOrder(i + 1);
                agenda.setHidden(hidden);
                agenda.setNo_end_time(no_end_time);

                //speakers
                JSONArray list_speakersjsonArray = agendaobject.getJSONArray("list_speakers");
                List<Integer> list_speakers = new ArrayList<>();
                for (int j = 0; j < list_speakersjsonArray.length(); j++) {
                    list_speakers.add(list_speakersjsonArray.getInt(j));
                }
                // Spaces and brackets are stripped, so [3, 7, 12] becomes "[3, 7, 12]" and then
                // "3,7,12"; an empty array gives "[]" and then an empty string.
                String listSpeakersText = list_speakers.toString();
                listSpeakersText = listSpeakersText.replace(" ", "");
                listSpeakersText = listSpeakersText.replace("[", "");
                listSpeakersText = listSpeakersText.replace("]", "");
                agenda.setList_speakers(listSpeakersText);

                //moderators
                JSONArray list_moderatorsjsonArray = agendaobject.getJSONArray("moderators");
                // Built with a trailing comma, so moderators [4, 9] give "4,9," and an empty array
                // gives an empty string.
                String listModeratorsText = "";
                for (int j = 0; j < list_moderatorsjsonArray.length(); j++) {
                    listModeratorsText += list_moderatorsjsonArray.getInt(j) + ",";
                }
                agenda.setList_moderators(listModeratorsText);

                //sponsors
                JSONArray list_sponsorsjsonArray = agendaobject.getJSONArray("sponsors");
                // Same format as moderators: [2, 5] is stored as "2,5,".
                String listSponsorsText = "";
                for (int j = 0; j < list_sponsorsjsonArray.length(); j++) {
                    listSponsorsText += list_sponsorsjsonArray.getInt(j) + ",";
                }
                agenda.setList_sponsors(listSponsorsText);

                //slots
                JSONArray slots = agendaobject.getJSONArray("slots");
                // Each slot is stored as its own row linked to its agenda by the agenda id, with
                // the agenda's date copied in because the slot carries only times.
                for (int x = 0; x < slots.length(); x++) {
                    JSONObject slot_object = slots.getJSONObject(x);
                    int slot_id = slot_object.getInt("id");
                    String slot_time_start = slot_object.getString("time_start");
                    String slot_time_end = slot_object.getString("time_end");
                    int slot_capacity = slot_object.getInt("capacity");
                    int slot_assistance = slot_object.getInt("assistance");
                    int slot_my = slot_object.getInt("my");
                    AgendaSlot agendaSlot = new AgendaSlot();
                    agendaSlot.setId(slot_id);
                    agendaSlot.setId_agenda(id);
                    agendaSlot.setAgenda_date(date);
                    agendaSlot.setTime_start(slot_time_start);
                    agendaSlot.setTime_end(slot_time_end);
                    agendaSlot.setCapacity(slot_capacity);
                    agendaSlot.setAssistance(slot_assistance);
                    agendaSlot.setMy(slot_my);
                    agendaSlotDAOImplem.insert(agendaSlot, eventDatabase);

                    // Built with appContext because this code runs in the background task and may
                    // finish after the fragment has detached.
                    NotificationUtils notificationUtils = new NotificationUtils(appContext);
                    // When the agenda entry is not marked as the user's, its slot alarm is
                    // removed; this check repeats for every slot of the entry.
                    if (agenda.getMy() == 0) {
                        notificationUtils.removeAlarmSlotAgenda(agenda);
                    }
                    if (slot_my == 1) {
                        // Agenda date and slot start are joined with a space to fit this pattern;
                        // a value that does not parse throws ParseException, which ends the whole
                        // agenda parse.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String dateStr = agendaSlot.getAgenda_date() + " " + agendaSlot.getTime_start();
                        Date date1 = sdf.parse(dateStr);
                        Log.e("mapagendanotidate", "parseJsongetAgenda: " + new Date());
                        Log.e("mapagendanotidate2", "parseJsongetAgenda: " + date1);
                        // Only slots that still lie in the future get an alarm, so past slots of
                        // the user's agenda are skipped.
                        if (date1.after(new Date())) {
                            Log.e("mapagendanoti", "parseJsongetAgenda: " + agenda.getId());
                            Log.e("mapagendanoti2", "parseJsongetAgenda: " + agenda.getName());
                            Log.e("mapagendanoti3", "parseJsongetAgenda: " + agendaSlot.getAgenda_date());
                            Log.e("mapagendanoti4", "parseJsongetAgenda: " + agendaSlot.getTime_start());
                            // The alarm fires five minutes before the slot starts: 5 * 60 * 1000 =
                            // 300000 ms is subtracted, so a slot at 10:30:00 rings at 10:25:00.
                            notificationUtils.setAlarmSlotAgenda(date1.getTime() - (5 * 60 * 1000), agenda, agendaSlot.getTime_start());
                        }
                    }
                }

                // These fields are read after the slots, so a missing key here throws only after
                // this entry's slots and alarms have been handled, and the entry itself is never
                // inserted.
                int streaming_activated = agendaobject.getInt("streaming_activated");
                String streaming_platform = agendaobject.getString("streaming_platform");
                String streaming_content = agendaobject.getString("streaming_content");
                int qa_session = agendaobject.getInt("qa_session");
                int qa_activated = agendaobject.getInt("qa_activated");
                int poll_session = agendaobject.getInt("polls_session");
                int poll_activated = agendaobject.getInt("polls_activated");
                int channel_activated = agendaobject.getInt("channel_activated");
                int channel = agendaobject.getInt("channel");

                agenda.setStreaming_activated(streaming_activated);
                agenda.setStreaming_platform(streaming_platform);
                agenda.setStreaming_content(streaming_content);
                agenda.setQa_session(qa_session);
                agenda.setQa_activated(qa_activated);
                agenda.setPoll_session(poll_session);
                agenda.setPoll_activated(poll_activated);
                agenda.setChannel_activated(channel_activated);
                agenda.setChannel(channel);

                int url_out_activated = agendaobject.getInt("url_out_activated");
                String url_out = agendaobject.getString("url_out");
                agenda.setUrl_out_activated(url_out_activated);
                agenda.setUrl_out(url_out);

                // An active external URL overrides the in-app features: streaming, Q&A, polls and
                // channel are switched off, while their session and content values are kept.
                if (url_out_activated == 1 && !url_out.equals("")) {
                    agenda.setStreaming_activated(0);
                    agenda.setQa_activated(0);
                    agenda.setPoll_activated(0);
                    agenda.setChannel_activated(0);
                }

                // The entry is inserted only after all its fields and slots are processed, so an
                // exception anywhere above drops this entry and every later one.
                agendaDAOImplem.insert(agenda, eventDatabase);
            }
        }
    }

    //async parse agenda cat
    private class parseCatAgenda extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Categories are cleared before parsing, so a failed parse leaves none stored, and
                // the returned exception text keeps the open flag unset.
                catAgendaDAOImplem.delete(eventDatabase);
                parseJsongetCategoriesAgenda(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!isAdded() || getActivity() == null) {
                return;
            }
            // The flag is set only after the last step of the chain has finished and its reply
            // has parsed. From then on onCreateView skips the network and opens the stored agenda
            // directly.
            if (s == null) {
                PreferencesApp.setAgendaOpen(getActivity(), true);
            }
            loadAgendas();
        }
    }

    //parse agenda cat json
    public void parseJsongetCategoriesAgenda(String response) throws JSONException {
        JSONObject responseobject = new JSONObject(response);
        int error = responseobject.getInt("error");
        String error_name = responseobject.getString("error_name");
        // A non-zero error stores nothing but does not throw, so onPostExecute still receives null
        // and the open flag is set.
        if (error == 0) {
            JSONArray agendacatjsonArray = responseobject.getJSONArray("results");
            for (int i = 0; i < agendacatjsonArray.length(); i++) {
                JSONObject agendacatobject = agendacatjsonArray.getJSONObject(i);
                CatAgenda catAgenda = new CatAgenda();
                int id = agendacatobject.getInt("id");
                String name = agendacatobject.getString("name");
                String color = agendacatobject.getString("color");
                catAgenda.setId(id);
                catAgenda.setName(name);
                catAgenda.setColor(color);
                // Order is the 1-based index in the server array.
                catAgenda.setOrder(i + 1);
                catAgendaDAOImplem.insert(catAgenda, eventDatabase);
            }
        }
    }

    /**
     * Final step of every path: normal completion, a network failure, a failed agenda parse, or
     * the stored-data shortcut from onCreateView.
     */
    public void loadAgendas() {
        // Looks up the agenda entry by id_agenda in the local table; a result whose id is 0 is
        // treated as no match.
        Agenda agenda = agendaDAOImplem.selectAgenda(eventDatabase, id_agenda);
        if (agenda.getId() != 0) {
            // This fragment is replaced in the map container by the stream detail screen. The
            // transaction is put on the back stack, so Back returns here. The sync can end after
            // the app has gone to the background, so the state may already be saved.
            AgendaDetailStreamFragment fragment = AgendaDetailStreamFragment.newInstance(agenda);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_map, fragment);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        } else {
            // With no matching entry the host activity is asked to go to its main menu, which
            // requires the activity to implement MenuHomeClicked or the cast throws.
            MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();
            if (menuHomeClicked != null) {
                menuHomeClicked.clickMenuMain();
            }
        }
    }
}
