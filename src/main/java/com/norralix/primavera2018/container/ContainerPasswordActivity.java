/*
 * Collects a password for the email handed in by the previous screen, posts it to the events API,
 * and routes the user based on the reply. onCreate styles the logo, password field and button from
 * stored preferences and, when SplashScreenActivity.EVENT_TYPE is 0, loads the local Meetmap
 * record that later supplies the event id and join mode. Tapping next shows a progress dialog and
 * runs loginUser, whose callback parseJsonLogin stores the token and user id. It then either opens
 * an events screen or, for EVENT_TYPE 0, chains to isJoined and parseJsonIsJoined, which turn the
 * registration status into a stored state and a next screen. newPw runs recoveryPassword, guarded
 * by the enable_recovery flag so that repeated taps send no new request while one is pending.
 */
package com.norralix.primavera2018.container;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.DynamicJoin.JoinDynamicActivity;
import com.norralix.primavera2018.PendingActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenActivity;
import com.norralix.primavera2018.SplashScreenMapActivity;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.EventsDAOImplem;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.loginEventsbox.EventsActivity;
import com.norralix.primavera2018.loginEventsbox.EventsBoxActivity;
import com.norralix.primavera2018.model.Event;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerPasswordActivity extends AppCompatActivity {
    private EditText pw;
    private EventsDAOImplem eventsDAOImplem;
    /**
     * Progress dialog shown by next and closed by whichever callback ends the login chain; it is
     * not cancelable, so every response path has to dismiss it.
     */
    private ProgressDialog PD;
    /**
     * Cleared by newPw before a recovery request and set back to true in both the success and the
     * error callback of that request.
     */
    private boolean enable_recovery = true;
    private EventDatabase eventDatabase;
    private String email;
    private DAOFactory daoFactory;
    private Button next;
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Loaded only when EVENT_TYPE is 0; otherwise it stays null, and loginUser then sends no event
     * parameter.
     */
    private Meetmap meetmap;
    private ArrayList<Event> eventArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_password);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Reset on every creation so a recreated screen never starts with recovery blocked.
        enable_recovery = true;
        // Two separate type values drive this class: the static SplashScreenActivity.EVENT_TYPE
        // decides data loading and post-login routing, while PreferencesNorralix.getEventType
        // decides styling and recovery parameters.
        if (SplashScreenActivity.EVENT_TYPE == 0) {
            daoFactory = new DAOFactory();
            eventDatabase = EventDatabase.getInstance(this);
            meetmapDAOImplem = daoFactory.createMeetmapDAO();
            // The record fetched here is reused later for the event id in the login request and
            // for the join mode in parseJsonIsJoined.
            meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this));

        }

        // Rebuilt unconditionally so that eventsDAOImplem is set for every event type, not only
        // inside the branch above.
        daoFactory = new DAOFactory();
        eventsDAOImplem = daoFactory.createEventsDAOImplem();

        // Intent.getStringExtra returns null when the extra is absent, and this value is sent
        // as-is in both the login and the recovery requests.
        email = getIntent().getStringExtra("email");
        pw = findViewById(R.id.container_pw);
        next = findViewById(R.id.bt_next);
        PD = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is pending.
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage(getResources().getString(R.string.entering));

        // Three styling branches keyed on the stored event type; any other value leaves the
        // layout's default logo and backgrounds untouched.
        if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {

            ImageView logo = findViewById(R.id.login_logo_norralix);
            String url_logo = PreferencesNorralix.getAppLogo(this);
            // The remote load is skipped when the stored URL is empty, so the logo keeps the image
            // set in the layout.
            if (!url_logo.equals("")) {
                Picasso.get().load(url_logo).
                        into(logo);
            }


            // Field background gets a 2 px outline in the stored color with 40 px corners; the
            // button below uses a 1 px outline and is filled with the same color.
            GradientDrawable shapeDrawablepw = new GradientDrawable();
            shapeDrawablepw.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            shapeDrawablepw.setCornerRadius(40);
            pw.setBackground(shapeDrawablepw);

            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
            shapeDrawable.setCornerRadius(40);
            shapeDrawable.setColor(PreferencesNorralix.getColor(getApplicationContext()));
            next.setBackground(shapeDrawable);


        } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {

            ImageView logo = findViewById(R.id.login_logo_norralix);
            // This branch reads its logo and color from the getMeLogo and getMeColor preferences
            // instead of the app-wide ones used above.
            String url_logo = PreferencesNorralix.getMeLogo(this);
            if (!url_logo.equals("")) {
                Picasso.get().load(url_logo).
                        into(logo);
            }

            // Read once and reused for the outline and fill of both drawables.
            int color = PreferencesNorralix.getMeColor(this);

            GradientDrawable shapeDrawablepw = new GradientDrawable();
            shapeDrawablepw.setStroke(2, color);
            shapeDrawablepw.setCornerRadius(40);
            pw.setBackground(shapeDrawablepw);

            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setStroke(1, color);
            shapeDrawable.setCornerRadius(40);
            shapeDrawable.setColor(color);
            next.setBackground(shapeDrawable);

        } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {

            ImageView logo = findViewById(R.id.login_logo_norralix);
            // Uses a bundled drawable and a resource color, so this branch depends on no stored
            // preference.
            logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));


            GradientDrawable shapeDrawablepw = new GradientDrawable();
            shapeDrawablepw.setStroke(2, getResources().getColor(R.color.blackEventsBox));
            shapeDrawablepw.setCornerRadius(40);
            pw.setBackground(shapeDrawablepw);

            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setStroke(1, getResources().getColor(R.color.blackEventsBox));
            shapeDrawable.setCornerRadius(40);
            shapeDrawable.setColor(getResources().getColor(R.color.blackEventsBox));
            next.setBackground(shapeDrawable);

        }

    }


    /**
     * The dialog is shown before the request is queued; loginUser's callbacks or the isJoined
     * chain close it.
     */
    public void next(View view) {
        PD.show();
        loginUser();
    }

    /**
     * Returns without sending anything while a previous recovery request is still pending.
     */
    public void newPw(View view) {
        if (enable_recovery) {
            enable_recovery = false;
            recoveryPassword();
        }
    }


    /**
     * This method does the POST request to check the user logs in with the email and password hes written
     */
    private void loginUser() {


        // Every action in this class posts to the same endpoint; the action parameter selects the
        // server operation.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("ooooooooooooooooo", "onResponse");

                        try {
                            // A malformed or incomplete body throws JSONException, which is
                            // reported to the user with the same no-internet toast as a network
                            // failure.
                            parseJsonLogin(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "event_login");
                params.put("api_key", "YOUR_API_KEY");
                params.put("email", email);
                params.put("passcode", pw.getText().toString());
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                // The event field is sent only when the record was loaded with a non-zero id; for
                // example, when EVENT_TYPE is 1 the meetmap stays null and the field is omitted.
                if (meetmap != null && meetmap.getId() != 0) {
                    params.put("event", "" + meetmap.getId());
                }

                return params;
            }


        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    /**
     * Parse String login response into a JSON
     *
     * @param response String
     * @throws JSONException
     */
    public void parseJsonLogin(String response) throws JSONException {
        // A body whose error is 0 counts as a successful login. JSONObject.getString throws when
        // error_name is missing, even though the value is not used, so such a body ends in
        // loginUser's catch block.
        JSONObject jObj = new JSONObject(response);
        int err = jObj.getInt("error");
        String msg = jObj.getString("error_name");
        if (err == 0) {
            String token = jObj.getString("token");
            int id = jObj.getInt("id");

            PreferencesNorralix.setToken(getApplicationContext(), token);
            // Token and id are stored before any routing because isJoined reads both back from
            // preferences.
            PreferencesNorralix.setId(id, getApplicationContext());
            // For EVENT_TYPE 0 the progress dialog stays up because isJoined continues the chain;
            // the other two branches dismiss it before navigating.
            if (SplashScreenActivity.EVENT_TYPE == 0){
                Log.e("eventcontainerpass", "onCreate: "+SplashScreenActivity.EVENT_TYPE );
                isJoined();
            }else if (SplashScreenActivity.EVENT_TYPE == 1){
                Log.e("eventcontainerpass", "onCreate: "+SplashScreenActivity.EVENT_TYPE );

                PD.dismiss();
                startActivity(new Intent(getApplicationContext(), EventsActivity.class));
            }
            else{
                PD.dismiss();
                startActivity(new Intent(getApplicationContext(), EventsBoxActivity.class));
            }

        } else {
            // Any non-zero error shows a fixed local message instead of the server's error_name.
            Toast.makeText(this, getResources().getString(R.string.login_code_match), Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }

    /**
     * This method checks if the user is currently registered to the event
     */
    private void isJoined() {


        // Checks the user's attendee record for the stored event id, using the credentials saved
        // just before by parseJsonLogin, so it must run after them.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("eventcontainerpass", "onCreate: "+response);
                        Log.e("eventcontainerpass", "onCreate: "+PreferencesNorralix.getIdEvent(getApplicationContext()));

                        try {
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure here only closes the dialog; unlike the login path,
                            // no toast is shown.
                            PD.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("eventcontainerpass", "onCreate: "+error );
                        PD.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", PreferencesNorralix.getId(getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }


        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    /**
     * Parse response to JSON and check the state to set the sate if isJoined correctly
     *
     * @param response String
     * @throws JSONException
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        // Decides the next screen from the attendee record. A total of 0 means no record, and the
        // result object is only read when total is non-zero.
        JSONObject jObj = new JSONObject(response);
        int total = jObj.getInt("total");

        String msg = jObj.getString("error_name");

        if (total == 0) {
            // The record is re-read from the database into a local variable that shadows the field
            // of the same name.
            Meetmap meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()));
            PD.dismiss();
            // Join mode 0 lets the user join through JoinDynamicActivity; any other mode shows a
            // dialog whose button finishes this screen.
            if (meetmap.getJoin_mode() == 0) {
                startActivity(new Intent(getApplicationContext(), JoinDynamicActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);

                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();


            }
        } else {
            JSONObject obj = jObj.getJSONObject("result");


            int registeredStatus;
            int registered_validated;
            // A missing status or register_validated defaults to 0, so a result containing neither
            // maps to stateRegister 0.
            if (obj.has("status")) {
                registeredStatus = obj.getInt("status");
            } else {
                registeredStatus = 0;
            }
            if (obj.has("register_validated")) {
                registered_validated = obj.getInt("register_validated");
            } else {
                registered_validated = 0;
            }


            // Example: status 1 with register_validated 1 gives 3, status 1 with
            // register_validated 2 gives 4, status 2 gives 2 whatever the validation, and an
            // unknown status such as 5 gives 0.
            int stateRegister;

            if (registeredStatus == 0) {
                stateRegister = 0;//nulo
            } else if (registeredStatus == 1) {
                if (registered_validated == 0) {
                    stateRegister = 2;//on_revision
                } else if (registered_validated == 1)
                    stateRegister = 3;//ok
                else if (registered_validated == 2)
                    stateRegister = 4;//ko
                else stateRegister = 0;
            } else if (registeredStatus == 2) {
                stateRegister = 2;//on_revision
            } else if (registeredStatus == 3) {
                stateRegister = 1;//always;
            } else {
                stateRegister = 0;
            }


            // The stored state numbers differ from stateRegister: 0 stores 3 when join mode is 0,
            // 1 stores 1, 2 stores 2, 3 stores 4, and 4 stores none.
            if (stateRegister == 0) {
                // Uses the field loaded in onCreate, which is non-null on this path because
                // isJoined is only reached when EVENT_TYPE is 0; a join mode other than 0 or 1
                // leads to no navigation.
                if (this.meetmap.getJoin_mode() == 0) {

                    PreferencesNorralix.setState(3, this);

                    Intent i = new Intent(ContainerPasswordActivity.this, JoinDynamicActivity.class);

                    i.putExtra("token", PreferencesNorralix.getToken(this));
                    startActivity(i);
                } else if (this.meetmap.getJoin_mode() == 1) {

                    // Token, QR and user id are cleared so the user has to sign in again from
                    // ContainerMailActivity after accepting the dialog.
                    PreferencesNorralix.setToken(this, "");
                    PreferencesNorralix.setQR(this, "");
                    PreferencesNorralix.setId(0, this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.not_joined))
                            .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(getApplicationContext(), ContainerMailActivity.class);
                                    startActivity(i);
                                }
                            })
                            .show();
                }
            } else if (stateRegister == 1) {
                // This is the only branch that finishes the screen right away, so Back does not
                // return to the password form.
                PreferencesNorralix.setState(1, this);
                Intent i = new Intent(this, SplashScreenMapActivity.class);
                startActivity(i);
                finish();
            } else if (stateRegister == 2) {
                PreferencesNorralix.setState(2, this);
                Intent i = new Intent(this, PendingActivity.class);
                startActivity(i);
            } else if (stateRegister == 3) {
                PreferencesNorralix.setState(4, this);//Accepted
                Intent i = new Intent(ContainerPasswordActivity.this, JoinDynamicActivity.class);
                i.putExtra("token", PreferencesNorralix.getToken(this));
                startActivity(i);
            } else if (stateRegister == 4) {

                // Same rejection dialog as in the no-record case; its button finishes this screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);

                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();

            }
        }
        // Closes the dialog for every branch that has a result; the no-record branch has already
        // dismissed it above.
        PD.dismiss();
    }

    /**
     * This method makes a POST request to reset the password for one user
     */
    public void recoveryPassword() {

        // Requests a new passcode for the stored email. The response goes to
        // parseJsonRecoeryPassword, and both callbacks re-enable newPw.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The flag is set back before parsing, so even a malformed reply lets the
                        // user ask again.
                        enable_recovery = true;
                        try {
                            parseJsonRecoeryPassword(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        enable_recovery = true;
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("os", "android");


                // The two event types differ in the action name, the key for the email (email
                // versus mail) and the source of the id; any other type sends only the os field.
                if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
                    params.put("action", "user_recovery_passcode");
                    params.put("email", email);
                    params.put("event", String.valueOf(SplashScreenActivity.EVENT_INT));
                }else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1){
                    params.put("action", "user_recovery_pass");
                    params.put("mail", email);
                    params.put("multievent",String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                }
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    /**
     * Parses the password recovery response and shows a confirmation dialog, or the error message otherwise.
     *
     * @param response String
     * @throws JSONException
     * @throws IOException
     */
    public void parseJsonRecoeryPassword(String response) throws JSONException, IOException {
        // An error of 0 shows a confirmation dialog whose button only closes it; otherwise the
        // server's error_name text is shown in a toast.
        JSONObject jObj = new JSONObject(response);
        int err = jObj.getInt("error");
        // getString throws when error_name is absent, even on success, and recoveryPassword's
        // listener reports that with the no-internet toast.
        String msg = jObj.getString("error_name");
        if (err == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.login_code_change_alert_title))
                    .setMessage(getResources().getString(R.string.login_code_change_alert_desc))
                    .setPositiveButton(getResources().getString(R.string.accept), null)
                    .show();

        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }

    }
}
