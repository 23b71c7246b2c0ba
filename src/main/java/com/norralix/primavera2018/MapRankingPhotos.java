/*
 * Shows every photo from every gallery in one ranked list. onCreate themes the screen, attaches a
 * RecyclerView to an adapter that holds photoArrayList, and then starts LoadPhotos. That task
 * reads all galleries from the event database off the main thread, merges their photos and sorts
 * them with SortGalleryLikes; only then does it swap them into photoArrayList and refresh the
 * adapter. Tapping a photo hands the whole ranked list and the tapped position to
 * DetailPhotoActivity.
 */
package com.norralix.primavera2018;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.adapter.RankingPhotosAdapter;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.gallery.DetailPhotoActivity;
import com.norralix.primavera2018.gallery.Gallery;
import com.norralix.primavera2018.gallery.GalleryDAOImplem;
import com.norralix.primavera2018.gallery.Photo;
import com.norralix.primavera2018.model.Sort.SortGalleryLikes;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapRankingPhotos extends AppCompatActivity {


    private ImageView closeBtn;
    private LinearLayoutManager linearLayoutManager;
    private ProgressBar progressBar;
    private TextView title;
    private RecyclerView recyclerView;
    private RankingPhotosAdapter rankingPhotosAdapter;
    private String name;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private GalleryDAOImplem galleryDAOImplem;
    private DAOFactory daoFactory;
    private ArrayList<Photo> photoArrayList;
    /**
     * Position of the last tapped photo in photoArrayList. If the tapped id is not found, it keeps
     * its previous value, which is 0 at first.
     */
    private int indexPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_ranking_photos);
        /* GESTIÓN DE LA TOOLBAR */
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(MapRankingPhotos.this)));
            // The action bar is hidden, so closeBtn is the way out of this screen.
            getSupportActionBar().hide();
        }

        // This screen opens its own EventDatabase object, and LoadPhotos later passes it to the
        // gallery DAO.
        eventDatabase = new EventDatabase(MapRankingPhotos.this);

        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        galleryDAOImplem = daoFactory.createGalleryDAOImplem();

        ConstraintLayout layout = (ConstraintLayout)findViewById(R.id.leader_background);
        layout.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));
        ConstraintLayout layout_parent = (ConstraintLayout)findViewById(R.id.leader_background_parent);
        layout_parent.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));
        closeBtn = (ImageView) findViewById(R.id.leader_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        // Gallery name from the launching intent. It is only forwarded to DetailPhotoActivity; the
        // list itself shows photos of all galleries.
        name = intent.getStringExtra("nameGallery");
        /* Progress Bar*/
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_ranking_gallery);

        linearLayoutManager = new LinearLayoutManager(this);

            // The adapter keeps this exact list, so later loads must change its contents in place
            // instead of assigning a new list.
            photoArrayList = new ArrayList<>();
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view_ranking_gallery);


            rankingPhotosAdapter = new RankingPhotosAdapter(photoArrayList, this,new RankingPhotosAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Photo item) {
                    /* encontrar el índice de la foto pulsada en la lista */
                    int photoId = item.getId();
                    // The loop has no break, so if two entries share an id, the index of the last
                    // one is sent.
                    for (int i=0; i<photoArrayList.size(); i++)
                    {
                        if(photoArrayList.get(i).getId()==photoId)
                        {
                            indexPhoto = i;
                        }
                    }
                    Intent i = new Intent(getApplicationContext(), DetailPhotoActivity.class);
                    Bundle mBundle = new Bundle();
                    // The detail screen receives the full ranked list plus the index, so it can
                    // start at the tapped photo within the ranking order.
                    i.putExtra("listaAttendees",photoArrayList);
                    i.putExtra("indexAttendee",indexPhoto);
                    i.putExtra("nameGallery",name);
                    i.putExtra("gallery",0);
                    i.putExtras(mBundle);
                    startActivity(i);
                }
            },attendeeDAOImplem);
            recyclerView.setAdapter(rankingPhotosAdapter);
            recyclerView.setLayoutManager(linearLayoutManager);
            rankingPhotosAdapter.notifyDataSetChanged();
            // Started only after the adapter is attached, because onPostExecute notifies that
            // adapter.
            new LoadPhotos().execute();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Builds its result in its own loadedPhotos list on the background thread. photoArrayList,
     * which the RecyclerView reads, is touched only on the main thread in onPostExecute.
     */
    private class LoadPhotos extends AsyncTask<String, String, String> {
        private final ArrayList<Photo> loadedPhotos = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            List<Gallery> galleryList = galleryDAOImplem.select(eventDatabase);
            for (Gallery gl: galleryList ) {
                loadedPhotos.addAll(gl.getPhotosArraylist());
            }
            // Sorting happens before the hand-off, so the screen never shows a partly ordered
            // list.
            Collections.sort(loadedPhotos, new SortGalleryLikes());

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the screen has already been closed with closeBtn, its views are no longer needed
            // and the update is skipped.
            if (isFinishing()) {
                return;
            }
            photoArrayList.clear();
            // Clearing and then calling addAll keeps the adapter's list instance. For example,
            // three galleries holding 4, 0 and 2 photos give 6 entries here, in comparator order.
            photoArrayList.addAll(loadedPhotos);
            progressBar.setVisibility(View.GONE);
            rankingPhotosAdapter.notifyDataSetChanged();
        }
    }
}
