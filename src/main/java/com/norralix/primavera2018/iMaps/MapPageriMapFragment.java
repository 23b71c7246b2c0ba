/*
 * Loads the interactive maps of the current event and shows them as swipeable pages with a dot
 * indicator. onCreate reads which map to show, with 0 meaning all of them. onActivityCreated binds
 * the views, reads the event and token from preferences and posts a Volley request. A successful
 * reply goes to parseJSONgetExhibitionMap, which rewrites the local EventDatabase through the DAO
 * and builds the pager. A network error builds the same pager from the maps already stored. Both
 * paths fill the shared mapFragments list, which MyPagerAdapter uses directly.
 */
package com.norralix.primavera2018.iMaps;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.primavera2018.CustomView.ExtendedViewPager;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class MapPageriMapFragment extends Fragment {
    private EventDatabase eventDatabase;
    /**
     * Public and static, and reassigned by each instance's onActivityCreated, so it holds the
     * pager of whichever fragment was created last, across all instances.
     */
    public static ExtendedViewPager viewPagerDetail;
    private FragmentPagerAdapter adapterViewPager;
    private List<Fragment> mapFragments;
    private SpinKitView spinKitView;
    private EmptyPage noExhibitors, noInternet;
    /**
     * Read in onActivityCreated, but getParams reads the event id from preferences again when the
     * request is built.
     */
    private int EVENT_INT;
    private RelativeLayout background_indicator;
    private String tokenShared;
    private InteractiveMapsDAOImplem interactiveMapsDAOImplem;
    private DAOFactory daoFactory;
    /**
     * 0 shows every map; any other value keeps only the map whose id equals it and hides the
     * indicator bar.
     */
    private int curr_imap = 0;

    //URL para el php donde se van a hacer las peticiones y registros
    private String REGISTER_URL = "https://events-api.example/api/index.php";

    public static MapPageriMapFragment newInstance(int iMap) {
        MapPageriMapFragment f = new MapPageriMapFragment();
        Bundle args = new Bundle();
        // The id is boxed to an Integer and stored as a Serializable; getInt in onCreate still
        // returns it because the stored object is an Integer.
        args.putSerializable("iMap", iMap);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments curr_imap stays 0, so all maps are shown.
        if (getArguments() != null) {
            curr_imap = getArguments().getInt("iMap");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed so the framework calls onPrepareOptionsMenu on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item from the host's menu while this fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.fragment_map_pageri_map, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These views belong to this fragment's layout. They are looked up in its own view, since
        // a maps screen that replaces another one is created while the old one is still shown.
        background_indicator = (RelativeLayout) getView().findViewById(R.id.background_indicator_imap_exhibitors);
        noExhibitors = (EmptyPage) getView().findViewById(R.id.no_exhibitor_imap);
        spinKitView = (SpinKitView) getView().findViewById(R.id.spin_kit_exhibitor_imap);
        noInternet = (EmptyPage) getView().findViewById(R.id.no_internet_exhibitor_imap);
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        viewPagerDetail = (ExtendedViewPager) getView().findViewById(R.id.viewPageriExhibitionMap);

        // The database is passed to every DAO call below; the DAO holds no database of its own.
        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        interactiveMapsDAOImplem = daoFactory.createInteractiveMapsDAOImplem();

        // Starts empty each time the view is built; both reply paths add to this same list.
        mapFragments = new ArrayList<Fragment>();

        tokenShared = PreferencesNorralix.getToken(getActivity());

        // The reply arrives later on the main thread, so the views must already be bound here
        // before any callback touches them.
        getExhibitionMap();

        background_indicator.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
    }

    /**
     * Posts an imap_get_event request. An accepted reply replaces the stored maps with the
     * server's; a network failure falls back to the stored ones.
     */
    private void getExhibitionMap() {
        // A form POST; the body comes from getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, whether the server accepts the request or not.
                        spinKitView.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);

                        //Code for success
                        try {
                            parseJSONgetExhibitionMap(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached by a malformed reply or any missing key; the pager is left
                            // as it was and only the empty page is shown.
                            noExhibitors.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The user has left the maps: there is no page left to show them on.
                        if (getView() == null) {
                            return;
                        }

                        // Fall back to the maps stored locally
                        ArrayList<InteractiveMap> interactiveMaps = new ArrayList<InteractiveMap>();
                        // Reads every map the DAO returns from the database; these are the rows
                        // the last accepted reply stored.
                        interactiveMaps.addAll(interactiveMapsDAOImplem.select(eventDatabase));
                        Log.e("imaptest", "onErrorResponse: " + interactiveMaps.size());
                        // With nothing stored there is nothing to show offline, so the no-internet
                        // page and a toast are shown instead.
                        if (interactiveMaps.size() > 0) {

                            for (InteractiveMap interactiveMap: interactiveMaps) {
                                // Applies the same single-map filter as the online path.
                                if (curr_imap != 0 && interactiveMap.getId() != curr_imap) {
                                    continue;
                                }

                                // Each kept map adds a page and then rebuilds the adapter over the
                                // whole list. For example, three stored maps with curr_imap 0 set
                                // the adapter three times, and the last one has three pages.
                                mapFragments
                                        .add(MapInteractiveMapFragment.newInstance(interactiveMap));

                                noInternet.setVisibility(View.GONE);
                                spinKitView.setVisibility(View.GONE);
                                adapterViewPager = new MyPagerAdapter(getChildFragmentManager(), mapFragments);
                                viewPagerDetail.setAdapter(adapterViewPager);

                                if (mapFragments.size() == 0) {
                                    noExhibitors.setVisibility(View.VISIBLE);
                                } else {
                                    noExhibitors.setVisibility(View.GONE);
                                }

                                CircleIndicator indicator = (CircleIndicator) getView().findViewById(R.id.indicatoriMap);
                                indicator.setViewPager(viewPagerDetail);
                                background_indicator.setVisibility(View.VISIBLE);
                                adapterViewPager
                                        .registerDataSetObserver(
                                                indicator.getDataSetObserver());

                                // In single-map mode the indicator bar, just made visible, is
                                // hidden again.
                                if (curr_imap != 0) {
                                    background_indicator.setVisibility(View.GONE);
                                }
                            }
                        }
                        else {
                            spinKitView.setVisibility(View.GONE);
                            noInternet.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("action", "imap_get_event");
                // The event and token are read from preferences each time the request is built,
                // not from the fields set in onActivityCreated.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os", "android");

                //returning parameter
                return params;
            }
        };

        //Adding the string request to the queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Parses the server reply. If it is accepted, it replaces the stored maps and rebuilds
     * mapFragments, then always rebuilds the pager from mapFragments.
     */
    private void parseJSONgetExhibitionMap(final String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        // All three keys must be present, or JSONException is thrown before the stored maps are
        // touched.
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        // With a nonzero error, mapFragments is not changed. On a first load it is still empty, so
        // the pager is rebuilt with no pages and the empty page is shown.
        if (error == 0) {
            // The stored maps are replaced only by an accepted reply; they stay for the offline
            // fallback otherwise.
            interactiveMapsDAOImplem.delete(eventDatabase);

            final Gson gson = new Gson();

            JSONArray exhibitions = jsonObject.getJSONArray("results");
            // Cleared so that pages from an earlier fill are not kept next to the new ones.
            mapFragments.clear();

            // Loops up to the server's "total", not the array length. A total larger than the
            // results array throws JSONException, so parsing stops with only the earlier maps
            // stored and no pager rebuilt; the empty page is shown.
            for (int i = 0; i < total; i++) {
                JSONObject exhibition = exhibitions.getJSONObject(i);

                InteractiveMap interactiveMap = new InteractiveMap();

                int id = exhibition.getInt("id");
                String image = exhibition.getString("image");
                JSONArray points = exhibition.getJSONArray("points");
                JSONArray areas = exhibition.getJSONArray("areas");

                interactiveMap.setId(id);
                interactiveMap.setImage(image);
                // Order is the 1-based position in results, e.g. the third entry gets order 3.
                interactiveMap.setOrder(i+1);

                List<PointMap> pointMaps = new ArrayList<PointMap>();
                // Points carry their own x and y, with is_coords 0 and empty coords.
                for (int k = 0; k < points.length(); k++) {
                    PointMap pointMap = new PointMap();
                    JSONObject point = points.getJSONObject(k);

                    int idPoint = point.getInt("id");
                    String name = point.getString("name");
                    String desc = point.getString("desc");
                    String number = point.getString("number");
                    int type = point.getInt("type");
                    int x = point.getInt("x");
                    int y = point.getInt("y");
                    String imagePoint = point.getString("image");
                    String url = point.getString("url");
                    String filters_point = point.getString("filters");

                    pointMap.setIdPoint(idPoint);
                    pointMap.setName(name);
                    pointMap.setDesc(desc);
                    pointMap.setNumber(number);
                    pointMap.setType(type);
                    pointMap.setX(x);
                    pointMap.setY(y);
                    pointMap.setImagePoint(imagePoint);
                    pointMap.setUrl(url);
                    pointMap.setIs_coords(0);
                    pointMap.setCoords("");
                    pointMap.setFilters(filters_point);

                    pointMaps.add(pointMap);
                }

                // Areas are stored as the same PointMap type, with x and y set to 0, is_coords 1
                // and the server's coords string.
                for (int k = 0; k < areas.length(); k++) {
                    PointMap pointMap = new PointMap();
                    JSONObject point = areas.getJSONObject(k);

                    int idPoint = point.getInt("id");
                    String name = point.getString("name");
                    String desc = point.getString("desc");
                    String number = point.getString("number");
                    int type = point.getInt("type");
                    String imagePoint = point.getString("image");
                    String url = point.getString("url");
                    String coords = point.getString("coords");
                    String filters_point = point.getString("filters");

                    pointMap.setIdPoint(idPoint);
                    pointMap.setName(name);
                    pointMap.setDesc(desc);
                    pointMap.setNumber(number);
                    pointMap.setType(type);
                    pointMap.setX(0);
                    pointMap.setY(0);
                    pointMap.setImagePoint(imagePoint);
                    pointMap.setUrl(url);
                    pointMap.setIs_coords(1);
                    pointMap.setCoords(coords);
                    pointMap.setFilters(filters_point);

                    pointMaps.add(pointMap);
                }


                // Points and areas go into one JSON string, points first and areas after, so one
                // map row keeps both.
                interactiveMap.setPointsArray(gson.toJson(pointMaps));

                // Each map is inserted as soon as it is parsed, so rows written before a failure
                // stay stored.
                interactiveMapsDAOImplem.insert(interactiveMap, eventDatabase);

                // With curr_imap 0 every map becomes a page; otherwise only the map with the
                // matching id does.
                if (curr_imap == 0 || interactiveMap.getId() == curr_imap) {
                    mapFragments
                            .add(MapInteractiveMapFragment.newInstance(interactiveMap));
                }
            }
        }

        // A reply that comes after the user has left the maps is stored, but not shown.
        if (getView() == null) {
            return;
        }

        // The adapter wraps mapFragments itself, so pages follow that list.
        adapterViewPager = new MyPagerAdapter(getChildFragmentManager(), mapFragments);
        viewPagerDetail.setAdapter(adapterViewPager);

        if (mapFragments.size() == 0) {
            noExhibitors.setVisibility(View.VISIBLE);
        } else {
            noExhibitors.setVisibility(View.GONE);
        }

        // The indicator is looked up on each rebuild and registered as an observer of the new
        // adapter, so its dot count follows the page count.
        CircleIndicator indicator = (CircleIndicator) getView().findViewById(R.id.indicatoriMap);
        indicator.setViewPager(viewPagerDetail);
        background_indicator.setVisibility(View.VISIBLE);
        adapterViewPager
                .registerDataSetObserver(
                        indicator.getDataSetObserver());

        // A single map needs no dots, so the bar is hidden after it was made visible above.
        if (curr_imap != 0) {
            background_indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Pages the map fragments in list order; each position returns the fragment stored at that
     * index of the given list.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fragmentManager, List<Fragment> mapFragments) {
            super(fragmentManager);
            if (fragmentManager.getFragments() != null) {
                fragmentManager.getFragments().clear();
            }
            // Keeps the caller's list itself, not a copy, so getCount and getItem follow later
            // changes to mapFragments.
            this.fragments = mapFragments;
        }

        @Override
        public int getCount() {
            // Equals the current size of mapFragments, since the list is shared rather than
            // copied.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
