/*
 * Shows the current event's exhibitors in a two-column grid and lets the user filter them by one
 * category and sort them by name or by stand. On view creation it posts a request to the server. A
 * good reply is parsed off the main thread into the local database, and loadExhibitors then reads
 * that cache back into the shared lists. On a network error it falls back to the cache, or sends
 * the user back to the main menu when the cache is empty. The adapter renders `exhibitors`
 * directly, while `auxArrayList` keeps the unfiltered cache; `sort` and `cat` come back from the
 * filter screen and are reapplied on each reload.
 */
package com.norralix.primavera2018.exhibitor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.interfaces.MenuHomeClicked;
import com.norralix.primavera2018.model.Sort.SortAlphabeticalExhibitors;
import com.norralix.primavera2018.model.Sort.SortStandExhibitors;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request code 4 opens the filter screen and 5 opens the detail screen; onActivityResult tells
 * their results apart by these codes.
 */
public class MapExhibitorFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager lManager;
    /**
     * The adapter holds the same `exhibitors` instance, so it is only ever cleared and refilled,
     * never reassigned. `auxArrayList` is the full cached list that filters are rebuilt from.
     */
    private ArrayList<Exhibitor> exhibitors, auxArrayList;
    private RecyclerView recyclerSub;
    private RecyclerView.LayoutManager lManagerFilter;
    private ArrayList<CatExhibitor> catExhibitorArrayList;
    /**
     * 0 sorts alphabetically; any other value sorts by stand.
     */
    private int sort = 0;
    /**
     * Id of the selected category, where 0 means no filter. It is compared as text against the ids
     * in each exhibitor's comma-separated categories string.
     */
    private int cat = 0;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout linearLayoutFilter;
    private ImageButton imageButton;
    /**
     * Position in `exhibitors` of the last clicked item, sent to the detail screen.
     */
    private int indexExhibitor;

    // DB
    private EventDatabase eventDatabase;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitor2DAOImplem;
    private DAOFactory daoFactory;

    private SpinKitView spinKitView;
    private LinearLayout noExhibitors;
    private CategoriaExhibitorFilterAdapter categoriaExhibitorFilterAdapter;
    private ExhibitorAdapter exhibitorAdapter;
    /**
     * Kept from onPrepareOptionsMenu so onActivityResult can change the filter item's visibility.
     */
    private Menu myMenu;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Without this the host never calls onPrepareOptionsMenu or onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);


        // Clearing first drops any items the host or a previous fragment added, so only this
        // fragment's map_agenda items remain.
        menu.clear();

        getActivity().getMenuInflater().inflate(R.menu.map_agenda, menu);

        myMenu = menu;

        // The shared map_agenda menu also carries the two agenda items, so they are hidden here
        // and only the filter item shows.
        myMenu.findItem(R.id.menu_agenda_all).setVisible(false);
        myMenu.findItem(R.id.menu_agenda_my).setVisible(false);
        myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case R.id.menu_agenda_filter:

                // Sends the current sort and category so the filter screen can open with them
                // preselected. Its answer arrives in onActivityResult under request code 4.
                Intent intent = new Intent(getActivity(), FilterExhibitorActivity.class);

                intent.putExtra("sort", sort);
                intent.putExtra("cat", cat);


                startActivityForResult(intent, 4);

                break;

        }

        return super.onOptionsItemSelected(item);
    }

    public MapExhibitorFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_map_exhibitor, container, false);
        linearLayoutFilter = (LinearLayout) v.findViewById(R.id.layoutFilterExhibitor);
        imageButton = (ImageButton) v.findViewById(R.id.hideFilterExhibitor);

        // The strip showing the active category stays hidden until a category filter is applied.
        linearLayoutFilter.setVisibility(View.GONE);

        recyclerSub = (RecyclerView) v.findViewById(R.id.listFilterExhibitor);

        // Each new view starts unfiltered and sorted alphabetically, even if the fragment instance
        // is reused.
        sort = 0;
        cat = 0;

        recyclerSub.setLayoutManager(new GridLayoutManager(getContext(), 2));

        recyclerView = (RecyclerView) v.findViewById(R.id.listMapExhibitors);
        noExhibitors = (LinearLayout) v.findViewById(R.id.no_exhibitors);

        // DB

        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitor2DAOImplem = daoFactory.createCatExhibitorDAOImplem();
        eventDatabase = EventDatabase.getInstance(getActivity());

        // The hide button clears the category filter. It restores the full cached list, re-sorts
        // it by the current sort, updates the empty view and resets `cat`, so later reloads stop
        // filtering too.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                linearLayoutFilter.setVisibility(View.GONE);

                exhibitors.clear();
                exhibitors.addAll(auxArrayList);

                if (sort == 0) {

                    Collections.sort(exhibitors, new SortAlphabeticalExhibitors());

                } else {

                    Collections.sort(exhibitors, new SortStandExhibitors());

                }

                if (exhibitors.size() == 0) {

                    noExhibitors.setVisibility(View.VISIBLE);

                } else {

                    noExhibitors.setVisibility(View.GONE);
                }

                cat = 0;



                // categoriaExhibitorFilterAdapter is only created when a filter is applied in
                // onActivityResult, and this button is only reachable while the strip is visible.
                categoriaExhibitorFilterAdapter.notifyDataSetChanged();
                exhibitorAdapter.notifyDataSetChanged();

            }
        });


        exhibitors = new ArrayList<Exhibitor>();
        catExhibitorArrayList = new ArrayList<CatExhibitor>();

        auxArrayList = new ArrayList<Exhibitor>();
        spinKitView = (SpinKitView) v.findViewById(R.id.spin_kit_exhibitors);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshExhibitor);
        // A pull to refresh re-sends the server request. loadExhibitors stops the refresh
        // indicator once the cache has been read back.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getExhibitors();
            }
        });
        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The listener gets the clicked item rather than its position, so the position is looked
        // up by id in the current, possibly filtered and sorted, list.
        exhibitorAdapter = new ExhibitorAdapter(getContext(), exhibitors, new ExhibitorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Exhibitor item) {


                // find the index of the clicked exhibitor

                int id = item.getId();

                // Takes the first match. If no id matches, indexExhibitor keeps its previous
                // value.
                for (int i = 0; i < exhibitors.size(); i++) {

                    if (exhibitors.get(i).getId() == id) {

                        indexExhibitor = i;

                        break;

                    }

                }

                Intent intent = new Intent(getActivity(), DetailExhibitorActivity.class);
                Bundle b = new Bundle();
                // The detail screen gets the whole visible list plus the index, in the same
                // filtered and sorted order as the grid.
                intent.putExtra("listaExhibitors", exhibitors);
                intent.putExtra("indexExhibitor", indexExhibitor);
                intent.putExtras(b);
                startActivityForResult(intent, 5);

            }
        });
        recyclerView.setAdapter(exhibitorAdapter);

        // The spinner stays visible until loadExhibitors or the error path hides it.
        spinKitView.setVisibility(View.VISIBLE);

        getExhibitors();


        return v;
    }

    /**
     * Posts a form-encoded request for every exhibitor of the saved event. A success is handed to
     * parseExhibitors on a background thread. A failure reads the local cache instead.
     */
    private void getExhibitors() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Parsing and database writes happen in the task, so the network callback
                        // returns at once.
                        new parseExhibitors().execute(response);


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The callback can arrive after the fragment is detached, and the views
                        // and getContext() are used below only when it is still attached.
                        if (getActivity() != null) {

                            if (isAdded()) {
                                spinKitView.setVisibility(View.GONE);

                                List<Exhibitor> exhibitorList;

                                // This select runs on the main thread and only decides between the
                                // empty path and the cached path; loadExhibitors re-reads the
                                // cache itself.
                                exhibitorList = exhibitorDAOImplem.select(eventDatabase);

                                if (exhibitorList.size() == 0) {

                                    noExhibitors.setVisibility(View.VISIBLE);

                                    // With no network and no cache there is nothing to show, so a
                                    // non-cancelable dialog asks the user to leave. OK calls
                                    // clickMenuMain on the host activity through the
                                    // MenuHomeClicked interface.
                                    new AlertDialog.Builder(getContext())
                                            .setTitle(getString(R.string.no_internet_popup_title))
                                            .setMessage(getString(R.string.no_internet_popup_text))
                                            .setCancelable(false)
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();

                                                    if (menuHomeClicked != null) {

                                                        menuHomeClicked.clickMenuMain();

                                                    }

                                                }
                                            }).show();

                                } else {

                                    // With a non-empty cache the list is shown from it, with the
                                    // current filter and sort reapplied by loadExhibitors.
                                    if (isAdded() && getActivity() != null) {

                                        new loadExhibitors().execute();

                                    }


                                }

                            }
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                // The form fields are the action name, the saved token, the saved event id as
                // text, the platform, and the device language as a two-letter code such as "en" or
                // "es".
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "exhibitor_get_all");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };


        // Requests go through one shared queue from VolleySingleton built with the activity
        // context.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }


    /**
     * Runs on the background thread. Any missing required key throws JSONException and aborts the
     * parse. Both tables are replaced only when the whole reply has parsed with error 0; otherwise
     * the cache stays as it was.
     */
    private void parseJSONgetExhibitors(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        final int error = jsonObject.getInt("error");
        // The value is discarded, but getString throws when the key is missing, so a reply without
        // error_name is rejected like any malformed one.
        jsonObject.getString("error_name");

        if (error == 0) {

            Exhibitor exhibitor;
            JSONObject actual;
            // Both arrays are required. A reply missing either throws before anything is deleted.
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            JSONArray jsonArrayCat = jsonObject.getJSONArray("categories");
            String name;
            String desc;
            String web;
            String mail;
            String phone;
            String linkedin;
            String twitter;
            String instagram;
            String facebook;
            String logo;
            String categories;
            String stand;

            int id;
            int hidden;
            int favorite;
            int user;
            ArrayList<Exhibitor> parsedExhibitors = new ArrayList<>();
            ArrayList<CatExhibitor> parsedCats = new ArrayList<>();


            for (int i = 0; i < jsonArray.length(); i++) {

                actual = jsonArray.getJSONObject(i);


                id = actual.getInt("id");
                user = actual.getInt("user");
                name = actual.getString("name");
                web = actual.getString("web");
                mail = actual.getString("mail");
                phone = actual.getString("phone");
                linkedin = actual.getString("linkedin");
                twitter = actual.getString("twitter");
                instagram = actual.getString("instagram");
                facebook = actual.getString("facebook");
                logo = actual.getString("logo");
                hidden = actual.getInt("hidden");
                categories = actual.getString("categories");
                favorite = actual.getInt("favorite");
                stand = actual.getString("stand");

                exhibitor = new Exhibitor();

                exhibitor.setId(id);
                exhibitor.setName(name);
                exhibitor.setWeb(web);
                exhibitor.setMail(mail);
                exhibitor.setPhone(phone);
                exhibitor.setLinkedin(linkedin);
                exhibitor.setTwitter(twitter);
                exhibitor.setInstagram(instagram);
                exhibitor.setFacebook(facebook);
                exhibitor.setHidden(hidden);
                exhibitor.setCategories(categories);
                exhibitor.setLogo(logo);
                // Sort keeps the 1-based position in the server's array, so the third result gets
                // 3. Hidden items still use up a position, which leaves gaps in the numbers.
                exhibitor.setSort((i + 1));
                exhibitor.setFavorite(favorite);
                exhibitor.setStand(stand);
                exhibitor.setUser(user);

                // meetings_activated is optional; when it is absent the setter is not called and
                // the Exhibitor keeps its default.
                if (actual.has("meetings_activated")) {

                    int meetings_activated = actual.getInt("meetings_activated");

                    exhibitor.setMeetings_activated(meetings_activated);

                }

                JSONObject jsonContent;
                jsonContent = actual.optJSONObject("content");

                if (jsonContent != null) {

                    JSONObject jsonLang;
                    jsonLang = jsonContent.optJSONObject("en");

                    if (jsonLang != null) {

                        // Reads content.en.desc. When the key is missing, optString returns the
                        // exhibitor's current description, so the default set by Exhibitor stays.
                        desc = jsonLang.optString("desc", exhibitor.getDescription());

                        exhibitor.setDescription(desc);

                    }

                }

                // Hidden exhibitors are neither shown nor cached. The visible list is refilled from
                // the database by loadExhibitors.
                if (hidden != 1) {

                    parsedExhibitors.add(exhibitor);

                }

            }


            CatExhibitor catExhibitor;

            String color;

            // Categories are numbered 1-based in reply order, like exhibitors. They have no hidden
            // flag and are all kept.
            for (int i = 0; i < jsonArrayCat.length(); i++) {

                actual = jsonArrayCat.getJSONObject(i);

                id = actual.getInt("id");
                name = actual.getString("name");
                color = actual.getString("color");

                catExhibitor = new CatExhibitor();
                catExhibitor.setId(id);
                catExhibitor.setName(name);
                catExhibitor.setColor(color);
                catExhibitor.setOrder((i + 1));

                // Besides the staged list, each category is appended to the fragment's shared
                // list. That list is cleared and refilled again in loadExhibitors.
                catExhibitorArrayList.add(catExhibitor);

                parsedCats.add(catExhibitor);

            }

            // The cache is replaced only once the whole reply has parsed.
            exhibitorDAOImplem.delete(eventDatabase);
            // Both tables are emptied before either is refilled, so the cache never mixes rows
            // from two replies.
            catExhibitor2DAOImplem.delete(eventDatabase);

            for (Exhibitor parsed : parsedExhibitors) {
                exhibitorDAOImplem.insert(parsed, eventDatabase);
            }

            for (CatExhibitor parsed : parsedCats) {
                catExhibitor2DAOImplem.insert(parsed, eventDatabase);
            }

        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Results cancelled with the back button leave the list and the filter as they were.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 4) {

                // The filter screen returns the chosen category as a serialized CatExhibitor and
                // its id separately as "cat".
                final CatExhibitor itemCat = (CatExhibitor) data.getSerializableExtra("catSelected");
                cat = data.getIntExtra("cat", 0);

                if (cat != 0) {

                    // If `cat` is non-zero but no category object came back, the list is left
                    // unfiltered while `cat` keeps the id, and the next loadExhibitors filters by
                    // it.
                    if (itemCat != null && itemCat.getId() != 0) {

                        // This one-element local list, not the field of the same name, feeds the
                        // strip that shows the active category.
                        ArrayList<CatExhibitor> catExhibitorArrayList = new ArrayList<>();
                        catExhibitorArrayList.add(itemCat);

                        myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);

                        linearLayoutFilter.setVisibility(View.VISIBLE);

                        categoriaExhibitorFilterAdapter = new CategoriaExhibitorFilterAdapter(catExhibitorArrayList, getActivity());
                        recyclerSub.setAdapter(categoriaExhibitorFilterAdapter);

                        // Filtramos exhibitors con catId
                        exhibitors.clear();

                        String[] catExhibitorsId;

                        // Filters from the full list, not the current one, so switching categories
                        // never narrows an already narrowed list. Example: categories "3,12" match
                        // category 12 but not 1 or 2, because the whole token must match. An empty
                        // categories string splits to one empty token and never matches. An id
                        // listed twice adds the exhibitor twice.
                        for (Exhibitor exhibitor : auxArrayList) {

                            catExhibitorsId = exhibitor.getCategories().split(",");

                            for (String catExhibitorId : catExhibitorsId) {

                                if (catExhibitorId.equals(String.valueOf(itemCat.getId()))) {

                                    exhibitors.add(exhibitor);

                                }

                            }

                        }

                        categoriaExhibitorFilterAdapter.notifyDataSetChanged();
                        exhibitorAdapter.notifyDataSetChanged();


                    }

                } else {

                    linearLayoutFilter.setVisibility(View.GONE);

                    exhibitors.clear();
                    exhibitors.addAll(auxArrayList);

                }


                // The sort runs after both branches, so it applies to the filtered list and to the
                // restored full list alike.
                sort = data.getIntExtra("orderExhibitors", 0);


                if (sort == 0) {
                    Collections.sort(exhibitors, new SortAlphabeticalExhibitors());
                } else {
                    Collections.sort(exhibitors, new SortStandExhibitors());
                }

                exhibitorAdapter.notifyDataSetChanged();


            } else if (requestCode == 5) {

                Log.e("eyeyabdks", "onActivityResult: ");

                // After the detail screen the list is refilled from the cache and re-sorted, and
                // the grid is notified.
                new load_exhibitors().execute();

            }

        }


    }

    /**
     * Reads the whole exhibitor cache on a background thread. It then replaces the shown list with
     * it and sorts by the current `sort`. It leaves `auxArrayList` and the categories untouched.
     */
    private class load_exhibitors extends AsyncTask<String, String, ArrayList<Exhibitor>> {

        @Override
        protected ArrayList<Exhibitor> doInBackground(String... strings) {


            ArrayList<Exhibitor> exhibitorArrayList = new ArrayList<>();

            exhibitorArrayList = exhibitorDAOImplem.select(eventDatabase);

            return exhibitorArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<Exhibitor> result) {
            super.onPostExecute(result);

            exhibitors.clear();

            exhibitors.addAll(result);

            if (sort == 0) {

                Collections.sort(exhibitors, new SortAlphabeticalExhibitors());

            } else {

                Collections.sort(exhibitors, new SortStandExhibitors());

            }

            exhibitorAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Reads the cache on a background thread into its own lists, and only touches the fragment's
     * shared lists in onPostExecute on the main thread. It is the one path that refills
     * `auxArrayList` and the categories.
     */
    private class loadExhibitors extends AsyncTask<String, String, String> {

        private final ArrayList<Exhibitor> loadedAux = new ArrayList<Exhibitor>();
        private final ArrayList<Exhibitor> loadedExhibitors = new ArrayList<Exhibitor>();
        private final ArrayList<CatExhibitor> loadedCats = new ArrayList<CatExhibitor>();

        @Override
        protected String doInBackground(String... strings) {


            // Two separate select calls give the unfiltered copy and the shown list separate
            // ArrayLists, so filtering `exhibitors` later leaves `auxArrayList` intact.
            loadedAux.addAll(exhibitorDAOImplem.select(eventDatabase));
            loadedExhibitors.addAll(exhibitorDAOImplem.select(eventDatabase));
            loadedCats.addAll(catExhibitor2DAOImplem.select(eventDatabase));

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // The task can finish after the fragment is detached. Then nothing is updated and the
            // loaded lists are dropped.
            if (isAdded() && getActivity() != null) {

                exhibitors.clear();
                catExhibitorArrayList.clear();
                auxArrayList.clear();

                auxArrayList.addAll(loadedAux);
                exhibitors.addAll(loadedExhibitors);
                catExhibitorArrayList.addAll(loadedCats);

                if (refreshLayout != null) {

                    refreshLayout.setRefreshing(false);

                }

                spinKitView.setVisibility(View.GONE);

                // Reapplies the stored category with the same whole-token match as
                // onActivityResult. For example, `cat` 7 matches "7" in "2,7" but not "17".
                if (cat != 0) {

                    // Filtramos exhibitors con catId
                    exhibitors.clear();

                    String[] catExhibitorsId;

                    for (Exhibitor exhibitor : auxArrayList) {

                        catExhibitorsId = exhibitor.getCategories().split(",");

                        for (String catExhibitorId : catExhibitorsId) {

                            if (catExhibitorId.equals(cat + "")) {

                                exhibitors.add(exhibitor);

                            }

                        }

                    }

                    linearLayoutFilter.setVisibility(View.VISIBLE);

                } else {

                    linearLayoutFilter.setVisibility(View.GONE);
                }


                if (sort == 0) {

                    Collections.sort(exhibitors, new SortAlphabeticalExhibitors());

                } else {

                    Collections.sort(exhibitors, new SortStandExhibitors());

                }

                // The empty view reflects the final list after filtering. An active filter with no
                // matches therefore shows it even when the cache has exhibitors.
                if (exhibitors.size() == 0) {

                    noExhibitors.setVisibility(View.VISIBLE);

                } else {

                    noExhibitors.setVisibility(View.GONE);
                }

                exhibitorAdapter.notifyDataSetChanged();

            }


        }
    }

    /**
     * Replaces the cache with the server response, then shows it through loadExhibitors. A reply
     * that fails to parse or carries an error leaves the cache as it was.
     */
    private class parseExhibitors extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {

                // A JSONException is logged and swallowed, so onPostExecute still runs.
                parseJSONgetExhibitors(strings[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The fragment may have been detached while parsing; the reload is then skipped, but
            // the cache has already been written.
            if (isAdded() && getActivity() != null) {

                new loadExhibitors().execute();

            }

            Log.e("exhibitorsi345", "onPostExecute: " + noExhibitors.getVisibility());

        }
    }


}
