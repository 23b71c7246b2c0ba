/*
 * Lets the user pick one exhibitor category and a sort order, shows how many exhibitors match, and
 * returns both to the calling screen as a result. Starting values come from the "sort" and "cat"
 * extras; categories are read once from the database into an ExhibitorFilterAdapter, and the two
 * sort options feed a VideosFilterAdapter. Each category tap updates idCatSelected and starts a
 * new CountResults task, which recounts in the background and writes the number onto the show
 * button. The show and delete buttons both end with RESULT_OK and finish; delete first resets the
 * category to 0.
 */
package com.norralix.primavera2018.exhibitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.norralix.primavera2018.videos.VideoFilter;
import com.norralix.primavera2018.videos.VideosFilterAdapter;

import java.util.ArrayList;

public class FilterExhibitorActivity extends AppCompatActivity {

    /**
     * Sort order returned as "orderExhibitors": 0 is the name option and 1 the stand option,
     * matching the two VideoFilter entries built below.
     */
    private int sort = 0;
    private TextView showButton, deleteButton;
    private LinearLayout buttons, categories;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private ArrayList<CatExhibitor> catExhibitors;
    /**
     * Selected category id, with 0 meaning no category filter; CountResults reads it on a
     * background thread and both buttons send it back as "cat".
     */
    private int idCatSelected;
    private ExhibitorFilterAdapter exhibitorFilterAdapter;
    private VideosFilterAdapter videosFilterAdapter;
    /**
     * The last category tapped, or null before any tap; the show button uses it to decide what to
     * put under "catSelected".
     */
    private CatExhibitor catExhibitor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_exhibitor);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Without the extra, sort stays 0, and likewise idCatSelected keeps its default 0 when
        // "cat" is absent.
        if(getIntent().hasExtra("sort")){
            sort = getIntent().getIntExtra("sort", 0);
        }

        if(getIntent().hasExtra("cat")) {
            idCatSelected = getIntent().getIntExtra("cat", 0);
        }

        setTitle(getResources().getString(R.string.sort_filter));

        categories = findViewById(R.id.exhibitor_sort_categories);
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitors = new ArrayList<>();
        catExhibitors.addAll(catExhibitorDAOImplem.select(eventDatabase));

        // With no categories the whole category section is hidden; the count still runs with
        // whatever idCatSelected came in.
        if(catExhibitors.size() == 0){
            categories.setVisibility(View.GONE);
        }

        RecyclerView categoriesRecycler = findViewById(R.id.exhibitor_cat_recycler_view);
        exhibitorFilterAdapter = new ExhibitorFilterAdapter(this,  catExhibitors, new ExhibitorFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CatExhibitor item) {
                catExhibitor = item;

                // Tapping the selected chip again clears the filter and tapping another replaces
                // it; with 3 selected, tapping 3 gives 0 and tapping 5 gives 5.
                if(idCatSelected == catExhibitor.getId()) {
                    idCatSelected = 0;
                } else{
                    idCatSelected = catExhibitor.getId();
                }
                exhibitorFilterAdapter.setType(idCatSelected);
                // A new task is created per tap because an AsyncTask instance can be executed only
                // once.
                new CountResults().execute();
            }
        });

        categoriesRecycler.setAdapter(exhibitorFilterAdapter);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        categoriesRecycler.setLayoutManager(layoutManager);
        // Highlights the category from the "cat" extra before any tap.
        exhibitorFilterAdapter.setType(idCatSelected);

        ArrayList<VideoFilter> videoFilterArrayList = new ArrayList<>();
        videoFilterArrayList.add(new VideoFilter(getString(R.string.sort_name),0));
        videoFilterArrayList.add(new VideoFilter(getString(R.string.sort_stand),1));

        RecyclerView filterRecycler = findViewById(R.id.exhibitor_sort_recycler_view);
        videosFilterAdapter = new VideosFilterAdapter(this,  videoFilterArrayList, new VideosFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoFilter item) {
                // Only records the order; unlike a category tap it starts no recount, since the
                // sort order does not change how many exhibitors match.
                sort = item.getType();
                videosFilterAdapter.setType(item.getType());
            }
        });

        filterRecycler.setAdapter(videosFilterAdapter);
        FlexboxLayoutManager layoutManagerFilter = new FlexboxLayoutManager(this);
        layoutManagerFilter.setFlexDirection(FlexDirection.ROW);
        layoutManagerFilter.setJustifyContent(JustifyContent.FLEX_START);
        filterRecycler.setLayoutManager(layoutManagerFilter);
        videosFilterAdapter.setType(sort);

        showButton = findViewById(R.id.agenda_filter_show);
        deleteButton = findViewById(R.id.agenda_filter_delete);
        buttons = findViewById(R.id.agenda_filter_buttons);

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(10);
        shape.setStroke(4, PreferencesNorralix.getColor(this));
        shape.setColor(PreferencesNorralix.getColor(this));
        showButton.setBackground(shape);
        showButton.setTextColor(Color.WHITE);

        GradientDrawable shape2 = new GradientDrawable();
        shape2.setCornerRadius(10);
        shape2.setStroke(4, PreferencesNorralix.getColor(this));
        shape2.setColor(Color.WHITE);
        deleteButton.setBackground(shape2);
        deleteButton.setTextColor(PreferencesNorralix.getColor(this));

        GradientDrawable shape3 = new GradientDrawable();
        shape3.setStroke(4, Color.parseColor("#e8e7e7"));
        shape3.setColor(Color.WHITE);
        buttons.setBackground(shape3);

        // The result always carries "orderExhibitors" and "cat". "catSelected" holds the tapped
        // category when its id is nonzero, a new empty CatExhibitor when nothing was tapped, and
        // is left out when the tapped category has id 0.
        showButton.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("orderExhibitors", sort);
            intent.putExtra("cat", idCatSelected);
            if(catExhibitor != null) {
                if (catExhibitor.getId() != 0) {
                    intent.putExtra("catSelected", catExhibitor);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    setResult(Activity.RESULT_OK, intent);
                }
            } else {
                CatExhibitor catExhibitor2 = new CatExhibitor();
                intent.putExtra("catSelected", catExhibitor2);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();

                    });

        // Drops the category filter but keeps the chosen sort, then returns RESULT_OK with cat 0
        // and an empty CatExhibitor.
        deleteButton.setOnClickListener(v -> {
            idCatSelected = 0;
            catExhibitor = null;
            exhibitorFilterAdapter.setType(0);
            Intent intent= new Intent();
            intent.putExtra("orderExhibitors", sort);
            intent.putExtra("cat", idCatSelected);
            CatExhibitor catExhibitor = new CatExhibitor();
            intent.putExtra("catSelected", catExhibitor);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });

        new CountResults().execute();
    }

    /**
     * Counts the exhibitors that match idCatSelected and shows the number after the show_title
     * text, for example "(12)". doInBackground runs off the main thread, and onPostExecute runs on
     * it, which is why the button text is set there.
     */
    public class CountResults extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            showButton.setText(getString(R.string.show_title) + " (" + integer + ")");
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            int counter = 0;
            // Loads every exhibitor and filters in memory instead of in SQL.
            ArrayList<Exhibitor> exhibitors = exhibitorDAOImplem.select(eventDatabase);

            // With category 0 there is no filter, so the count equals the number of rows.
            if(idCatSelected == 0){
                counter += exhibitors.size();
            } else {
                for(Exhibitor exhibitor: exhibitors){
                    // Each comma separated id in the categories text is compared whole. For
                    // example, category 3 matches an exhibitor whose categories value is "3,7".
                    if(hasCategory(exhibitor.getCategories(), idCatSelected)){
                        counter++;
                    }
                }
            }

            return counter;
        }
    }

    /**
     * Compares each comma-separated piece as text with the decimal form of id, so 1 does not match
     * "13" and a piece with a space, such as " 7", does not match 7. split is called on categories
     * directly, so it must not be null.
     */
    private static boolean hasCategory(String categories, int id) {
        for (String part : categories.split(",")) {
            if (part.equals(String.valueOf(id))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes without calling setResult, so the calling screen receives
        // RESULT_CANCELED and no extras.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
