/*
 * Second login step that receives the user's email and a one-element event list through intent
 * extras, shows that event's logo, and offers two ways to continue. Password login forwards the
 * email and event to the password screen. Magic-link login posts a request to the API, reads the
 * JSON reply, stores any returned validation code and cuid in preferences, and opens the
 * code-entry container. A non-cancelable progress dialog is shown before the request and is
 * dismissed on every outcome: network error, malformed JSON, API error, or success.
 */
package com.norralix.primavera2018.loginEventsbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenActivity;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.container.ContainerCodeLoginActivity;
import com.norralix.primavera2018.model.Event;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseScreenEB extends AppCompatActivity {

    /**
     * Starts as an empty Event and is replaced by the first passed-in event, so password() always
     * has an event to forward.
     */
    private Event event;
    private ImageView logo;
    private String email;
    /**
     * Shown by magicLink(); every request outcome dismisses it, so a new outcome path must also
     * dismiss it or the screen stays blocked.
     */
    private ProgressDialog PD;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_screen_eb);
        logo = findViewById(R.id.eb_login_logo);
        email = getIntent().getStringExtra("email");

        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");

        event = new Event();
        ArrayList<Event> mEvents = getIntent().getParcelableArrayListExtra("event");
        if (mEvents != null) {
            // Only the first entry is used; a non-null list is assumed to hold at least one event.
            event = mEvents.get(0);
            // An id of 0 or an empty logo URL both fall back to the bundled icon; otherwise
            // Picasso loads the logo URL into the view.
            if(event.getId() != 0){
                if(!event.getLogo().equals(""))Picasso.get().load(event.getLogo()).into(logo);
                else logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
            }else logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));



        }

    }

    /**
     * Click handler that repackages the email and the current event in the same extra keys this
     * screen reads, "email" and "event", for the password screen.
     */
    public void password(View view){
        Intent intent = new Intent(this, PasswordEB.class);
        intent.putExtra("email",email);
        ArrayList<Event> mEvents = new ArrayList<>();
        mEvents.add(event);
        intent.putParcelableArrayListExtra("event", mEvents);
        startActivity(intent);
    }

    /**
     * The dialog is shown before the request is queued; the Volley callbacks dismiss it later.
     */
    public void magicLink(View view){
        PD.show();
        sendMagicLink();
    }

    private void sendMagicLink() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Missing keys or invalid JSON raise JSONException here, which the catch turns
                    // into an error toast plus dismissal.
                    parseJsonMagicLink(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error sending mail", Toast.LENGTH_SHORT).show();
                    PD.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                PD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "user_send_magic_link");
                params.put("mail", email);
                params.put("device", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                params.put("eb", "1");
                // Event type 0 sends the single-event id and type 1 sends the multievent id; any
                // other type sends neither parameter.
                if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
                    params.put("event", String.valueOf(SplashScreenActivity.EVENT_INT));
                } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
                    params.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                }
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);

    }

    /**
     * Reads "error" and "error_name" first, so a reply without them throws JSONException to the
     * caller's catch. A nonzero error shows a toast and stays on this screen.
     */
    public void parseJsonMagicLink(String responseString) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseString);

        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");


        if (error != 0) {
            Toast.makeText(this, "Error sending mail", Toast.LENGTH_SHORT).show();
            PD.dismiss();
        } else {
            // Both values are optional in the reply and are written to preferences only when
            // present.
            if(jsonObject.has("validate_code"))PreferencesNorralix.setCodeLogin(this,jsonObject.getString("validate_code"));
            if(jsonObject.has("cuid")) PreferencesNorralix.setCodeLoginCUID(this,jsonObject.getString("cuid"));
            PD.dismiss();
            Intent intent1 = new Intent(this, ContainerCodeLoginActivity.class);
            // The email is passed under the key "mail" here, not the "email" key this screen
            // receives.
            intent1.putExtra("mail",email);
            startActivity(intent1);
        }
    }
}
