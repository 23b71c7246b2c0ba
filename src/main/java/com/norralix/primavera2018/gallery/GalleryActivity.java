/*
 * Shows the photos of one gallery in a RecyclerView that can switch between a feed layout and a
 * square grid, and opens a detail screen for a tapped photo. onCreate reads the gallery id and
 * name from the intent extras and loads the stored Gallery row through GalleryDAOImplem. It then
 * fills the list from that row's saved photo JSON via LoadPhotos. A swipe refresh posts a request
 * to the server; parseJSONgetPhotos rebuilds the list, stores it as JSON on the Gallery object and
 * refreshes the views, while a network error falls back to LoadPhotos. After onCreate creates
 * photoArrayList, every adapter and screen shares that one instance, so it is changed in place and
 * never reassigned.
 */
package com.norralix.primavera2018.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import com.norralix.primavera2018.AddPhotoActivity;
import com.norralix.primavera2018.MapRankingPhotos;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity extends AppCompatActivity {
    /**
     * Static, so each onCreate overwrites it and it points to the view of the most recently
     * created instance; parseJSONgetPhotos reaches it through the class name.
     */
    public static LinearLayout noPhotoGallery;
    /**
     * Static and created anew in each onCreate; both adapters, LoadPhotos and the detail intent
     * use this one instance, so later updates go through clear, add and addAll rather than a new
     * assignment.
     */
    public static ArrayList<Photo> photoArrayList;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private GalleryDAOImplem galleryDAOImplem;
    private RecyclerView recyclerPhoto;
    private PhotosGalleryAdapter photosAdapter;
    private PhotosGalleryAdapterCuadrado photosCuadradoAdapter;
    private String REGISTER_URL = "https://events.example/api/index.php";
    private int idGallery;
    private String name;
    private SpinKitView spinKitView;
    /**
     * Position of the last tapped photo, found by id in the click listeners and passed to
     * DetailPhotoActivity.
     */
    private int indexPhoto;
    private RecyclerView.LayoutManager lManager;
    /**
     * Request code for AddPhotoActivity; onActivityResult acts only on results that carry this
     * code.
     */
    private int INTENT_ID_ADD_PHOTO = 10;
    /**
     * True while the feed adapter is shown and false while the square grid is shown; the swap menu
     * item flips it.
     */
    private boolean feedMode = true;
    private SwipeRefreshLayout refreshLayout;
    private Menu menu;
    private Gallery gallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        galleryDAOImplem = daoFactory.createGalleryDAOImplem();

        Bundle bundle = getIntent().getExtras();

        // getExtras must be non-null here, so the caller has to supply idGallery and name.
        idGallery = bundle.getInt("idGallery");
        name = bundle.getString("name");

        // When no row matches, selectGallery returns an empty Gallery rather than null, so later
        // calls on gallery still have an object to work on.
        gallery = galleryDAOImplem.selectGallery(eventDatabase, idGallery);

        setTitle(name);

        photoArrayList = new ArrayList<>();

        recyclerPhoto = (RecyclerView) findViewById(R.id.listPhotos);
        lManager = new LinearLayoutManager(getApplicationContext());
        recyclerPhoto.setLayoutManager(lManager);

        spinKitView = (SpinKitView) findViewById(R.id.spin_kit_gallery_photos);
        noPhotoGallery = (LinearLayout) findViewById(R.id.no_photos_gallery);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshPhotos);

        noPhotoGallery.setVisibility(View.GONE);

        // Only a pull-to-refresh contacts the server; the first load at the end of onCreate reads
        // the stored JSON instead.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPhotos();
            }
        });

        photosAdapter = new PhotosGalleryAdapter(getApplicationContext(), photoArrayList, new PhotosGalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Photo photo) {
                // Scans the whole list for the tapped photo's id. When ids repeat, the last match
                // wins, and when none match, indexPhoto keeps its previous value.
                int ids = photo.getId();

                for(int i=0;i < photoArrayList.size();i++) {
                    if(photoArrayList.get(i).getId() == ids) {
                        indexPhoto = i;
                    }
                }

                Intent activity2Intent = new Intent(getApplicationContext(), DetailPhotoActivity.class);
                Bundle bundle = new Bundle();

                // The detail screen receives the full list plus the position of the tapped photo,
                // along with the gallery name and id.
                activity2Intent.putExtra("listaAttendees", photoArrayList);
                activity2Intent.putExtra("indexAttendee", indexPhoto);
                activity2Intent.putExtra("nameGallery", name);
                activity2Intent.putExtra("gallery", idGallery);
                activity2Intent.putExtras(bundle);
                startActivity(activity2Intent);
            }
        });
        recyclerPhoto.setAdapter(photosAdapter);

        /// ASIGNO EL MODO DE LA VISTA EN FUNCION SI ES UNA TABLET O NO
        if (PreferencesApp.isTablet(getApplicationContext())) {
            // In feed mode tablets get a two-column grid and phones get a single-column list.
            lManager = new GridLayoutManager(GalleryActivity.this, 2);
        } else {
            lManager = new LinearLayoutManager(getApplicationContext());
        }

        recyclerPhoto.setLayoutManager(lManager);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        // Fills the list from the stored JSON; onPostExecute then hides the spinner and shows or
        // hides the empty message.
        new LoadPhotos().execute();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Returns at once, while the other cases break and fall through to the superclass call
            // at the end.
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.icon_add_photo: {
                Intent intent = new Intent(this, AddPhotoActivity.class);
                intent.putExtra("idGallery",idGallery);
                // The new photo comes back through onActivityResult under this request code and is
                // put at the head of the list.
                startActivityForResult(intent, INTENT_ID_ADD_PHOTO);
                break;
            }
            case R.id.icon_swap_view: {
                // Each toggle builds a new adapter over the same photoArrayList, so no data is
                // reloaded. The square grid uses 3 columns on phones and 5 on tablets; the feed
                // uses 1 on phones and 2 on tablets.
                if(feedMode) {
                    feedMode = false;

                    photosCuadradoAdapter = new PhotosGalleryAdapterCuadrado(getApplicationContext(), photoArrayList, new PhotosGalleryAdapterCuadrado.OnItemClickListener() {
                        @Override
                        public void onItemClick(Photo photo) {
                            // Same id lookup as the feed listener set up in onCreate.
                            int ids = photo.getId();

                            for(int i=0;i < photoArrayList.size();i++) {
                                if(photoArrayList.get(i).getId() == ids) {
                                    indexPhoto = i;
                                }
                            }

                            Intent activity2Intent = new Intent(getApplicationContext(), DetailPhotoActivity.class);
                            Bundle bundle = new Bundle();

                            activity2Intent.putExtra("listaAttendees", photoArrayList);
                            activity2Intent.putExtra("indexAttendee", indexPhoto);
                            activity2Intent.putExtra("nameGallery", name);
                            activity2Intent.putExtra("gallery", idGallery);
                            activity2Intent.putExtras(bundle);
                            startActivity(activity2Intent);
                        }
                    });
                    recyclerPhoto.setAdapter(photosCuadradoAdapter);
                    if (PreferencesApp.isTablet(getApplicationContext())) {
                        lManager = new GridLayoutManager(GalleryActivity.this, 5);
                    } else {
                        lManager = new GridLayoutManager(GalleryActivity.this, 3);
                    }
                    recyclerPhoto.setLayoutManager(lManager);
                } else {
                    feedMode = true;

                    // Replaces the feed adapter built in onCreate. photosCuadradoAdapter stays
                    // non-null after the first swap and is still notified by LoadPhotos,
                    // onActivityResult and onResume.
                    photosAdapter = new PhotosGalleryAdapter(getApplicationContext(), photoArrayList, new PhotosGalleryAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(Photo photo) {
                            int ids = photo.getId();

                            for(int i=0;i < photoArrayList.size();i++) {
                                if(photoArrayList.get(i).getId() == ids) {
                                    indexPhoto = i;
                                }
                            }

                            Intent activity2Intent = new Intent(getApplicationContext(), DetailPhotoActivity.class);
                            Bundle bundle = new Bundle();

                            activity2Intent.putExtra("listaAttendees", photoArrayList);
                            activity2Intent.putExtra("indexAttendee", indexPhoto);
                            activity2Intent.putExtra("nameGallery", name);
                            activity2Intent.putExtra("gallery", idGallery);
                            activity2Intent.putExtras(bundle);
                            startActivity(activity2Intent);
                        }
                    });
                    recyclerPhoto.setAdapter(photosAdapter);
                    if (PreferencesApp.isTablet(getApplicationContext())) {
                        lManager = new GridLayoutManager(GalleryActivity.this, 2);
                    } else {
                        lManager = new LinearLayoutManager(getApplicationContext());
                    }
                    recyclerPhoto.setLayoutManager(lManager);
                }
                break;
            }
            case R.id.icon_ranking_gallery: {
                // The ranking screen opens only when at least one photo is loaded.
                if(photoArrayList.size() == 0) {
                    Toast.makeText(getApplicationContext(),"No hay fotos subidas",Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, MapRankingPhotos.class);
                    intent.putExtra("nameGallery",name);
                    // onActivityResult does nothing for request code 1, so this screen's result is
                    // not used.
                    startActivityForResult(intent, 1);
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery, menu);

        this.menu = menu;

        /// SEGUN EL EVENTO SE MUESTRA EL RANKING O EL BOTON DE SUBIR FOTO
        if(PreferencesNorralix.getIdEvent(getApplicationContext()) == 5187) {
            menu.findItem(R.id.icon_ranking_gallery).setVisible(true);
            menu.findItem(R.id.icon_add_photo).setVisible(false);
        } else {
            menu.findItem(R.id.icon_ranking_gallery).setVisible(false);
            menu.findItem(R.id.icon_add_photo).setVisible(true);
        }
        return true;
    }

    private void getPhotos() {
        // Posts form parameters to REGISTER_URL through the shared Volley queue. Volley delivers
        // both listeners on the main thread, so they can touch views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetPhotos(response);
                        } catch (JSONException e) {
                            // A JSONException skips the rest of parseJSONgetPhotos, so the
                            // refresh indicator and adapter are updated here. The spinner is
                            // still hidden below.
                            e.printStackTrace();
                            refreshLayout.setRefreshing(false);
                            recyclerPhoto.getAdapter().notifyDataSetChanged();
                        }
                        // Runs after both the success path and the JSON-error path.
                        spinKitView.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the list is rebuilt from the gallery's stored JSON,
                        // so the last saved photos stay on screen.
                        spinKitView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        new LoadPhotos().execute();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body, so the token and event id are
                // read from preferences at send time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "gallery_get_photos");
                params.put("gallery", String.valueOf(idGallery));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetPhotos(String response) throws JSONException {
        // Throws JSONException for malformed input or a missing key, and getPhotos catches it.
        JSONObject json = new JSONObject(response);

        int error = json.getInt("error");
        // The value is discarded, but the call still requires the key to be present.
        json.getString("error_name");

        int total = json.getInt("total");

        // When error is non-zero or total is 0, the list is left as it was, so earlier photos stay
        // on screen and the empty message below depends on them.
        if (error == 0) {
            if(total > 0) {
                Gson gson = new Gson();

                JSONArray jsonArray = json.getJSONArray("results");

                // Loops up to total rather than the array length. The results array must therefore
                // hold at least total entries; otherwise getJSONObject throws partway and leaves
                // the list partly rebuilt.
                for (int i = 0; i < total; i++) {
                    // Clearing inside the loop means the list is emptied only when at least one
                    // photo is about to be added.
                    if(i == 0) {
                        photoArrayList.clear();
                    }
                    JSONObject jsonPhoto = jsonArray.getJSONObject(i);

                    Photo photo = new Photo();

                    int id = jsonPhoto.getInt("id");
                    int user = jsonPhoto.getInt("user");
                    String image = jsonPhoto.getString("image");
                    String thumb = jsonPhoto.getString("thumb");
                    String description = jsonPhoto.getString("description");
                    int likes = jsonPhoto.getInt("likes");
                    int my_likes = jsonPhoto.getInt("my_like");

                    photo.setId(id);
                    photo.setUser(user);
                    photo.setImage(image);
                    photo.setDesc(description);
                    photo.setThumb(thumb);
                    photo.setLikes(likes);
                    photo.setMy_like(my_likes);
                    photo.setGallery(idGallery);
                    // Order is 1-based and follows the server's sequence: with total 3 the photos
                    // get orders 1, 2 and 3.
                    photo.setOrder(i + 1);

                    photoArrayList.add(photo);
                }

                // Serialises the new list onto the in-memory Gallery, which LoadPhotos reads back
                // through getPhotosArraylist after a later network error.
                gallery.setPhotos(gson.toJson(photoArrayList));
            }
        }

        refreshLayout.setRefreshing(false);
        // Notifies whichever adapter is currently attached to the RecyclerView; the detached one
        // is not notified here.
        recyclerPhoto.getAdapter().notifyDataSetChanged();

        if(photoArrayList.size() > 0) {
            GalleryActivity.noPhotoGallery.setVisibility(View.GONE);
        } else {
            GalleryActivity.noPhotoGallery.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the list contents with the photos parsed from the gallery's stored JSON. The list
     * and views are updated in onPostExecute on the main thread.
     */
    private class LoadPhotos extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Clears and refills rather than assigning a new list, so the adapters keep working on
            // the same list instance.
            photoArrayList.clear();
            photoArrayList.addAll(gallery.getPhotosArraylist());

            spinKitView.setVisibility(View.GONE);

            /// PONER MENSAJE DE NO HAY FOTOS
            if(photoArrayList.size() > 0) {
                noPhotoGallery.setVisibility(View.GONE);
            } else {
                noPhotoGallery.setVisibility(View.VISIBLE);
            }

            /// NOTIFICO AL ADAPTADOR QUE CUALQUIER CAMBIO ME RECTUALICE LA LISTA
            if(photosAdapter != null) {
                photosAdapter.notifyDataSetChanged();
            }
            if(photosCuadradoAdapter != null) {
                photosCuadradoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK){
            if (requestCode == INTENT_ID_ADD_PHOTO) {
                // A RESULT_OK from AddPhotoActivity must carry a Serializable Photo under the
                // photo key, and data must be non-null.
                Photo photo = (Photo) data.getSerializableExtra("photo");

                // Index 0 puts the new photo first; the order values of the other photos are not
                // renumbered.
                photoArrayList.add(0, photo);

                if(photosAdapter != null) {
                    photosAdapter.notifyDataSetChanged();
                }
                if(photosCuadradoAdapter != null) {
                    photosCuadradoAdapter.notifyDataSetChanged();
                }

                noPhotoGallery.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes both adapters when the screen comes back into view, so changes made to the
        // shared static list in the meantime show up.
        if(photosAdapter != null) {
            photosAdapter.notifyDataSetChanged();
        }
        if(photosCuadradoAdapter != null) {
            photosCuadradoAdapter.notifyDataSetChanged();
        }
    }
}
