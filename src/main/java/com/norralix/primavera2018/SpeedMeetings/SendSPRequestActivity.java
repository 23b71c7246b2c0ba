/*
 * Lets the user pick a time slot in a speed-meeting session and send a meeting request to the
 * attendee whose id arrives in the intent. Slot loading is a chain: a POST for every slot of the
 * session fills slotArrayListAll, its response starts a POST for the slots this user can book, and
 * an AsyncTask then merges both lists into hourArrayList, the list the dialog's adapter shows. The
 * dialog stores the tapped slot in auxSlot, which the request POST reads later, and a slot with id
 * 0 can be neither chosen nor sent. The request's JSON error code is kept in onError and decides
 * which dialog follows and whether the screen closes.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.MeetingSlots.MeetingChooseDateAdapter;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.dao.SlotsDAOImplem;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.model.Slot;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the int extra "user" and the SPSession extra "session"; onCreate calls methods on
 * session at once, so the session extra must be present.
 */
public class SendSPRequestActivity extends AppCompatActivity {
    private SPSession session;
    /**
     * Id of the attendee the request goes to, 0 when the extra is missing; it selects the local
     * attendee record and is sent as the "user" parameter of all three POSTs.
     */
    private int user;
    private int time_reservation = 0;
    private Attendee attendee;
    private ArrayList<SpeedMeeting> my_meetings = new ArrayList<>();
    /**
     * Result code of the last request response; -1 means no code was parsed, which onPostExecute
     * handles like an unknown code by showing the button again.
     */
    private int onError=-1;
    private AttendeeDAOImplem attendeeDAOImplem;
    private SlotsDAOImplem slotsDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private TextView user_to,date_button,counter;
    private EditText comment;
    /**
     * Slots the user can book, parsed from the mm_get_slots_user response; their ids run from 1 in
     * response order.
     */
    private ArrayList<Slot> slotsArrayList;
    /**
     * Every slot of the session from mm_get_meetings_session, each stored with id 0.
     */
    private ArrayList<Slot> slotArrayListAll;
    /**
     * The list the dialog adapter holds; it is only cleared and refilled, never reassigned, so
     * notifyDataSetChanged is enough to redraw it.
     */
    private ArrayList<Slot> hourArrayList;
    /**
     * Scratch list for the merge in parseSpeedMeetingSlots; its contents are copied into
     * hourArrayList at the end.
     */
    private ArrayList<Slot> hourArrayListAux;
    private SpinKitView spinKitView;
    private Button request_button;
    /**
     * These views and the adapter belong to the latest date dialog; selectDatePopup rebinds them
     * on each call, so the slot-loading task always updates the newest dialog.
     */
    private MeetingChooseDateAdapter adapter;
    private AlertDialog alertDialog;
    private RecyclerView recyclerView;
    private TextView max_time;
    private ProgressBar progressBar;
    /**
     * The currently chosen slot; it starts as a new Slot, and both Select and sendSpRequest go
     * ahead only when its id is non-zero.
     */
    private Slot auxSlot = new Slot();
    private TextView no_slots;
    /**
     * Sent as the type_exhibitor request parameter; it stays 0 unless the optional extra is
     * present.
     */
    private int type_exhiibtor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sprequest);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }
        setTitle(getString(R.string.meeting_request));
        user = getIntent().getIntExtra("user",0);
        session = (SPSession) getIntent().getSerializableExtra("session");


        if(getIntent().hasExtra("type_exhiibtor")) {
            type_exhiibtor = getIntent().getIntExtra("type_exhiibtor",0);
        }
        Log.d("sesionnnnnnn", "onCreate: date : "+session.getDate());
        Log.d("sesionnnnnnn", "onCreate: time_start : "+session.getTime_start());
        Log.d("sesionnnnnnn", "onCreate: time_end : "+session.getTime_end());

        slotsArrayList = new ArrayList<>();
        hourArrayList = new ArrayList<>();
        slotArrayListAll = new ArrayList<>();
        hourArrayListAux = new ArrayList<>();

        user_to = findViewById(R.id.sp_user);
        comment = findViewById(R.id.sp_comment);
        date_button = findViewById(R.id.sp_date_choose);
        counter = findViewById(R.id.spmeeting_comment_counter);
        // Shows the comment length out of 250 after every edit, counted from the EditText's
        // current text.
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String count = String.valueOf(comment.getText().length());
                counter.setText(count + " / 250");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Opening the dialog right after the clear makes it show the loading text, because
        // hourArrayList is empty; the two POSTs then refill the lists.
        date_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slotsArrayList.clear();
                hourArrayList.clear();
                selectDatePopup();
                getSpeedMeetingSlotsAll();
            }
        });

        spinKitView = findViewById(R.id.meeting_spin);
        request_button = findViewById(R.id.meeting_request);
        // Tints the button's background with the event colour; the cast requires the layout to
        // give the button a GradientDrawable background.
        GradientDrawable shape = (GradientDrawable) request_button.getBackground();
        shape.setColor(PreferencesNorralix.getColor(getApplicationContext()));
        request_button.setBackground(shape);

        // The DAOs and database must be set before selectDatePopup runs, since it reads the
        // meetmap through meetmapDAOImplem and eventDatabase.
        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        slotsDAOImplem     = daoFactory.createSlotsDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        // Looks up the target attendee by the user id in the local event database to show the
        // name.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase,user);
        user_to.setText(attendee.getName(this) + " " + attendee.getLastName(this));

        // The dialog opens at once in its loading state, and getSpeedMeetingSlotsAll fills it once
        // both responses have arrived.
        selectDatePopup();
        getSpeedMeetingSlotsAll();
    }

    /**
     * First step of the slot chain: it fetches every slot of the session, then starts the request
     * for the user's bookable slots.
     */
    private void getSpeedMeetingSlotsAll()   {
        String urlApi = "https://events-api.example/api/index.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("slottttttttt", "parseJSONgetSpeedMeetingSlotsAll onResponse: "+response);
                try {
                    parseJSONgetSpeedMeetingSlotsAll(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called after the parse attempt, so the second list is requested even when the
                // first response could not be parsed; a network error in this step ends the chain
                // with no update.
                getSpeedMeetingSlots();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
        ){
            // Volley calls getParams when it builds the POST body, which combines the event id and
            // token from preferences with the session and user ids.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_meetings_session");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(session.getId()));
                params.put("user", String.valueOf(user));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Needs both "error" and "error_name" keys, or JSONException is thrown and caught by the
     * caller. Only code 0 replaces slotArrayListAll, and any other code keeps the previous list.
     */
    private void parseJSONgetSpeedMeetingSlotsAll(String response) throws JSONException {
        JSONObject data = new JSONObject(response);

        int error = data.getInt("error");
        data.getString("error_name");

        if(error == 0){
            slotArrayListAll.clear();
            JSONArray array = data.getJSONArray("slots");
            for (int i = 0; i < array.length(); i++) {

                JSONObject object = array.getJSONObject(i);

                Log.d("slottttttttt", "parseJSONgetSpeedMeetingSlotsAll: "+object.toString());

                final Slot slot = new Slot();
                String date = object.getString("date");
                String time_start = object.getString("time_start");
                String time_end = object.getString("time_end");

                // Every entry ends with id 0, which marks it as not bookable until the merge
                // copies an id from the user's list.
                slot.setId(i+1);
                slot.setId(0);
                slot.setDate(date);
                slot.setTime_end(time_end);
                slot.setTime_start(time_start);
                slotArrayListAll.add(slot);
            }

        }
    }

    /**
     * Second step: fetches the slots this user can book in the session and passes the raw response
     * to parseSpeedMeetingSlots, which parses and merges it in onPostExecute on the main thread.
     */
    private void getSpeedMeetingSlots()   {
        String urlApi = "https://events-api.example/api/index.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("slottttttttt", "parseJSONgetSpeedMeetingSlots onResponse: "+response);
                parseSpeedMeetingSlots parse = new parseSpeedMeetingSlots();
                parse.execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_slots_user");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(session.getId()));
                params.put("user", String.valueOf(user));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * This appends and does not clear. The date button clears slotsArrayList before each reload.
     * It runs at the start of onPostExecute on the main thread, and the list is read right after.
     */
    private void parseJSONgetSpeedMeetingSlots(String response) throws JSONException {
        JSONObject data = new JSONObject(response);

        int error = data.getInt("error");
        data.getString("error_name");

        // On a non-zero error code nothing is added, so the merge then sees an empty user list.
        if(error == 0){
            JSONArray array = data.getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {

                JSONObject object = array.getJSONObject(i);

                final Slot slot = new Slot();
                Log.d("slottttttttt", "parseJSONgetSpeedMeetingSlots: "+object.toString());

                String date = object.getString("date");
                String time_start = object.getString("time_start");
                String time_end = object.getString("time_end");

                // Ids count from 1 in response order, so every bookable slot has a non-zero id
                // that is distinct within one response; the adapter click handler marks the
                // selection by this id.
                slot.setId(i+1);
                slot.setDate(date);
                slot.setTime_end(time_end);
                slot.setTime_start(time_start);
                slotsArrayList.add(slot);
            }
        }

    }

    /**
     * Builds a new non-cancelable dialog on each call and rebinds the recycler, labels, progress
     * bar and adapter fields to it.
     */
    private void selectDatePopup() {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_meeting_choose_date_slots, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        alertDialog = dialogBuilder.create();

        recyclerView = (RecyclerView)dialogView.findViewById(R.id.dialog_meeting_recycler_slots);
        max_time = (TextView)dialogView.findViewById(R.id.dialog_meeting_time);
        TextView select_button = (TextView)dialogView.findViewById(R.id.dialog_meeting_select_button);
        TextView cancel_button = (TextView)dialogView.findViewById(R.id.dialog_meeting_cancel_button);
        no_slots = (TextView)dialogView.findViewById(R.id.no_slots);

        progressBar = dialogView.findViewById(R.id.progress_bar_meetings);

        CardView banner_timezone_card = (CardView) dialogView.findViewById(R.id.sm_banner_timezone_card);
        TextView banner_timezone_text = (TextView) dialogView.findViewById(R.id.sm_banner_timezone_text);

        // Reads the meetmap for the current event id; its notice text is shown before the server
        // time only when the notice flag is 1 and the text is non-empty.
        Meetmap meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this));

        // The timezone banner is hidden when the server's UTC offset equals the local one;
        // otherwise it always shows the event's server time.
        if(PreferencesNorralix.getServerUTC(getApplicationContext()).equals(PreferencesApp.getLocalUTC())){
            banner_timezone_card.setVisibility(View.GONE);
        }
        else{
            if(meetmap.getUtc_notice_activated() == 1 && !meetmap.getUtc_notice_text().equals("")) {
                banner_timezone_card.setVisibility(View.VISIBLE);
                banner_timezone_text.setText(meetmap.getUtc_notice_text() + "\n\n" + getResources().getString(R.string.event_hour) + ": " + PreferencesApp.getServerDate(getApplicationContext()));
            }
            else{
                banner_timezone_card.setVisibility(View.VISIBLE);
                banner_timezone_text.setText(getResources().getString(R.string.event_hour) + ": " + PreferencesApp.getServerDate(getApplicationContext()));
            }
        }

        // With no slots yet it shows the loading text, which parseSpeedMeetingSlots later replaces
        // with the grid or with the no-slots text.
        if(hourArrayList.size() <= 0 ){
            recyclerView.setVisibility(View.GONE);
            no_slots.setVisibility(View.VISIBLE);
            no_slots.setText(getString(R.string.load_slots));
            max_time.setVisibility(View.GONE);
        }
        else{
            recyclerView.setVisibility(View.VISIBLE);
            no_slots.setVisibility(View.GONE);
            max_time.setVisibility(View.VISIBLE);
        }


        // Captures the selection at open time so that Cancel undoes taps made in this dialog:
        // choosing a new slot and then cancelling restores the slot chosen before.
        final Slot previousSlot = auxSlot;
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auxSlot = previousSlot;
                alertDialog.dismiss();
            }
        });

        select_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a bookable slot changes the button label: a start of "09:30:00" splits into
                // 09, 30 and 00 and shows as "09:30" after the formatted day. A malformed date
                // leaves the label unchanged.
                if(auxSlot.getId()!=0) {
                    String[] time = auxSlot.getTime_start().split(":");
                    String hour = time[0]+":"+time[1];
                    try {
                        date_button.setText(parseFecha(auxSlot.getDate())+", "+hour);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                alertDialog.dismiss();
            }
        });




        // The adapter shares hourArrayList, so both the merge and the selection loop below change
        // what it shows.
        adapter = new MeetingChooseDateAdapter(getApplicationContext(), hourArrayList, new MeetingChooseDateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Slot slot) {
                // Slots with id 0 can't be chosen, so taps on them are ignored.
                if(slot.getId() == 0){
                    return;
                }
                else{
                    auxSlot = slot;

                    // Each entry whose id equals the tapped one is flagged 1 and all others 0,
                    // then the whole grid is redrawn.
                    for(Slot slot1 : hourArrayList){
                        if(slot1.getId()==auxSlot.getId()){
                            slot1.setSelected(1);
                        }
                        else{
                            slot1.setSelected(0);
                        }
                    }
                    adapter.notifyDataSetChanged();

                }
            }
        });
        // Three columns: view type 1 spans the full row and every other type takes one cell.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    case 1:
                        return 3;
                    default:
                        return 1;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        alertDialog.show();
    }

    /**
     * Turns a yyyy-MM-dd date into the weekday name and day of month in the default locale, then
     * upper-cases the first letter, since some locales give weekday names in lower case.
     */
    private String parseFecha(String fecha) throws ParseException {
        SimpleDateFormat formatoEntrada = new SimpleDateFormat("yyyy-MM-dd");
        Date fechaNueva = formatoEntrada.parse(fecha);
        SimpleDateFormat formatoSalida = new SimpleDateFormat("EEEE d");
        String fechaFinal = formatoSalida.format(fechaNueva);

        fechaFinal = fechaFinal.substring(0,1).toUpperCase()+fechaFinal.substring(1);
        return fechaFinal;
    }


    /**
     * Posts the mm_request call with the chosen slot's date and times. A network error hides the
     * spinner and shows the button again, and a response goes to parseSpeedMeetingRequest.
     */
    private void getSpeedMeetingRequest()   {
        String urlApi = "https://events-api.example/api/index.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseSpeedMeetingRequest parse = new parseSpeedMeetingRequest();
                parse.execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spinKitView.setVisibility(View.GONE);
                request_button.setVisibility(View.VISIBLE);
            }
        }
        ){
            // Built when Volley sends the request, so it reads auxSlot and the comment as they are
            // at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_request");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(session.getId()));
                params.put("user", String.valueOf(user));
                params.put("time_start", String.valueOf(auxSlot.getTime_start()));
                params.put("time_end", String.valueOf(auxSlot.getTime_end()));
                params.put("date", String.valueOf(auxSlot.getDate()));
                // A blank or whitespace-only comment is replaced by a default text from resources;
                // otherwise the trimmed text is sent.
                if(comment.getText().toString().trim().equals("")){
                    params.put("comment",getResources().getString(R.string.meeting_empty_comment));
                }
                else{
                    params.put("comment",comment.getText().toString().trim());
                }
                params.put("type_exhibitor",String.valueOf(type_exhiibtor));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs on the AsyncTask's background thread and only stores the code in onError. A missing
     * "error" or "error_name" throws before the assignment, so onError keeps the -1 set by
     * sendSpRequest.
     */
    private void parseJSONgetSpeedMeetingRequest(String response) throws JSONException {
        JSONObject data = new JSONObject(response);

        int error = data.getInt("error");
        String error_name = data.getString("error_name");
        Log.e("errorreqeust", "parseJSONgetSpeedMeetingRequest: "+error+" : "+error_name);
        onError = error;
    }

    /**
     * Click handler for the request button. The button is hidden while the request is in flight so
     * it can't be sent twice. The network-error listener, code 5's Ok and unrecognised codes bring
     * it back.
     */
    public void sendSpRequest(View view) {
        if(auxSlot.getId()!=0){
            spinKitView.setVisibility(View.VISIBLE);
            request_button.setVisibility(View.GONE);
            // The reset means a response that fails to parse can't be read as the code of an
            // earlier request.
            onError = -1;
            getSpeedMeetingRequest();
        }
        else{
            Toast.makeText(this,getString(R.string.select_date),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses the response off the main thread, then turns onError into the user's next step in
     * onPostExecute on the main thread.
     */
    public class parseSpeedMeetingRequest extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                parseJSONgetSpeedMeetingRequest(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // On success the meeting is added at once to the shared
            // MapNorralixActivity.my_meetings list, before the user taps Ok. Tapping Ok returns
            // RESULT_OK and closes the screen.
            if(onError==0){
                new AlertDialog.Builder(SendSPRequestActivity.this)
                        .setTitle(getString(R.string.meeting_send_ok))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent returnIntent = new Intent();
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            }
                        })
                        .show();
                // The added entry holds only the sender "me" and the target user id.
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setSender("me");
                speedMeeting.setUser(user);
                MapNorralixActivity.my_meetings.add(speedMeeting);

            }
            else if(onError==4){
                new AlertDialog.Builder(SendSPRequestActivity.this)
                        .setMessage(getString(R.string.meeting_request_error_2))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
            else if(onError==5){
                new AlertDialog.Builder(SendSPRequestActivity.this)
                        .setMessage(getString(R.string.meeting_request_error_5))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The screen stays for another slot, so the button comes back.
                                spinKitView.setVisibility(View.GONE);
                                request_button.setVisibility(View.VISIBLE);
                            }
                        })
                        .show();
            }
            else if(onError==6){
                new AlertDialog.Builder(SendSPRequestActivity.this)
                        .setMessage(getString(R.string.meeting_request_error_3))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
            else if(onError==7){
                new AlertDialog.Builder(SendSPRequestActivity.this)
                        .setMessage(getString(R.string.meeting_request_error_4))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
            else{
                spinKitView.setVisibility(View.GONE);
                request_button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * doInBackground only passes the response through; parsing and merging happen in onPostExecute
     * on the main thread, where the lists and views are touched.
     */
    public class parseSpeedMeetingSlots extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                parseJSONgetSpeedMeetingSlots(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The first pass builds hourArrayList from the user's slots: a header for each new
            // date plus each distinct date and start time, kept only when the start is still
            // ahead.
            hourArrayListAux.clear();
            hourArrayList.clear();
            for (Slot meeting1 : slotsArrayList) {
                boolean date_founded=false;
                boolean hour_founded=false;
                String datetime = meeting1.getDate()+" "+meeting1.getTime_start();
                String datetime2 = meeting1.getDate()+" "+meeting1.getTime_end();


                // Set on every pass, so the label ends up with the length of the last slot; for
                // example, 10:00:00 to 10:20:00 gives 20 minutes.
                max_time.setText(getResources().getString(R.string.meeting_max_time)+" "+calculateMinutes(datetime,datetime2)+" "+getString(R.string.minutes));

                for (Slot meeting2 : hourArrayList) {
                    if (meeting2.getDate().equals(meeting1.getDate())) {
                        date_founded = true;
                    }
                    // A slot counts as already present when an entry with the same date and start
                    // time exists.
                    if(meeting2.getDate().equals(meeting1.getDate()) && meeting2.getTime_start().equals(meeting1.getTime_start())){
                        hour_founded=true;
                    }
                }

                if(date_founded==false) {
                    Slot slot = new Slot();
                    slot.setDate(meeting1.getDate());
                    slot.setHeader(1);

                    String text = meeting1.getDate()+" "+meeting1.getTime_start();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Date d2 = null;

                    try {
                        d2 = format.parse(text);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // A slot that starts before now is not added, and a date gets its header only
                    // from a slot that is still ahead.
                    if(new Date().before(d2)) {
                        hourArrayList.add(slot);
                    }
                }
                if (hour_founded == false) {
                    String text = meeting1.getDate()+" "+meeting1.getTime_start();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date d2 = null;
                    try {
                        d2 = format.parse(text);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if(new Date().before(d2)) {
                        hourArrayList.add(meeting1);
                    }
                }
            }
            // The second pass builds the full grid from every session slot with no time filter: a
            // header for each new date, then each distinct date and start time.
            for (Slot meeting1 : slotArrayListAll) {
                boolean date_founded=false;
                boolean hour_founded=false;

                for (Slot meeting2 : hourArrayListAux) {
                    if (meeting2.getDate().equals(meeting1.getDate())) {
                        date_founded = true;
                    }
                    if(meeting2.getDate().equals(meeting1.getDate()) && meeting2.getTime_start().equals(meeting1.getTime_start())){
                        hour_founded=true;
                    }
                }

                if(date_founded==false) {
                    Slot slot = new Slot();
                    slot.setDate(meeting1.getDate());
                    slot.setHeader(1);
                    hourArrayListAux.add(slot);
                }
                if (hour_founded == false) {
                    hourArrayListAux.add(meeting1);
                }
            }
            // slots the user can't book keep id 0 and are not selectable
            for (Slot meetingAux : hourArrayListAux) {
                meetingAux.setId(0);
                // An entry takes the id of the first user slot with the same date, start and end.
                // For example, a session slot from 10:00 to 10:20 that the user can book as id 4
                // gets id 4, while slots without a match keep 0.
                for (Slot meetingNotAux : hourArrayList) {
                    if(meetingAux.getDate().equals(meetingNotAux.getDate()) && meetingAux.getTime_start().equals(meetingNotAux.getTime_start()) && meetingAux.getTime_end().equals(meetingNotAux.getTime_end())){
                        meetingAux.setId(meetingNotAux.getId());
                        break;
                    }
                }
            }
            // The merged grid replaces the adapter's list in place.
            hourArrayList.clear();
            hourArrayList.addAll(hourArrayListAux);

            // hide the slots loading progress bar
            if(progressBar!=null) {
                progressBar.setVisibility(View.GONE);
            }

            // An empty result shows the no-slots text; otherwise the grid is shown and the adapter
            // redrawn.
            if(hourArrayList.size() <= 0 ){
                recyclerView.setVisibility(View.GONE);
                no_slots.setVisibility(View.VISIBLE);
                no_slots.setText(getResources().getString(R.string.no_slots));
                max_time.setVisibility(View.GONE);
            }
            else{
                recyclerView.setVisibility(View.VISIBLE);
                no_slots.setVisibility(View.GONE);
                max_time.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Whole minutes between two yyyy-MM-dd HH:mm:ss strings, truncated toward zero: 10:00:00 to
     * 10:14:59 is 899 seconds, which gives 14. An end before the start gives a negative value, and
     * any parse failure returns -1.
     */
    public long calculateMinutes(String datetime,String datetime2){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            //parse both date-times
            Date date = simpleDateFormat.parse(datetime);
            Date date2 = simpleDateFormat.parse(datetime2);

            //get milliseconds difference
            long dif = date2.getTime() - date.getTime();

            //get seconds and minutes
            long seconds = dif / 1000;
            long minutes = seconds / 60;

            return minutes;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
