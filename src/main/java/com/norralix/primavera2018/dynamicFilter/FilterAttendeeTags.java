/*
 * Lets the user pick attendee filter options and a sort order, then works out which non-VIP
 * attendees match and hands them back to the calling screen. onCreate loads every attendee and the
 * filter joins (from the intent or from the local database), and builds two list adapters over the
 * same joinArrayList. It starts getAttendeesResults whenever the selections change, so the show
 * button shows a live match count. applyFilter and getAttendeesFilter run the same two-stage
 * match, rewriting the shared finalAttendees, attendeesFilter and arrayListIdSubroles fields, so
 * they and the delete handler lock on the activity. applyFilter then sorts by the saved
 * preference, returns the selections through setResult, fills MapNorralixActivity.att_filter and
 * finishes.
 */
package com.norralix.primavera2018.dynamicFilter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.DynamicJoin.JoinDAOImplem;
import com.norralix.primavera2018.DynamicJoin.JoinOption;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Sort.SortName;
import com.norralix.primavera2018.model.Sort.SortOrder;
import com.norralix.primavera2018.model.Sort.SortSurname;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.norralix.primavera2018.videos.VideoFilter;
import com.norralix.primavera2018.videos.VideosFilterAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class FilterAttendeeTags extends AppCompatActivity {

    private RecyclerView filterRecycler;

    private String REGISTER_URL = "https://eventmaps.example/api/index.php";

    private FilterAttendeeTagAdapter filterAttendeeTagAdapter;
    private FilterAttendee2Adapter filterAttendee2Adapter;
    private TextView showButton, deleteButton;
    /**
     * Filter fields, each holding its options and their selected flags. Delete refills this list
     * in place rather than assigning a new one, then calls notifyDataSetChanged on both adapters
     * that were built with it.
     */
    private ArrayList<Join> joinArrayList;
    /**
     * Every option that applyFilter finds selected, sent back as the "fields" extra. applyFilter
     * adds to it without clearing it first.
     */
    private ArrayList<JoinOption> filterSelectedList;

    /**
     * Selected keys for non-type-6 joins, kept as strings so they can be compared with tokens of
     * an attendee's join values. The key is the option value for joins whose ref is "lang" and the
     * option id otherwise.
     */
    private ArrayList<String> arrayListIdSubroles;
    /**
     * allAttendees holds everything loaded in onCreate, and attendeesFilter is its non-VIP subset,
     * rebuilt on each pass. finalAttendees holds the result of the latest pass and is the list
     * that getAttendeesFilter returns.
     */
    private ArrayList<Attendee> finalAttendees, allAttendees, attendeesFilter;
    /**
     * Sized to the number of joins once in onCreate. It is static, so every instance of this
     * activity shares it.
     */
    public static int[] subrolesPosition;

    private JoinDAOImplem joinDAOImplem;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * Built by applyFilter as option ids, each followed by ";", plus "L;" or "S;" for sort types 0
     * or 1.
     */
    private String filterSelected = "";
    private String filterSelectedStrings = "";

    private RecyclerView recyclerViewSort;

    private VideosFilterAdapter videosFilterAdapter;

    private boolean hide_sort = false;

    /**
     * Set when the intent carries a "sort" extra. It hides the sort section, selects the tag
     * adapter and keeps the count out of the show button's label.
     */
    private boolean from_meetings = false;
    private LinearLayout layout_sort, buttons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_attendee_tags);

        // The action bar and both buttons take the color stored in PreferencesNorralix.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(FilterAttendeeTags.this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getResources().getString(R.string.sort_filter));




        showButton = findViewById(R.id.agenda_filter_show);
        deleteButton = findViewById(R.id.agenda_filter_delete);
        buttons = findViewById(R.id.agenda_filter_buttons);

        // setup background and colors
        GradientDrawable showBackground = new GradientDrawable();
        showBackground.setCornerRadius(10f);
        showBackground.setStroke(4, PreferencesNorralix.getColor(FilterAttendeeTags.this));
        showBackground.setColor(PreferencesNorralix.getColor(FilterAttendeeTags.this));

        showButton.setBackground(showBackground);
        showButton.setTextColor(Color.WHITE);

        // The delete button is the inverse of show: a white fill with a colored border and colored
        // text.
        GradientDrawable deleteBackground = new GradientDrawable();
        deleteBackground.setCornerRadius(10f);
        deleteBackground.setStroke(4, PreferencesNorralix.getColor(FilterAttendeeTags.this));
        deleteBackground.setColor(Color.WHITE);

        deleteButton.setBackground(deleteBackground);
        deleteButton.setTextColor(PreferencesNorralix.getColor(FilterAttendeeTags.this));

        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setStroke(4, Color.parseColor("#e8e7e7"));
        shapeDrawable.setColor(Color.WHITE);

        buttons.setBackground(shapeDrawable);

        // Show runs the full filter, which also sets the result and finishes this activity.
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                applyFilter();
            }
        });

        // Reloads the joins through selectFilters, replacing the current ones and their
        // selections. This runs under the activity lock, so a background count cannot walk the
        // list while it is being emptied. It then refreshes both adapters and drops the count from
        // the label.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    synchronized (FilterAttendeeTags.this) {
                        joinArrayList.clear();

                        joinArrayList.addAll(joinDAOImplem.selectFilters(eventDatabase));
                    }

                    filterAttendeeTagAdapter.notifyDataSetChanged();
                    filterAttendee2Adapter.notifyDataSetChanged();

                    showButton.setText("Mostrar");

            }
        });

        ArrayList<VideoFilter> videoFilterArrayList = new ArrayList<>();

        // The sort types offered are 0, 2 and 3. Type 1 is not listed, though applyFilter still
        // handles it.
        videoFilterArrayList.add(new VideoFilter(getString(R.string.text_lattest), 0));

        videoFilterArrayList.add(new VideoFilter(getString(R.string.name_title), 2));

        videoFilterArrayList.add(new VideoFilter(getString(R.string.last_name_title), 3));

        recyclerViewSort = findViewById(R.id.attendee_sort_recycler_view);
        videosFilterAdapter = new VideosFilterAdapter(this, videoFilterArrayList, new VideosFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoFilter item) {

                // The chosen sort is saved right away, so applyFilter reads it even if this screen is
                // left without pressing show.
                PreferencesNorralix.setFilterAttendees(item.getType(), getApplicationContext());

                videosFilterAdapter.setType(item.getType());
            }
        });

        recyclerViewSort.setAdapter(videosFilterAdapter);

        // Lays the sort chips out in a row, starting from the left edge.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);

        recyclerViewSort.setLayoutManager(layoutManager);

        // Marks the sort type saved earlier as the current one.
        videosFilterAdapter.setType(PreferencesNorralix.getFilterAttendees(FilterAttendeeTags.this));

        layout_sort = findViewById(R.id.filter_sort);

        // Any "sort" extra, whatever its value, hides the sort choices.
        if(getIntent().hasExtra("sort")){

            layout_sort.setVisibility(View.GONE);

            from_meetings = true;
        }

        filterRecycler = findViewById(R.id.filterSubroles);
        attendeesFilter = new ArrayList<>();
        allAttendees = new ArrayList<>();
        arrayListIdSubroles = new ArrayList<>();
        finalAttendees = new ArrayList<>();
        filterSelectedList = new ArrayList<>();

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        joinDAOImplem = daoFactory.createJoinDAOImplem();

        // Loaded once here. Every later count and filter pass works over this list.
        allAttendees = attendeeDAOImplem.onlyAttendees(eventDatabase, FilterAttendeeTags.this);

        joinArrayList = new ArrayList<>();

        // A non-empty "join" list from the caller is used as is, along with whatever selected
        // flags its options carry. An empty or missing list falls back to selectFilters from the
        // database.
        if (getIntent().hasExtra("join")) {

            ArrayList<Join> joinArrayListExtra = (ArrayList<Join>) getIntent().getSerializableExtra("join");

            // On this path no count is started, so the show button keeps its layout label until a
            // selection changes.
            if (joinArrayListExtra.size() == 0) {

                joinArrayList.addAll(joinDAOImplem.selectFilters(eventDatabase));


                ArrayList<Join> joinsFields = PreferencesNorralix.getDynamicFields(FilterAttendeeTags.this);

                for (Join field : joinsFields) {

                    field.getRef().equals("lang");

                }
            } else {

                joinArrayList.addAll(joinArrayListExtra);

                // The count runs in the background. Its onPostExecute runs on the main thread, so
                // it updates showButton only after onCreate has returned.
                new getAttendeesResults().execute();

            }

        } else {

            joinArrayList.addAll(joinDAOImplem.selectFilters(eventDatabase));

            ArrayList<Join> joinsFields = PreferencesNorralix.getDynamicFields(FilterAttendeeTags.this);

            for (Join field : joinsFields) {

                field.getRef().equals("lang");
            }

            new getAttendeesResults().execute();
        }

        subrolesPosition = new int[joinArrayList.size()];

        // Called after a tag is toggled. If any option in any join is selected, the count is
        // recomputed in the background; otherwise the label drops the count. The break leaves only
        // the inner loop, so the outer loop still visits the remaining joins.
        filterAttendeeTagAdapter = new FilterAttendeeTagAdapter(joinArrayList, from_meetings, getApplicationContext(), new FilterAttendeeTagAdapter.OnItemClickListener() {
            @Override
            public void onClick(Join join) {

                boolean flag_option = false;

                for (Join j : joinArrayList) {

                    for (JoinOption joinOption : j.getJoinOptions()) {

                        if (joinOption.getSelected() == 1) {

                            flag_option = true;

                            break;
                        }
                    }
                }

                if (flag_option) {

                    new getAttendeesResults().execute();

                } else {

                    showButton.setText("Mostrar");
                }
            }
        });

        // Each row opens FilterOptionSelectionActivity with its join. The edited copy comes back
        // in onActivityResult under request code 1000.
        filterAttendee2Adapter = new FilterAttendee2Adapter(joinArrayList, getApplicationContext(), new FilterAttendee2Adapter.OnItemClickListener() {
            @Override
            public void onClick(Join join) {

                Intent options = new Intent(getApplicationContext(), FilterOptionSelectionActivity.class);

                options.putExtra("join", join);

                startActivityForResult(options, 1000);
            }
        });

        filterRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // From the meetings lists ("sort") the options show inline as tags; otherwise each join is
        // a row that opens its options in FilterOptionSelectionActivity.
        filterRecycler.setAdapter(from_meetings ? filterAttendeeTagAdapter : filterAttendee2Adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving through the up button finishes without setResult, so the caller receives
        // RESULT_CANCELED and att_filter stays as it was.
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Runs the full filter over the current selections and closes the screen with the result.
     * Because the method is synchronized, it holds the same lock as the background count and the
     * delete handler, which also rewrite the shared lists.
     */
    public synchronized void applyFilter() {

        finalAttendees.clear();

        arrayListIdSubroles.clear();

        filterSelected = "";

        filterSelectedStrings = "";

        ArrayList<Join> filtersMultiMultiple = new ArrayList<>();

        // The first pass sorts the selections. Type-6 joins with a selection are collected whole
        // for the per-join match below, and every other selected option becomes a key in
        // arrayListIdSubroles.
        for (Join join : joinArrayList) {

            if (join.getType() == 6) {

                boolean flagMultiMultiple = false;

                for (JoinOption joinOption : join.getJoinOptions()) {

                    if (joinOption.getSelected() == 1) {

                        filterSelectedList.add(joinOption);

                        flagMultiMultiple = true;
                    }
                }

                if (flagMultiMultiple) {

                    filtersMultiMultiple.add(join);
                }

            } else {

                for (JoinOption joinOption : join.getJoinOptions()) {

                    if (joinOption.getSelected() == 1) {

                        // For "lang" joins the option value is the key instead of the id, so an
                        // option with id 12 and value 3 adds "3".
                        if (join.getRef().equals("lang")) {

                            arrayListIdSubroles.add(String.valueOf(joinOption.getValue()));

                        } else {

                            arrayListIdSubroles.add("" + joinOption.getId());
                        }

                        filterSelectedList.add(joinOption);

                        filterSelected = filterSelected + joinOption.getId() + ";";
                    }
                }
            }
        }

        // The sort preference is read again for each branch. Types 2 and 3 add no marker.
        if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 0) {

            filterSelected = filterSelected + "L;";

            filterSelectedStrings = filterSelectedStrings + "L;";

        } else if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 1) {

            filterSelected = filterSelected + "S;";

            filterSelectedStrings = filterSelectedStrings + "S;";

        }

        attendeesFilter.clear();

        // Only attendees whose getVip() is 0 can appear in a result.
        for (Attendee attendee : allAttendees) {

            if (attendee.getVip() == 0) {

                attendeesFilter.add(attendee);
            }
        }

        // With no non-type-6 selection, every non-VIP attendee passes this stage.
        if (arrayListIdSubroles.size() != 0) {

            for (Attendee attendee : attendeesFilter) {

                int count = 0;
                int countAux = arrayListIdSubroles.size();

                ArrayList<String> subrolesStrings = new ArrayList<>();

                ArrayList<Join> subroles = attendee.getJoinArrayList();

                // Each join value is split on commas into tokens, so "3,5" gives "3" and "5", and
                // a value without commas stays as one token.
                for (Join j : subroles) {

                    if (j.getValue().contains(",")) {

                        String[] separados = j.getValue().split(",");

                        for (int i = 0; i < separados.length; i++) {

                            subrolesStrings.add(separados[i]);
                        }

                    } else {

                        subrolesStrings.add(j.getValue());
                    }

                }

                // count tallies matching pairs. With keys "3" and "7" and tokens "3", "5", "7" it
                // reaches 2 and the attendee is kept, while tokens "3", "5" give 1 and the
                // attendee is dropped. A token repeated in the attendee's values is counted once
                // per repeat.
                for (String idSubroleSelected : arrayListIdSubroles) {

                    for (String idSubroleAttendee : subrolesStrings) {

                        if (idSubroleSelected.equals(idSubroleAttendee)) {

                            count++;
                        }

                    }
                }

                if (countAux == count) { // este IF contiene el "AND"

                    finalAttendees.add(attendee);

                }

            }

        } else {

            finalAttendees.addAll(attendeesFilter);

        }


        // The second stage narrows the first stage's result. A selected type-6 join counts once
        // when the attendee's join with the same id contains any of its selected option ids. The
        // attendee stays only if every such join counts.
        if (filtersMultiMultiple.size() > 0) {

            //finalAttendees == attendeesFilter OR finalAttendees > filter with subroles

            ArrayList<Attendee> tempFinalAttendees = new ArrayList<>(finalAttendees);

            finalAttendees.clear();

            for (Attendee attendee : tempFinalAttendees) {

                int count = 0;
                int countAuxMultiMultiple = filtersMultiMultiple.size();

                // With join A (options 4 and 5 selected) and join B (option 8 selected), an
                // attendee whose A value is "5,6" and B value is "8" scores 2 of 2 and stays. If
                // the B value is "9", the score is 1 and the attendee is dropped.
                for (Join filterMultiMultipleSelected : filtersMultiMultiple) {

                    for (Join join : attendee.getJoinArrayList()) {

                        if (filterMultiMultipleSelected.getId() == join.getId()) {

                            for (JoinOption joinOption : filterMultiMultipleSelected.getJoinOptions()) {

                                if (joinOption.getSelected() == 1) {

                                    // This compares the option id with each comma-split token of
                                    // the attendee's raw value for that join.
                                    if (Arrays.asList(join.getValue().split(",")).contains("" + joinOption.getId())) {

                                        count++;

                                        // The break leaves only the options loop, so each join of
                                        // the attendee adds at most one.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                if (count == countAuxMultiMultiple) {

                    finalAttendees.add(attendee);
                }

                Log.d("multichoiceeeeeeeeeeee", "getRoles: " + attendee.getName(getApplicationContext()) + " - " + count);
            }
        }

        // Type 1 leaves the matched order as it is, and so does any value outside 0 to 3.
        if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 0) {

            Collections.sort(finalAttendees, new SortOrder());

        } else if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 1) {


        } else if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 2) {

            Collections.sort(finalAttendees, new SortName(getApplicationContext()));

        } else if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 3) {

            Collections.sort(finalAttendees, new SortSurname(getApplicationContext()));
        }


        // The caller gets the selected options and the whole join list with its selected flags.
        Intent intent = new Intent();
        intent.putExtra("fields", filterSelectedList);
        intent.putExtra("join", joinArrayList);

        setResult(RESULT_OK, intent);

        // The matches are also copied into the static MapNorralixActivity.att_filter, which is
        // cleared first so no earlier result remains.
        MapNorralixActivity.att_filter.clear();
        MapNorralixActivity.att_filter.addAll(finalAttendees);

        finish();
    }

    /**
     * Counts matches for the show button's label. doInBackground locks the activity because
     * getAttendeesFilter rewrites the shared lists that applyFilter and the delete handler also
     * use.
     */
    private class getAttendeesResults extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... params) {

            synchronized (FilterAttendeeTags.this) {
                return getAttendeesFilter().size();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // With a "sort" extra the count is overwritten at once, so from the meetings lists the
            // label never shows a number.
            showButton.setText("Mostrar (" + result + ")");

            if (getIntent().hasExtra("sort")) {
                showButton.setText("Mostrar");
            }
        }
    }


    /**
     * This uses the same matching as applyFilter. It does not record the selections, sort, publish or
     * finish. It returns the finalAttendees field itself, so a later call overwrites it.
     */
    public ArrayList<Attendee> getAttendeesFilter() {

        // Unlike applyFilter, it adds nothing to filterSelectedList and leaves filterSelected
        // alone, so repeated counts do not change the selections that are reported back.
        finalAttendees.clear();

        arrayListIdSubroles.clear();

        ArrayList<Join> filtersMultiMultiple = new ArrayList<>();

        for (Join join : joinArrayList) {

            if (join.getType() == 6) {

                boolean flagMultiMultiple = false;

                for (JoinOption joinOption : join.getJoinOptions()) {

                    if (joinOption.getSelected() == 1) {

                        flagMultiMultiple = true;
                    }
                }

                if (flagMultiMultiple) {

                    filtersMultiMultiple.add(join);
                }

            } else {

                for (JoinOption joinOption : join.getJoinOptions()) {

                    if (joinOption.getSelected() == 1) {

                        if (join.getRef().equals("lang")) {

                            arrayListIdSubroles.add(String.valueOf(joinOption.getValue()));

                        } else {

                            arrayListIdSubroles.add("" + joinOption.getId());
                        }
                    }
                }
            }
        }

        attendeesFilter.clear();

        for (Attendee attendee : allAttendees) {

            if (attendee.getVip() == 0) {

                attendeesFilter.add(attendee);
            }
        }

        // An attendee is kept only if the number of key-token matches equals the number of keys.
        if (arrayListIdSubroles.size() != 0) {

            for (Attendee attendee : attendeesFilter) {

                int count = 0;
                int countAux = arrayListIdSubroles.size();

                ArrayList<String> subrolesStrings = new ArrayList<>();

                ArrayList<Join> subroles = attendee.getJoinArrayList();

                for (Join j : subroles) {

                    if (j.getValue().contains(",")) {

                        String[] separados = j.getValue().split(",");

                        for (int i = 0; i < separados.length; i++) {

                            subrolesStrings.add(separados[i]);
                        }

                    } else {

                        subrolesStrings.add(j.getValue());
                    }

                }

                for (String idSubroleSelected : arrayListIdSubroles) {

                    for (String idSubroleAttendee : subrolesStrings) {

                        if (idSubroleSelected.equals(idSubroleAttendee)) {

                            count++;
                        }
                    }
                }

                if (countAux == count) { // este IF contiene el "AND"

                    finalAttendees.add(attendee);

                }

            }

        } else {

            finalAttendees.addAll(attendeesFilter);
        }


        // Type-6 joins then narrow the list as in applyFilter, without the debug log.
        if (filtersMultiMultiple.size() > 0) {

            //finalAttendees == attendeesFilter OR finalAttendees > filter with subroles

            ArrayList<Attendee> tempFinalAttendees = new ArrayList<>(finalAttendees);

            finalAttendees.clear();

            for (Attendee attendee : tempFinalAttendees) {

                int count = 0;
                int countAuxMultiMultiple = filtersMultiMultiple.size();

                for (Join filterMultiMultipleSelected : filtersMultiMultiple) {

                    for (Join join : attendee.getJoinArrayList()) {

                        if (filterMultiMultipleSelected.getId() == join.getId()) {

                            for (JoinOption joinOption : filterMultiMultipleSelected.getJoinOptions()) {

                                if (joinOption.getSelected() == 1) {

                                    if (Arrays.asList(join.getValue().split(",")).contains("" + joinOption.getId())) {

                                        count++;

                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                if (count == countAuxMultiMultiple) {

                    finalAttendees.add(attendee);
                }

            }

        }

        return finalAttendees;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from FilterOptionSelectionActivity (request 1000) that came back with
        // RESULT_OK are applied.
        if (resultCode == RESULT_OK && requestCode == 1000) {

            Join join = (Join) data.getSerializableExtra("join");

            // The returned join is a deserialized copy, so its options are copied by id onto the
            // matching join in joinArrayList. The old option list is cleared before the new one
            // replaces it.
            for (Join j : joinArrayList) {

                if (j.getId() == join.getId()) {

                    j.getJoinOptions().clear();

                    j.setJoinOptions(join.getJoinOptions());
                }
            }

            filterAttendee2Adapter.notifyDataSetChanged();

            // Same any-selected check as in the tag adapter's listener, choosing between a fresh
            // count and the plain label.
            boolean flag_option = false;

            for (Join j : joinArrayList) {

                for (JoinOption joinOption : j.getJoinOptions()) {

                    if (joinOption.getSelected() == 1) {

                        flag_option = true;

                        break;
                    }
                }
            }

            if (flag_option) {

                new getAttendeesResults().execute();

            } else {

                showButton.setText("Mostrar");
            }
        }
    }
}
