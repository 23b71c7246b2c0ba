/*
 * Filter choices are restored from static fields that outlive each activity instance:
 * rolePosition, subrolesPosition and suggestedSelectedFinal. onCreate fills the role spinner from
 * the local database, with a placeholder at index 0, and fills the subrole list from
 * SplashScreenActivity.subroleArrayList. applyFilter reads the spinners back and saves their
 * positions into those statics. It then filters the non-sponsor attendees by role id and by
 * subrole ids, sorts them, and returns the selected Roles in the result intent. Finally it calls
 * addInteraccion, which posts the filter as two strings: one built from ids, one from names.
 */
package com.norralix.primavera2018.dynamicFilter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenActivity;
import com.norralix.primavera2018.adapter.SubrolesFilterAdapter;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.RolesDAOImplem;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Roles;
import com.norralix.primavera2018.model.Sort.SortOrder;
import com.norralix.primavera2018.model.Sort.SortScore;
import com.norralix.primavera2018.model.Subrole;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for picking a role, subroles and a sort mode. The matching attendees are written into
 * MapNorralixActivity.att_filter, and the choice is logged to the server.
 */
public class FilterAttendeeActivity extends AppCompatActivity {

    /**
     * Endpoint for the POST that addInteraccion sends.
     */
    private String REGISTER_URL = "https://events-api.example/api/index.php";
    private RolesDAOImplem rolesDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private ArrayList<Roles> rolesArrayList;
    private ArrayList<Subrole> subroleArrayList;
    private ArrayList<Roles> rolesSelectedList;
    private Spinner spinnerRol;
    private ListView listViewSubrole;
    private SubrolesFilterAdapter subrolesAdapter;
    private DAOFactory dao;
    private ArrayList<String> arrayListIdSubroles;
    private ArrayList<Attendee> attendeesFilter;
    private ArrayList<Attendee> allAttendees;
    private ArrayList<Attendee> finalAttendees;
    private Button buttonLast;
    private Button buttonSuggest;
    /**
     * suggestedSelected tracks the buttons on this screen; suggestedSelectedFinal changes only
     * when applyFilter completes, so toggles are lost if the screen is left any other way.
     */
    public static boolean suggestedSelected;
    public static boolean suggestedSelectedFinal;
    private int roleSelected;
    private int totalAttendee = 0;
    private EventDatabase eventDatabase;
    private String tokenShared;
    private int EVENT_INT;
    /**
     * Built by applyFilter as "S:" or "L:", then the role id (or 0) and ":", then each subrole id
     * followed by a comma. For example, role 4 with subroles 7 and 9 gives "L:4:7,9,".
     * filterSelectedStrings has the same layout but uses names.
     */
    private String filterSelected = "";
    private String filterSelectedStrings = "";
    private boolean existRoles = true;
    private boolean existSubroles = true;
    /**
     * Static, so both keep their values across launches of this screen for as long as the process
     * lives.
     */
    public static int rolePosition;
    public static int[] subrolesPosition;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_attendee);

        if (getSupportActionBar() != null) {
            int color  = PreferencesNorralix.getColor(this);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        }

        if(SplashScreenActivity.subroleArrayList != null){
            // There is one stored spinner position per subrole group. The array is rebuilt only
            // when the number of groups changes, so earlier positions are restored on relaunch.
            if(subrolesPosition == null || subrolesPosition.length != SplashScreenActivity.subroleArrayList.size()){
                subrolesPosition = new int[SplashScreenActivity.subroleArrayList.size()];
            }
        }else{
            // With no subrole groups the array is empty, and applyFilter then finds no list rows
            // to index into it.
            subrolesPosition = new int[0];
        }

        this.tokenShared = PreferencesNorralix.getToken(this);
        this.EVENT_INT = PreferencesNorralix.getIdEvent(this);

        buttonSuggest = findViewById(R.id.buttonSuggest);
        buttonLast = findViewById(R.id.buttonLast);
        spinnerRol = findViewById(R.id.filterRol);
        spinnerRol.getBackground().setColorFilter(getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_ATOP);

        // The screen starts in the sort mode that was last applied.
        suggestedSelected = suggestedSelectedFinal;
        if(suggestedSelectedFinal){
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white,0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0, 0, 0);
        }else{
            buttonLast.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lastest_white,0, 0, 0);
        }

        listViewSubrole = findViewById(R.id.filterSubroles);
        attendeesFilter = new ArrayList<>();
        allAttendees = new ArrayList<>();
        arrayListIdSubroles = new ArrayList<>();
        finalAttendees = new ArrayList<>();
        rolesSelectedList = new ArrayList<>();

        dao = new DAOFactory();
        // DATABASE
        eventDatabase = EventDatabase.getInstance(this);
        rolesDAOImplem = dao.createRolesDAO();
        attendeeDAOImplem = dao.createAttendeeDAO();

        rolesArrayList = rolesDAOImplem.select(eventDatabase);
        // These are the only attendees applyFilter filters from; it does not query the database
        // again for them.
        allAttendees = attendeeDAOImplem.onlyAttendees(eventDatabase, this);

        // Index 0 holds the placeholder and role i sits at index i + 1; applyFilter treats
        // position 0 as "no role".
        String rols[] = new String[rolesArrayList.size()+1];
        rols[0] = "Choose Role ...";

        for (int i = 0; i < rolesArrayList.size(); i++) {
            rols[i+1] = rolesArrayList.get(i).getName();
        }

        ArrayAdapter<String> adaptador = new ArrayAdapter<>(this, R.layout.item_spinner_filter, rols);
        adaptador.setDropDownViewResource(R.layout.item_spinner_filter_content);
        spinnerRol.setAdapter(adaptador);

        this.subroleArrayList = new ArrayList<>();
        this.subroleArrayList.clear();
        if(SplashScreenActivity.subroleArrayList != null){
            this.subroleArrayList.addAll(SplashScreenActivity.subroleArrayList);
        }

        subrolesAdapter = new SubrolesFilterAdapter(this, subroleArrayList, R.layout.item_listview_subroles);

        listViewSubrole.setAdapter(subrolesAdapter);

        // rolePosition is restored by index. It matches the same role only if the roles in the
        // database keep their order.
        spinnerRol.setSelection(rolePosition);

        // The 50 ms delay gives the ListView time to create its rows. Child i is paired with saved
        // entry i, which agrees with applyFilter's indexing while the list is scrolled to the top.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restore the previously chosen subrole positions once the list rows exist
                for(int i=0; i<listViewSubrole.getChildCount(); i++){
                    View itemView = listViewSubrole.getChildAt(i);
                    Spinner subroleSpinner = itemView.findViewById(R.id.filterRolItem);
                    subroleSpinner.setSelection(subrolesPosition[i]);
                }
            }
        }, 50);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_filter_attendee, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // get selected item id
        switch (item.getItemId()) {
            // Leaving through home skips applyFilter, so the statics and
            // MapNorralixActivity.att_filter keep their previous values.
            case android.R.id.home:
                finish();
                return true;
            case R.id.filter_attendee:
                // applyFilter finishes the activity. The case still falls through to the super
                // call.
                this.applyFilter();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Has the onClick-handler signature and changes only the on-screen sort mode; the choice is
     * committed by applyFilter.
     */
    public void suggestes(View view){
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white,0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0, 0, 0);
        suggestedSelected = true;
    }

    /**
     * Counterpart of suggestes: selects the latest-first sort, again committed only by
     * applyFilter.
     */
    public void lastest(View view){
        buttonLast.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lastest_white,0, 0, 0);
        suggestedSelected = false;
    }


    public void applyFilter() {
        if(suggestedSelected){
            this.filterSelected += "S:";
            this.filterSelectedStrings += "S:";
        }else{
            this.filterSelected += "L:";
            this.filterSelectedStrings += "L:";
        }
        this.attendeesFilter.clear();
        // At position 0 this is the placeholder text, not a role name.
        String selectedRole = (String) spinnerRol.getSelectedItem();
        int selectedRolePosition = spinnerRol.getSelectedItemPosition();
        rolePosition = spinnerRol.getSelectedItemPosition();

        // The role id is found by matching names, so if several roles share a name, the last one's
        // id is used and every match goes into rolesSelectedList.
        ArrayList<Roles> allRoles = rolesDAOImplem.select(eventDatabase);

        for (Roles roles : allRoles) {
            if (roles.getName().equals(selectedRole)) {
                roleSelected = roles.getId();
                rolesSelectedList.add(roles);
            }
        }


        // With no role chosen, the log records 0 and only the "no role" filter below applies.
        if(spinnerRol.getSelectedItemPosition() == 0){
            this.existRoles = false;
            this.filterSelected += "0:";
            this.filterSelectedStrings += "0:";
        }else{
            this.filterSelected += roleSelected+":";
            this.filterSelectedStrings += selectedRole + ":";
        }

        List<String> subrolesSelected = new ArrayList<>();

        // Visible list child i is read against subrole group getFirstVisiblePosition() + i of
        // SplashScreenActivity.subroleArrayList, so the row order must match that list.
        for(int i=0; i<listViewSubrole.getChildCount(); i++){
            // The list position is the first visible row plus the child index, because a ListView
            // creates children only for visible rows.
            int position = listViewSubrole.getFirstVisiblePosition() + i;
            View itemView = listViewSubrole.getChildAt(i);
            Spinner subroleSpinner = itemView.findViewById(R.id.filterRolItem);
            // Saved so that onCreate can restore this spinner on the next launch.
            subrolesPosition[position] = subroleSpinner.getSelectedItemPosition();

            // Position 0 of a subrole spinner means no choice, so that group adds nothing to the
            // filter.
            if(!(subroleSpinner.getSelectedItemPosition() == 0)){
                String selectedItem = (String) subroleSpinner.getSelectedItem();
                subrolesSelected.add(selectedItem);

                this.filterSelectedStrings += selectedItem + ",";

                // The chosen name is looked up inside its own group; each match adds its id to the
                // subrole filter and its Roles to the result list.
                for (Roles roles : SplashScreenActivity.subroleArrayList.get(position).getItems()) {
                    if (roles.getName().equals(selectedItem)) {
                        arrayListIdSubroles.add(String.valueOf(roles.getId()));
                        rolesSelectedList.add(roles);

                        this.filterSelected += roles.getId() + ",";
                    }
                }

            }
        }

        if(subrolesSelected.size() == 0){
            this.existSubroles = false;
        }


        // Both branches keep only attendees with sponsor 0; a chosen role also requires
        // att.getRole() to equal roleSelected.
        if (selectedRolePosition == 0) {
            for (Attendee att : allAttendees) {
                if (att.getSponsor() == 0) {
                    attendeesFilter.add(att);
                }
            }

        } else {
            for (Attendee att : allAttendees) {
                if (att.getRole() == roleSelected && att.getSponsor() == 0) {
                    attendeesFilter.add(att);
                }
            }
        }


        // A subrole filter requires every selected id. For example, selected {7,9} and an attendee
        // with "[7,9,12]" give matchedCount = 2 = selectedCount, so the attendee is kept; an attendee with "[7]" is
        // dropped.
        if (arrayListIdSubroles.size() != 0) {
            for (Attendee a : attendeesFilter) {

                int matchedCount = 0;
                int selectedCount = arrayListIdSubroles.size();

                String subrolesAttendee = a.getSubroles();
                // Only the whole string is trimmed, so each id must appear exactly as in
                // arrayListIdSubroles: "[7,9]" splits into "7" and "9", while "[7, 9]" gives " 9",
                // which matches nothing.
                String[] parts = subrolesAttendee.replace("[","").replace("]","").trim().split(",");

                for (String subrol : arrayListIdSubroles) {
                    for (String id : parts) {
                        if (subrol.equals(id)) {
                            matchedCount++;
                        }
                    }
                }
                if (selectedCount == matchedCount) {
                    finalAttendees.add(a);
                    totalAttendee++;
                }
            }

        }else{
            finalAttendees.addAll(attendeesFilter);
        }

        // SortScore is used for the suggested mode and SortOrder for the latest mode; both sort
        // finalAttendees in place before it is shared.
        if(suggestedSelected){
            Collections.sort(finalAttendees, new SortScore());
        }else{
            Collections.sort(finalAttendees, new SortOrder());
        }

        Intent intent = new Intent();
        // The ArrayList goes in as a Serializable extra, so the Roles it holds must be
        // serializable too.
        intent.putExtra("allRoles", rolesSelectedList);
        setResult(RESULT_OK, intent);

        // SEND DATA TO MAPMAPS
        MapNorralixActivity.att_filter.clear();
        MapNorralixActivity.att_filter.addAll(finalAttendees);

        // Only now does the chosen sort mode become the one restored on the next launch.
        suggestedSelectedFinal = suggestedSelected;

        // finish() only schedules the close, so addInteraccion still runs and queues its request.
        finish();
        this.addInteraccion();
    }

    /**
     * Fire-and-forget: both response handlers do nothing, so a failed log is silently dropped.
     * Volley calls getParams when it builds the form body, so it reads the filter strings as they
     * are at that moment.
     */
    public void addInteraccion(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "add_log_filter");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("device", "android");
                params.put("token", tokenShared);
                params.put("filter", filterSelected);
                params.put("filter_text", filterSelectedStrings);

                return params;
            }

        };
        // The application context is used because this activity has already been finished.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
}
