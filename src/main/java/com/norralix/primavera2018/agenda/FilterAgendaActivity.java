/*
 * Lets the user choose at most one agenda category and whether speed meetings are included, then
 * hands that choice back to the calling activity. onCreate reads the current choice from the
 * "cat_selected" and "show_meetings" extras, loads the categories from the local database, marks
 * the matching one, and wires the category list, the switch and two buttons. The initial load,
 * each chip tap and each switch change start a CountResults task, which counts matching entries
 * and writes the total into the show button's label. Both buttons set RESULT_OK with
 * "show_meetings" (plus "catSelected" when a category is chosen) and finish.
 */
package com.norralix.primavera2018.agenda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SpeedMeetings.SpeedMeeting;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.CatAgendaDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.CatAgenda;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class FilterAgendaActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private AgendaFilterAdapter adapter;
    private ArrayList<CatAgenda> catAgendas;
    /**
     * Id of the chosen category; 0 means no category filter.
     */
    private int idCatSelected;
    /**
     * Chosen category object, or null; kept in step with idCatSelected so it can be returned as an
     * extra.
     */
    private CatAgenda catAgenda=null;

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;

    /**
     * 1 includes speed meetings in the count and result, 0 leaves them out.
     */
    private int show_meetings;
    private SwitchCompat switch_meetings;

    private TextView showButton,deleteButton;
    private LinearLayout buttons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_agenda);

        // The action bar can be absent depending on the theme, so it is only tinted when present.
        if(getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(FilterAgendaActivity.this)));
        }
        setTitle(getResources().getString(R.string.sort_filter));

        // Both extras default to 0, so a caller that sends nothing starts with no category and
        // meetings hidden.
        show_meetings = getIntent().getIntExtra("show_meetings",0);
        idCatSelected = getIntent().getIntExtra("cat_selected",0);

        showButton = (TextView) findViewById(R.id.agenda_filter_show);
        deleteButton = (TextView) findViewById(R.id.agenda_filter_delete);
        buttons = (LinearLayout) findViewById(R.id.agenda_filter_buttons);

        // Show button is filled with the theme color, delete button is outlined in it, and the
        // button strip gets a light grey border.
        GradientDrawable backShape1 = new GradientDrawable();
        backShape1.setCornerRadius(10);
        backShape1.setStroke(4, PreferencesNorralix.getColor(FilterAgendaActivity.this));
        backShape1.setColor(PreferencesNorralix.getColor(FilterAgendaActivity.this));
        showButton.setBackground(backShape1);
        showButton.setTextColor(Color.WHITE);

        GradientDrawable backShape2 = new GradientDrawable();
        backShape2.setCornerRadius(10);
        backShape2.setStroke(4, PreferencesNorralix.getColor(FilterAgendaActivity.this));
        backShape2.setColor(Color.WHITE);
        deleteButton.setBackground(backShape2);
        deleteButton.setTextColor(PreferencesNorralix.getColor(FilterAgendaActivity.this));

        GradientDrawable backShape3 = new GradientDrawable();
        backShape3.setStroke(4, Color.parseColor("#e8e7e7"));
        backShape3.setColor(Color.WHITE);
        buttons.setBackground(backShape3);

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(catAgenda != null){
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("catSelected",catAgenda);
                    returnIntent.putExtra("show_meetings",show_meetings);
                    setResult(Activity.RESULT_OK,returnIntent);
                }
                else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("show_meetings",show_meetings);
                    setResult(Activity.RESULT_OK,returnIntent);
                }
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears every mark before returning, so the caller receives only the meetings
                // flag and no category.
                idCatSelected = 0;
                catAgenda = null;
                for(CatAgenda catAgenda : catAgendas){
                    catAgenda.setSelected(0);
                }
                adapter.notifyDataSetChanged();

                if(catAgenda != null){
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("catSelected",catAgenda);
                    returnIntent.putExtra("show_meetings",show_meetings);
                    setResult(Activity.RESULT_OK,returnIntent);
                }
                else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("show_meetings",show_meetings);
                    setResult(Activity.RESULT_OK,returnIntent);
                }
                finish();
            }
        });

        switch_meetings = (SwitchCompat) findViewById(R.id.filter_agenda_switch_meetings);
        recyclerView = (RecyclerView) findViewById(R.id.agenda_filter_recycler_view);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(FilterAgendaActivity.this);

        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();

        catAgendas = new ArrayList<>();
        // The same list object is handed to the adapter, so setSelected changes appear once
        // notifyDataSetChanged is called.
        catAgendas.addAll(catAgendaDAOImplem.select(eventDatabase));

        // If no id matches, for example the default 0, catAgenda stays null and no chip is marked.
        for(CatAgenda catAgenda : catAgendas){
            if(catAgenda.getId() == idCatSelected){
                catAgenda.setSelected(1);
                this.catAgenda = catAgenda;
            }
            else {
                catAgenda.setSelected(0);
            }
        }

        adapter = new AgendaFilterAdapter(FilterAgendaActivity.this, catAgendas, new AgendaFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CatAgenda catAgendaa) {

                // Tapping the chosen chip clears the choice; tapping another makes it the only one
                // marked. With 3 chosen, tapping 3 gives 0 and no marks, tapping 5 gives 5 with
                // only 5 marked.
                if(catAgendaa.getId() == idCatSelected){
                    idCatSelected = 0;
                    catAgenda = null;
                    for(CatAgenda catAgenda : catAgendas){
                        catAgenda.setSelected(0);
                    }
                }
                else{
                    idCatSelected = catAgendaa.getId();
                    catAgenda = catAgendaa;

                    for(CatAgenda catAgenda : catAgendas){
                        if(catAgenda.getId() == idCatSelected){
                            catAgenda.setSelected(1);
                        }
                        else {
                            catAgenda.setSelected(0);
                        }
                    }
                }
                adapter.notifyDataSetChanged();

                // Each tap recounts so the show button reflects the new filter before the user
                // confirms.
                new CountResults().execute();
            }
        });

        recyclerView.setAdapter(adapter);
        // Flexbox lays the category chips out in rows starting from the left edge.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(
                FilterAgendaActivity.this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(layoutManager);

        // The state is set before the listener is attached, so restoring it does not start an
        // extra count.
        switch_meetings.setChecked(show_meetings == 1);

        switch_meetings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    show_meetings = 1;
                }
                else{
                    show_meetings = 0;
                }
                new CountResults().execute();
            }
        });

        new CountResults().execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation finishes without setResult, so the caller receives RESULT_CANCELED and
            // keeps its old filter.
            case android.R.id.home: {
                finish();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Counts the entries the current filter would show, reading idCatSelected and show_meetings as
     * they are when the task runs.
     */
    public class CountResults extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {

            int results = 0;

            ArrayList<Agenda> agendas = agendaDAOImplem.select(eventDatabase);

            // With no category, every agenda entry counts; otherwise only entries whose categories
            // contain the id's decimal text, for example "5" when id 5 is chosen.
            if(idCatSelected == 0){
                results = results + agendas.size();
            }
            else {
                for(Agenda agenda : agendas){
                    if(agenda.getCategories().contains(String.valueOf(idCatSelected))){
                        results++;
                    }
                }
            }

            // Meetings come from the static my_meetings list, and only those with status 1 are
            // added; with 10 matching entries and 2 such meetings the total is 12.
            if(show_meetings == 1){
                for(SpeedMeeting speedMeeting : MapNorralixActivity.my_meetings){
                    if(speedMeeting.getStatus() == 1){
                        results++;
                    }
                }
            }

            return results;
        }

        @Override
        protected void onPostExecute(Integer results) {
            super.onPostExecute(results);

            // onPostExecute runs on the main thread, so the label can be updated here as the show
            // title followed by the count in parentheses.
            showButton.setText(getString(R.string.show_title)+" ("+results+")");

        }
    }
}
