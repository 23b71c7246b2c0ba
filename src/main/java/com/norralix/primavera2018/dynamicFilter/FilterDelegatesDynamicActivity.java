/*
 * Builds a filter screen from the filter definitions and delegates read from EventDatabase. It
 * shows one spinner row per filter through FilterAttendeeDynamicAdapter, plus four sort buttons
 * whose choice is stored with PreferencesNorralix.setFilterDelegates. Choosing the filter menu
 * item runs applyFilter. That method reads each row's spinner position, collects the chosen option
 * IDs and keeps the non-VIP delegates that match every chosen ID. It then sorts them by the stored
 * mode and writes them into MapNorralixActivity.att_filter. Last, it sets the result intent, logs
 * the choice to the server through addInteraccion and finishes.
 */
package com.norralix.primavera2018.dynamicFilter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.DynamicJoin.FilterAttendeeDynamicAdapter;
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
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lets the user pick one option per dynamic filter and a sort mode. It then hands the filtered,
 * sorted non-VIP delegates back through the result intent and MapNorralixActivity's static
 * att_filter list.
 */
public class FilterDelegatesDynamicActivity extends AppCompatActivity {

    private int EVENT_INT;

    /**
     * The database handle and DAOs are created in onCreate, and both getDelegates and
     * selectFilters read from eventDatabase.
     */
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private JoinDAOImplem joinDAOImplem;


    /**
     * Filter definitions, one per list row; applyFilter uses the same index into this list, the
     * adapter's positions and subrolesPosition, so all three must keep the same order.
     */
    private ArrayList<Join> joinArrayList;
    private FilterAttendeeDynamicAdapter filterAttendeeDynamicAdapter;
    private ListView listViewSubrole;

    private Button buttonSuggest;
    private Button buttonLast;
    private Button buttonName;
    private Button buttonSurname;
    /**
     * Non-VIP subset of allAttendees, cleared and rebuilt at the start of applyFilter.
     */
    private ArrayList<Attendee> attendeesFilter;
    private ArrayList<Attendee> allAttendees;
    /**
     * Chosen option IDs as strings, compared as strings against the comma-split values of each
     * attendee's Join list.
     */
    private ArrayList<String> arrayListIdSubroles;
    /**
     * Matched and sorted delegates that applyFilter copies into MapNorralixActivity.att_filter.
     */
    private ArrayList<Attendee> finalAttendees;


    /**
     * Spinner position for each filter row, indexed like joinArrayList. It is recreated as all
     * zeros in onCreate and written in applyFilter.
     */
    public static int [] subrolesPosition;


    /**
     * Endpoint that addInteraccion posts the filter log to.
     */
    private String REGISTER_URL = "https://events.example/api/index.php";
    private String tokenShared;

    /**
     * Semicolon-separated log payload: an optional sort code (L for mode 0, S for mode 1) followed
     * by the chosen option IDs; filterSelectedStrings holds the same sequence with option values
     * in place of IDs.
     */
    private String filterSelected = "";
    private String filterSelectedStrings = "";


    /**
     * Static, so it keeps its value across instances. onCreate and the sort buttons set it, but it is copied to
     * suggestedSelectedFinal only when the filter is applied, so leaving with back leaves
     * suggestedSelectedFinal unchanged.
     */
    public static boolean suggestedSelected=false;
    public static boolean suggestedSelectedFinal;


    /**
     * Chosen JoinOption objects, returned to the caller under the fields extra.
     */
    private ArrayList<JoinOption> filterSelectedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_attendee_dynamic);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        SharedPreferences prefs = getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        tokenShared = prefs.getString("token", "");

        EVENT_INT= PreferencesNorralix.getIdEvent(this);
        // Mode 1 is the one stored by suggestes; every other mode clears the flag.
        suggestedSelected = PreferencesNorralix.getFilterDelegates(getApplicationContext())==1;

        buttonSuggest = (Button) findViewById(R.id.buttonSuggest);
        buttonLast = (Button) findViewById(R.id.buttonLast);
        buttonSurname = (Button) findViewById(R.id.buttonSurname);
        buttonName = (Button) findViewById(R.id.buttonName);


        // Highlights the button of the stored sort mode (0 lastest, 1 suggestes, 2 names, 3
        // surnames) with the same colors and icons the click handlers set; any other stored value
        // leaves the layout's defaults.
        if(PreferencesNorralix.getFilterDelegates(getApplicationContext())==0){
            buttonLast.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        } else if(PreferencesNorralix.getFilterDelegates(getApplicationContext())==1){
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        }else if(PreferencesNorralix.getFilterDelegates(getApplicationContext())==2){
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.blanco));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        }else if(PreferencesNorralix.getFilterDelegates(getApplicationContext())==3){
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        }




        listViewSubrole = (ListView) findViewById(R.id.filterSubroles);

        attendeesFilter = new ArrayList<>();
        allAttendees = new ArrayList<>();
        arrayListIdSubroles = new ArrayList<>();
        finalAttendees = new ArrayList<>();

        filterSelectedList = new ArrayList<>();

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        joinDAOImplem = daoFactory.createJoinDAOImplem();


        //ATENDEES
        allAttendees = attendeeDAOImplem.getDelegates(eventDatabase);

        // Filled into a fresh list so the adapter and subrolesPosition are built from one size and
        // order.
        joinArrayList = new ArrayList<>();
        joinArrayList.addAll(joinDAOImplem.selectFilters(eventDatabase));

        // Recreated zero-filled, so positions left by an earlier instance are dropped; position 0
        // means no option chosen for that filter.
        subrolesPosition = new int[joinArrayList.size()];
        filterAttendeeDynamicAdapter = new FilterAttendeeDynamicAdapter(this, joinArrayList, R.layout.item_listview_subroles);
        listViewSubrole.setAdapter(filterAttendeeDynamicAdapter);



        // The 50 ms delay gives the ListView time to create its row views; getChildAt reaches only
        // rows currently created, and since subrolesPosition was just recreated, each of those
        // spinners is set to 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listViewSubrole.getChildCount(); i++) {
                    Spinner spinnerSubrole = (Spinner) listViewSubrole.getChildAt(i).findViewById(R.id.filterRolItem);
                    spinnerSubrole.setSelection(subrolesPosition[i]);
                }
            }
        }, 50);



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

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Applying the filter finishes the activity, but the call still falls through to super.
        if (id == R.id.filter_attendee) {
            applyFilter();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Each sort handler only updates the button look, the stored mode and suggestedSelected. The
     * list is re-sorted only when applyFilter runs.
     */
    public void suggestes(View view){
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        // Value 1 makes applyFilter keep getDelegates' order and prefix the log with S.
        PreferencesNorralix.setFilterDelegates(1,getApplicationContext());
        suggestedSelected = true;
    }

    public void lastest(View view){

        buttonLast.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        // Value 0 makes applyFilter sort with SortOrder and prefix the log with L.
        PreferencesNorralix.setFilterDelegates(0,getApplicationContext());
        suggestedSelected = false;
    }
    public void names(View view){
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.blanco));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        // Value 2 sorts with SortName; no sort code is added to the log.
        PreferencesNorralix.setFilterDelegates(2,getApplicationContext());
        suggestedSelected = false;
    }

    public void surnames(View view){
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);

        // Value 3 sorts with SortSurname; no sort code is added to the log.
        PreferencesNorralix.setFilterDelegates(3,getApplicationContext());
        suggestedSelected = false;
    }


    /**
     * Works in steps: build the log strings from the sort mode, collect chosen option IDs per
     * filter row, filter non-VIP delegates by those IDs, then sort, publish and finish. The
     * trailing-semicolon trim needs both log strings complete, and the sort reads the mode stored
     * by the sort buttons.
     */
    public void applyFilter() {

        // Reset so the log describes only this application of the filter.
        filterSelected = "";
        filterSelectedStrings = "";

        if(PreferencesNorralix.getFilterDelegates(getApplicationContext())==0){
            filterSelected= filterSelected + "L;";
            filterSelectedStrings= filterSelectedStrings + "L;";
        } else if(PreferencesNorralix.getFilterDelegates(getApplicationContext())==1){
            filterSelected= filterSelected + "S;";
            filterSelectedStrings= filterSelectedStrings + "S;";
        }


        attendeesFilter.clear();
        List<String> selectedValues = new ArrayList<>();


        // Recorremos cada uno de los items de la lista, que son los filtros.
        for (int filterIndex = 0; filterIndex < joinArrayList.size(); filterIndex++) {

            // The adapter keeps each filter's spinner position, also for rows scrolled off screen.
            int selectedPosition = filterAttendeeDynamicAdapter.getSelectedPosition(filterIndex);
            // Kept in the static array after this activity finishes; the next onCreate recreates
            // it as zeros.
            subrolesPosition[filterIndex] = selectedPosition;

            // Position 0 is the no-choice entry, so position p maps to option p - 1; for example,
            // position 2 picks the second option.
            if (selectedPosition != 0) {

                String value = joinArrayList.get(filterIndex).getJoinOptions().get(selectedPosition - 1).getValue();
                selectedValues.add(
                    value
                );
                filterSelectedStrings= filterSelectedStrings + value + ";";


                // Nos recorremos todas las opciones del filtro para buscar la que hemos seleccionado.
                // Cuando la encontramos nos quedamos el ID para buscar los atendees que lo tienen
                for (JoinOption Options: joinArrayList.get(filterIndex).getJoinOptions()) {

                    // Matches by value rather than by position, so every option of this filter
                    // whose value equals the chosen one contributes its ID.
                    if (Options.getValue().equals(value)) {
                        arrayListIdSubroles.add( String.valueOf(Options.getId()) );
                        filterSelectedList.add(Options);
                        filterSelected= filterSelected + Options.getId() + ";";

                    }

                }
            }
        }

        // Drops the final semicolon from both strings. For example, mode 0 with options ID 12
        // value Sales and ID 7 value Madrid gives L;12;7; and L;Sales;Madrid;, trimmed to L;12;7
        // and L;Sales;Madrid. With no option chosen the sort code keeps its semicolon, as in L;.
        if(selectedValues.size()!=0){
            if(filterSelected.substring(filterSelected.length() - 1).equals(";")){
                filterSelected= filterSelected.substring(0, filterSelected.length() - 1);
                filterSelectedStrings= filterSelectedStrings.substring(0, filterSelectedStrings.length() - 1);
            }
        }



        // Hasta este punto, hemos guardado en un array los Id de todas las opciones que hemos seleccionado.


        // Nos quedamos solo con los atendees que no son VIP.
        for (Attendee attendee : allAttendees) {
            // Only attendees whose getVip() is 0 are candidates, so VIPs never reach att_filter.
            if (attendee.getVip() == 0) {
                attendeesFilter.add(attendee);
            }
        }



        // Si arrayListIdSubroles es mayor de 0, es que se han introducido filtros y por lo tanto tendremos que hacer todo este embrollo
        // Tenemos que recorrer cada attendee para comparar su array de filtros con el seleccionado.
        if (arrayListIdSubroles.size() != 0) {
            // La variable atendee contiene un atendee por cada vuelta del bucle
            for (Attendee attendee : attendeesFilter) {
                // Cada atendee deberá tener tantos filtros que cumplan los requisitos como seleccionados
                int selectedNumberFilters = arrayListIdSubroles.size();
                // Counts matching pairs of chosen ID and attendee value; an attendee passes when
                // the count equals the number of chosen IDs. Example: chosen IDs 4 and 9, attendee
                // values 4,7 and 9 split into 4, 7 and 9, giving 2 matches, so it passes; with
                // only 4,7 it scores 1 and is dropped.
                int filtrosCumple = 0;

                // Cogemos el array de todos los JoinArrayList del atendee
                ArrayList<String> arrayFiltersAttendees = new ArrayList<>();

                for (Join filter : attendee.getJoinArrayList()) {

                    // A Join value may hold several comma-separated option IDs, so it is split to
                    // compare each one on its own.
                    if (filter.getValue().contains(",")) {
                        String[] filterDivid = filter.getValue().split(",");

                        for (int i = 0; i < filterDivid.length; i++) {
                            arrayFiltersAttendees.add(filterDivid[i]);
                        }

                    } else {
                        arrayFiltersAttendees.add(filter.getValue());
                    }

                }


                // Ahora comparamos los dos arrays para ver cuántos cumple
                for (String JoinOptionId : arrayListIdSubroles) {
                    for (String jId : arrayFiltersAttendees) {
                        if (JoinOptionId.equals(jId)) {
                            filtrosCumple++;
                        }
                    }
                }


                // Si son todos los filtros seleccionados los que ha superado, le introducimos en la lista de filtrados.
                if (selectedNumberFilters == filtrosCumple) {
                    finalAttendees.add(attendee);
                }

            }
        } else {
            // With no option chosen, every non-VIP delegate is kept.
            finalAttendees.addAll(attendeesFilter);
            // Si no se ha seleccionado ningún filtro le añadimos a la lista la de los que pueden ser vistos.
        }



        // Mode 1 keeps the order returned by getDelegates, and a mode outside 0 to 3 also leaves
        // the list unsorted.
        if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 0) {
            Collections.sort(finalAttendees, new SortOrder());
        } else if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 1) {
            // Sugeridos: se mantiene el orden original
        } else if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 2) {
            Collections.sort(finalAttendees, new SortName(getApplicationContext()));
        } else if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 3) {
            Collections.sort(finalAttendees, new SortSurname(getApplicationContext()));
        }



        Intent intent = new Intent();
        // The caller receives the chosen JoinOption objects; the filtered delegates go through the
        // static att_filter list instead.
        intent.putExtra("fields", filterSelectedList);
        setResult(RESULT_OK, intent);

        // Cleared before adding so att_filter holds only this result.
        MapNorralixActivity.att_filter.clear();
        MapNorralixActivity.att_filter.addAll(finalAttendees);

        // Only here does the sort choice become final; leaving through home keeps the previous
        // value.
        suggestedSelectedFinal = suggestedSelected;

        // Queued on VolleySingleton's request queue and run asynchronously, so finish does not
        // wait for it.
        addInteraccion();

        finish();



    }


    /**
     * Posts the filter log as form parameters; both listeners are empty, so the outcome is never
     * shown to the user.
     */
    public void addInteraccion(){
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "add_log_filter");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("device", "android");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("filter",filterSelected.trim());
                params.put("filter_text",filterSelectedStrings.trim());
                // Device language code, such as es or en.
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }




}
