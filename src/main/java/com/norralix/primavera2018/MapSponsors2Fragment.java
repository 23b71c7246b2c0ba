/*
 * Shows the current event's sponsors grouped by category, and refreshes local database tables from
 * the server on view creation, on each start and on each swipe. A refresh is a chain:
 * getExhibitors posts to the API, then parseExhibitors replaces the exhibitor tables on a
 * background thread and calls getSponsors. parseSponsors then writes that response to the sponsor
 * tables, and load_sponsors reads them back to rebuild the lists the adapter was given. Every
 * response listener and onPostExecute checks isAdded and getActivity before touching views,
 * because responses and tasks can finish after the fragment is detached. When a request fails, the
 * stored sponsors decide between a toast and a blocking dialog that leads back to the main menu.
 */
package com.norralix.primavera2018;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.adapter.SponsorCategory2Adapter;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.CatSponsor2DAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.SponsorDAOImplem;
import com.norralix.primavera2018.exhibitor.CatExhibitor;
import com.norralix.primavera2018.exhibitor.CatExhibitorDAOImplem;
import com.norralix.primavera2018.exhibitor.Exhibitor;
import com.norralix.primavera2018.exhibitor.ExhibitorDAOImplem;
import com.norralix.primavera2018.interfaces.MenuHomeClicked;
import com.norralix.primavera2018.model.CatSponsor2;
import com.norralix.primavera2018.model.Sponsor;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapSponsors2Fragment extends Fragment {

    /**
     * Flat list handed to the adapter; load_sponsors clears and refills it category by category,
     * so its order follows the category list rather than the order of the server's results.
     */
    private ArrayList<Sponsor> sponsors;
    /**
     * Every stored category plus a trailing "others" entry, rebuilt on each reload and used only
     * for grouping.
     */
    private ArrayList<CatSponsor2> catSponsorArrayList;
    /**
     * The subset of catSponsorArrayList that ended up with at least one sponsor, in the same
     * order; this is the category list given to the adapter.
     */
    private ArrayList<CatSponsor2> catSponsorArrayListAux;

    private LinearLayout noSponsors;
    private RecyclerView.LayoutManager lManager;
    private RecyclerView recyclerView;
    private SpinKitView spinKitView;
    private SwipeRefreshLayout refreshLayout;

    private SponsorCategory2Adapter sponsorCategory2Adapter;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private SponsorDAOImplem sponsorDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //tell fragment that you need to either add an item or remove an item
        this.setHasOptionsMenu(true);

    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        //this fragment shows no menu items
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStance) {
        final View rootView = inflater.inflate(R.layout.fragment_map_sponsors2, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listMapSponsors2);
        noSponsors = (LinearLayout) rootView.findViewById(R.id.no_sponsors2);
        daoFactory = new DAOFactory();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();

        // The empty view starts hidden and is only set once a load or a failed request has decided
        // whether any sponsors exist.
        noSponsors.setVisibility(View.GONE);
        eventDatabase = EventDatabase.getInstance(getActivity());
        // These lists are created once per view and afterwards only cleared and refilled, never
        // reassigned, so the references passed to the adapter below are the ones load_sponsors
        // updates.
        catSponsorArrayListAux = new ArrayList<>();
        sponsors = new ArrayList<>();
        catSponsorArrayList = new ArrayList<>();

        spinKitView = (SpinKitView) rootView.findViewById(R.id.spin_kit_sponsor2);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshSponsors2);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe restarts the whole chain from exhibitors. The refresh indicator is
                // stopped in parseSponsors.onPostExecute, or when either request fails.
                getExhibitors();
            }
        });

        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);
        // Both click callbacks are empty, so tapping a category or a sponsor does nothing in this
        // fragment.
        sponsorCategory2Adapter = new SponsorCategory2Adapter(getActivity(), sponsors, catSponsorArrayListAux, new SponsorCategory2Adapter.OnItemClickListener() {

            @Override
            public void onItemClick(CatSponsor2 catSponsor) {

            }

            @Override
            public void onSponsorClick(Sponsor sponsor) {

            }
        });
        recyclerView.setAdapter(sponsorCategory2Adapter);

        // Starts the first refresh chain as soon as the view exists; the lists stay empty until
        // load_sponsors runs.
        getExhibitors();

        return rootView;

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart follows onCreateView when the fragment becomes visible, so a newly created view
        // sends the exhibitor request twice and each chain ends in its own database reload;
        // onStart also refreshes on every later return to the foreground.
        getExhibitors();
    }

    //SPONSORS

    private void getSponsors() {

        // Posts the form fields from getParams below; only a successful response goes on to
        // parsing, which runs off the main thread in parseSponsors.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        // The response can arrive after the fragment is detached, in which case
                        // nothing is parsed or written.
                        if (getActivity() != null && isAdded()) {
                            new parseSponsors().execute(json);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (getActivity() != null && isAdded()) {

                            // On failure the spinner and the refresh indicator are stopped here,
                            // because parseSponsors, which normally stops them, never runs.
                            spinKitView.setVisibility(View.GONE);
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }

                            // The stored sponsors decide the reaction. With none stored there is
                            // nothing to show, so a dialog that cannot be cancelled sends the user
                            // to the main menu. With some stored, the old list stays and only a
                            // toast appears.
                            if (sponsorDAOImplem.select(eventDatabase).size() == 0) {
                                noSponsors.setVisibility(View.VISIBLE);

                                new AlertDialog.Builder(getContext())
                                        .setTitle(getString(R.string.no_internet_popup_title))
                                        .setMessage(getString(R.string.no_internet_popup_text))
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The hosting activity is cast to MenuHomeClicked;
                                                // the null check covers only a fragment that has
                                                // lost its activity.
                                                MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();

                                                if (menuHomeClicked != null) {
                                                    menuHomeClicked.clickMenuMain();
                                                }
                                            }
                                        })
                                        .show();
                            }
                            else {
                                noSponsors.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        ) {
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
     * Throws JSONException on unparsable text or on any required key that is missing; the delete
     * comes after all reading, so such a failure leaves the database untouched.
     */
    private void parseJSONgetSponsors(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        // Both values are discarded, but getString and getInt throw when the key is absent or not
        // convertible, so a response without "error_name" or "total" is rejected before anything
        // is deleted.
        jsonObject.getString("error_name");
        jsonObject.getInt("total");

        ArrayList<Sponsor> parsedSponsors = new ArrayList<>();
        ArrayList<CatSponsor2> parsedCats = new ArrayList<>();

        // Only error 0 reads "results" and "categories"; both keys are then required, and a
        // missing one aborts the whole parse.
        if (error == 0) {
            JSONArray sponsorsArray = jsonObject.getJSONArray("results");
            JSONObject sponsorObj;
            JSONArray sponsorCatsArray = jsonObject.getJSONArray("categories");
            JSONObject sponsorCatObj;

            for (int i = 0; i < sponsorsArray.length(); i++){
                sponsorObj = sponsorsArray.getJSONObject(i);
                // Each object is built together with its array position.
                Sponsor sponsor = new Sponsor(sponsorObj, i);
                parsedSponsors.add(sponsor);
            }
            for (int j = 0; j < sponsorCatsArray.length(); j++){
                sponsorCatObj = sponsorCatsArray.getJSONObject(j);
                CatSponsor2 catSponsor = new CatSponsor2(sponsorCatObj, j);
                parsedCats.add(catSponsor);
            }
        }

        // The stored sponsors are replaced only after the whole response has been read.
        sponsorDAOImplem.delete(eventDatabase);
        for (Sponsor sponsor : parsedSponsors) {
            sponsorDAOImplem.insert(sponsor, eventDatabase);
        }
        for (CatSponsor2 catSponsor : parsedCats) {
            catSponsor2DAOImplem.insert(catSponsor, eventDatabase);
        }
    }

    /**
     * Runs parseJSONgetSponsors on a background thread and reports through its result: null means
     * the response was read, and "error" means JSON parsing failed.
     */
    private class parseSponsors extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // The stored sponsors are replaced only once the whole response has been read. A
                // malformed response keeps them; a non-zero error still leaves the table empty.
                parseJSONgetSponsors(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                return "error";
            }

            // Null also covers a response with a non-zero error field, so that case shows no
            // toast.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isAdded() && getActivity() != null) {

                if (refreshLayout != null) {
                    // A successful chain stops the swipe indicator here.
                    refreshLayout.setRefreshing(false);
                }

                if (s != null) {
                    // A non-null result means the JSON could not be parsed; the user sees the same
                    // no_internet text as on a network failure.
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

                // At this point sponsors still holds the previous load, so this adapter refresh
                // and the empty-view choice below reflect old data until load_sponsors replaces
                // it.
                sponsorCategory2Adapter.notifyDataSetChanged();
                Log.e("notisnotiss", "onActivityCreated: " + sponsors.size());

                spinKitView.setVisibility(View.GONE);

                if (sponsors.size() == 0) {
                    noSponsors.setVisibility(View.VISIBLE);
                } else {
                    noSponsors.setVisibility(View.GONE);
                }

                // What is shown always comes from the database, which load_sponsors reads to
                // clear and rebuild the lists.
                new load_sponsors().execute();
            }
        }
    }

    /**
     * Reads the stored sponsors off the main thread, then on the main thread groups them under the
     * stored categories and refills the lists given to the adapter.
     */
    private class load_sponsors extends AsyncTask<String, String, ArrayList<Sponsor>> {

        @Override
        protected ArrayList<Sponsor> doInBackground(String... params) {
            return sponsorDAOImplem.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Sponsor> s) {
            super.onPostExecute(s);

            // The database read can outlast the fragment; returning here avoids getResources on a
            // detached fragment and leaves the lists as they were.
            if (!isAdded() || getActivity() == null) {
                return;
            }

            sponsors.clear();
            catSponsorArrayListAux.clear();
            catSponsorArrayList.clear();
            // Unlike the sponsor read in doInBackground, the categories are read here on the main
            // thread.
            catSponsorArrayList.addAll(catSponsor2DAOImplem.select(eventDatabase));

            // A synthetic "others" category with id 0 is appended last; the fallback below relies
            // on it being the final element.
            CatSponsor2 other = new CatSponsor2();
            other.setId(0);
            other.setName(getResources().getString(R.string.others));
            catSponsorArrayList.add(other);

            for (Sponsor sponsor: s) {

                boolean found = false;
                for (CatSponsor2 catSponsor: catSponsorArrayList) {
                    // A sponsor is added to every category whose id equals its own, so two
                    // categories with the same id would both list it, and a sponsor with category
                    // 0 joins "others" through this match. Example: with categories 3 and 5 plus
                    // "others", a sponsor in category 5 goes to 5, and one in category 9 falls
                    // through to "others".
                    if (sponsor.getCategory() == catSponsor.getId()) {
                        catSponsor.getSponsors().add(sponsor);
                        found = true;
                    }
                }

                if (!found) {
                    // The last element is always the "others" entry, because nothing is appended
                    // after it.
                    catSponsorArrayList.get(catSponsorArrayList.size() - 1).getSponsors().add(sponsor);
                }
            }

            for (CatSponsor2 catSponsor: catSponsorArrayList) {
                // Empty categories, including an unused "others", are left out of what the adapter
                // receives.
                if (catSponsor.getSponsors().size() > 0) {
                    catSponsorArrayListAux.add(catSponsor);
                }

                // Sponsors are appended category by category, so a sponsor listed under two
                // categories appears twice in the flat list.
                for (Sponsor sponsor:catSponsor.getSponsors()) {
                    sponsors.add(sponsor);
                }
            }

            // Makes the empty-view decision again with the fresh data; parseSponsors made it
            // earlier from the previous list.
            if (sponsors.size() == 0) {
                noSponsors.setVisibility(View.VISIBLE);
            } else {
                noSponsors.setVisibility(View.GONE);
            }

            // The spinner is not touched here, because parseSponsors has already hidden it.
            sponsorCategory2Adapter.notifyDataSetChanged();

        }
    }

    //EXHIBITORS

    private void getExhibitors() {

        // First request of the chain; the sponsor request is sent only after this one succeeds and
        // its response is processed, so a network failure here also skips the sponsor refresh.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        if (getActivity() != null && isAdded()) {
                            new parseExhibitors().execute(json);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (getActivity() != null && isAdded()) {

                            spinKitView.setVisibility(View.GONE);
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }

                            // An exhibitor failure is judged by the stored sponsors, not
                            // exhibitors, because this screen lists only sponsors.
                            if (sponsorDAOImplem.select(eventDatabase).size() == 0) {
                                noSponsors.setVisibility(View.VISIBLE);

                                new AlertDialog.Builder(getContext())
                                        .setTitle(getString(R.string.no_internet_popup_title))
                                        .setMessage(getString(R.string.no_internet_popup_text))
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();

                                                if (menuHomeClicked != null) {
                                                    menuHomeClicked.clickMenuMain();
                                                }
                                            }
                                        })
                                        .show();
                            }
                            else {
                                noSponsors.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Same fields as the sponsor request, plus an api_key field; action selects the
                // exhibitor list.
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

    /**
     * Same read-then-replace pattern as parseJSONgetSponsors, except that "total" is not required
     * and both the exhibitor table and the exhibitor category table are cleared.
     */
    private void parseJSONgetExhibitors(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        ArrayList<Exhibitor> parsedExhibitors = new ArrayList<>();
        ArrayList<CatExhibitor> parsedCats = new ArrayList<>();

        if (error == 0) {
            JSONArray exhibitorsArray = jsonObject.getJSONArray("results");
            JSONObject exhibitorObj;
            JSONArray exhibitorCatsArray = jsonObject.getJSONArray("categories");
            JSONObject exhibitorCatObj;

            for (int i = 0; i < exhibitorsArray.length(); i++){
                exhibitorObj = exhibitorsArray.getJSONObject(i);
                Exhibitor exhibitor = new Exhibitor(exhibitorObj, i);

                // Exhibitors whose hidden flag equals 1 are dropped before storage; any other
                // value keeps them.
                if (exhibitor.getHidden() != 1) {
                    parsedExhibitors.add(exhibitor);
                }

            }
            for (int j = 0; j < exhibitorCatsArray.length(); j++){
                exhibitorCatObj = exhibitorCatsArray.getJSONObject(j);
                CatExhibitor catExhibitor = new CatExhibitor(exhibitorCatObj, j);

                parsedCats.add(catExhibitor);
            }
        }

        // The stored exhibitors are replaced only after the whole response has been read.
        exhibitorDAOImplem.delete(eventDatabase);
        catExhibitorDAOImplem.delete(eventDatabase);
        for (Exhibitor exhibitor : parsedExhibitors) {
            exhibitorDAOImplem.insert(exhibitor, eventDatabase);
        }
        for (CatExhibitor catExhibitor : parsedCats) {
            catExhibitorDAOImplem.insert(catExhibitor, eventDatabase);
        }
    }

    /**
     * Writes the exhibitors in the background and then hands over to the sponsor request, so the
     * two refreshes run one after the other.
     */
    private class parseExhibitors extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Both exhibitor tables are replaced only once the whole response has been read. A
                // malformed response keeps them; a non-zero error still leaves them empty.
                parseJSONgetExhibitors(params[0]);
            } catch (JSONException e) {
                // A parse failure is only logged and still returns null, so the chain continues to
                // getSponsors with the old exhibitor tables kept.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isAdded() && getActivity() != null) {

                // Sponsors are requested only after the exhibitor tables have been written, and
                // only while the fragment is still attached.
                getSponsors();
            }
        }
    }

}
