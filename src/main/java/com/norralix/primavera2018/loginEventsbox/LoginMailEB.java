/*
 * Collects an email address for signing in to an event and asks the server whether it belongs to
 * an account. onCreate takes the event from the first entry of the "event" extra, if there is one,
 * and shows its logo or a default one. The next button calls checkMailWithoutEvent, whose POST
 * response goes to parseJsonCheckMail. Error 0 opens PasswordEB with the email and that event,
 * error 1 shows an invalid-mail dialog, error 3 offers RegisterEmailEB, and any other code or a
 * failed request shows the no_internet message.
 */
package com.norralix.primavera2018.loginEventsbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.model.Event;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMailEB extends AppCompatActivity {

    private TextView eb_contact;
    private EditText mail;
    private ImageView logo;

    public static final String REGISTER_URL = "https://events-api.example/api/index.php";

    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    private EventDatabase eventDatabase;

    /**
     * Passed on to PasswordEB; without an "event" extra it stays the empty Event built in
     * onCreate.
     */
    private Event event;
    private Meetmap meetmap;

    //BACK BUTTON ANDROID-----------------------------------------------------------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back sends the user to the home screen instead of leaving this screen
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);

                return true;
            case KeyEvent.KEYCODE_HOME:
                // Home is consumed
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_mail_eb);

        event = new Event();
        eventDatabase = EventDatabase.getInstance(getApplication());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        eb_contact = (TextView) findViewById(R.id.eb_contact);
        // The underline flag is ORed into the current flags so the existing paint settings are
        // kept.
        eb_contact.setPaintFlags(eb_contact.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mail = (EditText) findViewById(R.id.eb_container_mail);
        logo = (ImageView) findViewById(R.id.eb_login_logo);

        // Only the first element of the extra list is used.
        if (getIntent().getParcelableArrayListExtra("event") != null){
            event = (Event) getIntent().getParcelableArrayListExtra("event").get(0);
            // An empty logo URL falls back to the built-in drawable, as does a missing extra.
            if (!event.getLogo().equals(""))
            {
                Picasso.get().load(event.getLogo()).into(logo);
            }else{
                logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
            }
        }else {
            logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
        }
    }


    /**
     * Inflates the not-joined layout into a dialog whose close icon dismisses it; the dialog keeps
     * the builder's default cancelable setting.
     */
    public void emailNotRegistered() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_eventsbox_not_joined, null);
        dialogBuilder.setView(dialogView);
        ImageView close = (ImageView) dialogView.findViewById(R.id.eb_not_joined_close);

        final AlertDialog alertDialog = dialogBuilder.create();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Only starts the server check; the address is read from the field later, when the request
     * builds its parameters.
     */
    public void next(View view) {
        checkMailWithoutEvent();
    }

    private void intentChoose()
    {
        Intent intent = new Intent(LoginMailEB.this,PasswordEB.class);
        // The field is read again at this moment and trimmed the same way the request trims it.
        intent.putExtra("email",mail.getText().toString().trim());
        ArrayList<Event> events = new ArrayList<>();
        events.add(event);
        // Sent as a one-item list under "event", the same shape onCreate here reads.
        intent.putParcelableArrayListExtra("event",events);
        startActivity(intent);
    }

    public void contactUs(View view) {
        try {
            String recipientList = "help@events-api.example";
            // Splitting the single address yields a one-element array for EXTRA_EMAIL.
            String[] recipients = recipientList.split(",");

            Intent intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "help@events-api.example", null));
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
            // The chooser lets the user pick a mail app; any exception while starting it shows a
            // short Error toast.
            startActivity(Intent.createChooser(intent, "Send email..."));
        } catch (Exception e) {
            Toast.makeText(LoginMailEB.this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    protected void onResume(){

        super.onResume();
        // Resets the stored event id to 0 every time this screen comes to the front.
        PreferencesNorralix.setIdEvent(0,getApplicationContext());
    }

    private void checkMailWithoutEvent(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A body without error or error_name throws. The exception is
                            // logged, and the no_internet message is shown.
                            parseJsonCheckMail(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                    }
                }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","user_check_mail");
                // Read when Volley builds the body, so it is the field's text at send time.
                params.put("mail",mail.getText().toString().trim());
                params.put("os","android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void parseJsonCheckMail(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        // Only codes 0, 1 and 3 have their own branch; every other value ends in the no_internet
        // toast.
        if(error == 0){

            intentChoose();

        }else if(error == 1){
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginMailEB.this);
            // Not cancelable, so the invalid-mail dialog closes only through its OK button.
            builder
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.ml_invalid_mail))
                    .setPositiveButton("OK",null)
                    .show();
        }else if(error == 3) {

            String noUser = getResources().getString(R.string.ml_account_not_exist);
            String message = getResources().getString(R.string.ml_create_new_account);
            String yes = getResources().getString(R.string.yes);
            String no = getResources().getString(R.string.no);

            AlertDialog.Builder builder = new AlertDialog.Builder(LoginMailEB.this);
            builder
                    .setCancelable(false)
                    .setTitle(noUser)
                    .setMessage(message)
                    .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The trimmed address is passed on under "mail" so the registration
                            // screen gets it.
                            Intent intent = new Intent(LoginMailEB.this,RegisterEmailEB.class);
                            intent.putExtra("mail",mail.getText().toString().trim());
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(no, new DialogInterface.OnClickListener() {
                        // Choosing no only closes the dialog and leaves the user on this screen.
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    }).show();
        }else{
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
        }
    }
}
