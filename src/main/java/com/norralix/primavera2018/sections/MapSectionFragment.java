/*
 * Fetches the pages of one section from the server, lists them, and opens a tapped page according
 * to its type. newInstance stores the section id in the arguments, and onCreate reads it back.
 * onCreateView builds the list around sectionPageArrayList and starts getSections, which posts a
 * Volley request. The response is parsed by the parseSection task on a background thread through
 * parseJSONgetSections, which writes parsedSectionPages and description. onPostExecute then copies
 * the result into the shown list on the main thread and shows or hides the description. While this
 * fragment is attached, the host's options menu is emptied.
 */
package com.norralix.primavera2018.sections;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SectionPageActivity;
import com.norralix.primavera2018.adapter.SectionAdapter;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.interfaces.MenuHomeClicked;
import com.norralix.primavera2018.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapSectionFragment extends Fragment {
    private TextView textView;
    private RecyclerView recyclerView;
    private SectionAdapter adapter;

    /**
     * Only onPostExecute clears and refills this list, and it does so in place, because the
     * adapter holds this same instance.
     */
    private ArrayList<SectionPage> sectionPageArrayList;
    /**
     * parseJSONgetSections builds this list on the background thread; it stays null when the
     * response's error code is not 0 or when parsing throws before the list is created.
     */
    private ArrayList<SectionPage> parsedSectionPages;
    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private int id_section;
    /**
     * Empty means there is no section description, and onPostExecute then hides the title view.
     */
    private String description;

    public MapSectionFragment() {
        this.id_section = 0;
        this.description = "";

    }

    /**
     * The id goes into the arguments Bundle, not a field, so the framework restores it when it
     * recreates the fragment.
     */
    public static MapSectionFragment newInstance(int id_section) {
        MapSectionFragment mapSectionFragment = new MapSectionFragment();
        Bundle args = new Bundle();
        args.putInt("id",id_section);
        mapSectionFragment.setArguments(args);
        return mapSectionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.id_section =  getArguments().getInt("id");

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed so the framework calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item from the host's menu while this fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map_section, container, false);
        textView = v.findViewById(R.id.section_title);
        sectionPageArrayList = new ArrayList<>();
        recyclerView = v.findViewById(R.id.recycler_sections);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter shares the same list instance that onPostExecute refills from the pages
        // parseJSONgetSections collected, right before notifyDataSetChanged.
        adapter = new SectionAdapter(getContext(), sectionPageArrayList, new SectionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SectionPage sectionPage) {
                // record the interaction with this page
                new AccesPageAPI(getActivity(), 50).addInteractionContent(sectionPage.getId());
                // Type 0 opens the page in SectionPageActivity, type 1 opens its url in a browser,
                // and type 2 opens its file URI. Any other type does nothing beyond recording the
                // interaction.
                if(sectionPage.getType() == 0) {
                    Intent intent = new Intent(getContext(), SectionPageActivity.class);
                    intent.putExtra("page", sectionPage);
                    startActivity(intent);
                }else if(sectionPage.getType() == 1) {
                    String url = sectionPage.getUrl();
                    if (!sectionPage.getUrl().startsWith("http://") && !sectionPage.getUrl().startsWith("https://"))
                        url = "http://" + url;

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);

                }else if(sectionPage.getType() == 2) {
                    // An empty file string means the page has no file, and the tap only records
                    // the interaction.
                    if(!sectionPage.getFile().equals("")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(sectionPage.getFile()));
                        startActivity(intent);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // A new request is sent each time the view is created, for example when returning to this
        // fragment.
        getSections();
        return v;
    }

    private void getSections() {

        // The body is sent as form fields built in getParams. The raw response string goes to
        // parseSection so the JSON work runs off the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener < String > () {
            @Override
            public void onResponse(String response) {
                Log.e("loguesito", "onResponse: "+response );
                new parseSection().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // The dialog appears only when nothing has loaded yet and the screen is still
                // shown. A failure after an earlier successful load keeps the current list without
                // notice.
                if(sectionPageArrayList.size() == 0 && isAdded()) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(getString(R.string.no_internet_popup_title))
                            .setMessage(getString(R.string.no_internet_popup_text))
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The host activity must implement MenuHomeClicked or this
                                    // cast throws. getActivity() is null once the fragment is
                                    // detached, and the null check skips the call in that case.
                                    MenuHomeClicked menuHomeClicked = ((MenuHomeClicked) getActivity());
                                    if (menuHomeClicked != null) {
                                        menuHomeClicked.clickMenuMain();
                                    }
                                }
                            }).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("action","section_get");
                // The event id and token come from stored preferences, and the section comes from
                // the id passed to newInstance.
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token",PreferencesNorralix.getToken(getContext()) );
                params.put("section",String.valueOf(id_section) );
                return params;
            }
        };

        // Volley delivers both listeners on the main thread, so they may touch views and the
        // shared list directly.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs parseJSONgetSections in doInBackground and applies its result in onPostExecute on the
     * main thread.
     */
    public class parseSection extends AsyncTask<String, String, String> {
        private ArrayList<SectionPage> parsed;

        @Override
        protected String doInBackground(String... arg0) {
            // The result is reset first so that a failed parse cannot hand over pages left by an
            // earlier response.
            parsedSectionPages = null;
            try {
                parseJSONgetSections(arg0[0]);
            } catch (JSONException e) {
                // After a JSONException, parsedSectionPages is either null, if the failure came
                // before the list was created, or holds the pages read before the failure, and
                // onPostExecute shows those.
                e.printStackTrace();
            }
            // The task keeps its own reference, so onPostExecute uses the result of this run only.
            parsed = parsedSectionPages;
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result leaves the current list as it is. For example, a response with error 1
            // changes no rows, but the adapter is still notified and the description is still
            // applied.
            if(parsed != null) {
                sectionPageArrayList.clear();
                sectionPageArrayList.addAll(parsed);
            }
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if(!description.equals("")){
                textView.setText(description);
                textView.setVisibility(View.VISIBLE);
            }else{
                textView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Expects an object with int "error" and string "error_name". When error is 0, it also needs
     * "result" holding a "pages" array and a string "desc". A missing key throws JSONException.
     */
    private void parseJSONgetSections(String response) throws JSONException{
        JSONObject jObj = new JSONObject(response);
        int error = jObj.getInt("error");
        // The value is not used, but the key must exist or parsing stops here.
        jObj.getString("error_name");
        if (error == 0) {
            // A new list, which replaces the shown one in onPostExecute, stops a repeated load
            // from duplicating pages.
            parsedSectionPages = new ArrayList<>();
            JSONObject json_data = jObj.getJSONObject("result");
            JSONArray pages = json_data.getJSONArray("pages");
            // The description is set before the pages are read, so it is updated even if a later
            // page fails to parse.
            description = json_data.getString("desc");
            // Each page must carry id, title, body, type, url and file. The pages keep the array's
            // order.
            for (int i = 0; i < pages.length(); i++) {
                SectionPage sectionPage = new SectionPage();
                JSONObject pageJson = pages.getJSONObject(i);

                int id = pageJson.getInt("id");
                String title = pageJson.getString("title");
                String body = pageJson.getString("body");
                int type = pageJson.getInt("type");
                String url = pageJson.getString("url");
                String file = pageJson.getString("file");

                sectionPage.setId(id);
                sectionPage.setTitle(title);
                sectionPage.setBody(body);
                sectionPage.setType(type);
                sectionPage.setUrl(url);
                sectionPage.setFile(file);
                parsedSectionPages.add(sectionPage);
            }

        }
    }
}
