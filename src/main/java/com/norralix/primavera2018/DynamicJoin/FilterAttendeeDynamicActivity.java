package com.norralix.primavera2018.DynamicJoin;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Sort.SortName;
import com.norralix.primavera2018.model.Sort.SortOrder;
import com.norralix.primavera2018.model.Sort.SortScore;
import com.norralix.primavera2018.model.Sort.SortSurname;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Attendee counterpart of FilterDelegatesDynamicActivity: one spinner per dynamic filter field and
 * a sort mode (stored with PreferencesNorralix.setFilterAttendees: 0 latest, 1 suggested, 2 name,
 * 3 surname). Applying hands the matching attendees back through MapNorralixActivity.att_filter,
 * with the chosen options under "fields" and the filter fields under "join".
 */
public class FilterAttendeeDynamicActivity extends AppCompatActivity {

    /**
     * The sort buttons set suggestedSelected; it is copied to suggestedSelectedFinal only when the
     * filter is applied. MapExploreFragment clears it when the filter is dropped.
     */
    private boolean suggestedSelected;
    public static boolean suggestedSelectedFinal;

    private ListView listViewFilters;
    private Button[] sortButtons;
    private ArrayList<Join> joinArrayList;
    private ArrayList<Attendee> allAttendees;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_attendee_dynamic);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Indexed by sort mode.
        sortButtons = new Button[]{findViewById(R.id.buttonLast), findViewById(R.id.buttonSuggest),
                findViewById(R.id.buttonName), findViewById(R.id.buttonSurname)};
        markSort(PreferencesNorralix.getFilterAttendees(this));

        DAOFactory daoFactory = new DAOFactory();
        EventDatabase eventDatabase = EventDatabase.getInstance(this);
        allAttendees = daoFactory.createAttendeeDAO().onlyAttendees(eventDatabase, this);
        joinArrayList = daoFactory.createJoinDAOImplem().selectFilters(eventDatabase);

        listViewFilters = findViewById(R.id.filterSubroles);
        listViewFilters.setAdapter(new FilterAttendeeDynamicAdapter(this, joinArrayList, R.layout.item_listview_subroles));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_attendee, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.filter_attendee) {
            applyFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void lastest(View view) {
        markSort(0);
    }

    public void suggestes(View view) {
        markSort(1);
    }

    public void names(View view) {
        markSort(2);
    }

    public void surnames(View view) {
        markSort(3);
    }

    /** The chosen mode's button is shown white, the others grey; the mode is stored at once. */
    private void markSort(int mode) {
        for (int i = 0; i < sortButtons.length; i++) {
            sortButtons[i].setTextColor(getResources().getColor(i == mode ? R.color.blanco : R.color.color_text_sort));
        }
        sortButtons[1].setCompoundDrawablesWithIntrinsicBounds(mode == 1 ? R.drawable.ic_suggested_white : R.drawable.ic_suggested_gray, 0, 0, 0);
        PreferencesNorralix.setFilterAttendees(mode, getApplicationContext());
        suggestedSelected = mode == 1;
    }

    /**
     * Keeps the attendees whose field values hold every chosen option id (a value may list several
     * ids separated by commas), sorts them by the stored mode and returns.
     */
    private void applyFilter() {
        ArrayList<JoinOption> selectedOptions = new ArrayList<>();
        // The adapter keeps each filter's spinner position, also for rows scrolled off screen;
        // position 0 of a spinner is its prompt.
        for (int i = 0; i < joinArrayList.size(); i++) {
            int selectedPosition = ((FilterAttendeeDynamicAdapter) listViewFilters.getAdapter()).getSelectedPosition(i);
            if (selectedPosition != 0) {
                selectedOptions.add(joinArrayList.get(i).getJoinOptions().get(selectedPosition - 1));
            }
        }

        ArrayList<Attendee> finalAttendees = new ArrayList<>();
        for (Attendee attendee : allAttendees) {
            List<String> values = new ArrayList<>();
            for (Join field : attendee.getJoinArrayList()) {
                values.addAll(Arrays.asList(field.getValue().split(",")));
            }
            boolean matches = true;
            for (JoinOption option : selectedOptions) {
                matches &= values.contains(String.valueOf(option.getId()));
            }
            if (matches) {
                finalAttendees.add(attendee);
            }
        }

        int mode = PreferencesNorralix.getFilterAttendees(this);
        if (mode == 0) {
            Collections.sort(finalAttendees, new SortOrder());
        } else if (mode == 1) {
            Collections.sort(finalAttendees, new SortScore());
        } else if (mode == 2) {
            Collections.sort(finalAttendees, new SortName(this));
        } else if (mode == 3) {
            Collections.sort(finalAttendees, new SortSurname(this));
        }

        MapNorralixActivity.att_filter.clear();
        MapNorralixActivity.att_filter.addAll(finalAttendees);
        suggestedSelectedFinal = suggestedSelected;

        Intent intent = new Intent();
        intent.putExtra("fields", selectedOptions);
        intent.putExtra("join", joinArrayList);
        setResult(RESULT_OK, intent);
        finish();
    }
}
