/*
 * Shows the event's galleries in a RecyclerView, fetched by a POST request queued through
 * VolleySingleton. A successful response goes to the parseGallery task. Its background step parses
 * the JSON, rewrites the gallery table and leaves the result in pendingGalleries. onPostExecute
 * then copies that result into galleryArrayList on the UI thread and refreshes the adapter. A
 * failed request fills the list from the gallery table instead, so stored galleries still show
 * offline. The request runs on each view creation and each swipe-to-refresh, and when exactly one
 * gallery is listed after a response, GalleryActivity opens for it directly.
 */
package com.norralix.primavera2018.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.google.gson.Gson;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenActivity;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.norralix.primavera2018.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapGalleryFragment extends Fragment {

    private GalleryDAOImplem galleryDAOImplem;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;

    /**
     * Static, and reassigned on every onCreateView, so these always point at the list and adapter
     * of the most recently created view. The adapter is cleared when that view is destroyed.
     */
    public static Gallery2Adapter galleryAdapter;
    public static ArrayList<Gallery> galleryArrayList;

    private RecyclerView listGallery;

    /**
     * The background parse writes this and onPostExecute reads it once, moving it into
     * galleryArrayList and resetting it to null. It is volatile so the UI thread sees the list the
     * worker thread assigned. It stays null when the response has a non-zero error or fails to
     * parse, so the shown list is left as it was.
     */
    private volatile ArrayList<Gallery> pendingGalleries;

    private LinearLayout noInternetLayout;

    private SpinKitView spinKitView;
    private SwipeRefreshLayout refreshLayout;

    private String REGISTER_URL = "https://events-api.example/api/index.php";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item the host put in the options menu while this fragment is shown. The
        // setHasOptionsMenu(true) calls are what make the framework call this method.
        menu.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_gallery, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        galleryDAOImplem = daoFactory.createGalleryDAOImplem();

        // A new list is made on each view creation, and the static field and the adapter built
        // below share this one instance. Later code clears and refills it in place, which is the
        // only way the adapter sees new data.
        galleryArrayList = new ArrayList<>();

        listGallery = (RecyclerView) rootView.findViewById(R.id.listMapGallery);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_gallery);
        spinKitView = (SpinKitView) rootView.findViewById(R.id.spin_kit_gallery);

        noInternetLayout = (LinearLayout) rootView.findViewById(R.id.no_internet_gallery);

        noInternetLayout.setVisibility(View.GONE);

        // Pulling to refresh sends the same request again. The refresh spinner is stopped by
        // either the error listener or onPostExecute, whichever path the response takes.
        refreshLayout.setOnRefreshListener(() -> getGallery());

        galleryAdapter = new Gallery2Adapter(getActivity(), galleryArrayList, new Gallery2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Gallery gallery, View v) {
                Utils.preventTwoClick(v);
                // Records an interaction through AccesPageAPI before opening the gallery, the same
                // call made when onPostExecute opens a lone gallery automatically.
                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 18);
                accesPageAPI.addInteraction();
                Intent galleryIntent = new Intent(getActivity(), GalleryActivity.class);

                Bundle bundle = new Bundle();
                // onPostExecute sends the same two extras under the same keys, so both ways of
                // opening GalleryActivity pass the gallery identically.
                bundle.putInt("idGallery", gallery.getId());
                bundle.putString("name", gallery.getName());
                galleryIntent.putExtras(bundle);

                startActivity(galleryIntent);
            }
        });

        // A NEW_GALLERY value of 1 selects a grid with 3 columns on tablets and 2 on other
        // devices. Any other value gives a single-column list with dividers.
        if (SplashScreenActivity.NEW_GALLERY == 1) {
            if(PreferencesApp.isTablet(getActivity())) {
                listGallery.setLayoutManager(new GridLayoutManager(getContext(), 3));
            } else {
                listGallery.setLayoutManager(new GridLayoutManager(getContext(), 2));
            }
        } else {
            listGallery.setLayoutManager(new LinearLayoutManager(getContext()));
            listGallery.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        }

        listGallery.setAdapter(galleryAdapter);

        getGallery();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static adapter is cleared only if it is still the one attached to this view, so an
        // adapter set by a newer onCreateView is not dropped.
        if (listGallery != null && galleryAdapter == listGallery.getAdapter()) {
            galleryAdapter = null;
        }
    }

    private void getGallery() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Parsing and database writes are moved off the main thread, where Volley
                        // delivers this callback, into parseGallery.
                        new parseGallery().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Returns once the view is gone, because the views and the static adapter
                        // used below belong to that view.
                        if (getView() == null) return;

                        // Falls back to the stored galleries. If the table is empty the current
                        // list is kept, and the empty-state layout shows only when that list is
                        // empty too.
                        if (galleryDAOImplem.select(eventDatabase).size() > 0) {
                            galleryArrayList.clear();
                            galleryArrayList.addAll(galleryDAOImplem.select(eventDatabase));
                            galleryAdapter.notifyDataSetChanged();
                        }

                        if (galleryArrayList.size() == 0) {
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {
                            noInternetLayout.setVisibility(View.GONE);
                        }

                        spinKitView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "gallery_get_list");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs parseJSONgetGalleries on a worker thread and applies its outcome on the UI thread. Its
     * String result is always null, because the outcome travels through pendingGalleries instead.
     */
    private class parseGallery extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(final String... params) {

            // The cache is replaced only after the whole response parses, so an error response
            // or malformed JSON leaves it as it was.
            try {
                parseJSONgetGalleries(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);

            // The task can finish after the fragment is detached or its view destroyed. Touching
            // views or starting an activity then would use missing references, so it stops here.
            if (!isAdded() || getActivity() == null || getView() == null) return;

            if (pendingGalleries != null) {
                galleryArrayList.clear();
                galleryArrayList.addAll(pendingGalleries);
                pendingGalleries = null;
            }

            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

            spinKitView.setVisibility(View.GONE);

            // Uses the same empty-state rule as the error listener: the no-internet layout shows
            // only when no gallery is listed.
            if (galleryArrayList.size() > 0) {
                noInternetLayout.setVisibility(View.GONE);
            } else {
                noInternetLayout.setVisibility(View.VISIBLE);
            }

            galleryAdapter.notifyDataSetChanged();

            // With exactly one gallery the list is skipped and that gallery opens at once, with
            // the same extras a tap would send.
            if (galleryArrayList.size() == 1) {
                Gallery gallery = galleryArrayList.get(0);

                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 18);
                accesPageAPI.addInteraction();

                Intent galleryIntent = new Intent(getActivity(), GalleryActivity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("idGallery", gallery.getId());
                bundle.putString("name", gallery.getName());
                galleryIntent.putExtras(bundle);

                startActivity(galleryIntent);
            }
        }
    }

    /**
     * Fills the gallery table from the response and hands the galleries to onPostExecute through
     * pendingGalleries. Each gallery's photos are
     * stored in it as a single JSON string.
     */
    private void parseJSONgetGalleries(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // getInt and getString throw JSONException when "error", "error_name" or "total" is
        // absent, so such a response reaches neither the table nor pendingGalleries.
        final int Error = jsonObject.getInt("error");
        final String Error_name = jsonObject.getString("error_name");
        final int Total = jsonObject.getInt("total");

        if (Error == 0) {
            Gson gson = new Gson();

            JSONArray jsonArray = jsonObject.getJSONArray("results");

            ArrayList<Gallery> parsedGalleries = new ArrayList<>();

            // Iterates up to the server's "total", not the length of "results". A larger total
            // makes getJSONObject throw, and neither the list nor the table is changed.
            for(int i = 0; i < Total; i++) {
                ArrayList<Photo> photoArrayList = new ArrayList<>();

                final JSONObject galleryJSON = jsonArray.getJSONObject(i);
                Gallery gallery = new Gallery();

                final int Id = galleryJSON.getInt("id");
                final String Name = galleryJSON.getString("name");
                final String Image = galleryJSON.getString("image");
                final String Thumb = galleryJSON.getString("thumb");
                final String Date = galleryJSON.getString("date");
                final int Num_photos = galleryJSON.getInt("num_photos");

                gallery.setId(Id);
                gallery.setName(Name);
                gallery.setImage(Image);
                gallery.setDate(Date);
                gallery.setTotal(Num_photos);
                gallery.setThumb(Thumb);

                // Order is 1-based from the position in "results", so the third gallery gets 3.
                // Photos are numbered the same way within their gallery below.
                gallery.setOrder(i + 1);

                JSONArray jsonArrayPhotos = galleryJSON.getJSONArray("gallery_photos");

                for(int j = 0; j < jsonArrayPhotos.length(); j++) {

                    JSONObject jsonObjectPhoto = jsonArrayPhotos.getJSONObject(j);

                    Photo photo = new Photo();

                    final int Id_Photo = jsonObjectPhoto.getInt("id");
                    final int User = jsonObjectPhoto.getInt("user");
                    final String Image_Photo = jsonObjectPhoto.getString("image");
                    final String Thumb_Photo = jsonObjectPhoto.getString("thumb");
                    final String Desc = jsonObjectPhoto.getString("description");
                    final int Likes = jsonObjectPhoto.getInt("likes");
                    final int My_Like = jsonObjectPhoto.getInt("my_like");

                    photo.setId(Id_Photo);
                    photo.setUser(User);
                    photo.setImage(Image_Photo);
                    photo.setDesc(Desc);
                    photo.setThumb(Thumb_Photo);
                    photo.setLikes(Likes);
                    photo.setMy_like(My_Like);
                    // Each photo is tagged with its parent gallery's id, the column PhotoDAOImplem
                    // filters on when selecting by gallery.
                    photo.setGallery(Id);

                    photo.setOrder(j + 1);

                    photoArrayList.add(photo);
                }

                // Gson turns the whole photo list into one JSON array string, so an empty
                // "gallery_photos" gives "[]".
                gallery.setPhotos(gson.toJson(photoArrayList));

                parsedGalleries.add(gallery);
            }

            // Old rows are deleted, then the parsed galleries are inserted in response order.
            // pendingGalleries is assigned only after the table holds the same galleries.
            galleryDAOImplem.delete(eventDatabase);
            for (Gallery parsed : parsedGalleries) {
                galleryDAOImplem.insert(parsed, eventDatabase);
            }
            pendingGalleries = parsedGalleries;
        } else {
            // Runs on the background task's thread, so the toast is posted to the UI thread
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> Toast.makeText(activity, Error_name, Toast.LENGTH_SHORT).show());
            }
        }
    }
}
