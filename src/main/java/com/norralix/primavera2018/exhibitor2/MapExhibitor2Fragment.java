/*
 * Shows the event's exhibitors in a grid, filtered by category and sorted by name or by stand. A
 * load posts a request; a good reply is parsed off the UI thread into the local event database,
 * and after each load the shown list is rebuilt from that cache, so a failed request still shows
 * the last cached data when there is some. Two lists are shared: auxArrayList holds every loaded
 * exhibitor, and exhibitors is the filtered, sorted view that the adapter draws. The fields sort
 * and cat carry the current choices between the filter screen, reloads and the clear button.
 * Results come back under code 4 from the filter screen and code 5 from the detail screen.
 */
package com.norralix.primavera2018.exhibitor2;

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
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.exhibitor.CatExhibitor;
import com.norralix.primavera2018.exhibitor.CatExhibitorDAOImplem;
import com.norralix.primavera2018.exhibitor.CategoriaExhibitorFilterAdapter;
import com.norralix.primavera2018.exhibitor.Exhibitor;
import com.norralix.primavera2018.exhibitor.ExhibitorAdapter;
import com.norralix.primavera2018.exhibitor.ExhibitorDAOImplem;
import com.norralix.primavera2018.exhibitor.FilterExhibitorActivity;
import com.norralix.primavera2018.interfaces.MenuHomeClicked;
import com.norralix.primavera2018.model.Sort.SortAlphabeticalExhibitors;
import com.norralix.primavera2018.model.Sort.SortStandExhibitors;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapExhibitor2Fragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager lManager;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private CatExhibitorDAOImplem catExhibitor2DAOImplem;
    private DAOFactory daoFactory;
    private SpinKitView spinKitView;
    private RecyclerView recyclerSub;

    private LinearLayout linearLayoutFilter;
    private ImageButton imageButton;
    private CategoriaExhibitorFilterAdapter categoriaExhibitorFilterAdapter;

    /**
     * The list the adapter draws; it is only cleared and refilled in place, so the adapter, built
     * on this same list, sees each change after notifyDataSetChanged.
     */
    private ArrayList<Exhibitor> exhibitors;
    /**
     * Every exhibitor from the last database load, unfiltered; the filter result and the clear
     * button rebuild exhibitors from it.
     */
    private ArrayList<Exhibitor> auxArrayList;
    private ExhibitorAdapter exhibitorAdapter;
    private EventDatabase eventDatabase;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout noExhibitors;

    private Menu myMenu;
    /**
     * 0 sorts by name and any other value by stand; the filter screen returns it as
     * "orderExhibitors".
     */
    private int sort = 0;
    /**
     * Selected category id, with 0 meaning no filter; it is kept so a later loadExhibitors applies
     * the same filter again.
     */
    private int cat = 0;
    /**
     * Position of the tapped exhibitor in exhibitors, sent to the detail screen.
     */
    private int indexExhibitor;
    /**
     * Filled by the parser and then cleared and refilled from the cache by loadExhibitors before
     * each display.
     */
    private ArrayList<CatExhibitor> catExhibitorArrayList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Without this call, onPrepareOptionsMenu and onOptionsItemSelected are not called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes whatever the host activity added, so only the map_agenda menu shows, with only
        // its filter item visible.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.map_agenda, menu);
        // Kept so onActivityResult can reach the filter item; it stays null until the menu has
        // been prepared once.
        myMenu = menu;
        myMenu.findItem(R.id.menu_agenda_all).setVisible(false);
        myMenu.findItem(R.id.menu_agenda_my).setVisible(false);
        myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_agenda_filter) {
            Intent intent = new Intent(getActivity(), FilterExhibitorActivity.class);
            // The current sort and category go along so the filter screen can start from them; its
            // answer comes back under code 4.
            intent.putExtra("sort", sort);
            intent.putExtra("cat", cat);
            startActivityForResult(intent, 4);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_exhibitor2, container, false);
        linearLayoutFilter = (LinearLayout)view.findViewById(R.id.layoutFilterExhibitor);
        imageButton = (ImageButton)view.findViewById(R.id.hideFilterExhibitor);
        // The filter bar stays hidden until a category is chosen or a reload finds cat set.
        linearLayoutFilter.setVisibility(View.GONE);
        recyclerSub = (RecyclerView)view.findViewById(R.id.listFilterExhibitor);
        sort = 0;


        cat = 0;
        // Two columns for the chosen-category chip in the filter bar.
        recyclerSub.setLayoutManager(new GridLayoutManager(getContext(), 2));

        recyclerView = (RecyclerView) view.findViewById(R.id.listMapExhibitors);
        noExhibitors = (LinearLayout) view.findViewById(R.id.no_exhibitors);

        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitor2DAOImplem = daoFactory.createCatExhibitorDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        eventDatabase = EventDatabase.getInstance(getActivity());

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the filter restores the full list from auxArrayList and sorts it again
                // with the current sort. It also resets cat, so a later reload does not filter
                // again.
                linearLayoutFilter.setVisibility(View.GONE);
                exhibitors.clear();
                exhibitors.addAll(auxArrayList);
                if(sort == 0)
                    Collections.sort(exhibitors, new SortAlphabeticalExhibitors());
                else
                    Collections.sort(exhibitors, new SortStandExhibitors());

                if(exhibitors.size() == 0)
                    noExhibitors.setVisibility(View.VISIBLE);
                else
                    noExhibitors.setVisibility(View.GONE);
                cat = 0;
                categoriaExhibitorFilterAdapter.notifyDataSetChanged();
                exhibitorAdapter.notifyDataSetChanged();
            }
        });

        exhibitors = new ArrayList<>();
        catExhibitorArrayList = new ArrayList<>();
        auxArrayList = new ArrayList<>();

        spinKitView = (SpinKitView)view.findViewById(R.id.spin_kit_exhibitors);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshExhibitor);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh runs the whole fetch again; loadExhibitors turns the refresh
                // indicator off when it finishes.
                getExhibitors();
            }
        });

        lManager = new LinearLayoutManager(getActivity());
        // Tablets get three columns and phones two.
        if(PreferencesApp.isTablet(getActivity()))
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        exhibitorAdapter = new ExhibitorAdapter(getContext(), exhibitors, new ExhibitorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Exhibitor item) {

                // The first exhibitor in the shown list with the tapped id gives the index, so it
                // matches the filtered, sorted order rather than the cache order.
                int idExhibitor=item.getId();
                for(int i=0; i<exhibitors.size(); i++)
                {
                    if(exhibitors.get(i).getId() == idExhibitor)
                    {
                        indexExhibitor=i;
                        break;
                    }
                }

                Intent intent = new Intent (getActivity(), DetailExhibitor2Activity.class);
                Bundle bundle = new Bundle();
                // The whole shown list goes with the index, so the index points into the same
                // order the user sees.
                intent.putExtra("listaExhibitors", exhibitors);
                intent.putExtra("indexExhibitor", indexExhibitor);
                intent.putExtras(bundle);
                // Code 5 makes onActivityResult reload the list from the cache on return.
                startActivityForResult(intent, 5);

            }
        });

        recyclerView.setAdapter(exhibitorAdapter);

        spinKitView.setVisibility(View.VISIBLE);
        getExhibitors();
        return view;
    }

    private void getExhibitors(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("exhibitorrrrrrrrr", "onResponse: " + response);
                // The reply can arrive after the fragment has been detached; parsing starts only
                // while it is attached, because loadExhibitors later touches its views.
                if(getActivity() != null && isAdded())
                    new parseExhibitors().execute(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity() != null && isAdded()) {
                    spinKitView.setVisibility(View.GONE);
                    // With nothing cached there is nothing to show, so a dialog that cannot be
                    // cancelled tells the user, and its Ok button casts the host activity to
                    // MenuHomeClicked and calls clickMenuMain.
                    if (exhibitorDAOImplem.select(eventDatabase).size() == 0) {
                        noExhibitors.setVisibility(View.VISIBLE);
                        new AlertDialog.Builder(getContext())
                                .setTitle(getString(R.string.no_internet_popup_title))
                                .setMessage(getString(R.string.no_internet_popup_text))
                                .setCancelable(false)
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();
                                                if (menuHomeClicked != null)
                                                    menuHomeClicked.clickMenuMain();
                                            }
                                        }).show();
                    } else {
                        // Otherwise the cached exhibitors are shown as they were.
                        if (isAdded() && getActivity() != null)
                            new loadExhibitors().execute();
                    }
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("action", "exhibitor_get_all");
                parameters.put("api_key", "YOUR_API_KEY");
                parameters.put("token", PreferencesNorralix.getToken(getContext()));
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                parameters.put("os", "android");
                parameters.put("lang", Locale.getDefault().getLanguage());
                return parameters;
            }
        };
        // Volley delivers both callbacks on the main thread, which is why they may touch views
        // directly.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetExhibitors(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        // An error of 0 means success, and any other value leaves the cache as it was. The
        // getString call that follows throws JSONException when "error_name" is missing, which
        // ends the parse before anything is written.
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        if (error==0)
        {
            JSONArray results = jsonObject.getJSONArray("results");
            JSONArray categories = jsonObject.getJSONArray("categories");
            ArrayList<Exhibitor> parsedExhibitors = new ArrayList<>();
            ArrayList<CatExhibitor> parsedCats = new ArrayList<>();
            for (int i = 0; i < results.length(); ++i) {
                JSONObject result = results.getJSONObject(i);
                // Each exhibitor is built from its object and its index in the reply, and those
                // with hidden equal to 1 are not cached.
                Exhibitor modelResults = new Exhibitor(result, i);
                if(modelResults.getHidden() != 1) {
                    parsedExhibitors.add(modelResults);
                }
            }

            // Every category is kept, both in the shared list and in the batch to be cached.
            for (int i = 0; i < categories.length(); ++i) {
                JSONObject categorie = categories.getJSONObject(i);
                CatExhibitor cat = new CatExhibitor(categorie, i);
                catExhibitorArrayList.add(cat);
                parsedCats.add(cat);
            }

            // The cache is replaced only once the whole reply has parsed. Only the cache is filled
            // here; loadExhibitors reloads the shown list from the database on the UI thread.
            exhibitorDAOImplem.delete(eventDatabase);
            catExhibitor2DAOImplem.delete(eventDatabase);
            // One insert per parsed item, after both tables were emptied, so the cache holds
            // exactly this reply.
            for (Exhibitor exhibitor : parsedExhibitors) {
                exhibitorDAOImplem.insert(exhibitor, eventDatabase);
            }
            for (CatExhibitor cat : parsedCats) {
                catExhibitor2DAOImplem.insert(cat, eventDatabase);
            }
        }
    }

    /**
     * Reads the cached exhibitors and categories in the background, then on the UI thread refills
     * both lists, applies cat and sort again, and turns off both the spinner and the refresh
     * indicator.
     */
    private class loadExhibitors extends AsyncTask<String, String, String> {
        private ArrayList<Exhibitor> loaded;
        @Override
        protected String doInBackground(String... responses) {
            // Cleared first so repeated loads do not pile up duplicate categories.
            catExhibitorArrayList.clear();
            loaded = exhibitorDAOImplem.select(eventDatabase);
            catExhibitorArrayList.addAll(catExhibitor2DAOImplem.select(eventDatabase));
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The fragment may have been detached while the database was read, and its views must
            // not be touched then.
            if(isAdded() && getActivity() != null) {

                exhibitors.clear();
                auxArrayList.clear();
                auxArrayList.addAll(loaded);
                exhibitors.addAll(loaded);

                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                spinKitView.setVisibility(View.GONE);
                if(cat != 0) {
                    exhibitors.clear();
                    for(Exhibitor exhibitor : auxArrayList) {
                        // Categories are stored as a comma-separated id string, and a piece must
                        // equal cat exactly. For example, with cat 3, "3,13" splits into "3" and
                        // "13" and matches, while "13,23" does not.
                        String[] split = exhibitor.getCategories().split(",");
                        for(String s : split) {
                            if(s.equals("" + cat)) {
                                exhibitors.add(exhibitor);
                            }
                        }
                    }
                    // Keeps the filter bar showing when a filter is still active after a reload.
                    linearLayoutFilter.setVisibility(View.VISIBLE);
                } else {
                    linearLayoutFilter.setVisibility(View.GONE);
                }

                // Sorting runs after filtering, so it orders only the exhibitors that are shown.
                if (sort == 0)
                    Collections.sort(exhibitors, new SortAlphabeticalExhibitors());
                else
                    Collections.sort(exhibitors, new SortStandExhibitors());

                // The empty-state view follows the filtered list, so a category with no exhibitors
                // also shows it.
                if (exhibitors.size() == 0)
                    noExhibitors.setVisibility(View.VISIBLE);
                else
                    noExhibitors.setVisibility(View.GONE);
                exhibitorAdapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Second step after a reply arrives: a background parse into the cache, then a handoff on the
     * UI thread to loadExhibitors.
     */
    private class parseExhibitors extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... responses) {
            try {
                // The cache is replaced by a reply that parses without error. Otherwise it stays as
                // it was, and that is what loadExhibitors then shows.
                parseJSONgetExhibitors(responses[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs whether parsing succeeded or failed, as long as the fragment is still attached.
            if(isAdded() && getActivity() != null)
                new loadExhibitors().execute();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter or detail screen changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4) {
                // The chosen category comes back both as an object and as an int. The list is
                // filtered by the object's id, while cat keeps the int for later reloads. If cat
                // is non-zero but no usable object came back, the shown list is only sorted again,
                // and cat is still stored.
                CatExhibitor catS = (CatExhibitor) data.getSerializableExtra("catSelected");
                cat = data.getIntExtra("cat", 0);
                if(cat != 0) {
                    if(catS != null && catS.getId() != 0) {

                        ArrayList<CatExhibitor> catLi = new ArrayList<>();
                        catLi.add(catS);
                        // Makes sure the filter item is visible again when a category is active.
                        myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
                        linearLayoutFilter.setVisibility(View.VISIBLE);
                        // A one-item adapter that shows the chosen category in the filter bar.
                        categoriaExhibitorFilterAdapter = new CategoriaExhibitorFilterAdapter(catLi, getActivity());
                        recyclerSub.setAdapter(categoriaExhibitorFilterAdapter);

                        exhibitors.clear();
                        // Uses the same exact-id matching as loadExhibitors, but on the list
                        // already in memory, without a database read.
                        for (Exhibitor exhibitor: auxArrayList){
                            String[] split = exhibitor.getCategories().split(",");
                            for(String s : split) {
                                if (s.equals(""+catS.getId())) {
                                    exhibitors.add(exhibitor);
                                }
                            }
                        }

                        categoriaExhibitorFilterAdapter.notifyDataSetChanged();
                        exhibitorAdapter.notifyDataSetChanged();
                    }
                } else{
                    // A cat of 0 from the filter screen clears the filter and shows every loaded
                    // exhibitor.
                    linearLayoutFilter.setVisibility(View.GONE);
                    exhibitors.clear();
                    exhibitors.addAll(auxArrayList);
                }

                // Read after filtering, so both branches above are sorted with the newly chosen
                // order.
                sort = data.getIntExtra("orderExhibitors", 0);
                if(sort == 0) {
                    Collections.sort(exhibitors, new SortAlphabeticalExhibitors());
                } else {
                    Collections.sort(exhibitors, new SortStandExhibitors());
                }

                exhibitorAdapter.notifyDataSetChanged();
            }

            // Any RESULT_OK from the detail screen causes a reload from the cache.
            if (requestCode == 5) {
                new load_exhibitors().execute();
            }
        }
    }

    /**
     * A lighter reload used after the detail screen: it replaces exhibitors with every cached row
     * and sorts them. It leaves auxArrayList, cat, the filter bar and both spinners as they are.
     */
    private class load_exhibitors extends AsyncTask<String, String, ArrayList<Exhibitor>>{
        @Override
        protected ArrayList<Exhibitor> doInBackground(String... responses) {
            return exhibitorDAOImplem.select(eventDatabase);

        }
        @Override
        protected void onPostExecute(ArrayList<Exhibitor> result) {
            super.onPostExecute(result);

            exhibitors.clear();
            exhibitors.addAll(result);
            // Applies the current sort to the rows in the order the cache returned them.
            if(sort == 0)
                Collections.sort(exhibitors, new SortAlphabeticalExhibitors());
            else
                Collections.sort(exhibitors, new SortStandExhibitors());

            exhibitorAdapter.notifyDataSetChanged();
        }
    }
}
