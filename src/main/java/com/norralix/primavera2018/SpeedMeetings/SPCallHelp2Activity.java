/*
 * Shows a help screen before a speed-meeting video call and reports the user's presence in that
 * meeting to the events API. Six help rows each show a tooltip when tapped, and one button opens
 * the call URL taken from the launching intent. setInOut posts a status code with the event id and
 * token. It is called with 1 from onResume, with 2 when the button is tapped, and with 0 from
 * onDestroy. A reply with error 0 is turned into a meeting_update socket event carrying the status
 * the server returned.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import cl.jesualex.stooltip.Position;
import cl.jesualex.stooltip.Tooltip;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.SocketInstance;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SPCallHelp2Activity extends AppCompatActivity {

    private Button open_videocall;
    private String url_videocall;
    private LinearLayout audio_video, system, zoom, chrome, adblock, share;
    /**
     * Set from the "meeting" intent extra in onCreate. Every setInOut call reads its id, so the
     * activity expects that extra to be present.
     */
    private SpeedMeeting speedMeeting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_p_call_help2);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(getResources().getString(R.string.call_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        audio_video = (LinearLayout) findViewById(R.id.call_audio_video);
        system = (LinearLayout) findViewById(R.id.call_system);
        zoom = (LinearLayout) findViewById(R.id.call_zoom);
        chrome = (LinearLayout) findViewById(R.id.call_chrome);
        adblock = (LinearLayout) findViewById(R.id.call_adblock);
        share = (LinearLayout) findViewById(R.id.call_share);

        // Tooltips are only wired here. Each one appears when its row is tapped, not when the
        // screen opens.
        showTooltip(audio_video,getResources().getString(R.string.call_audio_video_tooltip));
        showTooltip(system,getResources().getString(R.string.call_system_tooltip));
        showTooltip(zoom,getResources().getString(R.string.call_zoom_tooltip));
        showTooltip(chrome,getResources().getString(R.string.call_chrome_tooltip));
        showTooltip(adblock,getResources().getString(R.string.call_adblock_tooltip));
        showTooltip(share,getResources().getString(R.string.call_share_tooltip));

        // The URL is passed unchanged to PreferencesApp.openUrl when the button is tapped.
        url_videocall = getIntent().getStringExtra("url_videocall");
        speedMeeting = (SpeedMeeting) getIntent().getSerializableExtra("meeting");

        open_videocall = (Button) findViewById(R.id.open_videocall);
        open_videocall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Status 2 is queued before the browser opens. The request is asynchronous, so the
                // URL opens without waiting for the reply.
                setInOut(speedMeeting,2);

                PreferencesApp.openUrl(url_videocall, SPCallHelp2Activity.this);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home) {
            // The up arrow just finishes this activity, which returns to whatever launched it.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces any click listener already set on v. Each tap builds a new tooltip below the view,
     * in the primary colour with a black border of width 1 and corner value 8. The tooltip hides
     * when tapped or after 7000 ms.
     */
    public void showTooltip(View v, final String text){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tooltip.on(v)
                    .text(text)
                    .color(getResources().getColor(R.color.colorPrimary))
                    .border(Color.BLACK, 1f)
                    .clickToHide(true)
                    .corner(8)
                    .position(Position.BOTTOM)
                    .show(7000L);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sends 0 as the activity is torn down. The request captures the meeting and the status,
        // and getParams uses the application context, so the request can still be built after this
        // activity is gone.
        setInOut(speedMeeting,0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate and again every time the user returns, for example from the
        // browser opened by the button. Because of that, status 1 can be sent many times during
        // one visit.
        setInOut(speedMeeting,1);
    }

    // Sends the user's in/out status for the meeting to the API
    public void setInOut(SpeedMeeting speedMeeting, int status) {

        // Copied into finals so the anonymous listener and the getParams override can capture
        // them. getParams runs later, when Volley builds the request body.
        final SpeedMeeting itemConf = speedMeeting;
        final int meetingStatus = status;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseJSONsetInOut(response, itemConf);
                } catch (JSONException e) {
                    // Malformed JSON, or JSON missing the error, error_name or status field, is
                    // only logged here, and no socket event is emitted.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // Form-encoded POST body. For example, meeting id 42 with status 1 is sent as
                // meeting=42 and inout=1, alongside the stored event id and token.
                parametros.put("action", "mm_set_inout");
                parametros.put("os", "android");
                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parametros.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                parametros.put("meeting", String.valueOf(itemConf.getId()));
                parametros.put("inout", String.valueOf(meetingStatus));
                return parametros;
            }
        };

        // This only queues the request. Volley delivers the listeners' callbacks on the main
        // thread when the request completes.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Expects an object with an integer "error" and a string "error_name". Either one missing
     * throws a JSONException, which the caller logs.
     */
    private void parseJSONsetInOut(String response, SpeedMeeting meeting) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error == 0){

            // "status" is read only when error is 0. The value emitted is the one the server
            // returned, not the one that was sent.
            int status = jsonObject.getInt("status");

            // Emits meeting_update with three arguments in this order: the meeting id, that
            // status, and the current event id.
            SocketInstance.getInstance().emit("meeting_update", meeting.getId(), status, PreferencesNorralix.getIdEvent(getApplicationContext()));

        }

    }
}
