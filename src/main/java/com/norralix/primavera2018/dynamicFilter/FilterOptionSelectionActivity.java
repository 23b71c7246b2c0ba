/*
 * Shows the options of one Join, received as the join intent extra, as centered, wrapping tags
 * through JoinOptionTagAdapter in a Flexbox layout. Joins of type 6 allow several choices: the
 * results header and the filter menu item are shown, and the Join is sent back only when that item
 * is tapped. For any other type the header is hidden, and tapping an option sends the Join back
 * and closes the screen. The result carries the Join under the join extra with RESULT_OK; leaving
 * through home sets no result.
 */
package com.norralix.primavera2018.dynamicFilter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.DynamicJoin.JoinOption;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;

public class FilterOptionSelectionActivity extends AppCompatActivity {

    private    RecyclerView recyclerView;
    private    Join join;
    private    LinearLayout header;



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (join.getType() == 6) {
            getMenuInflater().inflate(R.menu.menu_filter_attendee, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Reachable only for type 6, since only then is this menu inflated.
        if (id == R.id.filter_attendee) {
            Intent intent = new Intent();
            intent.putExtra("join",join);
            setResult(RESULT_OK,intent);
            finish();

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_option_selection);
        recyclerView= findViewById(R.id.recycler_filter_tag);
        header = findViewById(R.id.filter_results_layout);
        join = (Join) getIntent().getSerializableExtra("join");

        if (join.getType() != 6) {
            header.setVisibility(View.GONE);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(join.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        JoinOptionTagAdapter joinOptionTagAdapter = new JoinOptionTagAdapter(join, join.getJoinOptions(), this,
                new JoinOptionTagAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(Join join, JoinOption joinOption) {
                        // Type 6 stays open for further toggles; the adapter has already changed
                        // the option's selected flag before calling back.
                        if(join.getType() != 6){
                            Intent intent = new Intent();
                            intent.putExtra("join",join);
                            setResult(RESULT_OK,intent);

                            finish();
                        }

                    }
                });




        // ROW direction with CENTER justification lays the tags out left to right, wrapping onto
        // centered lines.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.CENTER);


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(joinOptionTagAdapter);





    }


}
