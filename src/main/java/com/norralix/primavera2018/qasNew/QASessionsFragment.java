/*
 * Shows the event's Q&A sessions as a list, refreshing them from a remote API and caching them in
 * a local database. When the view is created, the adapter is built over a shared list and a POST
 * request is queued. A successful response is parsed on a background task that replaces the stored
 * rows. After that, or after a network error, a second background task reads the database and
 * republishes the list on the main thread. Tapping a row saves the room id and name in
 * preferences, then opens the detail screen.
 */
package com.norralix.primavera2018.qasNew;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QASessionsFragment extends Fragment {

    /**
     * The adapter holds this same instance, so refreshing means mutating it in place and
     * notifying. It is only changed in onPostExecute, on the main thread.
     */
    private ArrayList<QASession> qaSessionArrayList;
    private QASessionsAdapter qaSessionsAdapter;
    private RecyclerView recyclerView;
    private SpinKitView spinKitView;

    private DAOFactory daoFactory;
    private QASessionDAOImplem qaSessionDAOImplem;
    private EventDatabase eventDatabase;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Without this flag onPrepareOptionsMenu is never called. There, menu.clear() strips any
        // items the host added, so no options show while this fragment is displayed.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_q_a_sessions, container, false);

        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_qa_sessions);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_qa_sessions);

        // Created before the adapter because the adapter is handed this exact list.
        qaSessionArrayList = new ArrayList<>();

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        qaSessionDAOImplem = daoFactory.createQASessionDAOImplem();

        qaSessionsAdapter = new QASessionsAdapter(getActivity(), qaSessionArrayList, new QASessionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(QASession qaSession) {
                int roomID = qaSession.getId();
                String roomName = qaSession.getName();
                // Room id and name are saved before startActivity because the intent carries no
                // extras.
                PreferencesNorralix.registerSala(roomID, roomName, getActivity());

                Intent intent = new Intent(getActivity(), QASessionDetailActivity.class);
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(qaSessionsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // Runs on every view creation, so returning to the fragment refetches from the server.
        getQASessions();

        return view;
    }

    private void loadQASessions() {
        // The spinner is hidden at this point whether the remote fetch succeeded or failed.
        spinKitView.setVisibility(View.GONE);
        new parseLoadQASessions().execute();
    }

    private class parseLoadQASessions extends AsyncTask<String, String, String> {
        /**
         * Filled on the background thread and copied into the adapter's list only in
         * onPostExecute, so the list the adapter reads is never changed off the main thread.
         */
        private final ArrayList<QASession> loadedSessions = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            loadedSessions.addAll(qaSessionDAOImplem.select(eventDatabase));
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);

            // Clearing first replaces the contents, so repeated loads do not stack duplicate rows.
            qaSessionArrayList.clear();
            qaSessionArrayList.addAll(loadedSessions);

            // The list itself is still updated when detached; only the adapter notification is
            // skipped.
            if (isAdded() && getActivity() != null)
                qaSessionsAdapter.notifyDataSetChanged();
        }
    }

    private void getQASessions() {
        // Parameters go as a form body, and the raw response string is handed to parseQASessions
        // so parsing and database writes happen off the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        new parseQASessions().execute(s);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Fall back to the locally stored sessions
                        if (isAdded() && getActivity() != null)
                            loadQASessions();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action","qa_get_sessions_list");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                // Sends the device locale's language code, for example "es" on a Spanish device.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os","android");
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private class parseQASessions extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // The stored rows are replaced only after the whole response parses without an
                // error; otherwise the list shows the rows stored before.
                parseJSONgetQASessions(strings[0]);
            } catch (JSONException e) {
                // A parse error is only logged, and onPostExecute still runs and reloads whatever
                // rows are stored.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);

            // The reload happens whatever the parse outcome, since the database is the only source
            // the list is filled from.
            if (isAdded() && getActivity() != null)
                loadQASessions();
        }
    }

    private void parseJSONgetQASessions(String response) throws JSONException {
        JSONObject qaSessionsJSON = new JSONObject(response);
        // getInt throws if "error" is absent or not numeric, which ends the parse with the stored
        // rows untouched.
        int error = qaSessionsJSON.getInt("error");
        // The value is discarded, but getString still throws if "error_name" is missing, which
        // ends the parse before the old rows are replaced.
        qaSessionsJSON.getString("error_name");

        // With a nonzero error nothing in the database changes, so the reload shows the previously
        // cached sessions.
        if (error == 0) {
            JSONArray resultsJSONArray = qaSessionsJSON.getJSONArray("results");
            // Every item is parsed into memory first, so one item missing a field throws before
            // delete runs.
            ArrayList<QASession> parsedSessions = new ArrayList<>();

            for (int i = 0; i < resultsJSONArray.length(); i++) {
                QASession qaSession = new QASession();

                JSONObject qaSessionJSON = resultsJSONArray.getJSONObject(i);
                int id = qaSessionJSON.getInt("id");
                String name = qaSessionJSON.getString("name");
                String date = qaSessionJSON.getString("date");
                String location = qaSessionJSON.getString("location");
                String streaming_content = qaSessionJSON.getString("streaming_content");
                String streaming_platform = qaSessionJSON.getString("streaming_platform");
                String time_end = qaSessionJSON.getString("time_end");
                String time_start = qaSessionJSON.getString("time_start");

                qaSession.setId(id);
                qaSession.setName(name);
                qaSession.setDate(date);
                qaSession.setLocation(location);
                qaSession.setStreaming_content(streaming_content);
                qaSession.setStreaming_platform(streaming_platform);
                qaSession.setTime_end(time_end);
                qaSession.setTime_start(time_start);
                // Order is the 1-based position in the response, so the third result gets order 3.
                qaSession.setOrder(i + 1);

                parsedSessions.add(qaSession);

            }

            // An empty "results" array still deletes all stored sessions and inserts none, leaving
            // the list empty.
            qaSessionDAOImplem.delete(eventDatabase);
            for (QASession parsedSession : parsedSessions) {
                qaSessionDAOImplem.insert(parsedSession, eventDatabase);
            }
        }
    }

}
