/*
 * Lets the user into an event only after its access code is accepted, unless that was already done
 * for the current event. On create, a stored flag for the current event id forwards straight to
 * the mail login without inflating any layout. Otherwise the code form is shown with the event
 * colour and logo. The enter tap posts the code, and the reply goes through parseJsonAccessCode.
 * That method forwards the same way on acceptance and leaves the form open for another try on
 * refusal.
 */
package com.norralix.primavera2018;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.container.ContainerMailActivity;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of an event with access_type 1: the event's access code must be typed before the mail
 * login. The server checks the code; once accepted it is remembered for the event
 * (PreferencesNorralix.setAccessCode), so later launches go straight to ContainerMailActivity.
 */
public class AccessPageActivity extends AppCompatActivity {

    /**
     * Read inside getParams, when Volley builds the body, not at tap time; it is only assigned
     * when the form is shown.
     */
    private EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so a returning user never sees the form; the return keeps
        // the finishing activity from inflating the layout.
        if (PreferencesNorralix.getAccessCode(PreferencesNorralix.getIdEvent(this), this)) {
            openLogin();
            return;
        }

        setContentView(R.layout.activity_access_page);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        code = findViewById(R.id.access_page_code);
        findViewById(R.id.access_page_enter).setBackgroundColor(PreferencesNorralix.getColor(this));
        String url_logo = PreferencesNorralix.getAppLogo(this);
        // An empty logo URL means the event has none; Picasso rejects an empty path, so loading is
        // skipped.
        if (!url_logo.equals("")) {
            Picasso.get().load(url_logo).into((ImageView) findViewById(R.id.access_page_logo));
        }
    }

    private void openLogin() {
        startActivity(new Intent(this, ContainerMailActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing removes the code screen from the back stack, so Back from the login does not
        // return here.
        finish();
    }

    public void enter(View view) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonAccessCode(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley error, including an HTTP error status from the server, is
                        // reported as missing connectivity.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "event_check_access_code");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                // Trimmed so spaces typed around the code do not make the server reject it.
                params.put("access_code", code.getText().toString().trim());
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * error 0 accepts the code; any other value shows the wrong-code alert.
     */
    public void parseJsonAccessCode(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        if (error == 0) {
            // The flag is keyed by the current event id, so a different event asks for its own
            // code.
            PreferencesNorralix.setAccessCode(PreferencesNorralix.getIdEvent(this), this);
            openLogin();
        } else {
            // The alert has only OK with no listener, so dismissing it leaves the form ready for a
            // new attempt.
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.access_code_error_title))
                    .setPositiveButton("OK", null)
                    .show();
        }
    }
}
