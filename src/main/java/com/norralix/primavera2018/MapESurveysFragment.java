/*
 * Fetches the event's surveys from the server with a Volley POST on every onResume and on every
 * swipe-to-refresh. A reply is parsed into surveyArrayList, the list the adapter was built over.
 * showList then hides the spinner, stops the refresh indicator, notifies the adapter and shows or
 * hides the empty page. On a network error the last list stays, with a toast. Nothing is stored
 * locally, so the list is only as fresh as the last good reply.
 */
package com.norralix.primavera2018;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import com.norralix.primavera2018.adapter.ESurveysAdapter;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.ESurvey;
import com.norralix.primavera2018.singleton.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * Lists the event's surveys (esurvey_get_event) with their closed and done states. An open survey
 * is answered at its url; the list is fetched again on return and on swipe, so a survey answered
 * meanwhile shows as done.
 */
public class MapESurveysFragment extends Fragment {

    /**
     * Shared with the adapter; the parser clears and refills it in place.
     */
    private final ArrayList<ESurvey> surveyArrayList = new ArrayList<>();
    private ESurveysAdapter surveysAdapter;
    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_esurveys, container, false);

        emptyPage = view.findViewById(R.id.no_esurveys);
        emptyPage.setTextView1(getString(R.string.esurveys_empty_title));
        spinKitView = view.findViewById(R.id.spin_kit_esurveys);
        // Shown only until the first reply or error, when showList hides it; later swipes use the
        // refresh indicator instead.
        spinKitView.setVisibility(View.VISIBLE);
        refreshLayout = view.findViewById(R.id.swipeRefreshESurveys);
        // A swipe refetches, and showList ends the indicator whether the request succeeds or
        // fails.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getESurveys();
            }
        });

        // The adapter only reports surveys that are not closed.
        surveysAdapter = new ESurveysAdapter(getActivity(), surveyArrayList, new ESurveysAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ESurvey survey) {
                // onResume refetches when the user comes back, which is how the answered survey
                // updates.
                PreferencesApp.openUrl(survey.getUrl(), getActivity());
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_esurveys);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(surveysAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first show, since onResume follows onCreateView; this is the initial load.
        getESurveys();
    }

    private void getESurveys() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has left, and then its views
                        // must not be touched.
                        if (isAdded() && getActivity() != null) {
                            try {
                                // A malformed reply keeps the list as it was; showList still runs
                                // so the spinner and indicator stop.
                                parseJSONgetESurveys(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            showList();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    // The list from the last good reply stays on screen.
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    showList();
                }
            }
        }) {
            // Volley calls getParams when it sends, so the event, token and language are read at
            // that moment and form-encoded in the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "esurvey_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                // Language code of the default locale, such as "en".
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /** Replaces the list with results[{name, description, url, closed, done}]. */
    private void parseJSONgetESurveys(String response) throws JSONException {
        JSONObject main_object = new JSONObject(response);
        // Only error 0 replaces the list; any other value keeps the current surveys.
        if (main_object.getInt("error") == 0) {
            JSONArray results = main_object.getJSONArray("results");
            // Cleared only once the results array is found, so a reply without results throws
            // before the list is touched.
            surveyArrayList.clear();
            for (int i = 0; i < results.length(); i++) {
                JSONObject json_survey = results.getJSONObject(i);
                ESurvey survey = new ESurvey();
                survey.setName(json_survey.getString("name"));
                survey.setDesc(json_survey.getString("description"));
                survey.setUrl(json_survey.getString("url"));
                // closed and done are kept as the ints the server sends.
                survey.setClosed(json_survey.getInt("closed"));
                survey.setDone(json_survey.getInt("done"));
                surveyArrayList.add(survey);
            }
        }
    }

    private void showList() {
        spinKitView.setVisibility(View.GONE);
        // Stops the swipe indicator; on the first load it is not spinning anyway.
        refreshLayout.setRefreshing(false);
        surveysAdapter.notifyDataSetChanged();
        // Also shows the empty page after a failed first load, since the list is still empty then.
        emptyPage.setVisibility(surveyArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
