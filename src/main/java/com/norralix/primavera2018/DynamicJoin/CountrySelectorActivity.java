package com.norralix.primavera2018.DynamicJoin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Lets the user pick a country for a country field (ref "country"). The Join comes in under
 * "join" and goes back unchanged with the chosen name under "country"; the caller writes it into
 * the field. Same look as OptionSelectorActivity.
 */
public class CountrySelectorActivity extends AppCompatActivity {

    private Join join;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_selector);

        findViewById(R.id.option_selector_backgorund).setBackgroundColor(PreferencesNorralix.getColor(this));
        join = (Join) getIntent().getSerializableExtra("join");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(join.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Country names in the device language, sorted alphabetically.
        ArrayList<String> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            countries.add(new Locale("", code).getDisplayCountry());
        }
        Collections.sort(countries);

        JoinCountryAdapter adapter = new JoinCountryAdapter(join.getValue(), countries, this, new JoinCountryAdapter.OnItemClickListener() {
            @Override
            public void onClick(String item) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("join", join);
                returnIntent.putExtra("country", item);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.CENTER);

        RecyclerView recyclerView = findViewById(R.id.recycler_filter_tag);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
