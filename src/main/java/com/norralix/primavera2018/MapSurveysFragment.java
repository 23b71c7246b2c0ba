/*
 * Shows the surveys for the current event as a list, and tapping a row passes its URI to
 * PreferencesApp.openUrl. A fetch posts a request to the event API, and parseSurveys handles the
 * reply on a background task: it deletes the stored surveys and inserts the parsed ones into the
 * local database. After that, and also when the request fails, parseLoadSurveys reads the stored
 * rows back into the list the adapter shows. A preference flag records whether the last fetch
 * parsed, so later views read the database without a request and only a swipe fetches again.
 */
package com.norralix.primavera2018;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.adapter.SurveysAdapter;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.SurveysDAOImplem;
import com.norralix.primavera2018.model.Survey;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class MapSurveysFragment extends Fragment {

    private EventDatabase eventDatabase;
    /**
     * The adapter built in onCreateView holds this same instance, so parseLoadSurveys clears and
     * refills it in place instead of replacing it. Each new view assigns a fresh empty list here.
     */
    public static ArrayList<Survey> surveyArrayList;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager lManager;
    private SurveysAdapter surveysAdapter;

    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;

    private DAOFactory daoFactory;
    private SurveysDAOImplem surveysDAOImplem;

    /**
     * Stops the swipe indicator so a refresh still in progress does not leave the spinner showing
     * when the fragment comes back.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(refreshLayout != null){
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    /**
     * Without this call onPrepareOptionsMenu would not be invoked for this fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item from the host's options menu while this screen is shown.
        menu.clear();
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_surveys, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        surveysDAOImplem = daoFactory.createSurveysDAOImplem();

        surveyArrayList = new ArrayList<>();

        emptyPage = (EmptyPage) view.findViewById(R.id.no_surveys);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_surveys);
        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_surveys);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshSurveys);

        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);

        surveysAdapter = new SurveysAdapter(getActivity(), surveyArrayList, new SurveysAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Survey item) {
                PreferencesApp.openUrl(item.getUri(), getActivity());
            }
        });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(surveysAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSurveys();
            }

        });

        // The flag is true only after a fetch whose reply parsed, so the stored rows are shown at
        // once. Otherwise the spinner stays up until loadSurveys hides it after the fetch.
        if(PreferencesApp.getSurveysOpen(getActivity())) {
            loadSurveys();
        } else {
            spinKitView.setVisibility(View.VISIBLE);
            getSurveys();
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Reached from onCreateView, from a finished parse and from a network error, so each path ends
     * with the list showing the database contents.
     */
    public void loadSurveys(){
        spinKitView.setVisibility(View.GONE);
        new parseLoadSurveys().execute();
    }

    /**
     * Volley calls both listeners on the main thread, so the reply string is handed to
     * parseSurveys to keep the database work off that thread.
     */
    private void getSurveys() {

        StringRequest mStringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String string) {

                        new parseSurveys().execute(string);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The reply can arrive after the fragment has been detached, and then
                // getActivity() would be null for the toast and the later preference write.
                if(isAdded() && getActivity() != null){
                    if(refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadSurveys();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "meetmap_get_surveys");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(mStringRequest);

    }

    /**
     * Reads error, error_name and total first, so a missing key throws JSONException before any
     * row is inserted. Only error 0 reads results, and each survey's sort is its position plus
     * one, so the third entry gets 3.
     */
    private void parseJSONgetSurveys(String result) throws JSONException {

        JSONObject jObjectGetSurveys = new JSONObject(result);
        int error = jObjectGetSurveys.getInt("error");
        String error_name = jObjectGetSurveys.getString("error_name");
        int total = jObjectGetSurveys.getInt("total");

        if(error == 0){
            JSONArray jArrayGetSurveys = jObjectGetSurveys.getJSONArray("results");
            for(int i = 0; i < total; i++){
                Survey survey = new Survey();
                JSONObject jObjectSurveys = jArrayGetSurveys.getJSONObject(i);
                int id = jObjectSurveys.getInt("id");
                String survey_name = jObjectSurveys.getString("name");
                String survey_desc = jObjectSurveys.getString("description");
                String survey_uri = jObjectSurveys.getString("uri");
                survey.setId(id);
                survey.setName(survey_name);
                survey.setDesc(survey_desc);
                survey.setUri(survey_uri);
                survey.setSort(i+1);
                surveysDAOImplem.insert(survey, eventDatabase);
            }
        }

    }

    /**
     * Runs the delete before parsing. If parsing throws partway, the rows already inserted stay
     * and the task returns null. A reply with a nonzero error parses without an exception, which
     * leaves the table empty and returns "ok".
     */
    private class parseSurveys extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(final String... strings) {
            try{
                surveysDAOImplem.delete(eventDatabase);
                parseJSONgetSurveys(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }


            return "ok";
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Calls loadSurveys on success and on failure alike, so after a failed parse the list
            // shows whatever the database still holds.
            if (isAdded() && getActivity() != null) {
                loadSurveys();
                // Set only when parsing succeeded, so the next open reads from the database;
                // otherwise the next open fetches again.
                PreferencesApp.setSurveysOpen(getActivity(), response != null);
            }
        }

    }

    /**
     * Reads the table in the background into its own list, so the list shared with the adapter
     * changes only on the main thread.
     */
    private class parseLoadSurveys extends AsyncTask<String, String, String> {

        private ArrayList<Survey> loaded;

        @Override
        protected String doInBackground(final String... strings) {

            // Reads the stored rows. The list the adapter holds is filled in onPostExecute.
            loaded = new ArrayList<Survey>(surveysDAOImplem.select(eventDatabase));

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Clearing first avoids doubling rows when the same table is read again after a
            // refresh.
            surveyArrayList.clear();
            surveyArrayList.addAll(loaded);
            if (isAdded() && getActivity() != null) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                // An empty table, for example after a reply with a nonzero error, shows the empty
                // page instead of a blank list.
                if (surveyArrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }

                // Needed because the list was changed in place and the adapter has no other way to
                // learn of it.
                surveysAdapter.notifyDataSetChanged();
            }
        }

    }

}
