/*
 * Shows the poll sessions of the current event in a list and keeps a local copy in the event
 * database. On creation the view is built and a POST asks the server for the sessions. A reply is
 * parsed on a background thread that rewrites the session and poll tables, and then
 * loadPollSessions reads the sessions table back and fills the list. When the request fails, a
 * message is shown and the list is filled from whatever rows are already stored. Each callback
 * that touches views first checks that the fragment is still added.
 */
package com.norralix.primavera2018.polls;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapPollSessionsFragment extends Fragment {

    private SpinKitView spinKitView;
    private RecyclerView recyclerView;
    /**
     * This same list object is passed to the adapter and is later refilled in place, never
     * replaced, and only on the UI thread.
     */
    private ArrayList<PollSession> pollSessionArrayList;
    private PollSessionsAdapter pollSessionsAdapter;

    /**
     * The database handle and the DAOs are created in onCreateView and used by both background
     * tasks, so they are null before the view is created.
     */
    private EventDatabase eventDatabase;
    private PollSessionDAOImplem pollSessionDAOImplem;
    private DAOFactory daoFactory;
    private PollsDAOImplem pollsDAOImplem;

    public MapPollSessionsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this, onPrepareOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item from the options menu, including items added by the host activity, so
        // the menu stays empty while this fragment takes part in it.
        menu.clear();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_poll_sessions, container, false);

        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_poll_sessions);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_poll_sessions);
        pollSessionArrayList = new ArrayList<>();
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();

        pollSessionDAOImplem = daoFactory.createPollSessionDAOImplem();
        pollsDAOImplem = daoFactory.createPollsDAOImplem();

        // Tapping a session opens its detail screen, with the session in the intent under the key
        // "session". The cast to Serializable throws at runtime if the session object cannot be
        // serialized.
        pollSessionsAdapter = new PollSessionsAdapter(getActivity(),pollSessionArrayList,
                new PollSessionsAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(PollSession item) {
                    Intent intent = new Intent(getActivity(),PollSessionDetailActivity.class);
                    intent.putExtra("session", (Serializable) item);
                    startActivity(intent);
                }
            });
        recyclerView.setAdapter(pollSessionsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // The request starts as soon as the view exists, and the list stays empty until a load
        // task finishes.
        getPollSessions();

        return view;
    }

    /**
     * Runs after every fetch outcome: a parsed reply, a reply that failed to parse, or a failed
     * request. The spinner is hidden at once, before the stored sessions are read on a background
     * thread.
     */
    private void loadPollSessions()
    {
        spinKitView.setVisibility(View.GONE);

        MapPollSessionsFragment.parseLoadPollSessions parseLoadPollSessions = new MapPollSessionsFragment.parseLoadPollSessions();
        parseLoadPollSessions.execute();
    }

    /**
     * Sends the poll_get_sessions request through the shared Volley queue. Volley delivers both
     * callbacks on the main thread, so the reply is handed to an AsyncTask for parsing and for the
     * database writes.
     */
    private void getPollSessions(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("pollllllllll", "onResponse: "+ response);

                        MapPollSessionsFragment.parsePollSessions parsePollSessions = new MapPollSessionsFragment.parsePollSessions();
                        parsePollSessions.execute(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The fragment may have been detached while the request was in flight.
                        // Without this check getActivity() could be null, and the toast and the
                        // load would fail.
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                            // Falls back to the sessions already in the database, which may be
                            // none.
                            loadPollSessions();
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                // Volley sends these as form fields of the POST body. event and token come from
                // saved preferences. lang is the device language code, for example "en" under an
                // English locale, and os is fixed.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "poll_get_sessions");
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
     * The whole response is parsed before both tables are replaced. A response that fails to parse
     * leaves the stored rows as they were. The exception is only printed, and onPostExecute still
     * reloads the list.
     */
    private class parsePollSessions extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... json) {
            try {
                // json[0] is the raw response body passed in by onResponse.
                parseJSONgetPollSessions(json[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isAdded() && getActivity() != null){
                loadPollSessions();
            }
        }
    }

    /**
     * Reads the sessions off the UI thread. The shared list is refilled and the adapter notified
     * only in onPostExecute, on the UI thread, and only while the fragment is still added.
     */
    private class parseLoadPollSessions extends AsyncTask<String, String, String> {
        private ArrayList<PollSession> loadedSessions;

        @Override
        protected String doInBackground(String... json) {

            // Reads into a separate list so that the background thread never touches
            // pollSessionArrayList, which the adapter uses.
            loadedSessions = new ArrayList<PollSession>(pollSessionDAOImplem.select(eventDatabase));

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isAdded() && getActivity() != null){
                // Clearing first keeps old rows from being listed twice when the list is reloaded.
                pollSessionArrayList.clear();
                pollSessionArrayList.addAll(loadedSessions);
                pollSessionsAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Parses every session, and every poll inside it, then empties both tables and inserts them.
     * "error" and "error_name" must both be present, or a JSONException is thrown. When error is
     * not 0, the tables are emptied and nothing is inserted.
     */
    private void parseJSONgetPollSessions(String json) throws JSONException {

        // A body that is not a JSON object throws here, before any table is touched.
        JSONObject jsonObject = new JSONObject(json);
        Gson gson = new Gson();
        ArrayList<PollSession> pollSessionsToInsert = new ArrayList<>();
        ArrayList<Poll> pollsToInsert = new ArrayList<>();

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0){

            // When error is 0, results must be an array. An empty array leaves both tables empty
            // after the rewrite below.
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int i = 0; i<jsonArray.length(); i++){
                PollSession pollSession = new PollSession();
                JSONObject jsonIndex = jsonArray.getJSONObject(i);

                // Every key read with getInt or getString is required. A missing key throws before
                // anything is stored, so the stored rows are kept.
                int id = jsonIndex.getInt("id");
                String name = jsonIndex.getString("name");
                String date = jsonIndex.getString("date");
                String location = jsonIndex.getString("location");
                String streaming_content = jsonIndex.getString("streaming_content");
                String streaming_platform = jsonIndex.getString("streaming_platform");
                String time_end = jsonIndex.getString("time_end");
                String time_start = jsonIndex.getString("time_start");

                pollSession.setId(id);
                pollSession.setName(name);
                pollSession.setDate(date);
                pollSession.setLocation(location);
                pollSession.setStreaming_content(streaming_content);
                pollSession.setStreaming_platform(streaming_platform);
                pollSession.setTime_end(time_end);
                pollSession.setTime_start(time_start);
                // order is the 1-based position in the results array, so the third session gets
                // order 3.
                pollSession.setOrder(i +1);


                // Rows are written only after the whole response has parsed.
                pollSessionsToInsert.add(pollSession);

                // Each session must carry a polls array, even an empty one. Polls from all
                // sessions go into one flat list and are linked back to their session by id.
                JSONArray pollsArray = jsonIndex.getJSONArray("polls");
                for (int l = 0; l<pollsArray.length(); l++){

                    JSONObject indexPolls = pollsArray.getJSONObject(l);

                    Poll poll = new Poll();
                    int pollId = indexPolls.getInt("id");
                    String question = indexPolls.getString("question");
                    int results = indexPolls.getInt("results");
                    int closed = indexPolls.getInt("closed");
                    int state = indexPolls.getInt("state");
                    int play = indexPolls.getInt("play");
                    int total_votes = indexPolls.getInt("total_votes");
                    int my_vote = indexPolls.getInt("my_vote");
                    int one_vote = indexPolls.getInt("one_vote");



                    ArrayList<PollAnswer> pollAnswerArrayList = new ArrayList<>();

                    JSONArray indexPollsAnswers = indexPolls.getJSONArray("answers");
                    for (int x = 0; x<indexPollsAnswers.length(); x++){

                        JSONObject indexAnswers = indexPollsAnswers.getJSONObject(x);
                        PollAnswer pollAnswer = new PollAnswer();
                        int idAnswers = indexAnswers.getInt("id");
                        String answer = indexAnswers.getString("answer");
                        int votes = indexAnswers.getInt("votes");

                        pollAnswer.setId(idAnswers);
                        pollAnswer.setAnswer(answer);
                        pollAnswer.setVotes(votes);

                        pollAnswerArrayList.add(pollAnswer);

                    }

                    // All of a poll's answers are stored as one JSON array string in the poll row,
                    // and Poll.getAnswersArrayList parses that string back.
                    String answers = gson.toJson(pollAnswerArrayList);

                    poll.setAnswers(answers);
                    poll.setId(pollId);
                    poll.setQuestion(question);
                    poll.setResults(results);
                    poll.setClosed(closed);
                    poll.setState(state);
                    poll.setPlay(play);
                    poll.setTotal_votes(total_votes);
                    poll.setMy_vote(my_vote);
                    poll.setOne_vote(one_vote);
                    // Polls take their session's position, not their own index l, so every poll of
                    // the third session gets order 3.
                    poll.setOrder(i+1);
                    poll.setSession(pollSession.getId());

                    pollsToInsert.add(poll);

                }

            }
        }

        // Both tables are cleared before any insert, so the rows from an earlier fetch are
        // replaced, not merged. Sessions are inserted before polls.
        pollSessionDAOImplem.delete(eventDatabase);
        pollsDAOImplem.delete(eventDatabase);
        for (PollSession pollSession : pollSessionsToInsert) {
            pollSessionDAOImplem.insert(pollSession, eventDatabase);
        }
        for (Poll poll : pollsToInsert) {
            pollsDAOImplem.insert(poll, eventDatabase);
        }

    }

}
