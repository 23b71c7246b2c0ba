/*
 * Shows the event's exhibition map images as pages of a ViewPager. Each onCreateView posts
 * exhibitor_map_get_event, and a good reply replaces the exhibitor_map rows in the local database.
 * After success, a parse failure or a network error alike, showMaps reloads the pages from the
 * database. The pager adapter reads only mapArrayList, which only showMaps fills, so what is on
 * screen always comes from the database. The spinner stays until the first reply or error arrives.
 */
package com.norralix.primavera2018;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.CustomView.ExtendedViewPager;
import com.norralix.primavera2018.CustomView.TouchImageView;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.MapExhibitorDAOImplem;
import com.norralix.primavera2018.model.MapExhibitor;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * The exhibition map: its images as zoomable pages, one per hall. They are stored in exhibitor_map,
 * which exhibitor_map_get_event refills on each open, so the stored map still shows offline.
 */
public class MapExhibitionMapFragment extends Fragment {

    /**
     * Page data for the adapter, which counts and indexes this list; showMaps rebuilds it from the
     * database.
     */
    private final ArrayList<MapExhibitor> mapArrayList = new ArrayList<>();
    /**
     * One DAO for the delete, insert and select on eventDatabase.
     */
    private final MapExhibitorDAOImplem mapExhibitorDAOImplem = new MapExhibitorDAOImplem();
    private EventDatabase eventDatabase;
    private PagerAdapter pagerAdapter;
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
        View view = inflater.inflate(R.layout.fragment_map_exhibition_map, container, false);
        // Set before getMaps so that the callbacks and showMaps can use it.
        eventDatabase = EventDatabase.getInstance(getActivity());

        emptyPage = view.findViewById(R.id.no_exhibition_map);
        emptyPage.setTextView1(getString(R.string.exhibition_map_empty_title));
        spinKitView = view.findViewById(R.id.spin_kit_exhibition_map);
        spinKitView.setVisibility(View.VISIBLE);

        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // Zero until showMaps runs, so the pager starts with no pages.
                return mapArrayList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its view, as instantiateItem returns it.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                TouchImageView image = new TouchImageView(container.getContext(), null);
                String url = mapArrayList.get(position).getImage();
                // An empty image url leaves the page blank.
                if (!url.equals("")) {
                    Picasso.get().load(url).into(image);
                }
                // Added at full size; destroyItem removes it when the pager lets the page go.
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            /** Every page is rebuilt when the maps are reloaded. */
            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        };
        ExtendedViewPager viewPager = view.findViewById(R.id.viewPagerExhibitionMap);
        viewPager.setAdapter(pagerAdapter);

        // Requested on each onCreateView, not on onResume.
        getMaps();
        return view;
    }

    private void getMaps() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has left; its views must not be
                        // touched then.
                        if (isAdded() && getActivity() != null) {
                            try {
                                // A reply that fails before its results array is read leaves the
                                // stored maps untouched.
                                parseJSONgetMaps(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs whatever the parse did, so the stored maps always show.
                            showMaps();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    // Offline, the maps stored by an earlier load still show.
                    showMaps();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "exhibitor_map_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /** Replaces the stored maps with results[{id, image}], kept in server order. */
    private void parseJSONgetMaps(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // Any error other than 0 keeps the stored maps.
        if (jsonObject.getInt("error") == 0) {
            JSONArray results = jsonObject.getJSONArray("results");
            // Deleted before the inserts so the table holds only this reply's maps.
            mapExhibitorDAOImplem.delete(eventDatabase);
            for (int i = 0; i < results.length(); i++) {
                JSONObject object = results.getJSONObject(i);
                MapExhibitor mapExhibitor = new MapExhibitor();
                mapExhibitor.setId(object.getInt("id"));
                mapExhibitor.setImage(object.getString("image"));
                // The order is the 1-based position in the reply: the first result gets 1, the
                // third gets 3.
                mapExhibitor.setOrder(i + 1);
                mapExhibitorDAOImplem.insert(mapExhibitor, eventDatabase);
            }
        }
    }

    private void showMaps() {
        mapArrayList.clear();
        // Reads the database, not the parsed reply, so online and offline runs take the same path.
        mapArrayList.addAll(mapExhibitorDAOImplem.select(eventDatabase));
        // With POSITION_NONE every existing page is dropped and rebuilt from the new list.
        pagerAdapter.notifyDataSetChanged();
        spinKitView.setVisibility(View.GONE);
        emptyPage.setVisibility(mapArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
