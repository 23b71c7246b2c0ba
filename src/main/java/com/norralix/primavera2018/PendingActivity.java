/*
 * Screen shown while the user's place in the current event is still pending. On creation it
 * records an interaction, then isJoined posts an "attendee_get_my" query and parseJsonIsJoined
 * acts on the reply. An empty reply shows a dialog that closes the screen, and one status moves on
 * to SplashScreenMapActivity. Two buttons leave the screen: one switches event and the other
 * closes the session. Both first reset the same stored unread counters and the static position and
 * counter fields of MapNorralixActivity.
 */
package com.norralix.primavera2018;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.linkedin.platform.LISessionManager;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.container.ContainerMailActivity;
import com.norralix.primavera2018.loginEventsbox.EventsActivity;
import com.norralix.primavera2018.loginEventsbox.EventsBoxActivity;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingActivity extends AppCompatActivity {

    /**
     * Endpoint for the attendee query; the action parameter set in getParams selects the
     * operation.
     */
    private String REGISTER_URL = "https://events.example/api/index.php";

    private Button change_close_act;

    private Button close_close_act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending);

        AccesPageAPI access = new AccesPageAPI(PendingActivity.this, 21);
        access.addInteraction();

        close_close_act = (Button) findViewById(R.id.close_close_act);
        change_close_act = (Button) findViewById(R.id.change_close_act);

        isJoined();

        // Event type 0 hides the change-event button and any other value shows it, so switching
        // event is offered only when the stored type is nonzero.
        if(PreferencesNorralix.getEventType(getApplicationContext())==0){
            change_close_act.setVisibility(View.GONE);
        }
        else
        {
            change_close_act.setVisibility(View.VISIBLE);
        }

        change_close_act.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching event clears the selected event id and every unread counter, but keeps
                // the token and user id, so the user stays logged in.
                PreferencesNorralix.setIdEvent(0, getApplicationContext());
                PreferencesNorralix.setMessage("", getApplicationContext());
                PreferencesNorralix.setNotisNoRead(getApplicationContext(), 0);
                PreferencesNorralix.setBoardsNoRead(getApplicationContext(), 0);
                PreferencesNorralix.setMessagesNoRead(getApplicationContext(), 0);
                PreferencesNorralix.setNewAtteCount(0, getApplicationContext());
                PreferencesNorralix.setMeetingsNoRead(getApplicationContext(), 0);
                PreferencesNorralix.setNotisNoReadMiga(getApplicationContext(), 0);
                PreferencesNorralix.setBoardsNoReadMiga(getApplicationContext(), 0);
                PreferencesNorralix.setMessagesNoReadMiga(getApplicationContext(), 0);
                PreferencesNorralix.setNewAtteCountMiga(0, getApplicationContext());
                PreferencesNorralix.setMeetingsNoReadMiga(getApplicationContext(), 0);
                PreferencesNorralix.setFirstTimeNotis(0, getApplicationContext());

                // Static fields shared with MapNorralixActivity: positions go back to -1 and the
                // counters to 0, so values from this event are not left in them when the next
                // screen opens.
                MapNorralixActivity.messagesPosition = -1;
                MapNorralixActivity.explorePosition  = -1;
                MapNorralixActivity.notificationPosition  = -1;
                MapNorralixActivity.meetingsPosition  = -1;
                MapNorralixActivity.boardPosition  = -1;
                MapNorralixActivity.MIGA_MESSAGE = 0;
                MapNorralixActivity.MIGA_EXPLORE = 0;
                MapNorralixActivity.MIGA_NOTIS = 0;
                MapNorralixActivity.MIGA_MEETINGS = 0;
                MapNorralixActivity.MIGA_BOARDS = 0;
                EventDatabase.mInstance = null;

                // Type 1 opens EventsActivity and type 2 opens EventsBoxActivity. Any other
                // nonzero type has already cleared all state but starts nothing and stays on this
                // screen.
                if(PreferencesNorralix.getEventType(getApplicationContext())== 1){
                    Intent intent = new Intent(getApplicationContext(), EventsActivity.class);
                    startActivity(intent);
                    finish();
                }
                else if(PreferencesNorralix.getEventType(getApplicationContext())== 2){
                    Intent intent = new Intent(getApplicationContext(), EventsBoxActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        close_close_act.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the session ends the LinkedIn SDK session and, below, blanks the stored
                // token and sets the user id to 0, on top of the same counter and static resets
                // used when switching event.
                LISessionManager.getInstance(getApplicationContext()).clearSession();
                PreferencesNorralix.setMessage("", getApplicationContext());
                // Esborrar dades guardades.
                PreferencesNorralix.setToken(getApplicationContext(), "");
                PreferencesNorralix.setId(0, getApplicationContext());

                PreferencesNorralix.setFirstTimeNotis(0, getApplicationContext());
                PreferencesNorralix.setNotisNoRead(getApplicationContext(), 0);
                PreferencesNorralix.setBoardsNoRead(getApplicationContext(), 0);
                PreferencesNorralix.setMessagesNoRead(getApplicationContext(), 0);
                PreferencesNorralix.setNewAtteCount(0, getApplicationContext());
                PreferencesNorralix.setMeetingsNoRead(getApplicationContext(), 0);
                PreferencesNorralix.setNotisNoReadMiga(getApplicationContext(), 0);
                PreferencesNorralix.setBoardsNoReadMiga(getApplicationContext(), 0);
                PreferencesNorralix.setMessagesNoReadMiga(getApplicationContext(), 0);
                PreferencesNorralix.setNewAtteCountMiga(0, getApplicationContext());
                PreferencesNorralix.setMeetingsNoReadMiga(getApplicationContext(), 0);

                MapNorralixActivity.messagesPosition = -1;
                MapNorralixActivity.explorePosition  = -1;
                MapNorralixActivity.notificationPosition  = -1;
                MapNorralixActivity.meetingsPosition  = -1;
                MapNorralixActivity.boardPosition  = -1;
                MapNorralixActivity.MIGA_MESSAGE = 0;
                MapNorralixActivity.MIGA_EXPLORE = 0;
                MapNorralixActivity.MIGA_NOTIS = 0;
                MapNorralixActivity.MIGA_MEETINGS = 0;
                MapNorralixActivity.MIGA_BOARDS = 0;

                EventDatabase.mInstance = null;

                // Type 0 keeps the stored event id; only typed events lose it on logout.
                if(PreferencesNorralix.getEventType(getApplicationContext()) != 0){
                    PreferencesNorralix.setIdEvent(0, getApplicationContext());
                }

                // Only type 2 returns to EventsBoxActivity. Types 0, 1 and any other value go to
                // ContainerMailActivity.
                if(PreferencesNorralix.getEventType(getApplicationContext())== 2){
                    Intent intent = new Intent(getApplicationContext(), EventsBoxActivity.class);
                    startActivity(intent);
                    finish();
                }
                else{
                    Intent intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Volley builds the POST form from getParams when the request is sent, so event, token and
     * user are read from preferences at that moment. A JSON error in the reply only prints a stack
     * trace, and a network error is ignored, so in both cases the screen stays as it is.
     */
    private void isJoined(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                params.put("action", "attendee_get_my");

                // The event id is stored as a number and sent as its decimal string.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", PreferencesNorralix.getId(getApplicationContext()));
                params.put("os", "android");
                // Sends the device language code, for example "en" or "ca", taken from the default
                // locale.
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Turns the reply into a join code and acts only on code 1. total 0 means no attendee record
     * and triggers the dialog. Otherwise result.status picks the code: 0 gives 0, 2 gives 2 and 3
     * gives 1. Status 1 uses register_validated, where 0, 1 and 2 give 2, 3 and 4. For example,
     * status 3 gives join 1 and opens the splash map, while status 1 with register_validated 1
     * gives join 3 and leaves this screen showing.
     */
    public void parseJsonIsJoined(String responses) throws JSONException {

        // Unknown status or register_validated values leave join at 0, which takes no action.
        int join = 0;
        JSONObject jsonObject = new JSONObject(responses);
        // getInt throws JSONException when "total" is missing or not numeric, and isJoined's catch
        // then swallows it.
        int total = jsonObject.getInt("total");
        // The value is discarded, but the call still throws if "error_name" is absent, so a reply
        // without that key stops parsing here.
        jsonObject.getString("error_name");

        if (total == 0) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            // Not cancelable, so back or an outside touch cannot dismiss it; only the accept
            // button, which finishes this activity, closes it.
            dialog.setCancelable(false);
            dialog.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.rejected))
                    .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();

        } else {
            JSONObject result = jsonObject.getJSONObject("result");
            int status = result.getInt("status");
            // Read for every status, not just status 1, so a result lacking register_validated
            // throws even when the value goes unused.
            int register_validated = result.getInt("register_validated");

            if(status == 0)
            {
                join = 0;
            }
            else if(status == 1 )
            {
                if(register_validated == 0)
                {
                    join = 2;
                }
                else if(register_validated == 1){
                    join = 3;
                }
                else if(register_validated == 2){
                    join = 4;
                }
            }
            else if(status == 2)
            {
                join = 2;
            }
            else if(status == 3)
            {
                join = 1;
            }

            if(join == 1)
            {
                // Finishing after the start removes this pending screen from the back stack once
                // the status allows moving on.
                Intent intent = new Intent(PendingActivity.this, SplashScreenMapActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
