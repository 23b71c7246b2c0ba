/*
 * Lets the user pick options for a Join passed in the launching intent under "join", and hands the
 * updated Join back as the activity result with RESULT_OK. On create, the Join's value marks each
 * JoinOption as selected (1) or not (0). The options are then shown through JoinOptionAdapter,
 * which gets this same Join and option list. For type 6, the filter menu item gathers every
 * selected id into a comma-joined value and returns it. For any other type, one tap stores that
 * option's id as the value and returns at once.
 */
package com.norralix.primavera2018.DynamicJoin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptionSelectorActivity extends AppCompatActivity {

    private LinearLayout background;

    private RecyclerView recyclerView;

    private Join join;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is built after onCreate, so join is already set here; only type 6 gets the
        // filter item, and other types return from a tap instead.
        if (join.getType() == 6){
            getMenuInflater().inflate(R.menu.menu_filter_attendee, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow finishes without calling setResult, so the caller gets the default
        // RESULT_CANCELED and no Join.
        if (id == android.R.id.home){
            finish();
            return true;
        }else if (id == R.id.filter_attendee) {
            ArrayList<String> stringArrayList = new ArrayList<>();

            // Rebuilds the value from the selected flags: options 4 and 9 selected give "4,9";
            // none selected gives an empty string.
            for(JoinOption objects : join.getJoinOptions()){
                if (objects.getSelected() == 1){
                    stringArrayList.add(String.valueOf(objects.getId()));
                }
            }

            join.setValue(TextUtils.join(",", stringArrayList));
            Intent returnIntent = new Intent();
            returnIntent.putExtra("join",join);
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_selector);

        background = findViewById(R.id.option_selector_backgorund);
        background.setBackgroundColor(PreferencesNorralix.getColor(this));

        recyclerView = findViewById(R.id.recycler_filter_tag);

        join = (Join)getIntent().getSerializableExtra("join");

        // The value holds the selected option ids separated by commas
        List<String> selectedIds = Arrays.asList(join.getValue().trim().split("\\s*,\\s*"));
        // Every option is reset, so flags carried in the serialized object are overwritten; e.g. a
        // value of "3 , 7" splits into "3" and "7", and only ids 3 and 7 end up selected.
        for (JoinOption joinOption : join.getJoinOptions()){
            if (selectedIds.contains(String.valueOf(joinOption.getId()))){
                joinOption.setSelected(1);
            }else{
                joinOption.setSelected(0);
            }
        }

        if (getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));

            getSupportActionBar().setTitle(join.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        JoinOptionAdapter joinOptionAdapter = new JoinOptionAdapter(join,join.getJoinOptions(), this, new JoinOptionAdapter.OnItemClickListener() {
            @Override
            public void onClick(JoinOption joinOption) {
                // For type 6 a tap returns nothing here; its result leaves through the filter menu
                // item. Otherwise the value becomes the single tapped id, e.g. "5".
                if(join.getType() != 6){
                    join.setValue(String.valueOf(joinOption.getId()));

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("join",join);
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();
                }
            }
        });

        // A row direction with centered justification lays the options side by side, centered
        // horizontally.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.CENTER);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(joinOptionAdapter);
    }
}
