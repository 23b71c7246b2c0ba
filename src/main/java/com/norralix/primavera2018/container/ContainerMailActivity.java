/*
 * Asks for an email address and checks it with the server before login goes on. onCreate styles
 * the logo, the field's border and the next button by the stored event type. The next handler
 * posts the trimmed address with Volley as user_check_mail, and parseJsonCheckMail turns the
 * reply's error code into one of three outcomes. The user either moves on to
 * ContainerChooseScreen, is warned of an invalid address, or is offered ContainerRegisterActivity,
 * and the email is passed on in the first and last cases. Network failures, unreadable replies and
 * unknown codes show the no-internet toast, and back sends the user to the home screen.
 */
package com.norralix.primavera2018.container;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First login step: the user types an email, the server checks it (user_check_mail), and a known
 * address goes on to ContainerChooseScreen, an unknown one is offered ContainerRegisterActivity.
 * Styled by the stored event type like the other container screens.
 */
public class ContainerMailActivity extends AppCompatActivity {

    /**
     * Read both when Volley builds the request parameters and when the reply is parsed, and
     * trimmed each time.
     */
    private EditText mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_mail);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        mail = findViewById(R.id.container_mail);
        Button next = findViewById(R.id.bt_next);
        ImageView logo = findViewById(R.id.login_logo_norralix);

        // Type 0 uses the event logo and colour, type 1 the multievent ones, type 2 the events box
        // look.
        int type = PreferencesNorralix.getEventType(getApplicationContext());
        // Types other than 0 and 1 leave the URL empty, so no Picasso load happens. Any type other
        // than 0 or 1 also gets the events box colour.
        String url_logo = type == 0 ? PreferencesNorralix.getAppLogo(this) : type == 1 ? PreferencesNorralix.getMeLogo(this) : "";
        int color = type == 0 ? PreferencesNorralix.getColor(this) : type == 1 ? PreferencesNorralix.getMeColor(this) : getResources().getColor(R.color.blackEventsBox);
        // Type 2 shows the bundled drawable. Types 0 and 1 load their stored logo only when its
        // URL is not empty, and otherwise the layout's own image stays.
        if (type == 2) {
            logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
        } else if (!url_logo.equals("")) {
            Picasso.get().load(url_logo).into(logo);
        }

        // The field gets a 2-pixel border in the chosen colour with corner radius 40. The button
        // below gets the same radius filled with that colour, so both follow the event type.
        GradientDrawable shapeMail = new GradientDrawable();
        shapeMail.setStroke(2, color);
        shapeMail.setCornerRadius(40);
        mail.setBackground(shapeMail);

        GradientDrawable shapeNext = new GradientDrawable();
        shapeNext.setCornerRadius(40);
        shapeNext.setColor(color);
        next.setBackground(shapeNext);
    }

    /**
     * This is the first screen after a logout, so back leaves for the home screen instead of
     * returning to the event.
     */
    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish this activity; it opens the launcher
        // instead.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }

    /**
     * The View parameter matches the signature an android:onClick handler needs. The method only
     * starts the check.
     */
    public void next(View view) {
        checkMail();
    }

    private void checkMail() {
        // No format check happens on the device: even an empty field is posted, and the server's
        // error code decides.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Volley delivers responses on the main thread, so the parser can
                            // start activities and show dialogs directly.
                            parseJsonCheckMail(response);
                        } catch (JSONException e) {
                            // A reply that is not JSON, or that lacks "error" or "error_name",
                            // gets the same toast as a network failure.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_check_mail");
                // getParams runs when Volley sends the request, so the field's text at that moment
                // is posted, trimmed.
                params.put("mail", mail.getText().toString().trim());
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * 0: the account exists, 1: invalid address, 3: no account yet. Any other value is shown as a
     * connection problem.
     */
    public void parseJsonCheckMail(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // The error code picks the branch below. For example, {"error":3,...} leads to the offer
        // to register.
        int error = jsonObject.getInt("error");
        // Called only as a check: a reply without error_name throws JSONException into the
        // listener's catch, even when error is 0.
        jsonObject.getString("error_name");
        final String email = mail.getText().toString().trim();

        if (error == 0) {
            Intent intent = new Intent(this, ContainerChooseScreen.class);
            intent.putExtra("email", email);
            startActivity(intent);
        } else if (error == 1) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.ml_invalid_mail))
                    .setPositiveButton("OK", null)
                    .show();
        } else if (error == 3) {
            // The dialog cannot be dismissed, so the user must answer yes, which registers with
            // this email, or no, which leaves them here to edit the address.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.ml_account_not_exist))
                    .setMessage(getResources().getString(R.string.ml_create_new_account))
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(getApplicationContext(), ContainerRegisterActivity.class);
                            intent.putExtra("email", email);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), null)
                    .show();
        } else {
            // Codes such as 2 or negative values have no branch of their own and show the
            // connection toast.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
