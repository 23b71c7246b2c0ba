/*
 * Takes a password twice for an address handed in through the intent, checks that the two match
 * and that the privacy box is ticked, then POSTs a register action through the shared Volley
 * queue. The reply is parsed as JSON. An error value of 0 stores the validation code, activation
 * token and user id in PreferencesNorralix, hands over to ContainerCodeActivity and closes this
 * screen. Any other value shows the server's error_name. A network error and an unparseable reply
 * both show the no-internet message.
 */
package com.norralix.primavera2018.container;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an account for the address passed as "email": two matching passwords and the privacy
 * checkbox, then register, then ContainerCodeActivity checks the code sent by mail.
 */
public class ContainerRegisterActivity extends AppCompatActivity {

    /**
     * Kept as fields because getParams reads mail and password1 later, when Volley builds the
     * request body, not when the button is tapped.
     */
    private EditText password1, password2;
    private TextView mail;
    private CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_register);
        // getSupportActionBar returns null when the theme has no action bar, so the check avoids a
        // NullPointerException.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        mail = findViewById(R.id.container_register_mail);
        password1 = findViewById(R.id.container_register_pass1);
        password2 = findViewById(R.id.container_register_pass2);
        checkBox = findViewById(R.id.container_register_checkbox);
        TextView change = findViewById(R.id.container_register_change);
        // OR-ing the flag underlines the text while keeping the paint flags already set.
        change.setPaintFlags(change.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        findViewById(R.id.container_register_button).setBackgroundColor(PreferencesNorralix.getColor(this));

        // The shown address is what register sends, trimmed, as user, and what is passed on
        // untrimmed as the mail extra.
        mail.setText(getIntent().getStringExtra("email"));
    }

    /** Back to the mail screen to type another address. */
    public void changeEmail(View view) {
        finish();
    }

    public void register(View view) {
        // Trimmed passwords are compared and sent; a mismatch is reported before the checkbox.
        if (!password1.getText().toString().trim().equals(password2.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.ml_pw_match), Toast.LENGTH_SHORT).show();
        } else if (!checkBox.isChecked()) {
            Toast.makeText(this, getResources().getString(R.string.privacy_policy_error), Toast.LENGTH_SHORT).show();
        } else {
            register();
        }
    }

    private void register() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply that is not JSON, or that lacks error or error_name, throws
                            // JSONException and ends in the same no-internet message as a network
                            // failure.
                            parseJSONregister(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure, timeout or HTTP error status alike, shows the same
                        // no-internet message.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it encodes the form body, so the field contents are
                // read at send time. lang is the device language code, for example "en" or "es",
                // while s, os and eb are fixed values.
                Map<String, String> params = new HashMap<>();
                params.put("action", "register");
                params.put("api_key", "YOUR_API_KEY");
                params.put("user", mail.getText().toString().trim());
                params.put("password", password1.getText().toString().trim());
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("s", "1");
                params.put("os", "android");
                params.put("eb", "1");
                return params;
            }
        };

        // The request is only queued here; the listeners above run when the response arrives.
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * On success the code, token and id are stored for ContainerCodeActivity, which compares the
     * typed code with the stored one and then uses the token.
     */
    private void parseJSONregister(String jsonResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonResponse);
        int error = jsonObject.getInt("error");
        // error_name is read before error is checked, so it must be present even on success, or
        // the reply fails as a JSONException.
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            PreferencesNorralix.setCodeRegister(this, jsonObject.getString("validate_code"));
            PreferencesNorralix.setTokenActivate(this, jsonObject.getString("token"));
            PreferencesNorralix.setId(jsonObject.getInt("id"), this);
            Intent i = new Intent(this, ContainerCodeActivity.class);
            // The untrimmed text is passed here, while the trimmed text was sent as user.
            i.putExtra("mail", mail.getText().toString());
            i.putExtra("type", 2);
            startActivity(i);
            // finish removes this form, so going back from the code screen skips it.
            finish();
        } else {
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }
    }
}
