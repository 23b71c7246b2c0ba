/*
 * Loads from the server the meeting slots that are free for both users, lays them out in a
 * three-column grid with a full-width heading row wherever the date changes, lets the user pick
 * one slot and posts a meeting request for it. Both calls go through post, which adds the shared
 * parameters and sends the reply to a callback on error 0 or to showError otherwise. post reads
 * id, so id is set from the intent before the first request. A request that succeeds returns
 * RESULT_OK and finishes the activity; a failure brings the request button back so the user can
 * try again.
 */
package com.norralix.primavera2018.MeetingSlots;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Slot;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the attendee "user" for a meeting in one of the meeting slots free for both, as
 * SendMeetingActivity does with a free date and time. The free slots come from the server, grouped
 * under a heading per day; the user picks one, may add a comment and sends the request.
 */
public class SendMeetingSlotsActivity extends AppCompatActivity {

    /**
     * Single endpoint for both calls; the "action" parameter that post adds picks the operation.
     */
    private static final String URL = "https://app.example/api/index.php";

    /**
     * The other attendee's id from the "user" extra, 0 when the extra is missing; post sends it as
     * "user" on every request.
     */
    private int id;
    /**
     * Stays null until a slot with a non-zero id is tapped; sendMeeting does not send while it is
     * null.
     */
    private Slot selected;
    /**
     * Holds heading rows and slot rows interleaved; the adapter keeps this same list, so
     * parseSlots refills it in place instead of replacing it.
     */
    private final ArrayList<Slot> slotArrayList = new ArrayList<>();
    private MeetingChooseDateAdapter adapter;
    private TextView noSlots;
    private EditText comment;
    private Button requestButton;
    private SpinKitView spinKitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_meeting_slots);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }
        setTitle(getString(R.string.meeting_request));

        id = getIntent().getIntExtra("user", 0);
        // Read from the local database only to show the name; the slot data itself comes from the
        // server.
        Attendee attendee = new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(this), id);
        ((TextView) findViewById(R.id.meeting_slots_user)).setText(attendee.getName(this) + " " + attendee.getLastName(this));
        // requests_left of the last meeting_slots_get_all.
        ((TextView) findViewById(R.id.meeting_slots_left)).setText(getString(R.string.meeting_slots_left, PreferencesNorralix.getMaxSlots(this)));
        noSlots = findViewById(R.id.meeting_slots_none);
        comment = findViewById(R.id.meeting_slots_comment);
        spinKitView = findViewById(R.id.meeting_slots_spin);
        requestButton = findViewById(R.id.meeting_slots_request);
        requestButton.setBackgroundColor(PreferencesNorralix.getColor(this));
        requestButton.setOnClickListener(v -> sendMeeting());

        // Headings (header 1) take the whole row of three; only slots with an id can be picked.
        adapter = new MeetingChooseDateAdapter(this, slotArrayList, slot -> {
            // parseSlots never sets an id on a heading row, so this check is what stops headings
            // from being picked.
            if (slot.getId() != 0) {
                selected = slot;
                // Clears the flag on every row and sets it only on the tapped one, so at most one
                // slot is drawn as selected; the full notify then redraws the old and new rows.
                for (Slot s : slotArrayList) {
                    s.setSelected(s == slot ? 1 : 0);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Three columns; with the lookup below a heading fills a row, so a day with four slots
        // gives a heading row, a row of three slots and a row of one.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 1 ? 3 : 1;
            }
        });
        RecyclerView recyclerView = findViewById(R.id.meeting_slots_recycler);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The loading text stays until parseSlots or showError replaces it.
        noSlots.setText(getString(R.string.load_slots));
        // A new map because post writes its own parameters into the map it is given.
        post("meeting_slots_get_free", new HashMap<>(), this::parseSlots);
    }

    /** results[]{id,date,time_start,time_end}, in date and time order. */
    private void parseSlots(JSONObject obj) throws JSONException {
        // Emptied first so that a second reply does not add its rows after the first one's.
        slotArrayList.clear();
        JSONArray results = obj.getJSONArray("results");
        String lastDate = "";
        for (int i = 0; i < results.length(); i++) {
            JSONObject o = results.getJSONObject(i);
            // A heading is added only when the date differs from the previous result's date, so
            // dates A, A, B give heading A, two slots, heading B and one slot; this relies on the
            // server's date order, and a date seen again later would get a second heading.
            if (!o.getString("date").equals(lastDate)) {
                lastDate = o.getString("date");
                Slot header = new Slot();
                header.setHeader(1);
                header.setDate(lastDate);
                slotArrayList.add(header);
            }
            Slot slot = new Slot();
            slot.setId(o.getInt("id"));
            slot.setDate(lastDate);
            slot.setTime_start(o.getString("time_start"));
            slot.setTime_end(o.getString("time_end"));
            slotArrayList.add(slot);
        }
        adapter.notifyDataSetChanged();
        // The loading text becomes the no-slots text, which stays hidden whenever at least one
        // slot came back.
        noSlots.setText(getString(R.string.no_slots));
        noSlots.setVisibility(slotArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void sendMeeting() {
        if (selected == null) {
            Toast.makeText(this, getString(R.string.select_date), Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays hidden while the request runs, so it cannot be sent twice; showError
        // shows it again, and success closes the screen.
        spinKitView.setVisibility(View.VISIBLE);
        requestButton.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("slot", String.valueOf(selected.getId()));
        // A comment that is blank or only spaces is sent as the localized default text; otherwise
        // the trimmed text is sent.
        params.put("comment", comment.getText().toString().trim().equals("")
                ? getString(R.string.meeting_empty_comment) : comment.getText().toString().trim());
        post("meeting_slots_request", params, obj -> {
            Toast.makeText(getApplicationContext(), getString(R.string.meeting_send_ok), Toast.LENGTH_SHORT).show();
            // Tells the calling screen that a request went out.
            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * May throw JSONException; post catches it and shows the no-internet text.
     */
    private interface OnReply {
        void onOk(JSONObject obj) throws JSONException;
    }

    /**
     * Posts action with event, token, user, os and lang added. Error 0 goes to onOk; any other
     * error shows error_name and a failed request the no-internet text; both bring the button back.
     */
    private void post(final String action, final Map<String, String> params, final OnReply onReply) {
        // Writes into the caller's map, which getParams then returns as the POST body, so each
        // call needs its own map.
        params.put("action", action);
        params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(this)));
        params.put("token", PreferencesNorralix.getToken(this));
        params.put("user", String.valueOf(id));
        params.put("os", "android");
        // The device language code, for example "es".
        params.put("lang", Locale.getDefault().getLanguage());
        StringRequest request = new StringRequest(Request.Method.POST, URL, response -> {
            try {
                JSONObject obj = new JSONObject(response);
                // A reply without an "error" field throws here and is reported as the no-internet
                // text.
                if (obj.getInt("error") == 0) {
                    onReply.onOk(obj);
                    return;
                }
                showError(obj.getString("error_name"));
            } catch (JSONException e) {
                e.printStackTrace();
                showError(getString(R.string.no_internet));
            }
        }, error -> showError(getString(R.string.no_internet))) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private void showError(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        // When the slot list failed to load, this swaps the loading text for the no-slots text;
        // its visibility is not changed here.
        if (slotArrayList.isEmpty()) {
            noSlots.setText(getString(R.string.no_slots));
        }
        spinKitView.setVisibility(View.GONE);
        requestButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without setting a result, so the caller gets
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
