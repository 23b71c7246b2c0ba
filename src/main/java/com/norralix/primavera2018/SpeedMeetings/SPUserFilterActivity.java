/*
 * Shows a filter screen where the user picks one option of the main dynamic field and one option
 * of the "lang" field, then returns both picks to the caller. onCreate reads the earlier picks
 * from the launching intent and loads the dynamic fields from preferences. It finds the two
 * fields, flags their matching options as selected and binds each field to a tag adapter whose
 * click listener updates the pick kept in this activity. The filter menu item puts the picks and
 * their fields into a result intent and closes the screen.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.DynamicJoin.JoinOption;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dynamicFilter.JoinOptionTagAdapter;

import java.util.ArrayList;

public class SPUserFilterActivity extends AppCompatActivity {

    /**
     * Becomes true only when some field has is_main equal to 1; otherwise the main title and list
     * are hidden.
     */
    private boolean is_main_exist = false;
    private boolean country_exist = false;
    /**
     * If several fields have is_main equal to 1, the last one in the list is kept.
     */
    private Join main_join;
    private Join country_join;
    private TextView title_main;
    private TextView title_country;
    private RecyclerView recyclerView_main;
    private RecyclerView recyclerView_country;
    /**
     * Holds the id of the chosen main option, where 0 means nothing is chosen.
     */
    private int main_selected = 0;
    /**
     * Holds the value of the chosen "lang" option, where an empty string means nothing is chosen.
     */
    private String country_selected = "";

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes without calling setResult, so the caller gets RESULT_CANCELED and keeps
                // its old filter.
                finish();
                return true;
            case R.id.filter_attendee:
                Intent returnIntent = new Intent();
                // When a section is missing, its field stays null here and its pick is still the
                // value that came in with the intent.
                returnIntent.putExtra("main_selected",main_selected);
                returnIntent.putExtra("main_join",main_join);
                returnIntent.putExtra("country_selected",country_selected);
                returnIntent.putExtra("country_join",country_join);
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
                return true;
        }
        // Any other menu item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_attendee, menu);
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_p_user_filter);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("");
        }

        main_selected = getIntent().getIntExtra("main_selected",0);
        // getStringExtra gives null when the extra is absent, and then no country option matches
        // in the loop below.
        country_selected = getIntent().getStringExtra("country_selected");

        title_main = (TextView) findViewById(R.id.sp_user_filter_main_text);
        title_country = (TextView) findViewById(R.id.sp_user_filter_country_text);
        recyclerView_main = (RecyclerView) findViewById(R.id.recycler_sp_user_filter_main);
        recyclerView_country = (RecyclerView) findViewById(R.id.recycler_sp_user_filter_country);

        ArrayList<Join> list = PreferencesNorralix.getDynamicFields(this);

        // The main field and the "lang" field each get their own filter section
        for (Join j : list) {
            if (j.getIs_main() == 1) {
                is_main_exist = true;
                main_join = j;
            }
            // A single field can be both main and "lang", and in that case both sections show it.
            if (j.getRef().equals("lang")) {
                country_exist = true;
                country_join = j;
            }
        }

        if (!is_main_exist) {
            title_main.setVisibility(View.GONE);
            recyclerView_main.setVisibility(View.GONE);
        } else {
            title_main.setText(main_join.getTitle());

            // Resets the flag on every option so that only the option whose id equals
            // main_selected is marked. For example, with 5 only option 5 is flagged, and with 0
            // none is flagged unless an option has id 0.
            for (JoinOption j : main_join.getJoinOptions()) {
                if (j.getId() == main_selected) {
                    j.setSelected(1);
                } else {
                    j.setSelected(0);
                }
            }
            JoinOptionTagAdapter adapter = new JoinOptionTagAdapter(main_join, main_join.getJoinOptions(), SPUserFilterActivity.this, new JoinOptionTagAdapter.OnItemClickListener() {
                @Override
                public void onClick(Join join, JoinOption item) {
                    // Clicking the chosen option clears the pick, and clicking another option
                    // replaces it. With main_selected at 5, a click on 5 gives 0 and a click on 7
                    // gives 7.
                    if (main_selected == item.getId()) {
                        main_selected = 0;
                    } else {
                        main_selected = item.getId();
                    }
                }
            });

            // Lays the tags out in rows that wrap and start at the left edge.
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(SPUserFilterActivity.this);
            flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
            flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
            recyclerView_main.setLayoutManager(flexboxLayoutManager);
            // Turns off nested scrolling so the list does not scroll on its own inside the
            // screen's layout.
            recyclerView_main.setNestedScrollingEnabled(false);
            recyclerView_main.setAdapter(adapter);
        }

        if (!country_exist) {
            title_country.setVisibility(View.GONE);
            recyclerView_country.setVisibility(View.GONE);
        } else {
            title_country.setText(country_join.getTitle());

            for (JoinOption j : country_join.getJoinOptions()) {
                // Matches options by their value string, not by their id as the main section does.
                if (j.getValue().equals(country_selected)) {
                    j.setSelected(1);
                } else {
                    j.setSelected(0);
                }
            }
            JoinOptionTagAdapter adapter = new JoinOptionTagAdapter(country_join, country_join.getJoinOptions(), SPUserFilterActivity.this, new JoinOptionTagAdapter.OnItemClickListener() {
                @Override
                public void onClick(Join join, JoinOption item) {
                    // Works the same way as the main toggle but uses the value string: clicking
                    // the chosen value sets it back to an empty string.
                    if (item.getValue().equals(country_selected)) {
                        country_selected = "";
                    } else {
                        country_selected = item.getValue();
                    }
                }
            });

            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(SPUserFilterActivity.this);
            flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
            flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
            recyclerView_country.setLayoutManager(flexboxLayoutManager);
            recyclerView_country.setNestedScrollingEnabled(false);
            recyclerView_country.setAdapter(adapter);
        }
    }
}
