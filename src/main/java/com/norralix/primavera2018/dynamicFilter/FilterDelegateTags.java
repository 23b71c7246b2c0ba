/*
 * Lets the user choose tag options and one of four sort modes for the delegate list, then applies
 * the filter and closes the screen with the result. onCreate loads the delegates and the filter
 * groups from the event database and builds the tag list. The four sort buttons only store a mode
 * number (0 to 3) in PreferencesNorralix and recolour themselves. Tapping the filter menu item
 * runs applyFilter. It reads which JoinOption objects are marked as selected, keeps the non-VIP
 * delegates that carry every selected id, and starts a background sort of that list. When the sort
 * finishes, the list is copied into MapNorralixActivity.att_filter, the chosen options are
 * returned as the activity result, and the screen closes.
 */
package com.norralix.primavera2018.dynamicFilter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;
import java.util.Collections;

public class FilterDelegateTags extends AppCompatActivity {
    private Button buttonSuggest, buttonLast, buttonName, buttonSurname;
    private RecyclerView listViewSubrole;
    private ArrayList<Attendee> attendeesFilter, allAttendees;
    private ArrayList<Join> joinArrayList;
    private AttendeeDAOImplem attendeeDAOImplem;
    private FilterAttendeeTagAdapter filterAttendeeTagAdapter;
    private ArrayList<String> arrayListIdSubroles;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private JoinDAOImplem joinDAOImplem;
    /**
     * Rebuilt on each applyFilter as the selected option ids followed by a sort letter, each ended
     * by ';'. For example, options 4 and 9 with mode 0 give "4;9;L;".
     */
    private String filterSelected = "";
    /**
     * Gets only the sort letter: "L;" for mode 0, "S;" for mode 1, and stays empty for modes 2 and
     * 3.
     */
    private String filterSelectedStrings = "";
    private ArrayList<JoinOption> filterSelectedList;
    /**
     * Static, and reallocated in each onCreate with one slot per filter group loaded from the
     * database.
     */
    public static int[] subrolesPosition;

    /**
     * suggestedSelected follows the buttons as they are tapped. suggestedSelectedFinal is copied
     * from it only when a filter run completes, so it reflects the mode of the last applied
     * filter.
     */
    public static boolean suggestedSelected, suggestedSelectedFinal;
    private ArrayList<Attendee> finalAttendees;
    /**
     * Kept so that applyFilter can tell whether a previous sort is still pending or running.
     */
    private sort_attendees sortTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_delegate_tags);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        /* PAINT BOTTOM FILTERS */
        buttonSuggest = (Button) findViewById(R.id.buttonSuggest);
        buttonLast = (Button) findViewById(R.id.buttonLast);
        buttonSurname = (Button) findViewById(R.id.buttonSurname);
        buttonName = (Button) findViewById(R.id.buttonName);
        // Mode 1 is "suggested". Setting the flag from the stored preference keeps it consistent
        // when the screen reopens.
        suggestedSelected = PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 1;
        // Highlights the button for the stored mode by giving it the white text colour. A stored
        // value outside 0 to 3 leaves every button with its layout colours.
        if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 0) {
            buttonLast.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        } else if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 1) {
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        } else if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 2) {
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.blanco));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        } else if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 3) {
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        }

        /* FILTER LIST */
        listViewSubrole = (RecyclerView) findViewById(R.id.filterSubroles);
        attendeesFilter = new ArrayList<>();
        allAttendees = new ArrayList<>();
        arrayListIdSubroles = new ArrayList<>();
        finalAttendees = new ArrayList<>();
        filterSelectedList = new ArrayList<>();

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        joinDAOImplem = daoFactory.createJoinDAOImplem();

        // Delegates are read on the main thread here. applyFilter later filters this list and
        // never reloads it.
        allAttendees = attendeeDAOImplem.getDelegates(eventDatabase);

        joinArrayList = new ArrayList<>();
        joinArrayList.addAll(joinDAOImplem.selectFilters(eventDatabase));

        // Holds one int per filter group, so its length always matches joinArrayList at creation
        // time.
        subrolesPosition = new int[joinArrayList.size()];

        // The click callback does nothing. Selection is read later from each JoinOption's
        // getSelected value inside joinArrayList, the same list handed to the adapter.
        filterAttendeeTagAdapter = new FilterAttendeeTagAdapter(joinArrayList, false, getApplicationContext(), new FilterAttendeeTagAdapter.OnItemClickListener() {
            @Override
            public void onClick(Join join) {

            }
        });

        // Attach the adapter to the recyclerView to populate items
        listViewSubrole.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        listViewSubrole.setAdapter(filterAttendeeTagAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter_attendee, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button closes the screen without calling setResult, so no filter is returned.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.filter_attendee) {
            // After applyFilter starts the sort, control falls through and the superclass result
            // is returned.
            applyFilter();
        }

        return super.onOptionsItemSelected(item);
    }

    public void applyFilter() {
        // A task that is still PENDING or RUNNING blocks a second run. Without this, a double tap
        // would clear finalAttendees while the background sort is using it.
        if (sortTask != null && sortTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        // All accumulators are reset so that repeated runs do not stack the ids from earlier taps.
        filterSelected = "";
        filterSelectedStrings = "";
        arrayListIdSubroles.clear();
        filterSelectedList.clear();
        finalAttendees.clear();

        // Collects every option whose selected flag is exactly 1, across all groups.
        for (Join j : joinArrayList) {
            for (JoinOption jo : j.getJoinOptions()) {
                Log.e("joingetSel", "getRoles: " + jo.getSelected());
                if (jo.getSelected() == 1) {
                    arrayListIdSubroles.add(String.valueOf(jo.getId()));
                    filterSelectedList.add(jo);
                    filterSelected += jo.getId() + ";";
                }
            }
        }


        if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 0) {
            filterSelected += "L;";
            filterSelectedStrings += "L;";
        } else if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 1) {
            filterSelected += "S;";
            filterSelectedStrings += "S;";
        }

        attendeesFilter.clear();

        // Only attendees whose vip value is 0 take part in filtering.
        for (Attendee a : allAttendees) {
            if (a.getVip() == 0)
                attendeesFilter.add(a);
        }

        // SI NO HAY FILTROS SELECCIONADOS
        if (arrayListIdSubroles.size() == 0) {
            finalAttendees.addAll(attendeesFilter);
        } else {
            int numberEqualsSubrolesALL;
            for (Attendee a : attendeesFilter) {
                numberEqualsSubrolesALL = 0;
                int subroleSize = arrayListIdSubroles.size();

                // Flattens the attendee's join values, splitting any comma-separated value. For
                // example, the values "3,7" and "12" become [3, 7, 12].
                ArrayList<String> arrayListSubroles = new ArrayList<>();
                for (Join subrole : a.getJoinArrayList()) {
                    if (subrole.getValue().contains(",")) {
                        String[] parts = subrole.getValue().split(",");
                        for (int i = 0; i < parts.length; i++)
                            arrayListSubroles.add(parts[i]);
                    } else {
                        arrayListSubroles.add(subrole.getValue());
                    }
                }

                // Counts every matching pair of selected id and attendee value. A duplicated value
                // in the attendee's list is counted once per copy.
                for (String id : arrayListIdSubroles) {
                    for (String subrole : arrayListSubroles) {
                        if (id.equals(subrole))
                            numberEqualsSubrolesALL++;
                    }
                }
                // The attendee is kept only when the match count equals the number of selected
                // ids. For example, selected [3, 12] against [3, 7, 12] gives 2 == 2, so the
                // attendee is kept; against [3, 7] it gives 1, so the attendee is dropped.
                if (subroleSize == numberEqualsSubrolesALL) {
                    finalAttendees.add(a);
                }
            }
        }
        // An AsyncTask can execute only once, so a fresh task is created for each run.
        sortTask = new sort_attendees();
        sortTask.execute();
    }


    /**
     * Switches to mode 1, persists it and recolours the buttons. It does not re-filter; the new
     * mode takes effect on the next applyFilter.
     */
    public void suggestes(View v) {
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        PreferencesNorralix.setFilterDelegates(1, getApplicationContext());
        suggestedSelected = true;
    }

    /**
     * Mode 0, which the background task sorts with SortOrder.
     */
    public void lastest(View v) {
        buttonLast.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        PreferencesNorralix.setFilterDelegates(0, getApplicationContext());
        suggestedSelected = false;
    }

    /**
     * Mode 2, which the background task sorts with SortName.
     */
    public void names(View v) {
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.blanco));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        PreferencesNorralix.setFilterDelegates(2, getApplicationContext());
        suggestedSelected = false;
    }

    /**
     * Mode 3, which the background task sorts with SortSurname.
     */
    public void surnames(View v) {
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        PreferencesNorralix.setFilterDelegates(3, getApplicationContext());
        suggestedSelected = false;
    }


    // BACKGROUND TASK SORT
    private class sort_attendees extends AsyncTask<String, String, ArrayList<Attendee>> {
        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {
            // The mode is read again here rather than captured in applyFilter, so a button tapped
            // after the filter started still decides the order. Mode 1 leaves the database order
            // as filtered.
            if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 0) {
                Collections.sort(finalAttendees, new SortOrder());
            } else if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 1) {
                // suggested: keep the current order
            } else if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 2) {
                Collections.sort(finalAttendees, new SortName(getApplicationContext()));
            } else if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 3) {
                Collections.sort(finalAttendees, new SortSurname(getApplicationContext()));
            }

            // Returns null because the result is the sorted finalAttendees field itself.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> listArray) {
            super.onPostExecute(listArray);
            // If the activity is already closing, for example after the back button, nothing is
            // published.
            if (isFinishing()) {
                return;
            }

            Intent i = new Intent();
            // The selected options go back as the "fields" extra. Their list is an ArrayList, so
            // it is stored through the Serializable overload of putExtra.
            i.putExtra("fields", filterSelectedList);
            setResult(RESULT_OK, i);

            // SHOW ATTENDEES
            MapNorralixActivity.att_filter.clear();
            MapNorralixActivity.att_filter.addAll(finalAttendees);
            // The mode that was in effect for this completed run is snapshotted before the screen
            // closes.
            suggestedSelectedFinal = suggestedSelected;
            finish();
        }
    }
}
